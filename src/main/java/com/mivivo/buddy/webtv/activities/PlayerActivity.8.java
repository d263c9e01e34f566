package com.mivivo.buddy.webtv.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import androidx.leanback.widget.HorizontalGridView;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.ANResponse;
import com.androidnetworking.common.Priority;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.framework.utilityframe.log.log;
import com.framework.utilityframe.utility.utility;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mivivo.buddy.webtv.CustomVideoView;
import com.mivivo.buddy.webtv.PrironoController;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.adapters.LiveTvGalleryImageAdapter;
import com.mivivo.buddy.webtv.database.DatabaseQueries;
import com.mivivo.buddy.webtv.database.objects.CatchUpStreamObject;
import com.mivivo.buddy.webtv.database.objects.EpgObject;
import com.mivivo.buddy.webtv.database.objects.ServerResponseObject;
import com.mivivo.buddy.webtv.database.objects.TVChannelObject;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Server;
import com.mivivo.buddy.webtv.util.Util;
import com.mivivo.buddy.webtv.web.MakeWebRequests;
import com.mivivo.buddy.webtv.web.SendAnalyticsLogs;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class PlayerActivity extends CustomActivity implements GestureDetector.OnGestureListener {

    public static ProgressBar channel_progress_bar;
    public static ProgressBar channel_progress_bar2;
    public static ProgressDialog progress_dialog;
    public static int progress_in_progress_bar;
    private Gallery ChannelGallery;
    public LiveTvGalleryImageAdapter ChannelGalleryAdapter;
    public static int current_category_id = 0;
    public static Activity this_activity;
    private boolean osdCatchp;
    String adult_channel_access_way;
    public CustomVideoView surface_view;
    private TVChannelObject adult_channel;
    private TVChannelObject adult_channel_to_play;
    public static double progress_bar_start, progress_bar_end;
    private boolean adult_zone;
    private boolean show_new_close_player_dialog;
    private ImageView pause_image_view;
    private Animation grow;
    private Dialog password_prompt_dialog;
    private int last_channel_event;
    private TextView channel_number;
    private Dialog close_player_prompt_dialog;
    private TextView current_txt, next_txt;
    private HorizontalGridView new_channel_carousel;
    private AlertDialog.Builder close_player_alert;
    public ListView genresList;
    Date startDate;
    String timeStart;
    int channelNumber;
    private boolean close_player;
    private TVChannelObject get_channel_object;
    private ServerResponseObject<EpgObject> channel_epg;
    private PrironoController prirono_controller;

    /**
     * Inactivity shutdown. It shows the close prompt, waits up to 30 seconds, and then either
     * finishes the activity or, if close_player was cleared meanwhile, schedules the next check.
     */
    private class ClosePlayerActivityAfterInActivity extends AsyncTask<Integer, Integer, Integer> {
        private long time1, time2;

        @Override
        protected void onPreExecute() {
            // Show close player dialog
            if (!PlayerActivity.this.isFinishing()) {
                // show_new_close_player_dialog picks the dialog. The prompt dialog is shown only
                // if it is not already up. The builder's show() creates a new dialog on each call.
                if (!show_new_close_player_dialog && close_player_prompt_dialog != null && !close_player_prompt_dialog.isShowing()) {
                    close_player_prompt_dialog.show();
                } else if (show_new_close_player_dialog && close_player_alert != null) {
                    close_player_alert.show();
                }
            }
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            Thread.currentThread().setName("SleepTask");
            time1 = System.currentTimeMillis();
            // Waits until 30 whole seconds have passed, or ends early as soon as close_player
            // turns false.
            do {
                time2 = System.currentTimeMillis();
            } while (close_player && (((time2 - time1) / 1000) < 30));
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (!PlayerActivity.this.isFinishing()) {
                if (close_player) {
                    log.i("@@is closing 1");
                    // Turn off the player
                    if (surface_view.isPlaying()) surface_view.stopPlayback();
                    log.i("@@is closing");
                    // Close dialog
                    if (!show_new_close_player_dialog && close_player_prompt_dialog != null && close_player_prompt_dialog.isShowing()) {
                        close_player_prompt_dialog.hide();
                    }
                    // Finish activity
                    this_activity.finish();
                    // The exit is logged with the channel still held by surface_view after
                    // playback stopped.
                    SendAnalyticsLogs.logExit("live tv", surface_view.getCurrentPlayingChannel().title, "player default");
                } else {
                    // The user answered within the 30-second window, so the flag is re-armed for
                    // the next round. The delay passed below is 30000 ms less than the configured
                    // timeout, which matches the 30-second wait in doInBackground. For a 600 s
                    // timeout the next check is scheduled at 570000 ms.
                    close_player = true;
                    // Schedule the next inactivity check, 30 seconds before the configured timeout
                    closePlayerActivityAfterSpecificTime(Global.shared_preference.getInt(BraradexCacheKey.ACTIVITY_TIMEOUT, 0) * 1000 - 30000);
                }
            }
        }
    }

    /**
     * Parameter bundle for PlayChannel: the target channel, a tag describing how the switch was
     * triggered, and whether a PIN prompt may be shown.
     */
    public class CustomVideoViewChangeChannel {
        protected TVChannelObject channel;
        protected String access_way;
        protected Boolean show_prompt_dialog;

        public CustomVideoViewChangeChannel(TVChannelObject channel, String access_way, Boolean show_prompt_dialog) {
            this.channel = channel;
            this.access_way = access_way;
            this.show_prompt_dialog = show_prompt_dialog;
        }
    }

    /**
     * Sends a catch-up screen-view analytics event off the UI thread. It carries the last viewed
     * channel name and the current programme text.
     */
    public class SendScreenLogCatchUp extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
            Thread.currentThread().setName("SleepTask");
            SendAnalyticsLogs.logScreenView("Catch Up", Global.shared_preference.getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""),
                    current_txt.getText().toString(), "player default");
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
        }

    }

    /**
     * Same as SendScreenLogCatchUp, but tagged as live tv.
     */
    public class SendScreenLog extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
            Thread.currentThread().setName("SleepTask");
            SendAnalyticsLogs.logScreenView("live tv", Global.shared_preference.getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""),
                    current_txt.getText().toString(), "player default");
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
        }

    }

    /**
     * Sends a channel-change analytics event with the previous channel, the access method, the
     * play time and the new channel.
     */
    public class SendLog extends AsyncTask<Integer, Integer, Integer> {

        String current_channel;
        String method;
        long channel_playtime;
        String prev_channel;


        SendLog(String prev_channel, String method, long channel_playtime, String current_channel) {
            this.method = method;
            this.channel_playtime = channel_playtime;
            this.current_channel = current_channel;
            this.prev_channel = prev_channel;
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            Thread.currentThread().setName("SleepTask");
            SendAnalyticsLogs.logOnLiveTV("channel change", prev_channel, method, channel_playtime, current_channel, "player default");
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
        }

    }

    /**
     * Requests the catch-up stream URL for channelNumber and timeStart. If the request returns a
     * URL and the playing channel is found, it starts playback in surface_view.
     */
    public class PlayCatchUpStream extends AsyncTask<String, String, String> {
        String url_stream;
        int status;
        ServerResponseObject<CatchUpStreamObject> catchupResponse;

        @Override
        protected String doInBackground(String... params) {
            Thread.currentThread().setName("PlayCatchUpStream");
            try {
                // Get the channel object
                DatabaseQueries database_queries = new DatabaseQueries();
                // Looks up the channel stored under PLAYING_CHANNEL, defaulting to number 1 when
                // nothing is stored.
                get_channel_object = database_queries.getChannelByNumber(Global.shared_preference.getInt(BraradexCacheKey.PLAYING_CHANNEL, 1));
                // Web request
                HashMap<String, String> parameters = MakeWebRequests.httpRequestParameters1();
                parameters.put("channelNumber", "" + channelNumber);
                parameters.put("timestart", "" + timeStart);
                log.i("getCatchUpStream : channelNumber " + channel_number + " day : 2131886496");
                ANRequest request = AndroidNetworking.post(Server.AppHost + "/apiv2/channels/catchup_stream")
                        .setUserAgent(System.getProperty("http.agent"))
                        .addBodyParameter(parameters)
                        .setTag("CatchUpStream")
                        .setPriority(Priority.HIGH)
                        .build()
                        .setAnalyticsListener(new AnalyticsListener() {
                            @Override
                            public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                                log.i("CatchUpStream timeTakenInMillis : " + timeTakenInMillis);
                                log.i("CatchUpStream bytesSent : " + bytesSent);
                                log.i("CatchUpStream bytesReceived : " + bytesReceived);
                                log.i("CatchUpStream isFromCache : " + isFromCache);
                            }
                        });
                ANResponse<JSONObject> response = request.executeForJSONObject();
                // Parse the response if the request succeeded
                if (response.isSuccess()) {
                    GsonBuilder gson = new GsonBuilder();
                    Type collectionType = new TypeToken<ServerResponseObject<CatchUpStreamObject>>() {
                    }.getType();
                    catchupResponse = gson.create().fromJson(String.valueOf(response.getResult()), collectionType);
                    // Check the data is correct
                    log.i("CatchUpStream response:" + catchupResponse);
                    if (catchupResponse != null && catchupResponse.response_object.size() > 0) {
                        System.out.println("my catch up try : "+catchupResponse);
                        // Read response
                        for (CatchUpStreamObject catchUpStream : catchupResponse.response_object) {
                            // If the response holds several entries, the last streamurl wins.
                            url_stream = catchUpStream.streamurl;
                            System.out.println("status code stream url  : "+catchUpStream.streamurl);

                        }
                        // Start playing the catch-up stream on the UI thread
                        if (get_channel_object != null && url_stream != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    surface_view.start(get_channel_object, url_stream, "MAIN_MENU");
                                }
                            });
                        }
                    } // end of if
                } // end of if
                else {
                    //error
                    log.i("Error : " + response.getError().toString());
                    channel_epg = null;
                }
            } catch (Exception e) {
                channel_epg = null;
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (get_channel_object != null && url_stream != null) {
                surface_view.start(get_channel_object, url_stream, "MAIN_MENU");
            }
            // Records the moment catch-up playback was requested.
            startDate = new Date();
            startDate.getTime();
        }
    }

    /**
     * Channel switch in two stages. doInBackground builds the final stream URL, fetching a token
     * first when required, and updates the adult-zone state. onPostExecute updates the UI and
     * either starts playback or opens the PIN prompt.
     */
    public class PlayChannel extends AsyncTask<CustomVideoViewChangeChannel, String, String> {
        TVChannelObject channel;
        CustomVideoViewChangeChannel param;
        TVChannelObject current_channel;
        String access_way;
        Boolean show_prompt_dialog;
        String channel_url;
        int pos;
        ServerResponseObject<String> token;
        @Override
        protected String doInBackground(CustomVideoViewChangeChannel... params) {
            log.i("PLAYERACTIVITY PlayChannel doInBackground");
            Thread.currentThread().setName("PlayChannel");
            // Dismiss progress dialog
            if (progress_dialog != null && progress_dialog.isShowing())
                progress_dialog.dismiss();
            // Get reference of new channel, and access info

            log.i("Player activity params[0]: " + params[0]);
            log.i("Player activity channel: " + params[0].channel);
            log.i("Player activity channel.encryption1: " + params[0].channel.encryption);
            // Only the first parameter is used; extra parameters are ignored.
            param = params[0];
            channel = param.channel;
            log.i("PlayerActivity channel.encryption2: " + channel.encryption);
            log.i("PlayerActivity channel.token2: "+channel.token);

            access_way = param.access_way;
            show_prompt_dialog = param.show_prompt_dialog;
            // The base URL, which the token and auth values below may extend.
            channel_url = channel.stream_url;
            // Define the current channel
            if (surface_view != null && surface_view.getCurrentPlayingChannel() != null)
                current_channel = surface_view.getCurrentPlayingChannel();

            // The token flag is read from the first character of the trimmed, lower-cased token
            // field. Only a leading '1' makes a POST to token_url before the stream URL is built.
            // Any other first character skips the request.
            if(channel.token.trim().toLowerCase(Locale.getDefault()).toCharArray()[0] == '1') {
                try {
                    HashMap<String, String> param = MakeWebRequests.httpRequestParameters1();
                    ANRequest request = AndroidNetworking.post(channel.token_url)
                            .setUserAgent(System.getProperty("http.agent"))
                            .addBodyParameter(param)
                            .setTag("getToken")
                            .setPriority(Priority.HIGH)
                            .build()
                            .setAnalyticsListener(new AnalyticsListener() {
                                @Override
                                public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                                    log.i( "getToken timeTakenInMillis : " + timeTakenInMillis);
                                    log.i( "getToken bytesSent : " + bytesSent);
                                    log.i( "getToken bytesReceived : " + bytesReceived);
                                    log.i( "getToken isFromCache : " + isFromCache);
                                }
                            });
                    ANResponse<JSONObject> response = request.executeForJSONObject();
                    if (response.isSuccess()) {
                        GsonBuilder gson = new GsonBuilder();
                        Type collectionType = new TypeToken<ServerResponseObject<String>>() {
                        }.getType();
                        token = gson.create().fromJson(String.valueOf(response.getResult()), collectionType);
                        log.i("@@tokeni eshte: "+token.response_object.get(0));
                        // Only extra_data is appended to the URL. response_object is used only in
                        // the log line above.
                        channel_url = channel_url + token.extra_data.trim();
                    }
                        else {
                        //error
                        log.i("Error : " + response.getError().toString());
                        // On a failed token request, token gets an empty extra_data and
                        // channel_url stays the plain stream_url.
                        token = new ServerResponseObject<>();
                        token.extra_data = "";

                        }
                } catch (Exception e) {
                    // Any exception in the token request falls back the same way as a failed
                    // response.
                    token = new ServerResponseObject<>();
                    token.extra_data = "";

                 e.printStackTrace();
                }
                // With a token the auth value is joined with "&&auth="; without one, "?auth="
                // opens the query string. Either way it is appended only when encryption is
                // exactly "1".
                if (channel.encryption.equals("1"))
                    channel_url = channel_url + "&&auth=" + Util.Auth();
            }else {
                // Update the url stream with auth value
                if (channel.encryption.equals("1"))
                    channel_url = channel_url + "?auth=" + Util.Auth();
            }


            // Adult zone rules. Entering a PIN-protected channel while outside the adult zone
            // records it as the pending adult channel, and adult_zone stays false. Any other
            // switch sets adult_zone to whether the new channel is protected. So moving between
            // protected channels keeps the zone open, and a switch to an unprotected channel
            // closes it.
            if (utility.stringCompareIgnoreCase(channel.pin_protected, "true") && !adult_zone) {
                // Change previous adult channel to new channel
                adult_channel = channel;
                adult_channel_to_play = channel;
                adult_channel_access_way = access_way;
            } else {
                adult_zone = utility.stringCompareIgnoreCase(channel.pin_protected, "true");
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            log.i("PlayerActivity playchannel current_channel: " + current_channel + " channel: " + channel);
            osdCatchp = false;
            // Only switch if the channel changed or is pin protected
            if (current_channel == null || ((current_channel != null) && (current_channel.id != channel.id)) || (utility.stringCompareIgnoreCase(channel.pin_protected, "true"))) {
                // A visible small carousel is hidden on every real switch.
                if (new_channel_carousel.getVisibility() == View.VISIBLE)
                    new_channel_carousel.setVisibility(View.GONE);

                if (!PlayerActivity.this.isFinishing()) {
                    // Hide pause symbol
                    Util.setViewGoneWithAnimation(pause_image_view, grow);
                    // Dismiss password prompt dialog if is opened
                    if (password_prompt_dialog != null && password_prompt_dialog.isShowing())
                        password_prompt_dialog.dismiss();
                    // Dismiss dialog
                    if (progress_dialog != null && progress_dialog.isShowing())
                        progress_dialog.dismiss();
                    if (surface_view != null) {
                        if(Util.AppID.equals("2")) {
                            if(genresList.getVisibility() == View.VISIBLE)
                                genresList.setVisibility(View.GONE);
                        }

                        if(access_way.contains("Carousel click and genres list")) {
                            // The access_way is expected to start with the 30-character "Carousel
                            // click and genres list" text followed by one separator, so the
                            // category index starts at offset 31. For example, "Carousel click and
                            // genres list 5" gives pos 5. A non-numeric tail throws
                            // NumberFormatException.
                            pos = Integer.parseInt(access_way.substring(31));
                            log.i("POS ", "" + pos);
                            current_category_id = (pos);
                            refreshMainMenuChannels(current_category_id);
                            setupCarousel();
                        }
                        Global.shared_preference.setValue(BraradexCacheKey.PLAYING_CHANNEL_Icon_Number, channel.channel_number);
                        log.i("pin protected->" + channel.pin_protected + ", " +
                                "adult_zone " + adult_zone + ", show_prompt_dialog " + show_prompt_dialog);
                        // Open channel
                        surface_view.setCurrentPlayingChannel(channel);
                        // The channel is already stored as the current playing one, even when the
                        // PIN prompt follows. The id test in the guard above would then block a
                        // repeat of the same channel, but its pin_protected clause lets protected
                        // channels through again. The prompt appears only when all three hold:
                        // protected, outside the adult zone, and show_prompt_dialog is true.
                        if (utility.stringCompareIgnoreCase(channel.pin_protected, "true") && !adult_zone && show_prompt_dialog) {
                            log.i("**ne password" + channel.title);
                            // Show prompt dialog
                            Global.shared_preference.setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED, "" + channel.channel_number);
                            showPasswordPromptDialog(channel, "PlayChannel");
                        } else {
                            // Reset entered PIN
                            PasswordActivity.password_entered = "";
                            // Set programme progress bar to zero, lets user know that something is
                            // happening and dismiss progress dialog if needed
                            channel_progress_bar.setIndeterminate(false);
                            // Progress uses a 0–100 scale, and it restarts at 0 on every switch.
                            channel_progress_bar.setMax(100);
                            channel_progress_bar.setProgress(0);
                            // Set programme progress bar to zero, lets user know that something is
                            // happening and dismiss progress dialog if needed
                            channel_progress_bar2.setIndeterminate(false);
                            channel_progress_bar2.setMax(100);
                            channel_progress_bar2.setProgress(0);
                            progress_in_progress_bar = 0;
                            // -1 marks the programme start and end as unknown until new EPG data
                            // arrives.
                            progress_bar_start = -1;
                            progress_bar_end = -1;
                            // Check current and new channel to see if channel title and current/next
                            // programme public values must be reset
                            if (last_channel_event != channel.channel_number) {
                                // The programme texts are cleared and the OSD hidden only when the
                                // channel number differs from the last one played.
                                // last_channel_event is updated only on the non-prompt path below.
                                current_txt.setText("");
                                next_txt.setText("");
                                toggleOSD(false);
                            }

                            // if the new channel is Normal Url stream
                            if (channel.is_prirono == 0) {
                                // A null or empty URL shows a toast and starts nothing. The
                                // gallery position and last_channel_event below are still updated.
                                if (channel_url == null || utility.stringCompareIgnoreCase(channel_url, "")) {
                                    Toast.makeText(PlayerActivity.this, getString(R.string.videonostreamerror), Toast.LENGTH_LONG).show();
                                } else {
                                    // Start playing
                                    surface_view.start(channel, channel_url, access_way);
                                }
                            }
                            // if the new channel is Prirono stream
                            else if (channel.is_prirono == 1) {
                                // Call Prirono Controller to start playing
                                surface_view.suspend();
                                // Playback in the view is suspended first, so the Prirono
                                // controller takes over the same view. An is_prirono value other
                                // than 0 or 1 starts no playback.
                                prirono_controller.playPrironoStream(channel, access_way, surface_view);
                            }
                            // Put the selected channel in center of gallery
                            ChannelGalleryAdapter.setChannelPosition(channel);
                            // The gallery and the small carousel both take their position from the
                            // adapter after setChannelPosition, so all three agree.
                            surface_view.setCurrentPlayingChannelPosition(ChannelGalleryAdapter.getChannelPosition());
                            ChannelGallery.setSelection(ChannelGalleryAdapter.getChannelPosition());
                            // Small carousel selection
                            new_channel_carousel.setSelectedPosition(ChannelGalleryAdapter.getChannelPosition());
                            // Close the progress dialog
                            if (progress_dialog != null && progress_dialog.isShowing())
                                progress_dialog.dismiss();
                            last_channel_event = channel.channel_number;
                        }
                        // Dismiss dialog
                        if (progress_dialog != null && progress_dialog.isShowing())
                            progress_dialog.dismiss();
                        // LAST_CHANNEL_VIEWED is written on both the prompt and the play path. The
                        // inactivity timer is restarted on every channel switch. For example, a
                        // 300 s timeout gives 300 * 1000 - 30000 = 270000 ms.
                        Global.shared_preference.setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED, "" + channel.channel_number);
                        // In-activity check
                        closePlayerActivityAfterSpecificTime(Global.shared_preference.getInt(BraradexCacheKey.ACTIVITY_TIMEOUT, 0) * 1000 - 30000);
                    }
                }
            }
        }
    }

}
