/*
 * Plays TV channel streams in a VideoView and records each channel change and playback event in
 * shared preferences and analytics logs. The three-argument start stops any running stream, moves
 * the current channel into the previous slot, saves channel data to Global.shared_preference, sets
 * the stream URI, starts playback and posts a runnable that shows a loading dialog when AppID is
 * "2". After that, media player callbacks take over: onPrepared stamps the start time and watches
 * buffering info, onError reports the error code, and stopPlayback or onCompletion turn the
 * stamped start time into a watched duration. Each log entry is written by an AsyncTask on the
 * thread pool, which reads this view's shared fields such as the current channel, the error code
 * and the buffer timestamps.
 */
package com.mivivo.buddy.webtv;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Toast;
import android.widget.VideoView;

import com.framework.utilityframe.log.log;
import com.framework.utilityframe.utility.utility;
import com.mivivo.buddy.webtv.activities.PlayerActivity;
import com.mivivo.buddy.webtv.database.objects.TVChannelObject;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Util;
import com.mivivo.buddy.webtv.web.SendAnalyticsLogs;

import java.util.Calendar;
import java.util.Date;

public class CustomVideoView extends VideoView implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    /**
     * Context for building the loading dialog. Only the two-argument constructor assigns it, so
     * the other constructors leave it null.
     */
    private Context Fcontext;
    private TVChannelObject current_playing_channel;
    /**
     * The first three-argument start sets this to the same channel as current, so ChannelHits
     * always finds a title to read after that call.
     */
    private TVChannelObject previous_playing_channel;
    /**
     * Holds the value passed to the three-argument start; the one-argument start sets "-1".
     */
    private String access_way;
    /**
     * Decimal text of the last onError what code, read by BlackScreenError on a worker thread.
     */
    private String error_code;
    /**
     * Set in onPrepared and taken and nulled by WatchingTime, so each prepared stream gives at
     * most one watch-time entry.
     */
    private Date stream_started_time;
    /**
     * Milliseconds between stream start and stop, written by WatchingTime on its worker thread.
     */
    private long stream_play_time;
    /**
     * Epoch milliseconds from info events 701 and 702; Buffering_Problem resets both to zero after
     * reading them.
     */
    private long buffer_start_time;
    private long buffer_end_time;
    /**
     * True from onPrepared until a Buffering_Problem task finishes; it decides whether a buffering
     * report is sent as "Warning" or "Error".
     */
    private boolean FLAG_STREAM_STARTED;
    /**
     * Created and shown by StreamingProgressDialog only when AppID is "2"; every path that
     * dismisses it checks for null and isShowing first.
     */
    public ProgressDialog progress_dialogStreaming;
    /**
     * Bound to the looper of the thread that builds the view, so a posted runnable runs later on
     * that thread rather than inside the posting call.
     */
    public Handler handler2 = new Handler();
    /**
     * Stored by its setter and returned by its getter; nothing else in this class reads or changes
     * it.
     */
    private int pos;

    /**
     * Each run starts a new StreamingProgressDialog through the default executor; any exception
     * thrown while starting it is printed and swallowed.
     */
    private Runnable StreamingProgressDialog = new Runnable() {
        @Override
        public void run() {
            try {
                new StreamingProgressDialog().execute(0);
                log.i("*koha ---" + System.currentTimeMillis());
            } catch (Exception exception) {
                exception.printStackTrace();

            }

        }


    };

    /**
     * Registers only the completion listener, so prepared and error callbacks and Fcontext stay
     * unset with this constructor.
     */
    public CustomVideoView(Context context) {
        super(context);
        this.setOnCompletionListener(this);
    }

    /**
     * Registers this view as its own prepared, error and completion listener, so VideoView
     * forwards those media player events to the overrides below.
     */
    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Fcontext = context;

        this.setOnPreparedListener(this);
        this.setOnErrorListener(this);
        this.setOnCompletionListener(this);


    }

    /**
     * Same as the one-argument constructor: only completion is wired and Fcontext stays null.
     */
    public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setOnCompletionListener(this);

    }

    public TVChannelObject getCurrentPlayingChannel() {
        return current_playing_channel;
    }

    /**
     * Returns whatever setCurrentPlayingChannelPosition last stored; start does not update it.
     */
    public int getCurrentPlayingChannelPosition() {
        return this.pos;
    }

    public void setCurrentPlayingChannelPosition(int position) {
        this.pos = position;
    }

    public void setCurrentPlayingChannel(TVChannelObject current_playing_channel) {
        this.current_playing_channel = current_playing_channel;
    }

    public TVChannelObject getPreviousPlayingChannel() {
        return previous_playing_channel;
    }

    public void setPreviousPlayingChannel(TVChannelObject previous_playing_channel) {
        this.previous_playing_channel = previous_playing_channel;
    }

    @Override
    public void stopPlayback() {
        log.i("@@ custom 1");
        if (progress_dialogStreaming != null) {
            if (progress_dialogStreaming.isShowing()) {
                progress_dialogStreaming.dismiss();
                log.i("@@ custom 119 " + progress_dialogStreaming);
            }
        }

        // executeOnExecutor runs WatchingTime.onPreExecute synchronously, so the start time is
        // captured and cleared before super.stopPlayback tears the player down.
        WatchingTime watch_time = new WatchingTime();
        watch_time.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        super.stopPlayback();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        if (progress_dialogStreaming != null) {
            if (progress_dialogStreaming.isShowing()) {
                progress_dialogStreaming.dismiss();
            }
        }

        // Marks the stream as started so that a later buffering report is sent as "Warning" rather
        // than "Error".
        FLAG_STREAM_STARTED = true;

        stream_started_time = Calendar.getInstance().getTime();

        // A new info listener is installed on each prepared player, so buffering is tracked per
        // stream.
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // 701: buffering started, 702: buffering ended
                if (what == 701) {
                    buffer_start_time = System.currentTimeMillis();
                } else if (what == 702) {
                    buffer_end_time = System.currentTimeMillis();

                    // Buffering_Problem takes end minus start and sets both times back to 0, then logs it.
                    Buffering_Problem buffer_problem = new Buffering_Problem();
                    buffer_problem.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                // Returning true reports every info event as handled, including codes other than
                // 701 and 702.
                return true;
            }
        });

        log.i("@@ custom 2");
        mp.start();
        log.i("@@ custom 3");
    }

    @Override
    public boolean onError(final MediaPlayer mp, final int what, int extra) {

        if (progress_dialogStreaming != null) {
            if (progress_dialogStreaming.isShowing()) {
                progress_dialogStreaming.dismiss();
                log.i("@@ custom 119 " + progress_dialogStreaming);
            }
        }

        // Kept as a field because BlackScreenError reads it later on a worker thread.
        error_code = "" + what;

        Toast.makeText(getContext(), getContext().getString(R.string.videoerror) + " " + error_code, Toast.LENGTH_LONG).show();

        BlackScreenError black_screen_error = new BlackScreenError();
        black_screen_error.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Only server-died and unknown errors reset the player; any other code leaves it in its
        // current state.
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            mp.reset();

        } else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
            mp.reset();
        }

        // Returning true means MediaPlayer does not call the completion listener and VideoView
        // skips its default error dialog.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        log.i("@@ custom 6");

        super.setOnCompletionListener(this);

        log.i("@@ custom 7");

        // WatchingTime nulls the start time, so a stopPlayback after completion finds nothing and
        // logs no second duration.
        WatchingTime watch_time = new WatchingTime();
        watch_time.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void pause() {
        log.i("@@ custom 4");

        // pause dismisses the dialog but leaves stream_started_time as it is, so time spent paused
        // still counts when the stream later stops.
        if (progress_dialogStreaming != null) {
            if (progress_dialogStreaming.isShowing()) {
                progress_dialogStreaming.dismiss();
                log.i("@@ custom 119 " + progress_dialogStreaming);
            }
        }

        super.pause();
    }

    @Override
    public void suspend() {
        log.i("@@ custom 5");

        // suspend, like pause, logs no watch time.
        if (progress_dialogStreaming != null) {
            if (progress_dialogStreaming.isShowing()) {
                progress_dialogStreaming.dismiss();
                log.i("@@ custom 119 " + progress_dialogStreaming);
            }
        }

        super.suspend();
    }

    @Override
    public void resume() {
        log.i("@@ custom 8");

        super.resume();
    }

    /**
     * Playback starts before the bookkeeping. The first call only records the channel; later calls
     * shift current into previous and save the new channel number and the previous title.
     */
    public void start(TVChannelObject channel) {
        super.start();

        if (current_playing_channel == null) {
            current_playing_channel = channel;
        } else {
            previous_playing_channel = current_playing_channel;
            current_playing_channel = channel;

            Global.shared_preference.setValue(BraradexCacheKey.PLAYING_CHANNEL, current_playing_channel.channel_number);
            Global.shared_preference.setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, previous_playing_channel.title);
        }

        access_way = "-1";
    }

    /**
     * Synchronized so that overlapping calls cannot interleave their swaps of current and
     * previous.
     */
    public synchronized void start(TVChannelObject channel, String channel_url, String access_way) {

        // Stopping here runs stopPlayback's WatchingTime, which logs the outgoing channel's
        // duration before the fields change.
        if (this.isPlaying()) {
            stopPlayback();
        }

        // On the first call both slots get the same channel, and nothing is written to
        // preferences.
        if (current_playing_channel == null) {
            current_playing_channel = channel;
            previous_playing_channel = channel;
        } else {
            previous_playing_channel = current_playing_channel;
            current_playing_channel = channel;

            Global.shared_preference.setValue(BraradexCacheKey.PLAYING_CHANNEL, current_playing_channel.channel_number);

            log.i("@@ custom playing channel " + Global.shared_preference.getInt(BraradexCacheKey.PLAYING_CHANNEL, 1));

            // The last-viewed name is saved only when comparing pin_protected with "true" returns
            // false, so a channel whose flag is "true" leaves the previous value in place.
            if (utility.stringCompareIgnoreCase(current_playing_channel.pin_protected, "true") == false)
                Global.shared_preference.setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, current_playing_channel.title);
        }

        this.access_way = access_way;


        // If setVideoURI throws IllegalStateException, AppID "2" cancels a pending dialog, a "-2"
        // error toast is shown, and execution continues to the hit log and start below.
        try {
            setVideoURI(Uri.parse(channel_url));
        } catch (IllegalStateException e) {
            log.i("@@ custom 31");

            if (Util.AppID.equals("2")) {
                handler2.removeCallbacks(StreamingProgressDialog);

                if (progress_dialogStreaming != null) {
                    if (progress_dialogStreaming.isShowing()) {
                        progress_dialogStreaming.dismiss();
                    }
                }
            }

            Toast.makeText(getContext(), getContext().getString(R.string.videoerror) + " -2", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

        if (Util.AppID.equals("2"))
            log.i("@@ custom 11");

        // ChannelHits reads current and previous after they have been updated above.
        ChannelHits channel_hit = new ChannelHits();
        channel_hit.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        super.start();

        // Removing before posting keeps at most one queued dialog runnable from this handler.
        handler2.removeCallbacks(StreamingProgressDialog);
        handler2.post(StreamingProgressDialog);

        // The posted runnable has not run yet, so this dismissal affects only a dialog left from
        // an earlier start; the new one appears later from onPreExecute.
        if (progress_dialogStreaming != null) {
            if (progress_dialogStreaming.isShowing()) {
                progress_dialogStreaming.dismiss();
                log.i("@@ custom 119 " + progress_dialogStreaming);
            }
        }
    }

    /**
     * Shows an indeterminate, non-cancelable dialog for AppID "2" in onPreExecute; because
     * doInBackground only logs, onPostExecute dismisses it once the background step returns.
     */
    public class StreamingProgressDialog extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected void onPreExecute() {

            if (Util.AppID.equals("2")) {
                progress_dialogStreaming = new ProgressDialog(Fcontext);
                progress_dialogStreaming.setMessage("Loading stream...");
                progress_dialogStreaming.setIndeterminate(true);
                progress_dialogStreaming.setCancelable(false);

                progress_dialogStreaming.show();
            }


        }


        @Override
        protected Integer doInBackground(Integer... args) {
            log.i("@@@play channel 81");

            return 0;
        }

        @Override
        protected void onPostExecute(Integer i) {

            if (progress_dialogStreaming != null) {
                if (progress_dialogStreaming.isShowing()) {
                    progress_dialogStreaming.dismiss();
                }
            }

            // Also closes the static dialog held by PlayerActivity, if one is showing.
            if (PlayerActivity.progress_dialog != null) {
                if (PlayerActivity.progress_dialog.isShowing()) {
                    PlayerActivity.progress_dialog.dismiss();
                }
            }
        }
    }

    /*
     *
     * This AsyncTask stores the playing time of the current channel
     * in the shared preferences.
     *
     * */
    private class WatchingTime extends AsyncTask<Integer, Integer, Integer> {
        /**
         * Snapshot of the view's start time, taken so the background step does not depend on the
         * shared field.
         */
        private Date started_time;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the calling thread before the task is queued, so copying and
            // clearing here happens right at the moment of the call.
            started_time = stream_started_time;
            stream_started_time = null;
        }

        @Override
        protected Integer doInBackground(Integer... args) {
            Thread.currentThread().setName("Watching Time Log");

            int playtime_in_seconds = 0;

            if (started_time != null) {
                Date stream_end_time = Calendar.getInstance().getTime();

                long stream_end = stream_end_time.getTime();
                long stream_start = started_time.getTime();

                stream_play_time = (stream_end - stream_start);

                // The milliseconds are cast to int before dividing: 90,500 ms gives 90 s and
                // 14,999 ms gives 14 s.
                playtime_in_seconds = ((int) stream_play_time) / 1000;

                log.i("playtime_in_seconds", playtime_in_seconds + "");

                // Only durations from 15 s up to but not including 108,000 s (30 hours) are saved;
                // shorter or longer ones still produce the returned value but change no
                // preference.
                if (playtime_in_seconds >= 15 && playtime_in_seconds < 108000) {
                    Global.shared_preference.setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, playtime_in_seconds);
                }
            }

            // Zero when there was no start time, for example after a second stop without a new
            // onPrepared.
            return playtime_in_seconds;
        }

        @Override
        protected void onPostExecute(Integer i) {

        }
    }

    private class ChannelHits extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // Names the worker thread so this logging can be spotted in thread dumps.
            Thread.currentThread().setName("Channel Hit log");

            // Both titles are read on the worker thread; after a first three-argument start they
            // hold the same name.
            Global.shared_preference.setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, previous_playing_channel.title);
            Global.shared_preference.setValue(BraradexCacheKey.PLAYING_CHANNEL_NAME, current_playing_channel.title);

            return 0;

        }
    }

    /*
	 *
	 * This AsyncTask sends an error log through the analytics logs
	 * */
    private class BlackScreenError extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            Thread.currentThread().setName("Black Screen Error");

            // Any exception from building or sending the log is printed, and the dialog check
            // below still runs.
            try {
                log.i("BLack screen");
                // Sends the current channel title, the text "Error Black Screen" with the stored
                // code, and the saved PLAYER preference (empty if it is unset).
                SendAnalyticsLogs.logSendError(current_playing_channel.title, "Error Black Screen " + error_code, Global.shared_preference.getString(BraradexCacheKey.PLAYER, ""));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (progress_dialogStreaming != null) {
                if (progress_dialogStreaming.isShowing()) {
                    progress_dialogStreaming.dismiss();
                    log.i("@@ custom 119 " + progress_dialogStreaming);
                }
            }


            return 0;
        }
    }

    private class Buffering_Problem extends AsyncTask<Integer, Integer, Integer> {
        /**
         * Example: start 1,000 and end 3,500 give 2,500 ms. It is captured on the UI thread, so a
         * new 701 arriving while the report is sent cannot change it.
         */
        private long buffer_duration;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            buffer_duration = buffer_end_time - buffer_start_time;
            buffer_end_time = 0;
            buffer_start_time = 0;
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            log.i("@@ custom 12");

            Thread.currentThread().setName("Buffering problem Custom VideoView");

            // Severity depends on whether onPrepared has run since the last report.
            if (FLAG_STREAM_STARTED == true) {
                SendAnalyticsLogs.logBufferingError(CustomVideoView.this.current_playing_channel.title, buffer_duration, "Warning", Global.shared_preference.getString(BraradexCacheKey.PLAYER, ""));
            } else {
                SendAnalyticsLogs.logBufferingError(CustomVideoView.this.current_playing_channel.title, buffer_duration, "Error", Global.shared_preference.getString(BraradexCacheKey.PLAYER, ""));
            }

            log.i("@@ custom 20");

            if (Util.AppID.equals("2")) {
                log.i("@@ custom 118");

                if (progress_dialogStreaming != null) {
                    if (progress_dialogStreaming.isShowing()) {
                        progress_dialogStreaming.dismiss();
                        log.i("@@ custom 119 " + progress_dialogStreaming);
                    }
                }

            }


            if (progress_dialogStreaming != null) {
                if (progress_dialogStreaming.isShowing()) {
                    progress_dialogStreaming.dismiss();
                    log.i("@@ custom 119 " + progress_dialogStreaming);
                }
            }


            return 0;
        }

        @Override
        protected void onPostExecute(Integer i) {
            // After this, any further buffering reports are sent as "Error" until the next
            // onPrepared sets the flag again.
            FLAG_STREAM_STARTED = false;
        }
    }
}
