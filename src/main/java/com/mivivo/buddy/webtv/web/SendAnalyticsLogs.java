/*
 * Sends viewing, playback-error, logout, login and loading-time analytics to the log server as
 * form body parameters over HTTP POST. Fourteen public senders start from
 * httpRequestParametersEvents, which supplies device, network and encrypted auth fields. Each then
 * adds eight event fields (category, action, label, value, type, screen, program, player) and
 * posts to the event, screen or timing endpoint. logLoginErrors builds its device fields inline
 * and encrypts the credentials it is given instead of the stored ones. Building these fields also
 * writes MainActivity2.mac_type. Each request runs synchronously through the networking library,
 * its response is dropped, and the attached listener only logs transfer statistics.
 */
package com.mivivo.buddy.webtv.web;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.framework.utilityframe.log.log;
import com.mivivo.buddy.webtv.MainActivity2;
import com.mivivo.buddy.webtv.encryption.Encryption;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Server;
import com.mivivo.buddy.webtv.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.conn.ConnectTimeoutException;

//static helpers that post analytics events to the log server
public class SendAnalyticsLogs {

    //user start to live TV event
    public static void logOnLiveTV(String event_category, String channelname, String method, long playTime, String nextChannel, String playerName) {
        // The shared map holds only device and auth keys, none of which clash with the eight event
        // keys put below, so the body is the union of both sets; if the helper failed, the map is
        // empty and only the event fields are posted.
        HashMap<String, String> parameters = httpRequestParametersEvents();
        parameters.put("event_category", event_category);
        parameters.put("event_action", method);
        parameters.put("event_label", channelname);
        // playTime becomes its decimal text, e.g. 4500 gives "4500"; the unit is whatever the
        // caller measured.
        parameters.put("event_value", playTime + "");
        parameters.put("event_type", "event");
        // screen_name carries nextChannel, while the channel being reported goes in event_label
        // and the caller's method string becomes the action.
        parameters.put("screen_name", nextChannel);
        parameters.put("program_name", "");
        parameters.put("player_name", playerName);

        // build() turns the builder into an ANRequest, and the listener is attached before
        // execution so it is in place when the transfer completes.
        ANRequest request = AndroidNetworking.post(Server.Log_Server + "/apiv2/events/event")
                .setUserAgent(System.getProperty("http.agent"))
                .addBodyParameter(parameters)
                .setTag("logOnLiveTV")
                .setPriority(Priority.HIGH)
                .build()
                .setAnalyticsListener(new AnalyticsListener() {
                    // Runs when the library reports timing and byte counts for the exchange; it
                    // only writes them to the log, so nothing about success or failure reaches the
                    // caller.
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                        log.i("logOnLiveTV timeTakenInMillis : " + timeTakenInMillis);
                        log.i("logOnLiveTV bytesSent : " + bytesSent);
                        log.i("logOnLiveTV bytesReceived : " + bytesReceived);
                        log.i("logOnLiveTV isFromCache : " + isFromCache);
                    }
                });
        // In this library executeForString performs the call synchronously on the current thread
        // and returns an ANResponse that is discarded, so the caller blocks until the post ends
        // and should be off the main thread, where Android rejects network I/O.
        request.executeForString();
    }

    //user start to watch VOD movie event
    public static void logVodHit(String category, String vod_title) {
        // The category is fixed to vod and the value to 1, so each call counts one movie start
        // keyed by the title.
        HashMap<String, String> parameters = httpRequestParametersEvents();
        parameters.put("event_category", "vod");
        parameters.put("event_action", "movie start");
        // Concatenating "" turns a null title into the text null for the label, while screen_name
        // below receives the raw value.
        parameters.put("event_label", vod_title + "");
        parameters.put("event_value", "1");
        parameters.put("event_type", "event");
        parameters.put("screen_name", vod_title);
        parameters.put("program_name", "");
        parameters.put("player_name", "player default");


        // VOD starts go to the same generic event endpoint as live TV events and are told apart
        // only by their category and action.
        ANRequest request = AndroidNetworking.post(Server.Log_Server + "/apiv2/events/event")
                .setUserAgent(System.getProperty("http.agent"))
                .addBodyParameter(parameters)
                .setTag("logVodHit")
                .setPriority(Priority.HIGH)
                .build()
                .setAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                        log.i("logVodHit timeTakenInMillis : " + timeTakenInMillis);
                        log.i("logVodHit bytesSent : " + bytesSent);
                        log.i("logVodHit bytesReceived : " + bytesReceived);
                        log.i("logVodHit isFromCache : " + isFromCache);
                    }
                });
        request.executeForString();
    }

    //channel cannot be played
    public static void logSendError(String name, String type, String playerName) {
        // Playback failures share the channel error category with logBufferingError and are told
        // apart by the action, e.g. type "timeout" gives "video cannot be played timeout".
        HashMap<String, String> parameters = httpRequestParametersEvents();
        parameters.put("event_category", "channel error");
        parameters.put("event_action", "video cannot be played " + type);
        parameters.put("event_label", name + "");
        parameters.put("event_value", "1");
        parameters.put("event_type", "event");
        parameters.put("screen_name", name);
        parameters.put("program_name", "");
        parameters.put("player_name", playerName);

        // Posted like every other event-type sender; the tag logSendError is what cancellation by
        // tag would need.
        ANRequest request = AndroidNetworking.post(Server.Log_Server + "/apiv2/events/event")
                .setUserAgent(System.getProperty("http.agent"))
                .addBodyParameter(parameters)
                .setTag("logSendError")
                .setPriority(Priority.HIGH)
                .build()
                .setAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                        log.i("logSendError timeTakenInMillis : " + timeTakenInMillis);
                        log.i("logSendError bytesSent : " + bytesSent);
                        log.i("logSendError bytesReceived : " + bytesReceived);
                        log.i("logSendError isFromCache : " + isFromCache);
                    }
                });
        request.executeForString();
    }


    //live tv screen view
    public static void logScreenView(String category, String title, String channelCurrentProgram, String playerName) {

        // Prefixing "" makes a null category the text null. This is the only sender that fills
        // program_name, using the channel's current programme passed in by the caller.
        HashMap<String, String> parameters = httpRequestParametersEvents();
        parameters.put("event_category", "" + category);
        parameters.put("event_action", "play");
        parameters.put("event_label", title);
        parameters.put("event_value", "1");
        // event_type screen pairs with the screen endpoint below; both must change together for
        // the server to file the hit as a screen view.
        parameters.put("event_type", "screen");
        parameters.put("screen_name", title);
        parameters.put("program_name", channelCurrentProgram);//channel current program-epg
        parameters.put("player_name", playerName);

        // Screen views go to /apiv2/events/screen instead of the event endpoint, and the tag is
        // logLiveTvScreenView rather than the method name.
        ANRequest request = AndroidNetworking.post(Server.Log_Server + "/apiv2/events/screen")
                .setUserAgent(System.getProperty("http.agent"))
                .addBodyParameter(parameters)
                .setTag("logLiveTvScreenView")
                .setPriority(Priority.HIGH)
                .build()
                .setAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                        log.i("logLiveTvScreenView timeTakenInMillis : " + timeTakenInMillis);
                        log.i("logLiveTvScreenView bytesSent : " + bytesSent);
                        log.i("logLiveTvScreenView bytesReceived : " + bytesReceived);
                        log.i("logLiveTvScreenView isFromCache : " + isFromCache);
                    }
                });
        request.executeForString();

    }

    //VOD movie screen view
    public static void logVodScreenView(String category, String label, String title, String playerName) {

        // Unlike logScreenView, label and screen title come from separate arguments, so the label
        // may differ from the movie title; program_name stays empty.
        HashMap<String, String> parameters = httpRequestParametersEvents();
        parameters.put("event_category", "" + category);
        parameters.put("event_action", "play");
        parameters.put("event_label", label);
        parameters.put("event_value", "1");
        parameters.put("event_type", "screen");
        parameters.put("screen_name", title + "");
        parameters.put("program_name", "");
        parameters.put("player_name", playerName);


        // Shares the screen endpoint with live TV screen views; only category and labels separate
        // the two in the posted data.
        ANRequest request = AndroidNetworking.post(Server.Log_Server + "/apiv2/events/screen")
                .setUserAgent(System.getProperty("http.agent"))
                .addBodyParameter(parameters)
                .setTag("logVodScreenView")
                .setPriority(Priority.HIGH)
                .build()
                .setAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                        log.i("logVodScreenView timeTakenInMillis : " + timeTakenInMillis);
                        log.i("logVodScreenView bytesSent : " + bytesSent);
                        log.i("logVodScreenView bytesReceived : " + bytesReceived);
                        log.i("logVodScreenView isFromCache : " + isFromCache);
                    }
                });
        request.executeForString();

    }


    // Player Errors
    public static void logVodErrors(String category, String type, String name, String playerName) {

        // The caller chooses the category, so player errors can be filed under whichever section
        // was playing; the action reads "player generates " followed by the type.
        HashMap<String, String> parameters = httpRequestParametersEvents();
        parameters.put("event_category", category);
        parameters.put("event_action", "player generates " + type);
        parameters.put("event_label", name + "");
        parameters.put("event_value", "1");
        parameters.put("event_type", "event");
        parameters.put("screen_name", name);
        parameters.put("program_name", "");
        parameters.put("player_name", playerName);

        // Player errors use the event endpoint with value 1, so each call counts one occurrence.
        ANRequest request = AndroidNetworking.post(Server.Log_Server + "/apiv2/events/event")
                .setUserAgent(System.getProperty("http.agent"))
                .addBodyParameter(parameters)
                .setTag("logVodErrors")
                .setPriority(Priority.HIGH)
                .build()
                .setAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                        log.i("logVodErrors timeTakenInMillis : " + timeTakenInMillis);
                        log.i("logVodErrors bytesSent : " + bytesSent);
                        log.i("logVodErrors bytesReceived : " + bytesReceived);
                        log.i("logVodErrors isFromCache : " + isFromCache);
                    }
                });
        request.executeForString();
    }


    //user stop or finish watching VOD movie event
    public static void logMovieEnd(String category, String vod_title, double watching_time, String playerName) {
        // Pairs with logVodHit: same vod category and title label, action movie stop, and the
        // value carries the watching time instead of 1.
        HashMap<String, String> parameters = httpRequestParametersEvents();
        parameters.put("event_category", "vod");
        parameters.put("event_action", "movie stop");
        parameters.put("event_label", vod_title + "");
        // A double always prints with a decimal point, e.g. 90 becomes "90.0" and 12.5 stays
        // "12.5", unlike the integer values of the other senders.
        parameters.put("event_value", watching_time + "");
        parameters.put("event_type", "event");
        parameters.put("screen_name", vod_title);
        parameters.put("program_name", "");
        parameters.put("player_name", playerName);

        ANRequest request = AndroidNetworking.post(Server.Log_Server + "/apiv2/events/event")
                .setUserAgent(System.getProperty("http.agent"))
                .addBodyParameter(parameters)
                .setTag("logMovieEnd")
                .setPriority(Priority.HIGH)
                .build()
                .setAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                        log.i("logMovieEnd timeTakenInMillis : " + timeTakenInMillis);
                        log.i("logMovieEnd bytesSent : " + bytesSent);
                        log.i("logMovieEnd bytesReceived : " + bytesReceived);
                        log.i("logMovieEnd isFromCache : " + isFromCache);
                    }
                });
        request.executeForString();
    }

    //channel rebuffering errors
    public static void logBufferingError(String channelname, long buffering_time, String flag, String playerName) {
        // Rebuffering is filed under channel error with its duration as the value; flag is
        // appended to the action, so "start" with 1200 gives action "rebuffering start" and value
        // "1200".
        HashMap<String, String> parameters = httpRequestParametersEvents();
        parameters.put("event_category", "channel error");
        parameters.put("event_action", "rebuffering " + flag);
        parameters.put("event_label", channelname + "");
        parameters.put("event_value", buffering_time + "");
        parameters.put("event_type", "event");
        // channelname is concatenated with "" for both label and screen, so a null name appears as
        // the text null in each.
        parameters.put("screen_name", channelname + "");
        parameters.put("program_name", "");
        parameters.put("player_name", playerName);

        ANRequest request = AndroidNetworking.post(Server.Log_Server + "/apiv2/events/event")
                .setUserAgent(System.getProperty("http.agent"))
                .addBodyParameter(parameters)
                .setTag("logBufferingError")
                .setPriority(Priority.HIGH)
                .build()
                .setAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                        log.i("logBufferingError timeTakenInMillis : " + timeTakenInMillis);
                        log.i("logBufferingError bytesSent : " + bytesSent);
                        log.i("logBufferingError bytesReceived : " + bytesReceived);
                        log.i("logBufferingError isFromCache : " + isFromCache);
                    }
                });
        request.executeForString();
    }


    //user logout event
    public static void logLogout(String current_label) {
        // Logout carries no player, so player_name is empty; current_label is passed straight
        // through as the label.
        HashMap<String, String> parameters = httpRequestParametersEvents();
        parameters.put("event_category", "application");
        parameters.put("event_action", "logout");
        parameters.put("event_label", current_label);
        parameters.put("event_value", "1");
        parameters.put("event_type", "event");
        parameters.put("screen_name", "logout");
        parameters.put("program_name", "");
        parameters.put("player_name", "");

        // Sent synchronously like the others, so the calling thread waits for the post to finish
        // before going on.
        ANRequest request = AndroidNetworking.post(Server.Log_Server + "/apiv2/events/event")
                .setUserAgent(System.getProperty("http.agent"))
                .addBodyParameter(parameters)
                .setTag("logLogout")
                .setPriority(Priority.HIGH)
                .build()
                .setAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                        log.i("logLogout timeTakenInMillis : " + timeTakenInMillis);
                        log.i("logLogout bytesSent : " + bytesSent);
                        log.i("logLogout bytesReceived : " + bytesReceived);
                        log.i("logLogout isFromCache : " + isFromCache);
                    }
                });
        request.executeForString();
    }



    //MainMenu Loading time
    public static void logMainMenuLoadingTime(long starttime, long endtime) {
        // The shared fields are built before the duration is computed, so the timestamp inside
        // auth reflects the moment of sending, not endtime.
        HashMap<String, String> parameters = httpRequestParametersEvents();
        // Duration is endtime minus starttime in the caller's unit, e.g. 1000 and 3500 give
        // "2500"; a reversed pair yields a negative value that is sent as is.
        long time = endtime - starttime;
        log.i("koha qe duhet per marrjen e menuse kryesore" + time);

        parameters.put("event_category", "application");
        parameters.put("event_action", "load data");
        parameters.put("event_label", "main menu");
        parameters.put("event_value", time + "");
        parameters.put("event_type", "timing");
        parameters.put("screen_name", "main menu");
        parameters.put("program_name", "");
        parameters.put("player_name", "");

        // Timing events use the timing endpoint with event_type timing; the three loading-time
        // senders are the only users of this endpoint.
        ANRequest request = AndroidNetworking.post(Server.Log_Server + "/apiv2/events/timing")
                .setUserAgent(System.getProperty("http.agent"))
                .addBodyParameter(parameters)
                .setTag("logMainMenuLoadingTime")
                .setPriority(Priority.HIGH)
                .build()
                .setAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                        log.i("logMainMenuLoadingTime timeTakenInMillis : " + timeTakenInMillis);
                        log.i("logMainMenuLoadingTime bytesSent : " + bytesSent);
                        log.i("logMainMenuLoadingTime bytesReceived : " + bytesReceived);
                        log.i("logMainMenuLoadingTime isFromCache : " + isFromCache);
                    }
                });
        request.executeForString();
    }

    
    //channels list loading time
    public static void logChannelsLoadingTime(long starttime, long endtime) {
        // Same layout as the main menu timing, labelled channels list on the live tv screen, and
        // it writes no local log line of the duration.
        HashMap<String, String> parameters = httpRequestParametersEvents();
        long time = endtime - starttime;

        parameters.put("event_category", "application");
        parameters.put("event_action", "load data");
        parameters.put("event_label", "channels list");
        parameters.put("event_value", time + "");
        parameters.put("event_type", "timing");
        parameters.put("screen_name", "live tv");
        parameters.put("program_name", "");
        parameters.put("player_name", "");

        ANRequest request = AndroidNetworking.post(Server.Log_Server + "/apiv2/events/timing")
                .setUserAgent(System.getProperty("http.agent"))
                .addBodyParameter(parameters)
                .setTag("logChannelsLoadingTime")
                .setPriority(Priority.HIGH)
                .build()
                .setAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                        log.i("logChannelsLoadingTime timeTakenInMillis : " + timeTakenInMillis);
                        log.i("logChannelsLoadingTime bytesSent : " + bytesSent);
                        log.i("logChannelsLoadingTime bytesReceived : " + bytesReceived);
                        log.i("logChannelsLoadingTime isFromCache : " + isFromCache);
                    }
                });
        request.executeForString();
    }


    //VOD list loading time
    public static void logVodLoadingTime(long starttime, long endtime) {
        // Computes the VOD list duration the same way, endtime minus starttime, and logs it
        // locally before sending.
        HashMap<String, String> parameters = httpRequestParametersEvents();
        long time = endtime - starttime;
        log.i("koha qe duhet per marrjen e lsites se filmave" + time);

        parameters.put("event_category", "application");
        parameters.put("event_action", "load data");
        parameters.put("event_label", "vod list");
        parameters.put("event_value", time + "");
        parameters.put("event_type", "timing");
        parameters.put("screen_name", "vod");
        parameters.put("program_name", "");
        parameters.put("player_name", "");

        // Tagged logVodLoadingTime; the value posted is the raw difference computed above.
        ANRequest request = AndroidNetworking.post(Server.Log_Server + "/apiv2/events/timing")
                .setUserAgent(System.getProperty("http.agent"))
                .addBodyParameter(parameters)
                .setTag("logVodLoadingTime")
                .setPriority(Priority.HIGH)
                .build()
                .setAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                        log.i("logVodLoadingTime timeTakenInMillis : " + timeTakenInMillis);
                        log.i("logVodLoadingTime bytesSent : " + bytesSent);
                        log.i("logVodLoadingTime bytesReceived : " + bytesReceived);
                        log.i("logVodLoadingTime isFromCache : " + isFromCache);
                    }
                });
        request.executeForString();
    }



    /**
     * Reports a network test result as an application event; the label joins code and text with a
     * space, e.g. 404 and "Not Found" give "404 Not Found", and a null error gives "404 null". 1 +
     * "" is simply the text "1".
     */
    public static void logNetworkTestTime(int status_code, String error) {
        HashMap<String, String> parameters = httpRequestParametersEvents();
        parameters.put("event_category", "application");
        parameters.put("event_action", "network test");
        parameters.put("event_label", status_code + " " + error);
        parameters.put("event_value", 1 + "");
        parameters.put("event_type", "event");
        parameters.put("screen_name", "network test");
        parameters.put("program_name", "");
        parameters.put("player_name", "");


        ANRequest request = AndroidNetworking.post(Server.Log_Server + "/apiv2/events/event")
                .setUserAgent(System.getProperty("http.agent"))
                .addBodyParameter(parameters)
                .setTag("logNetworkTestTime")
                .setPriority(Priority.HIGH)
                .build()
                .setAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                        log.i("logNetworkTestTime timeTakenInMillis : " + timeTakenInMillis);
                        log.i("logNetworkTestTime bytesSent : " + bytesSent);
                        log.i("logNetworkTestTime bytesReceived : " + bytesReceived);
                        log.i("logNetworkTestTime isFromCache : " + isFromCache);
                    }
                });
        request.executeForString();
    }


    /**
     * Records leaving a section: the caller's category and name describe what was left, while
     * screen_name is fixed to main menu. The tag and log prefix are logStopLiveTV, so cancelling
     * by tag or searching the logs needs that name.
     */
    public static void logExit(String category, String name, String playerName) {
        HashMap<String, String> parameters = httpRequestParametersEvents();
        parameters.put("event_category", category);
        parameters.put("event_action", "exit");
        parameters.put("event_label", name + "");
        parameters.put("event_value", "1");
        parameters.put("event_type", "event");
        parameters.put("screen_name", "main menu");
        parameters.put("program_name", "");
        parameters.put("player_name", playerName);

        ANRequest request = AndroidNetworking.post(Server.Log_Server + "/apiv2/events/event")
                .setUserAgent(System.getProperty("http.agent"))
                .addBodyParameter(parameters)
                .setTag("logStopLiveTV")
                .setPriority(Priority.HIGH)
                .build()
                .setAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                        log.i("logStopLiveTV timeTakenInMillis : " + timeTakenInMillis);
                        log.i("logStopLiveTV bytesSent : " + bytesSent);
                        log.i("logStopLiveTV bytesReceived : " + bytesReceived);
                        log.i("logStopLiveTV isFromCache : " + isFromCache);
                    }
                });
        request.executeForString();
    }


    //login errors, sent with the credentials that were entered
    public static void logLoginErrors(String username, String password, String error_description, int status_code){

        // Unlike the shared helper, this builder works on the credentials passed in rather than
        // the stored encrypted ones, and it sends no device_timezone or app_name.
        String ntype = "";
        String mac = "";
        // Seconds since the epoch by integer division, e.g. 5999 ms gives 5.
        long currentUnixDate = System.currentTimeMillis() / 1000L;

        HashMap<String, String> parameters = new HashMap<>();

        // If hasWifi or a MAC lookup throws, mac stays empty and mac_type keeps its earlier value;
        // ntype is already set only when the throw came from the lookup.
        try {


            // network type and mac address depend on whether wifi is available
            if (Global.hasWifi()) {
                ntype += "1";
                mac += Global.getWifiMacAddress();
                // mac_type is a static field on MainActivity2 set to 1 for wifi or 2 for ethernet
                // every time fields are built, so the rest of the app sees the latest detection.
                MainActivity2.mac_type = 1;
            } else {
                ntype += "2";
                mac += Global.getEthernetMacAddress();
                MainActivity2.mac_type = 2;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Read outside any try, so if Global.package_info is null the NullPointerException reaches
        // the caller and nothing is sent.
        String version = Global.package_info.versionName;
        String auth = "";

        String encryption_key = "";
        // The server key is stored encrypted and unlocked with the locally stored key; when it is
        // unset or decryption throws, encryption_key keeps its initial value and the auth step
        // still runs.
        if(Global.shared_preference.isSet(BraradexCacheKey.ENCRYPTION_KEY)){
            try {
                encryption_key = Encryption.Decrypt(
                        Global.shared_preference.getString(BraradexCacheKey.ENCRYPTION_KEY,""),
                        Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY,"")
                );
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        try {
            // auth encrypts a semicolon-separated key=value string of username, password, box id,
            // app id and timestamp; if encryption throws, auth is sent empty along with the other
            // fields.
            auth = Encryption.Encrypt(
                    "username="+username+";password="+password+";boxid="+Global.shared_preference.getString(BraradexCacheKey.BOXID,"")+";appid="+ Util.AppID+";timestamp="+currentUnixDate,
                    encryption_key
            );
        }catch (Exception e){
            e.printStackTrace();
        }

        parameters.put("auth", auth);
        parameters.put("macaddress", mac);
        parameters.put("appid", Util.AppID);
        parameters.put("appversion", version);
        parameters.put("language", Locale.getDefault().getISO3Language());
        parameters.put("ntype", ntype);
        parameters.put("os", Global.operating_system);
        parameters.put("screensize", Global.screensize);
        parameters.put("devicebrand", Global.devicebrand);
        parameters.put("firmwareversion", Global.firmware_version);
        parameters.put("hdmi", Global.hdmi + "");

        parameters.put("event_category", "application");
        parameters.put("event_action", "login");
        // The label joins description and status, e.g. "invalid credentials" and 401 give "invalid
        // credentials 401".
        parameters.put("event_label", error_description + " " + status_code);
        parameters.put("event_value", "1");
        parameters.put("event_type", "event");
        parameters.put("screen_name", "login");
        parameters.put("program_name", "");
        parameters.put("player_name", "");


        ANRequest request = AndroidNetworking.post(Server.Log_Server + "/apiv2/events/event")
                .setUserAgent(System.getProperty("http.agent"))
                .addBodyParameter(parameters)
                .setTag("logLoginErrors")
                .setPriority(Priority.HIGH)
                .build()
                .setAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                        log.i("logLoginErrors timeTakenInMillis : " + timeTakenInMillis);
                        log.i("logLoginErrors bytesSent : " + bytesSent);
                        log.i("logLoginErrors bytesReceived : " + bytesReceived);
                        log.i("logLoginErrors isFromCache : " + isFromCache);
                    }
                });
        request.executeForString();
    }


    //common device and auth parameters sent with every event
    private static HashMap<String, String> httpRequestParametersEvents() {
        // Computed before the try, but it only reaches the map if every step up to the puts
        // succeeds.
        String timeZone = getCurrentTimezoneOffset();
        String ntype = "";
        String mac = "";
        long currentUnixDate = System.currentTimeMillis() / 1000L;

        HashMap<String, String> parameters = new HashMap<>();
        // Network detection, decryption and encryption all run in one try with the puts last, so
        // an exception anywhere before them returns an empty map and callers post only their own
        // event fields.
        try {

            // network type and mac address depend on whether wifi is available
            if (Global.hasWifi()) {
                ntype += "1";
                mac += Global.getWifiMacAddress();
                MainActivity2.mac_type = 1;
            } else {
                ntype += "2";
                mac += Global.getEthernetMacAddress();
                MainActivity2.mac_type = 2;
            }
            String version = Global.package_info.versionName;
            String password = "";
            // Stored username and password are decrypted with the locally stored key; an unset
            // preference leaves that part empty in the auth string, while a decryption failure
            // jumps to the outer catch.
            if(Global.shared_preference.isSet(BraradexCacheKey.PASSWORD_ENCRYPTED)){
                password = Encryption.Decrypt(Global.shared_preference.getString(BraradexCacheKey.PASSWORD_ENCRYPTED,""),Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY,""));
            }
            String username = "";
            if(Global.shared_preference.isSet(BraradexCacheKey.USERNAME_ENCRYPTED)){
                username = Encryption.Decrypt(Global.shared_preference.getString(BraradexCacheKey.USERNAME_ENCRYPTED,""),Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY,""));
            }

            String encryption_key = "";
            // The inner try keeps a failed key decryption from discarding the whole map: the key
            // falls back to its initial value and building continues.
            if(Global.shared_preference.isSet(BraradexCacheKey.ENCRYPTION_KEY)){
                try{
                    encryption_key =  Encryption.Decrypt(
                            Global.shared_preference.getString(BraradexCacheKey.ENCRYPTION_KEY,""),
                            Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY,"")
                    );
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // The plaintext embeds the current second, so calls in different seconds produce
            // different auth values for the same credentials.
            String auth =  Encryption.Encrypt(
                    "username="+username+";password="+password+";boxid="+Global.shared_preference.getString(BraradexCacheKey.BOXID,"")+";appid="+ Util.AppID+";timestamp="+currentUnixDate,
                    encryption_key);
            parameters.put("auth", auth);
            parameters.put("macaddress", mac);
            parameters.put("appid", Util.AppID);
            // The offset may carry a space from its padded format, e.g. " 5" or "- 3"; stripping
            // all whitespace sends "5" or "-3".
            parameters.put("device_timezone", ("" + timeZone).replaceAll("\\s+", ""));
            parameters.put("appversion", version);
            parameters.put("language", Locale.getDefault().getISO3Language());
            parameters.put("ntype", ntype);
            parameters.put("os", Global.operating_system);
            parameters.put("screensize", Global.screensize);
            parameters.put("devicebrand", Global.devicebrand);
            parameters.put("firmwareversion", Global.firmware_version);
            parameters.put("hdmi", Global.hdmi + "");
            parameters.put("app_name", Global.applicationName);

        } catch (ConnectTimeoutException exception) {
            exception.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return parameters;
    }

    /**
     * Gives the device's current UTC offset as whole hours in text, asking the zone about the
     * present moment so daylight saving in effect now is included. Integer division truncates
     * toward zero, so +5:30 (19,800,000 ms) gives " 5"; only whole hours are emitted because the
     * format holds a single placeholder.
     */
    public static String getCurrentTimezoneOffset() {

        TimeZone tz = TimeZone.getDefault();
        Calendar cal = GregorianCalendar.getInstance(tz);
        int offsetInMillis = tz.getOffset(cal.getTimeInMillis());

        // %2d pads to width two with a leading space, so 5 becomes " 5" while 10 stays "10"; abs
        // removes the sign first.
        String offset = String.format("%2d", Math.abs(offsetInMillis / 3600000), Math.abs((offsetInMillis / 60000) % 60));
        // The sign is restored in front of the padding, so -3:30 gives "- 3"; a zero offset counts
        // as non-negative and gives " 0".
        offset = (offsetInMillis >= 0 ? "" : "-") + offset;

        return offset;
    }
}
