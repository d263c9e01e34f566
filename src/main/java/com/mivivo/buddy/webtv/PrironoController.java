/*
 * Plays TV channels through a streaming library's system and stream-player objects.
 * initPrironoSystem opens the shared system. Each playPrironoStream call then closes the current
 * player, builds a new one with setupStream and requests playback. When a player resolves a
 * playable URL, its gotUrl callback hands that URL, on the UI thread, either to a CustomVideoView
 * or to the hosting ExoPlayerActivity. Problems reported by players reach gotProblem, which can
 * show a toast, reopen the system and send a black-screen report in the background, while
 * onPrepared times MediaPlayer buffering for a background analytics report.
 */
package com.mivivo.buddy.webtv;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.framework.utilityframe.log.log;
import com.mivivo.buddy.webtv.database.objects.TVChannelObject;
import com.mivivo.buddy.webtv.exoplayer_activities.ExoPlayerActivity;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Util;
import com.mivivo.buddy.webtv.web.SendAnalyticsLogs;
import com.prirono.android.client.OctoStatic;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import prirono.osa2.Problem;
import prirono.osa2.android.PrironoSystem;
import prirono.osa2.android.StreamPlayer;
import prirono.osa2.android.listeners.MediaPlayerListener;
import prirono.osa2.android.listeners.StreamPlayerListener;
import prirono.osa2.listeners.MultiStreamInfoListener;
import prirono.osa2.listeners.PrironoSystemListener;
import prirono.osa2.listeners.ProblemListener;
import prirono.osa2.listeners.StatusChangedListener;

/**
 * Drives Prirono playback for one screen. The context must be an Activity because results are
 * posted with runOnUiThread, and an ExoPlayerActivity for the one-argument play method.
 */
public class PrironoController implements ProblemListener, MediaPlayer.OnPreparedListener {


    /**
     * Assigned from outside this class; both background tasks dismiss it only when it is non-null
     * and showing.
     */
    public ProgressDialog progress_dialogStreaming;

    /**
     * Shared system that every stream player is created from; setupStream needs it to be non-null.
     */
    private PrironoSystem mPrironoSystem;
    /**
     * The single player this controller keeps; each play call closes it and then overwrites it
     * with a new one.
     */
    private StreamPlayer mStreamPlayer;
    /**
     * Filled asynchronously by the system's onConnect callback; once set, authenticateStreamPlayer
     * sends it with the ticket request instead of using the plain request.
     */
    private String mPrironoAuthId;
    /**
     * Defaults to this controller, so every stream player built by setupStream reports to
     * gotProblem below rather than to the logging-only listener created in initPrironoSystem.
     */
    private ProblemListener mProblemListener = this;
    private static final String LOGTAG = "PRIRONO CONTROLLER";
    private Context mActivityContext;


    /**
     * Checked by both setupStream overloads; while false, players are returned without any ticket
     * request.
     */
    private boolean USE_AUTHENTICATON = false;

    /**
     * Picks the severity label of a buffering report, "Warning" when true and "Error" when false,
     * and is cleared after each report.
     */
    private boolean FLAG_STREAM_STARTED;
    /**
     * Both hold System.nanoTime stamps from the info listener and are reset to zero once
     * Buffering_Problem reads them.
     */
    private long buffer_start_time;
    private long buffer_end_time;
    private long stream_play_time;

    /**
     * Reset to "-1" after each three-argument play; setupStream uses its own parameter of the same
     * name, not this field.
     */
    private String access_way;

    /**
     * Set only by the three-argument play method; previous_playing_channel receives the old value
     * on each later play, so it stays null until the second one.
     */
    private TVChannelObject current_playing_channel;
    private TVChannelObject previous_playing_channel;
    private Date stream_started_time;

    /**
     * Stores the context without checking its type; the casts to Activity or ExoPlayerActivity
     * happen only when the callbacks run.
     */
    public PrironoController(Context context) {
        mActivityContext = context;
    }


    /**
     * Builds and opens a new Prirono system, replacing any earlier one. Failures are only
     * logged, so mPrironoSystem keeps its previous value, null on the first call, and
     * setupStream would then fail.
     */
    public void initPrironoSystem() {

        try {

            // Shadows the field of the same name and is handed only to the system itself, so
            // problems at system level are just logged.
            ProblemListener mProblemListener = new ProblemListener() {
                @Override
                public void gotProblem(Problem p) {
                    Log.e(LOGTAG, p.getMessage() + " " + p.toString());
                }
            };

            Log.i(LOGTAG, "Starting initialization of PrironoSystem ...");
            // The field is assigned before listener setup and open, so if one of those throws it
            // already holds the new, unopened instance; it keeps its old value only when create
            // itself fails.
            mPrironoSystem = OctoStatic.create(mActivityContext, mProblemListener, null);

            // The auth id arrives later through onConnect, so a player authenticated before that
            // callback uses the request without an id.
            mPrironoSystem.setPrironoSystemListener(new PrironoSystemListener() {
                @Override
                public void onConnect(String authId) {
                    mPrironoAuthId = authId;
                }
            });

            // Reports the Android SDK level as the version string, for example "34" on API level
            // 34.
            mPrironoSystem.addPlayerNameAndVersion("androidmediaplayer", "androidmediaplayer", "" + Build.VERSION.SDK_INT);
            // Opened only after the listener and the player name are registered, so the system is
            // fully configured when it opens.
            mPrironoSystem.open();

            Log.i(LOGTAG, "Initialization of PrironoSystem ended successfully.");
        } catch (Exception e) {
            Log.e(LOGTAG, "Initialization of PrironoSystem failed! ");
            e.printStackTrace();

        }
    }
    
    /*
    * Play an Prirono stream on the given video view and remember
    * the current and previous playing channels.
    * */

    public void playPrironoStream(TVChannelObject channel, String access_way, CustomVideoView surfaceView) {

        // Requires initPrironoSystem to have succeeded first.
        closeStreamPlayer();
        // The new player is stored before play is requested, so the next call's closeStreamPlayer
        // closes it.
        mStreamPlayer = setupStream(channel, access_way, surfaceView);
        mStreamPlayer.requestPlay();
        // On the first play only the current channel is set; later plays shift it to previous. For
        // example, playing channel 5 and then 7 saves 7 as the playing number and channel 5's
        // title as the last channel viewed.
        if (current_playing_channel == null) {

            current_playing_channel = channel;
            Global.shared_preference.setValue(BraradexCacheKey.PLAYING_CHANNEL, current_playing_channel.channel_number);
        } else {
            previous_playing_channel = current_playing_channel;
            current_playing_channel = channel;
            Global.shared_preference.setValue(BraradexCacheKey.PLAYING_CHANNEL, current_playing_channel.channel_number);
            Global.shared_preference.setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, previous_playing_channel.title);

        }
        // Assigns the field, not the shadowing parameter, which was already passed to setupStream.
        this.access_way = "-1";
    }

    /**
     * Variant for an ExoPlayerActivity host; it neither updates the channel history nor writes
     * preferences, so current_playing_channel keeps its old value.
     */
    public void playPrironoStream(TVChannelObject channel) {
        closeStreamPlayer();
        mStreamPlayer = setupStream(channel);
        mStreamPlayer.requestPlay();
    }

    /**
     * Creates a player for the channel's stream_url and wires its listeners, of which only gotUrl
     * acts, starting the view with the channel, the resolved URL and the access way. requestPlay
     * is not called here; the caller issues it.
     */
    public StreamPlayer setupStream(TVChannelObject channel, final String access_way, final CustomVideoView surface_view) {
        String channel_url = channel.stream_url;
        StreamPlayer sp = mPrironoSystem.createStreamPlayer(channel_url);
        // Unless changed, the field is this controller, so the player's problems reach gotProblem.
        sp.setProblemListener(mProblemListener);

        // Status, multi-stream and seek callbacks are accepted and ignored.
        sp.setStatusChangedListener(new StatusChangedListener() {
            @Override
            public void statusChanged(byte oldStatus, byte newStatus) {
            }
        });
        sp.setMultiStreamInfoListener(new MultiStreamInfoListener() {
            public void gotBaseStreamInfo(String s, int i) {

            }

            public void gotMultiStreamInfo(String[] streamInfo, int activeStreamsBitMask) {

            }
        });

        sp.setListener(new StreamPlayerListener() {
            @Override
            public void resolvedOsaSeek(boolean b, long l, String s) {

            }

            @Override
            public void resolvedNativeSeek(boolean b, String s) {

            }

            @Override
            public void resolvedNoSeek(boolean b, String s) {


            }

            // runOnUiThread only calls run on the Thread wrapper, so no new thread starts, and the
            // view is started on the UI thread.
            @Override
            public void gotUrl(final String url, long l, MediaPlayerListener mediaPlayerListener) {
                ((Activity) mActivityContext).runOnUiThread(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        surface_view.start(channel, url, access_way);

                    }
                }));

            }

            @Override
            public void gotNewOnDemandStreamDuration(long l) {

            }
        });

        // A failed ticket fetch is only logged, and the player is still returned, unauthorized.
        if (USE_AUTHENTICATON) {
            try {
                authenticateStreamPlayer(sp);
            } catch (IOException e) {
                Log.e(LOGTAG, "Error getting authentication token from server", e);
            }
        }
        log.i("streami filloi 1111");
        return sp;
    }


    /**
     * Same wiring as the three-argument overload, except that gotUrl passes the URL to the hosting
     * ExoPlayerActivity; a context of any other type fails that cast when the URL arrives.
     */
    private StreamPlayer setupStream(TVChannelObject channel) {
        String channel_url = channel.stream_url;
        StreamPlayer sp = mPrironoSystem.createStreamPlayer(channel_url);
        sp.setProblemListener(mProblemListener);

        sp.setStatusChangedListener(new StatusChangedListener() {
            @Override
            public void statusChanged(byte oldStatus, byte newStatus) {
            }
        });
        sp.setMultiStreamInfoListener(new MultiStreamInfoListener() {
            public void gotBaseStreamInfo(String s, int i) {

            }

            public void gotMultiStreamInfo(String[] streamInfo, int activeStreamsBitMask) {

            }
        });

        sp.setListener(new StreamPlayerListener() {
            @Override
            public void resolvedOsaSeek(boolean b, long l, String s) {

            }

            @Override
            public void resolvedNativeSeek(boolean b, String s) {

            }

            @Override
            public void resolvedNoSeek(boolean b, String s) {


            }

            @Override
            public void gotUrl(final String url, long l, MediaPlayerListener mediaPlayerListener) {
                ((Activity) mActivityContext).runOnUiThread(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(LOGTAG, "URL= " + url);
                        ((ExoPlayerActivity) mActivityContext).playChannel(channel, url);

                    }

                }));

            }

            @Override
            public void gotNewOnDemandStreamDuration(long l) {

            }
        });

        if (USE_AUTHENTICATON) {
            try {
                authenticateStreamPlayer(sp);
            } catch (IOException e) {
                Log.e(LOGTAG, "Error getting authentication token from server", e);
            }
        }

        return sp;
    }

    /**
     * Reads the whole ticket response line by line. Authorization is set only when there are at
     * least two lines and the first equals the fixed string checked below; setAuthorization then
     * gets the second line followed by the first. Otherwise it logs and returns false. Network and
     * read errors propagate as IOException.
     */
    private boolean authenticateStreamPlayer(StreamPlayer streamPlayer) throws IOException {
        //Send the string to the prirono server, and recover the response
        ArrayList<String> response = new ArrayList<String>();
        String inputLine;
        // Send string and get response
        URL url;
        // Uses the request without an id until onConnect has supplied one, then appends the id as
        // a query parameter.
        if (mPrironoAuthId == null) {
            url = new URL("http://prirono.com/broadcasters/webintegration/ticket/simple.php");
        } else {
            url = new URL(" http://prirono.com/broadcasters/webintegration/ticket/authid.php?PrironoAuthid=" + mPrironoAuthId);
        }

        // Closing in finally releases the connection stream even when a read throws.
        BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
        try {
            while ((inputLine = in.readLine()) != null) {
                response.add(inputLine);
            }
        } finally {
            in.close();
        }

        // With fewer than two lines, for example a one-line reply, get(1) is never reached and the
        // method returns false.
        if (response.size() >= 2 && "ERROR_NO_AUTHID".equals(response.get(0))) {
            streamPlayer.setAuthorization(response.get(1), response.get(0));
        } else {
            Log.e(LOGTAG, "Error stream authentication. Invalid server response.");
            return false;
        }
        return true;
    }

    /**
     * Leaves the field set after closing; the play methods overwrite it right after calling this.
     */
    public void closeStreamPlayer() {
        if (mStreamPlayer != null) {
            mStreamPlayer.close(null);
        }
    }

    @Override
    public void gotProblem(Problem p) {

        log.e(LOGTAG, "Problem: " + p.toString());

        if (p.getMessage() != null) {
            displayMessage(p.getMessage() + "(" + p.getErrorCode() + ")");
        }
        System.out.print("error code : " + p.getErrorCode() + " error msg : " + p.getMessage());
        // Re-initialize the Prirono system after any problem; displayMessage does it when there is a message
        if (p.getMessage() == null) {
            initPrironoSystem();
        }

    }

    /**
     * Everything runs on the UI thread, which Toast requires; the system is reinitialized there,
     * and the black-screen report is handed to a background task.
     */
    private void displayMessage(final String error) {
        ((Activity) mActivityContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(mActivityContext, error, Toast.LENGTH_LONG).show();
                initPrironoSystem();
                // The thread pool lets this task run alongside other AsyncTasks instead of queuing
                // on the default serial executor.
                new BlackScreenError().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        });
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // A report is queued only when buffering ends, using the last recorded start
                // stamp, or zero if none was recorded since the last reset.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {  //Buffering Start
                    buffer_start_time = System.nanoTime();
                }
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {  //Buffering End
                    buffer_end_time = System.nanoTime();
                    new Buffering_Problem().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                return false;
            }
        });
    }

    /**
     * Sends one buffering report; onPreExecute captures the interval and resets both stamps before
     * doInBackground runs, so the next interval starts from zero.
     */
    private class Buffering_Problem extends AsyncTask<Integer, Integer, Integer> {

        private long buffer_duration;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // For example, a start of 1,000,000,000 ns and an end of 3,500,000,000 ns give
            // 2,500,000,000 ns, which the TimeUnit conversion below truncates to 2 seconds.
            buffer_duration = buffer_end_time - buffer_start_time;
            buffer_end_time = 0;
            buffer_start_time = 0;
        }

        @Override
        protected Integer doInBackground(Integer... params) {

            log.i("@@ custom 12");
            Thread.currentThread().setName("Buffering problem Custom VideoView");

            // The flag only chooses the severity label; the channel title comes from
            // current_playing_channel, which only the three-argument play path sets.
            if (FLAG_STREAM_STARTED) {
                SendAnalyticsLogs.logBufferingError(current_playing_channel.title, TimeUnit.SECONDS.convert(buffer_duration, TimeUnit.NANOSECONDS), "Warning", Global.shared_preference.getString(BraradexCacheKey.PLAYER, ""));
            } else {
                SendAnalyticsLogs.logBufferingError(current_playing_channel.title, TimeUnit.SECONDS.convert(buffer_duration, TimeUnit.NANOSECONDS), "Error", Global.shared_preference.getString(BraradexCacheKey.PLAYER, ""));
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
        protected void onPostExecute(Integer result) {

            // Runs after the report, so the next buffering report is labelled an error unless
            // something sets the flag again.
            FLAG_STREAM_STARTED = false;

        }
    }

    /**
     * Sends one black-screen report for the current channel; any exception in that step, including
     * a null current channel, is caught and printed, so the dialog dismissal below still runs.
     */
    private class BlackScreenError extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... params) {

            Thread.currentThread().setName("Black Screen Error");
            try {
                log.i("BLack screen" + current_playing_channel.title);
                SendAnalyticsLogs.logSendError(current_playing_channel.title, "Error Black Screen ", Global.shared_preference.getString(BraradexCacheKey.PLAYER, ""));

                log.e(LOGTAG, "Problem1111: " + current_playing_channel.title);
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
}
