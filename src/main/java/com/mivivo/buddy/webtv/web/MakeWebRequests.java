/*
 * Sends the app's requests to its backend server with the AndroidNetworking library, which runs on
 * OkHttp, and parses the JSON replies with Gson into ServerResponseObject envelopes. Most requests
 * start from httpRequestParameters1, which gathers device details and an auth string built from
 * credentials kept encrypted in Global.shared_preference, then post to a path under
 * Server.AppHost. Calls that use ETags send the last stored etag in a clientsETag header. When the
 * reply's cache-control header is present and not no-store, they rewrite their database table
 * inside a transaction and keep the new etag. Most methods that return a result block on a
 * CountDownLatch for up to 30 seconds and return a static field filled by the callback. The rest
 * either block the caller with a synchronous execute call or return at once and leave the work to
 * a callback.
 */
package com.mivivo.buddy.webtv.web;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.ANResponse;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.framework.utilityframe.log.log;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mivivo.buddy.webtv.MainActivity2;
import com.mivivo.buddy.webtv.database.objects.CatchUpObject;
import com.mivivo.buddy.webtv.database.objects.ChannelCategoryObject;
import com.mivivo.buddy.webtv.database.objects.CountryObject;
import com.mivivo.buddy.webtv.database.objects.EpgObject;
import com.mivivo.buddy.webtv.database.objects.LoginObject;
import com.mivivo.buddy.webtv.database.objects.LogoutOject;
import com.mivivo.buddy.webtv.database.objects.ResumeMovieObject;
import com.mivivo.buddy.webtv.database.objects.ScheduleEpgInfo;
import com.mivivo.buddy.webtv.database.objects.ServerResponseObject;
import com.mivivo.buddy.webtv.database.objects.SettingsObject;
import com.mivivo.buddy.webtv.database.objects.SubtitleObject;
import com.mivivo.buddy.webtv.database.objects.TVChannelObject;
import com.mivivo.buddy.webtv.database.objects.VODCategoryObject;
import com.mivivo.buddy.webtv.database.objects.VODObject;
import com.mivivo.buddy.webtv.database.objects.VodMostWatchedObject;
import com.mivivo.buddy.webtv.database.objects.VodRecommendedObject;
import com.mivivo.buddy.webtv.database.objects.VodRelatedObject;
import com.mivivo.buddy.webtv.database.objects.VodTopRatedObject;
import com.mivivo.buddy.webtv.database.objects.personal_activity_objects.ForgotPinObject;
import com.mivivo.buddy.webtv.encryption.Encryption;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Server;
import com.mivivo.buddy.webtv.util.Util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class MakeWebRequests {

    /**
     * 2097152 bytes is 2 × 1024 × 1024, that is 2 MiB.
     */
    private static final int CACHE_SIZE_BYTES = 2097152;
    /** Delivers the callbacks of requests that set it, on one shared pool instead of a new thread per request. */
    public static final ExecutorService RESPONSE_EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Set at the start of each getSettings call and read only by its 703 branch to start
     * MainActivity2. It stays null until getSettings has been called once.
     */
    private static Context mContext;
    /**
     * These static holders carry a parsed reply from a callback thread back to the method waiting
     * on its latch. Each one is reused across calls. A call whose request fails or times out
     * returns whatever an earlier call of the same kind left there, or the initial empty object if
     * none has succeeded yet. doLogin and doFirstLogin both write json.
     */
    static ServerResponseObject<LoginObject> json = new ServerResponseObject<>() ;
    static ServerResponseObject<LogoutOject> logoutJson = new ServerResponseObject<>();
    static ServerResponseObject<CountryObject> portalJson = new ServerResponseObject<>();
    static ServerResponseObject<String> googleAppIdJson = new ServerResponseObject<>() ;
    static ServerResponseObject<TVChannelObject> channelJson = new ServerResponseObject<>();
    static ServerResponseObject<ChannelCategoryObject> genreJson = new ServerResponseObject<>();
    static ServerResponseObject<EpgObject> epgJson = new ServerResponseObject<>();
    static ServerResponseObject<String> favoriteChannelJson = new ServerResponseObject<>();
    static ServerResponseObject<ScheduleEpgInfo> programInfoJson = new ServerResponseObject<>();
    static ServerResponseObject<CatchUpObject> catchupEpgJson = new ServerResponseObject<>();



    /*==============SETTINGS===============*/

    /** Gets Settings information  */

    public static void getSettings(Context aContext){
        // Runs the request with executeForJSONObject, which blocks the calling thread until the
        // reply or error arrives. Android does not allow network work on the main thread, so
        // callers must invoke this from a background thread.
        mContext = aContext;

        // The base map from httpRequestParameters1 supplies auth and device fields. The activity
        // name in Global.activity is then sent as one more body field.
        HashMap<String, String> params = httpRequestParameters1();
        String URL = Global.activity;
        // clientsETag carries the etag saved from the last accepted settings reply, so the first
        // call sends whatever Global.settingsEtagAtVod starts as. setMaxAgeCacheControl(43200 s)
        // allows a cached reply up to 12 hours old, since 43200 / 3600 = 12.
        ANRequest request = AndroidNetworking.post(Server.AppHost+"/apiv2/settings/settings")
                .setUserAgent(System.getProperty("http.agent"))
                .addHeaders("clientsETag",Global.settingsEtagAtVod)
                .addBodyParameter(params).addBodyParameter("activity",URL).setTag("SettingsObject")
                .setPriority(Priority.HIGH).setMaxAgeCacheControl(43200, TimeUnit.SECONDS)
                .build()
                .setAnalyticsListener(new AnalyticsListener() {
                    // The analytics listener only logs timing, byte counts and whether the reply
                    // came from the HTTP cache. The same block is attached to every request in
                    // this class and has no effect on results.
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                        log.i("SettingsObject timeTakenInMillis : " + timeTakenInMillis);
                        log.i("SettingsObject bytesSent : " + bytesSent);
                        log.i("SettingsObject bytesReceived : " + bytesReceived);
                        log.i("SettingsObject isFromCache : " + isFromCache);
                    }
                });

        ANResponse<JSONObject> response = request.executeForJSONObject();
        // isSuccess separates a parsed JSON reply from a failure. On failure, getError holds the
        // ANError that the else branch logs.
        if (response.isSuccess()) {
            response.getOkHttpResponse().cacheResponse();
            log.i("response i chache settings/settings " + response.getOkHttpResponse().headers());
            // The body is parsed only when a cache-control header exists and is not exactly
            // "no-store", ignoring case. A reply with no such header leaves Global and the stored
            // preferences untouched. A combined value such as "no-store, no-cache" is not equal to
            // "no-store", so it is still parsed.
            if (response.getOkHttpResponse().header("cache-control") != null && !response.getOkHttpResponse().header("cache-control").equalsIgnoreCase("no-store")) {
                // TypeToken captures the generic type ServerResponseObject<SettingsObject>, so
                // Gson fills response_object with SettingsObject items rather than untyped maps.
                // The same pattern is used for every reply type below.
                Type collectionType = new TypeToken<ServerResponseObject<SettingsObject>>() {
                }.getType();
                GsonBuilder gson = new GsonBuilder();
                ServerResponseObject<SettingsObject> Json = gson.create().fromJson(String.valueOf(response.getResult()), collectionType);
                log.i("response i settings" + String.valueOf(response.getResult()));
                // A status_code below 300 counts as success. Every value is read from
                // response_object.get(0), so an empty list throws IndexOutOfBoundsException out of
                // getSettings, because the method has no catch.
                if (Json != null && Json.status_code < 300) {
                    /*
                     *  Storing the settings received from the server */
                    Global.auto_timezone = Json.response_object.get(0).auto_timezone;
                    Global.time_zone = Json.response_object.get(0).timezone;
                    Global.ip_time_zone = Json.response_object.get(0).iptimezone;
                    // server_timestamp comes from the reply envelope, not from the settings item.
                    Global.server_timestamp = Json.timestamp;

                    // Each setting is written under its own BraradexCacheKey, so other code reads
                    // it back through Global.shared_preference rather than from the reply.
                    Global.shared_preference.setValue(BraradexCacheKey.DAYSLEFT, Json.response_object.get(0).daysleft);
                    Global.shared_preference.setValue(BraradexCacheKey.PIN, Json.response_object.get(0).pin);
                    Global.shared_preference.setValue(BraradexCacheKey.SHOWADULT, Json.response_object.get(0).showadult);
                    Global.shared_preference.setValue(BraradexCacheKey.MAIN_MENU_BACKGROUND_URL, Json.response_object.get(0).background_url);
                    Global.shared_preference.setValue(BraradexCacheKey.ACTIVITY_TIMEOUT, Json.response_object.get(0).activity_timeout);
                    Global.shared_preference.setValue(BraradexCacheKey.CHANNEL_LOG_TIME, Json.response_object.get(0).channel_log_time);
                    Global.shared_preference.setValue(BraradexCacheKey.SUBSCRIPTION_ENDED_MESSAGE, Json.response_object.get(0).days_left_message);
                    Global.shared_preference.setValue(BraradexCacheKey.AVAILABLE_UPGRADE, Json.response_object.get(0).available_upgrade);
                    Global.shared_preference.setValue(BraradexCacheKey.VOD_BACKGROUND_URL, Json.response_object.get(0).vod_background_url);
                    Global.shared_preference.setValue(BraradexCacheKey.LOGO_URL, Json.response_object.get(0).logo_url);
                    // record_count is kept as Global.pages_of_movies. getVod fetches the movie
                    // list page by page through its subset_number.
                    Global.pages_of_movies = Json.response_object.get(0).record_count;
                    log.i("@@vodi pages_of_movies tek webrequests" + Global.pages_of_movies);
                    //used for continue watching

                    boolean resume_movie = Json.response_object.get(0).resume_movie;
                    int resume_position = Json.response_object.get(0).resume_position;
                    String movie_url = Json.response_object.get(0).movie_url;

                    if(resume_movie) {
                        // movie_url is dereferenced here, so a null URL with resume_movie true
                        // throws NullPointerException.
                        if(resume_position >= 0 && !(movie_url.equalsIgnoreCase(""))) {

                            Global.shared_preference.setValue(BraradexCacheKey.VOD_RESUME_POSITION_FROM_ANOTHER_DEVICE, resume_position);
                            Global.shared_preference.setValue(BraradexCacheKey.VOD_RESUME_URL_FROM_ANOTHER_DEVICE, movie_url);
                            Global.shared_preference.setValue(BraradexCacheKey.VOD_RESUME_FROM_ANOTHER_DEVICE, true);

                            // These log lines only read preferences back for tracing; removing
                            // them changes nothing stored.
                            log.i("@@VOD_STOPPED" + Global.shared_preference.getBoolean(BraradexCacheKey.VOD_STOPPED, true));
                            log.i("@@VOD_POSITION " + Global.shared_preference.getInt(BraradexCacheKey.VOD_POSITION, -1));
                            log.i("@@VOD_VOD_URL " + Global.shared_preference.getString(BraradexCacheKey.VOD_URL, ""));
                            log.i("@@VOD_RESUME " + Global.shared_preference.getBoolean(BraradexCacheKey.VOD_RESUME, false));
                            log.i("@@VOD_RESUME_POSITION_FROM_ANOTHER_DEVICE" + Global.shared_preference.getInt(BraradexCacheKey.VOD_RESUME_POSITION_FROM_ANOTHER_DEVICE, -1));
                            log.i("@@VOD_RESUME_URL_FROM_ANOTHER_DEVICE" + Global.shared_preference.getString(BraradexCacheKey.VOD_RESUME_URL_FROM_ANOTHER_DEVICE, ""));
                            log.i("@@VOD_RESUME_FROM_ANOTHER_DEVICE" + Global.shared_preference.getBoolean(BraradexCacheKey.VOD_RESUME_FROM_ANOTHER_DEVICE , false));
                        }
                    }
                    // The etag is saved only on a successful reply, so the next call sends it as
                    // clientsETag. header returns null when the reply carries no etag, and that
                    // null is then stored.
                    Global.settingsEtagAtVod = response.getOkHttpResponse().header("etag");

                }else if (Json != null && Json.status_code == 703) {
                    Global.settingsEtagAtMenu = "0";
                    Global.mainMenuEtag = "0";
                    Intent gotoMainMenu = new Intent();
                    gotoMainMenu.setClass(mContext, MainActivity2.class);
                    gotoMainMenu.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(gotoMainMenu);
                }
            }
        }
        else {
            //TODO: handle errors
            log.i("Error : " + response.getError().toString());
        }

    }


    /*==============VOD===============*/

    /** Gets a list of VOD categories  */

    public static void getVodCategories(){

        // Returns as soon as the request is queued. The reply is handled on a RESPONSE_EXECUTOR
        // thread, and the HTTP cache may serve a reply up to 24 hours old (86400 s).
        HashMap<String, String> params = httpRequestParameters1();

        AndroidNetworking.post(Server.AppHost + "/apiv2/vod/categories")
                .setUserAgent(System.getProperty("http.agent"))
                .addHeaders("clientsETag", Global.vodCategoriesEtag)
                .addBodyParameter(params).setTag("VodCategories")
                .setPriority(Priority.HIGH).setMaxAgeCacheControl(86400, TimeUnit.SECONDS)
                .setExecutor(RESPONSE_EXECUTOR)
                .build()
                .setAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                        log.i("VodCategories timeTakenInMillis : " + timeTakenInMillis);
                        log.i("VodCategories bytesSent : " + bytesSent);
                        log.i("VodCategories bytesReceived : " + bytesReceived);
                        log.i("VodCategories isFromCache : " + isFromCache);
                    }
                })
                .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                    @Override
                    public void onResponse(Response res, JSONObject response) {
                        res.cacheResponse();
                        log.i("response i chache vod/categories " + res.headers());
                        // The same cache-control rule as in getSettings applies: a missing header
                        // or a bare no-store leaves the table and the etag as they were.
                        if (res.header("cache-control") != null && !res.header("cache-control").equalsIgnoreCase("no-store")) {
                            GsonBuilder gson = new GsonBuilder();
                            Type collectionType = new TypeToken<ServerResponseObject<VODCategoryObject>>() {
                            }.getType();
                            // There is no status_code check here. Any reply that passes the header
                            // test is written to the table.
                            ServerResponseObject<VODCategoryObject> Json = gson.create().fromJson(String.valueOf(response), collectionType);
                            log.i("response i vod/categories" + String.valueOf(response));
                            // The whole VODCategoryObject table is deleted just before the
                            // transaction starts and is then refilled. An empty response_object
                            // therefore leaves the table empty, and a null one throws inside the
                            // loop after the delete.
                            Global.database.deleteEntity(VODCategoryObject.class.getSimpleName());
                            Global.database.startTransaction();
                            for (VODCategoryObject vod_category : Json.response_object) {
                                Global.database.insertRecord(vod_category);
                            }
                            Global.database.endTransaction();
                            // The etag is saved after the table write, so a failure in parsing or
                            // inserting leaves the old etag. The next call then asks for data
                            // again.
                            Global.vodCategoriesEtag = res.header("etag");
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        // handle error
                        log.i("Error : " + error.toString());
                    }
                });
    }

    /** Gets a list of recommended vods for you */

    public static void getVodRecommendedForYou(){

        // Follows the same flow as getVodCategories, but without setExecutor. onResponse, and the
        // database writes in it, run on the library's default delivery thread rather than on
        // RESPONSE_EXECUTOR.
        HashMap<String, String> params = httpRequestParameters1();
        AndroidNetworking.post(Server.AppHost + "/apiv2/vod/suggestions")
                .setUserAgent(System.getProperty("http.agent"))
                .addHeaders("clientsETag", Global.vodSuggestionsEtag)
                .addBodyParameter(params).setTag("VodRecommendedForYou")
                .setPriority(Priority.HIGH).setMaxAgeCacheControl(86400, TimeUnit.SECONDS)
                .build()
                .setAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                        log.i("VodRecommendedForYou timeTakenInMillis : " + timeTakenInMillis);
                        log.i("VodRecommendedForYou bytesSent : " + bytesSent);
                        log.i("VodRecommendedForYou bytesReceived : " + bytesReceived);
                        log.i("VodRecommendedForYou isFromCache : " + isFromCache);
                    }
                })
                .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                    @Override
                    public void onResponse(Response res, JSONObject response) {
                        res.cacheResponse();
                        log.i("response i chache vod/suggestions " + res.headers());
                        if (res.header("cache-control") != null && !res.header("cache-control").equalsIgnoreCase("no-store")) {
                            GsonBuilder gson = new GsonBuilder();
                            Type collectionType = new TypeToken<ServerResponseObject<VodRecommendedObject>>() {
                            }.getType();
                            ServerResponseObject<VodRecommendedObject> Json = gson.create().fromJson(String.valueOf(response), collectionType);
                            log.i("response i vod/recommended" + String.valueOf(response));
                            // The recommendations table is replaced wholesale on every accepted
                            // reply; rows are never merged.
                            Global.database.deleteEntity(VodRecommendedObject.class.getSimpleName());
                            Global.database.startTransaction();
                            for (VodRecommendedObject vod : Json.response_object) {
                                Global.database.insertRecord(vod);
                            }
                            Global.database.endTransaction();

                            // Global.vodSuggestionsEtag is this endpoint's own etag and is not
                            // shared with the other VOD lists.
                            Global.vodSuggestionsEtag = res.header("etag");
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        // handle error
                        log.i("Error : " + error.toString());
                    }
                });
    }

    /** Gets a list of most rated Vods */

    public static void getVodTopRated(){

        // Follows the pattern of getVodRecommendedForYou, with the mostrated endpoint, the
        // vodMostratedEtag field and the VodTopRatedObject table. It also has no setExecutor.
        HashMap<String, String> params = httpRequestParameters1();
        AndroidNetworking.post(Server.AppHost + "/apiv2/vod/mostrated")
                .setUserAgent(System.getProperty("http.agent"))
                .addHeaders("clientsETag", Global.vodMostratedEtag)
                .addBodyParameter(params).setTag("VodTopRated")
                .setPriority(Priority.HIGH).setMaxAgeCacheControl(86400, TimeUnit.SECONDS)
                .build()
                .setAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                        log.i("VodTopRated timeTakenInMillis : " + timeTakenInMillis);
                        log.i("VodTopRated bytesSent : " + bytesSent);
                        log.i("VodTopRated bytesReceived : " + bytesReceived);
                        log.i("VodTopRated isFromCache : " + isFromCache);
                    }
                })
                .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                    @Override
                    public void onResponse(Response res, JSONObject response) {
                        res.cacheResponse();
                        log.i("response i chache vod/mostrated " + res.headers());
                        if (res.header("cache-control") != null && !res.header("cache-control").equalsIgnoreCase("no-store")) {
                            GsonBuilder gson = new GsonBuilder();
                            Type collectionType = new TypeToken<ServerResponseObject<VodTopRatedObject>>() {
                            }.getType();
                            ServerResponseObject<VodTopRatedObject> Json = gson.create().fromJson(String.valueOf(response), collectionType);
                            log.i("response i vod/top rated" + String.valueOf(response));
                            // The delete happens before startTransaction, as in the other VOD list
                            // methods.
                            Global.database.deleteEntity(VodTopRatedObject.class.getSimpleName());
                            Global.database.startTransaction();
                            for (VodTopRatedObject vod : Json.response_object) {
                                Global.database.insertRecord(vod);
                            }
                            Global.database.endTransaction();

                            Global.vodMostratedEtag = res.header("etag");
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        // handle error
                        log.i("Error : " + error.toString());
                    }
                });
    }

    /** Gets a list of most watched Vods  */

    public static void getVodMostWatched(){


        // The same pattern again, for the mostwatched endpoint, Global.vodMostwatchedEtag and the
        // VodMostWatchedObject table.
        HashMap<String, String> params = httpRequestParameters1();
        AndroidNetworking.post(Server.AppHost + "/apiv2/vod/mostwatched")
                .setUserAgent(System.getProperty("http.agent"))
                .addHeaders("clientsETag", Global.vodMostwatchedEtag)
                .addBodyParameter(params).setTag("VodMostWatched")
                .setPriority(Priority.HIGH).setMaxAgeCacheControl(86400, TimeUnit.SECONDS)
                .build()
                .setAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                        log.i("VodMostWatched timeTakenInMillis : " + timeTakenInMillis);
                        log.i("VodMostWatched bytesSent : " + bytesSent);
                        log.i("VodMostWatched bytesReceived : " + bytesReceived);
                        log.i("VodMostWatched isFromCache : " + isFromCache);
                    }
                })
                .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                    @Override
                    public void onResponse(Response res, JSONObject response) {
                        res.cacheResponse();
                        log.i("response i chache vod/mostwatched " + res.headers());
                        if (res.header("cache-control") != null && !res.header("cache-control").equalsIgnoreCase("no-store")) {
                            GsonBuilder gson = new GsonBuilder();
                            Type collectionType = new TypeToken<ServerResponseObject<VodMostWatchedObject>>() {
                            }.getType();
                            ServerResponseObject<VodMostWatchedObject> Json = gson.create().fromJson(String.valueOf(response), collectionType);
                            log.i("response i vod/most watched" + String.valueOf(response));
                            // An accepted reply with an empty list clears the most-watched table.
                            Global.database.deleteEntity(VodMostWatchedObject.class.getSimpleName());
                            Global.database.startTransaction();
                            for (VodMostWatchedObject vod : Json.response_object) {
                                Global.database.insertRecord(vod);
                            }

                            Global.database.endTransaction();

                            Global.vodMostwatchedEtag = res.header("etag");
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        // handle error
                        log.i("Error : " + error.toString());
                    }
                });

    }

    /** Gets a list of available vods of specific subset page  */

    private static int sub_number;
    /**
     * Loads one page of the VOD list synchronously, blocking the caller. Page 1 clears the
     * VODObject table and later pages append to it, so a full refresh has to start with
     * subset_number 1.
     */
    public static void getVod(Context aContext, final int subset_number){
        long serializeDeserializeStartTime = System.currentTimeMillis();
        // The page number is copied into the static sub_number, which the table-clearing check
        // below reads after the blocking call returns.
        sub_number = subset_number;

        HashMap<String, String> params = httpRequestParameters1();
        // All pages share one etag, Global.vodListEtag. When pages 1, 2 and 3 are fetched in
        // order, page 2 sends the etag stored by page 1, and page 3 sends the one stored by page
        // 2.
        ANRequest request = AndroidNetworking.post(Server.AppHost + "/apiv2/vod/list")
                .setUserAgent(System.getProperty("http.agent"))
                .addHeaders("clientsETag", Global.vodListEtag)
                .addBodyParameter(params).addBodyParameter("subset_number", "" + subset_number).setTag("VodAllMovies")
                .setPriority(Priority.HIGH).setMaxAgeCacheControl(86400, TimeUnit.SECONDS)
                .build()
                .setAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                        log.i("VodAllMovies timeTakenInMillis : " + timeTakenInMillis);
                        log.i("VodAllMovies bytesSent : " + bytesSent);
                        log.i("VodAllMovies bytesReceived : " + bytesReceived);
                        log.i("VodAllMovies isFromCache : " + isFromCache);
                    }
                });
        // handle response
        ANResponse<JSONObject> response = request.executeForJSONObject();
        if (response.isSuccess()) {
            response.getOkHttpResponse().cacheResponse();
            log.i("response i chache vod/list " + response.getOkHttpResponse().headers());
            // The same cache-control rule as elsewhere applies. A skipped reply inserts nothing
            // and does not update vodListEtag.
            if (response.getOkHttpResponse().header("cache-control") != null && !response.getOkHttpResponse().header("cache-control").equalsIgnoreCase("no-store")) {
                GsonBuilder gson = new GsonBuilder();
                Type collectionType = new TypeToken<ServerResponseObject<VODObject>>() {
                }.getType();
                ServerResponseObject<VODObject> Json = gson.create().fromJson(String.valueOf(response.getResult()), collectionType);
                log.i("response i vod/list" + response);
                // Only page 1 deletes. Fetching 1, 2, 3 leaves the rows of all three pages.
                // Fetching 1 again wipes them and starts over with page 1's rows.
                if (sub_number ==1) {
                    Global.database.deleteEntity(VODObject.class.getSimpleName());
                }
                Global.database.startTransaction();
                for (VODObject vod : Json.response_object) {
                    Global.database.insertRecord(vod);
                }

                Global.database.endTransaction();

                // The etag is stored after the insert, so a throw during insertion keeps the
                // previous etag.
                Global.vodListEtag = response.getOkHttpResponse().header("etag");
            }
        } else {
            // handle error
            log.i("Error : " + response.getError().toString());
        }
    }


    /** Gets a list of available subtitles  */

    public static void getVodSubtitle(){

        // An asynchronous, etag-checked refresh of the SubtitleObject table. Like the
        // recommendation calls, it has no setExecutor.
        HashMap<String, String> params = httpRequestParameters1();

        AndroidNetworking.post(Server.AppHost + "/apiv2/vod/subtitles")
                .setUserAgent(System.getProperty("http.agent"))
                .addHeaders("clientsETag", Global.vodSubtitlesEtag)
                .addBodyParameter(params).setTag("VodAllSubtitles")
                .setPriority(Priority.HIGH).setMaxAgeCacheControl(86400, TimeUnit.SECONDS)
                .build()
                .setAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                        log.i("VodAllSubtitles timeTakenInMillis : " + timeTakenInMillis);
                        log.i("VodAllSubtitles bytesSent : " + bytesSent);
                        log.i("VodAllSubtitles bytesReceived : " + bytesReceived);
                        log.i("VodAllSubtitles isFromCache : " + isFromCache);
                    }
                })
                .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                    @Override
                    public void onResponse(Response res, JSONObject response) {
                        res.cacheResponse();
                        log.i("response i chache vod/subtitles " + res.headers());
                        if (res.header("cache-control") != null && !res.header("cache-control").equalsIgnoreCase("no-store")) {
                            GsonBuilder gson = new GsonBuilder();
                            Type collectionType = new TypeToken<ServerResponseObject<SubtitleObject>>() {
                            }.getType();
                            ServerResponseObject<SubtitleObject> Json = gson.create().fromJson(String.valueOf(response), collectionType);
                            log.i("pergjigja tek vod subtitle" + String.valueOf(response));
                            // The whole subtitle table is replaced, so it always matches the
                            // latest accepted reply.
                            Global.database.deleteEntity(SubtitleObject.class.getSimpleName());
                            Global.database.startTransaction();
                            for (SubtitleObject subtitle : Json.response_object) {
                                Global.database.insertRecord(subtitle);
                            }
                            Global.database.endTransaction();
                            Global.vodSubtitlesEtag = res.header("etag");
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        // handle error
                        log.i("Error : " + error.toString());
                    }
                });
    }


    /** Gets the vods related to a selected vod  */

    public static void getVodRelated(String aVODid){
        // Synchronous and uncached: there is no clientsETag header and no cache-control check.
        // Every successful reply replaces the VodRelatedObject table with the list for aVODid, so
        // the table holds the related list of only one vod at a time.
        log.i("vod_id"+aVODid);

        HashMap<String, String> params = httpRequestParameters1();
        ANRequest request  =AndroidNetworking.post(Server.AppHost+"/apiv2/vod/related").setUserAgent(System.getProperty("http.agent"))
                .addBodyParameter(params).addBodyParameter("vod_id", aVODid)
                .setTag("VodRelatedMovies")
                .setPriority(Priority.HIGH)
                .build()
                .setAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                        log.i("VodRelatedMovies timeTakenInMillis : " + timeTakenInMillis);
                        log.i("VodRelatedMovies bytesSent : " + bytesSent);
                        log.i("VodRelatedMovies bytesReceived : " + bytesReceived);
                        log.i("VodRelatedMovies isFromCache : " + isFromCache);
                    }
                });

        ANResponse<JSONObject> response = request.executeForJSONObject();
        // On failure the table keeps the previous vod's related list, and only the error is
        // logged.
        if (response.isSuccess()) {
            GsonBuilder gson = new GsonBuilder();
            Type collectionType = new TypeToken<ServerResponseObject<VodRelatedObject>>(){}.getType();
            ServerResponseObject<VodRelatedObject> Json = gson.create().fromJson(String.valueOf(response.getResult()), collectionType);
            log.i("response i vod/related"+String.valueOf(response.getResult()));

            // An empty response_object clears the table. A null one throws from the loop, after
            // the delete.
            Global.database.deleteEntity(VodRelatedObject.class.getSimpleName());
            Global.database.startTransaction();
            for (VodRelatedObject vod : Json.response_object) {
                Global.database.insertRecord(vod);
            }
            Global.database.endTransaction();


        }
        else {
            //TODO: handle errors
            log.i("Error : " + response.getError().toString());
        }

    }


    /** Sets the last position of a vod that you have been watching  */

    public static void setMovieToResume(String aVod_id,int aResume_position){
        // vod_id and resume_position are added to the base map as strings, for example 42 becomes
        // "42". The call returns at once. The reply is parsed and logged in onResponse but not
        // stored, so the caller gets no confirmation.
        log.i("vod_id"+aVod_id);

        HashMap<String, String> params = httpRequestParameters1();
        params.put("vod_id",""+aVod_id);
        params.put("resume_position",""+aResume_position);

        AndroidNetworking.post(Server.AppHost+"/apiv2/vod/resume_movie").setUserAgent(System.getProperty("http.agent"))
                .addBodyParameter(params).addBodyParameter("vod_id", aVod_id)
                .setTag("MovieToResume")
                .setPriority(Priority.HIGH).build()
                .setAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                        log.i("MovieToResume timeTakenInMillis : " + timeTakenInMillis);
                        log.i("MovieToResume bytesSent : " + bytesSent);
                        log.i("MovieToResume bytesReceived : " + bytesReceived);
                        log.i("MovieToResume isFromCache : " + isFromCache);
                    }
                })
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // do anything with response
                        Type collectionType = new TypeToken<ServerResponseObject<ResumeMovieObject>>(){}.getType();
                        GsonBuilder gson = new GsonBuilder();
                        // The local json here hides the static json field, so the login result is
                        // not touched.
                        ServerResponseObject<ResumeMovieObject> json = gson.create().fromJson(String.valueOf(response),collectionType);
                        log.i("response i vod/resume_movie" +response);
                    }
                    @Override
                    public void onError(ANError error) {
                        // handle error
                        log.i("Error : " + error.toString());
                        if (error.getErrorCode() != 0) {
                            // received error from server
                            // error.getErrorCode() - the error code from server
                            // error.getErrorBody() - the error body from server
                            // error.getErrorDetail() - just an error detail
                            log.i("onError errorCode : " + error.getErrorCode());
                            log.i("onError errorBody : " + error.getErrorBody());
                            log.i("onError errorDetail : " + error.getErrorDetail());
                        } else {
                            // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                            log.i("onError errorDetail : " + error.getErrorDetail());
                        }
                    }
                });

    }


    /** Downloads a subtitle file and stores it in the app's files directory  */

    public static void getSubtitleFileFromUrl(String aUrl,Context aContext){

        // The file name is the text after the last '/'. If there is no '/', lastIndexOf gives -1
        // and the whole URL is used. Every ".zip" in that name becomes ".srt", so
        // ".../subs/film.zip" is saved as "film.srt" in getFilesDir().
        String filename = aUrl.substring(aUrl.lastIndexOf('/') + 1, aUrl.length());
        filename = filename.replace(".zip", ".srt");
        String dirPath = aContext.getFilesDir().getAbsolutePath();

        // The download runs in the background with RESPONSE_EXECUTOR delivering completion. The
        // progress and completion listeners are empty, so the caller is never told whether the
        // file arrived.
        AndroidNetworking.download(aUrl,dirPath, filename)
                .setTag("downloadSubtitleFileFromUrl")
                .setPriority(Priority.HIGH)
                .setExecutor(RESPONSE_EXECUTOR) // setting an executor to get response or completion on that executor thread
                .build()
                .setAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                        log.i("downloadSubtitleFileFromUrl timeTakenInMillis : " + timeTakenInMillis);
                        log.i("downloadSubtitleFileFromUrl bytesSent : " + bytesSent);
                        log.i("downloadSubtitleFileFromUrl bytesReceived : " + bytesReceived);
                        log.i("downloadSubtitleFileFromUrl isFromCache : " + isFromCache);
                    }
                })
                .setDownloadProgressListener(new DownloadProgressListener() {
                    @Override
                    public void onProgress(long bytesDownloaded, long totalBytes) {
                        // do anything with progress
                    }
                })
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                    }
                    @Override
                    public void onError(ANError error) {
                    }
                });
    }

    /** Forgot Pin */

    public static void forgotPin(){

        // Posts only the base parameters, which identify the account through auth, to reset_pin.
        // The call returns at once, and the reply is parsed and logged but not returned or stored.
        HashMap<String, String> params = httpRequestParameters1();

        AndroidNetworking.post(Server.AppHost + "/apiv2/customer_app/reset_pin").setUserAgent(System.getProperty("http.agent"))
                .addBodyParameter(params).setTag("ForgotPin")
                .setPriority(Priority.HIGH).build()
                .setAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                        log.i("ForgotPin timeTakenInMillis : " + timeTakenInMillis);
                        log.i("ForgotPin bytesSent : " + bytesSent);
                        log.i("ForgotPin bytesReceived : " + bytesReceived);
                        log.i("ForgotPin isFromCache : " + isFromCache);
                    }
                })
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // do anything with response
                        GsonBuilder gson = new GsonBuilder();
                        Type collectionType = new TypeToken<ServerResponseObject<ForgotPinObject>>() {
                        }.getType();
                        ServerResponseObject<ForgotPinObject> json = gson.create().fromJson(String.valueOf(response), collectionType);
                        log.i("response i personal/forgot pin" + response);
                    }

                    @Override
                    public void onError(ANError error) {
                        // handle error
                        log.i("Error : " + error.toString());
                        if (error.getErrorCode() != 0) {
                            // received error from server
                            // error.getErrorCode() - the error code from server
                            // error.getErrorBody() - the error body from server
                            // error.getErrorDetail() - just an error detail
                            log.i("onError errorCode : " + error.getErrorCode());
                            log.i("onError errorBody : " + error.getErrorBody());
                            log.i("onError errorDetail : " + error.getErrorDetail());
                        } else {
                            // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                            log.i("onError errorDetail : " + error.getErrorDetail());
                        }
                    }
                });
    }

    /** Login  */
    public static synchronized ServerResponseObject<LoginObject> doLogin(Context aContext,String aUsername, String aPassword){
        // synchronized stops two doLogin calls from overlapping on the shared json holder.
        // doFirstLogin is not synchronized and writes the same field.
        String ntype = "";
        String mac = "";
        String password = aPassword;
        String username = aUsername;

        /*generating the timestamp*/
        long timestamp = System.currentTimeMillis();
        // The offset is computed once, before the request, and sent as device_timezone with
        // whitespace removed.
        String timeZone = getCurrentTimezoneOffset();
        log.i("timestamp" + timestamp);
        try {
            // ntype is "1" with Wi-Fi and "2" otherwise, and the matching MAC address is sent.
            // MainActivity2.mac_type is set to the same 1 or 2 as a side effect.
            if (Global.hasWifi() == true) {
                ntype += "1";
                mac += Global.getWifiMacAddress();

                MainActivity2.mac_type = 1;
            } else {
                ntype += "2";
                mac += Global.getEthernetMacAddress();
                MainActivity2.mac_type = 2;
            }

            // The box id in auth is the device's ANDROID_ID. httpRequestParameters1 instead reads
            // the BOXID preference.
            String box_id = Settings.Secure.getString(aContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            String version = Global.package_info.versionName;
            String auth = "";
            String encryption_key = "";
            // The server-issued key is stored encrypted with ENCRYPTED_LOCAL_ENCRYPTION_KEY and is
            // decrypted here before use. If decryption throws, encryption_key keeps its initial
            // value and the Encrypt call below still runs with it.
            if(Global.shared_preference.isSet(BraradexCacheKey.ENCRYPTION_KEY)) {
                try {
                    encryption_key = Encryption.Decrypt(Global.shared_preference.getString(BraradexCacheKey.ENCRYPTION_KEY, ""), Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // auth has the form "username=u;password=p;boxid=b;appid=A;timestamp=123", encrypted
            // as one string. The millisecond timestamp makes each login's auth differ even for the
            // same credentials.
            auth = Encryption.Encrypt("username=" + username + ";password=" + password + ";boxid=" + box_id + ";appid=" + Util.AppID + ";timestamp=" + timestamp, encryption_key);
            HashMap<String, String> parameters = new HashMap<>();
            // The latch is created before the request is queued, so both callbacks can count it
            // down no matter how fast the reply arrives.
            final CountDownLatch latch = new CountDownLatch(1);
            parameters.put("auth", auth);
            parameters.put("macaddress", mac);
            parameters.put("appid", Util.AppID);
            parameters.put("appversion", version);
            parameters.put("api_version", "" + Build.VERSION.SDK_INT);
            // getISO3Language gives the three-letter language code, for example "eng" for English.
            parameters.put("language", Locale.getDefault().getISO3Language());
            parameters.put("ntype", ntype);
            parameters.put("os", Global.operating_system);
            parameters.put("screensize", Global.screensize);
            parameters.put("devicebrand", Global.devicebrand);
            parameters.put("firmwareversion", Global.firmware_version);
            parameters.put("hdmi", ""+Global.hdmi);
            parameters.put("device_timezone", (timeZone + "").replaceAll("\\s+", ""));
            parameters.put("app_name", Global.applicationName);
            // setExecutor sends the callbacks to RESPONSE_EXECUTOR, so they can run while the
            // calling thread waits in latch.await below.
            AndroidNetworking.post(Server.AppHost+"/apiv2/credentials/login").setUserAgent(System.getProperty("http.agent"))
                    .addBodyParameter(parameters).setTag("Login")
                    .setPriority(Priority.HIGH).setExecutor(RESPONSE_EXECUTOR).build()
                    .setAnalyticsListener(new AnalyticsListener() {
                        @Override
                        public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                            log.i("Login timeTakenInMillis : " + timeTakenInMillis);
                            log.i("Login bytesSent : " + bytesSent);
                            log.i("Login bytesReceived : " + bytesReceived);
                            log.i("Login isFromCache : " + isFromCache);
                        }
                    })
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Type collectionType = new TypeToken<ServerResponseObject<LoginObject>>(){}.getType();
                            // Replaces the static json with this reply. A Gson failure here throws
                            // before countDown, leaving the caller waiting until the 30-second
                            // timeout.
                            json = new GsonBuilder().create().fromJson(String.valueOf(response),collectionType);
                            log.i("pergjigja tek login"+String.valueOf(response));
                            // Any status above 300 counts as a login failure. 701 to 704 get
                            // specific labels, and anything else, such as 500, stays "OTHER". A
                            // status of exactly 300 takes no branch, and the reply is returned as
                            // is.
                            if(json.status_code > 300){
                                String login_error = "OTHER";
                                if(json.status_code == 701 ) {
                                    login_error = "WIFI_USER_CHANGED";
                                } else if(json.status_code == 702) {
                                    login_error = "ETHERNET_USER_CHANGED";
                                } else if(json.status_code == 703) {
                                    login_error = "WRONG_USERNAME";
                                } else if(json.status_code == 704) {
                                    login_error = "WRONG_PASSWORD";
                                }
                                // The try keeps an exception from the analytics call or the log
                                // from skipping latch.countDown below. Without it, the caller
                                // would wait the full 30 seconds.
                                try {
                                    SendAnalyticsLogs.logLoginErrors(username, "", json.error_description, json.status_code);
                                    log.i("Login Error: ", login_error);
                                }catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            // Releases the thread blocked in await, which then returns the json
                            // just stored.
                            latch.countDown();
                        }

                        @Override
                        public void onError(ANError error) {
                            // handle error
                            log.i("Error : " + error.toString());
                            if (error.getErrorCode() != 0) {
                                // received error from server
                                // error.getErrorCode() - the error code from server
                                // error.getErrorBody() - the error body from server
                                // error.getErrorDetail() - just an error detail
                                log.i("onError errorCode : " + error.getErrorCode());
                                log.i("onError errorBody : " + error.getErrorBody());
                                log.i("onError errorDetail : " + error.getErrorDetail());
                            } else {
                                // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                                log.i("onError errorDetail : " + error.getErrorDetail());
                            }
                            // The error path also counts down, so the caller returns at once with
                            // json unchanged from its previous value.
                            latch.countDown();
                        }
                    });
           // await returns after a callback or after 30 seconds, whichever comes first. Its
           // boolean result is ignored, so a timeout returns json as it stands. An
           // InterruptedException goes to the catch, and the method returns null.
           latch.await(30, TimeUnit.SECONDS);
           return json;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null is returned only when something in the try threw, for example while building
        // parameters or waiting.
        return null;
    }

    /*performs the first login and stores the encryption key received from the server*/
    public static ServerResponseObject<LoginObject> doFirstLogin(Context aContext,String aUsername, String aPassword){
        // Sends the same login request as doLogin, but auth is not passed through Encrypt. On
        // success, the server-issued key is saved so that later calls can encrypt their auth.
        String ntype = "";
        String mac = "";
        String password = aPassword;
        String username = aUsername;

        /*generating the timestamp*/
        long timestamp = System.currentTimeMillis();
        String timeZone = getCurrentTimezoneOffset();
        log.i("timestamp" + timestamp);
        try {
            if (Global.hasWifi() == true) {
                ntype += "1";
                mac += Global.getWifiMacAddress();

                MainActivity2.mac_type = 1;
            } else {
                ntype += "2";
                mac += Global.getEthernetMacAddress();
                MainActivity2.mac_type = 2;
            }

            String box_id = Settings.Secure.getString(aContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            String version = Global.package_info.versionName;
            String auth = "";
            // auth here is the key=value string itself, in the same layout doLogin encrypts, for
            // example "username=u;password=p;boxid=b;appid=A;timestamp=123".
            auth = "username=" + username + ";password=" + password + ";boxid=" + box_id + ";appid=" + Util.AppID + ";timestamp=" + timestamp;
            HashMap<String, String> parameters = new HashMap<>();
            final CountDownLatch latch = new CountDownLatch(1);
            parameters.put("auth", auth);
            parameters.put("macaddress", mac);
            parameters.put("appid", Util.AppID);
            parameters.put("appversion", version);
            parameters.put("api_version", "" + Build.VERSION.SDK_INT);
            parameters.put("language", Locale.getDefault().getISO3Language());
            parameters.put("ntype", ntype);
            parameters.put("os", Global.operating_system);
            parameters.put("screensize", Global.screensize);
            parameters.put("devicebrand", Global.devicebrand);
            parameters.put("firmwareversion", Global.firmware_version);
            parameters.put("hdmi", ""+Global.hdmi);
            parameters.put("device_timezone", (timeZone + "").replaceAll("\\s+", ""));
            parameters.put("app_name", Global.applicationName);
            // The Login tag and RESPONSE_EXECUTOR match doLogin, so both methods deliver to the
            // same static json holder.
            AndroidNetworking.post(Server.AppHost+"/apiv2/credentials/login").setUserAgent(System.getProperty("http.agent"))
                    .addBodyParameter(parameters).setTag("Login")
                    .setPriority(Priority.HIGH).setExecutor(RESPONSE_EXECUTOR) // setting an executor to get response or completion on that executor thread
                    .build()
                    .setAnalyticsListener(new AnalyticsListener() {
                        @Override
                        public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                            log.i("Login timeTakenInMillis : " + timeTakenInMillis);
                            log.i("Login bytesSent : " + bytesSent);
                            log.i("Login bytesReceived : " + bytesReceived);
                            log.i("Login isFromCache : " + isFromCache);
                        }
                    })
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Type collectionType = new TypeToken<ServerResponseObject<LoginObject>>(){}.getType();
                            json = new GsonBuilder().create().fromJson(String.valueOf(response),collectionType);
                            log.i("pergjigja tek login"+String.valueOf(response));
                            // The error mapping matches doLogin: 701 to 704 get labels, and other
                            // codes above 300 are "OTHER".
                            if(json.status_code >300){
                                String login_error = "OTHER";
                                if(json.status_code == 701 ) {
                                    login_error = "WIFI_USER_CHANGED";
                                } else if(json.status_code == 702) {
                                    login_error = "ETHERNET_USER_CHANGED";
                                } else if(json.status_code == 703) {
                                    login_error = "WRONG_USERNAME";
                                } else if(json.status_code == 704) {
                                    login_error = "WRONG_PASSWORD";
                                }
                                try {
                                    SendAnalyticsLogs.logLoginErrors(username, "", json.error_description, json.status_code);
                                    log.i("Login Error: ", login_error);
                                }catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }else if(json.status_code < 300){
                                // With an empty list nothing is stored. Later calls keep using a
                                // previously stored key, or plain auth if none was ever stored.
                                if(json.response_object.size()>0){
                                    try {
                                        // A failure to encrypt or store is printed and swallowed,
                                        // so the latch is still counted down below.
                                        Global.shared_preference.setValue(BraradexCacheKey.ENCRYPTION_KEY, Encryption.Encrypt(json.response_object.get(0).encryption_key, Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, "")));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            latch.countDown();
                        }

                        @Override
                        public void onError(ANError error) {
                            // handle error
                            log.i("Error : " + error.toString());
                            if (error.getErrorCode() != 0) {
                                // received error from server
                                // error.getErrorCode() - the error code from server
                                // error.getErrorBody() - the error body from server
                                // error.getErrorDetail() - just an error detail
                                log.i("onError errorCode : " + error.getErrorCode());
                                log.i("onError errorBody : " + error.getErrorBody());
                                log.i("onError errorDetail : " + error.getErrorDetail());
                            } else {
                                // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                                log.i("onError errorDetail : " + error.getErrorDetail());
                            }
                            latch.countDown();
                        }
                    });
            // As in doLogin, a timeout returns the static json as it stands, which may come from
            // an earlier call.
            latch.await(30, TimeUnit.SECONDS);
            return json;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the login body without sending it. Its fields match those doLogin and doFirstLogin
     * post, and the auth is encrypted or plain depending on whether a server key is stored.
     */
    public static HashMap<String, String> loginRequestParameters(Context aContext,String aUsername, String aPassword) {
        HashMap<String, String> parameters;
        String ntype = "";
        String mac = "";
        String password = aPassword;
        String username = aUsername;

        parameters = new HashMap<>();

        /*generating the timestamp*/
        long timestamp = System.currentTimeMillis();
        String timeZone = getCurrentTimezoneOffset();
        log.i("timestamp" + timestamp);
        try {
            if (Global.hasWifi() == true) {
                ntype += "1";
                mac += Global.getWifiMacAddress();

                MainActivity2.mac_type = 1;
            } else {
                ntype += "2";
                mac += Global.getEthernetMacAddress();
                MainActivity2.mac_type = 2;
            }

            // As in doLogin, the box id comes from ANDROID_ID.
            String box_id = Settings.Secure.getString(aContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            String version = Global.package_info.versionName;
            String auth = "";
            String encryption_key = "";
            // When a key is stored, auth is encrypted with it. If decryption or encryption throws,
            // the exception is printed and auth keeps its initial value.
            if(Global.shared_preference.isSet(BraradexCacheKey.ENCRYPTION_KEY)) {
                try {
                    encryption_key = Encryption.Decrypt(Global.shared_preference.getString(BraradexCacheKey.ENCRYPTION_KEY, ""), Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, ""));
                    auth = Encryption.Encrypt("username=" + username + ";password=" + password + ";boxid=" + box_id + ";appid=" + Util.AppID + ";timestamp=" + timestamp, encryption_key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else{
                // Without a stored key, auth is the plain key=value string, matching what
                // doFirstLogin sends.
                auth = "username=" + username + ";password=" + password + ";boxid=" + box_id + ";appid=" + Util.AppID + ";timestamp=" + timestamp;
            }
            parameters.put("auth", auth);
            parameters.put("macaddress", mac);
            parameters.put("appid", Util.AppID);
            parameters.put("appversion", version);
            parameters.put("api_version", "" + Build.VERSION.SDK_INT);
            parameters.put("language", Locale.getDefault().getISO3Language());
            parameters.put("ntype", ntype);
            parameters.put("os", Global.operating_system);
            parameters.put("screensize", Global.screensize);
            parameters.put("devicebrand", Global.devicebrand);
            parameters.put("firmwareversion", Global.firmware_version);
            parameters.put("hdmi", ""+Global.hdmi);
            parameters.put("device_timezone", (timeZone + "").replaceAll("\\s+", ""));
            parameters.put("app_name", Global.applicationName);
        }catch (Exception e){
            e.printStackTrace();
        }
        return parameters;
    }


    /** Logout  */

    public static ServerResponseObject<LogoutOject> doLogout(){
        // Posts the base parameters to logout and waits up to 30 seconds. The callbacks run on
        // RESPONSE_EXECUTOR, so they do not depend on the waiting thread.
        try {
            HashMap<String, String> params = httpRequestParameters1();
            final CountDownLatch latch = new CountDownLatch(1);
            AndroidNetworking.post(Server.AppHost+"/apiv2/credentials/logout").setUserAgent(System.getProperty("http.agent"))
                    .addBodyParameter(params).setTag("Logout").setExecutor(RESPONSE_EXECUTOR)
                    .setPriority(Priority.HIGH).build().setAnalyticsListener(new AnalyticsListener() {
                @Override
                public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                    log.i("Logout timeTakenInMillis : " + timeTakenInMillis);
                    log.i("Logout bytesSent : " + bytesSent);
                    log.i("Logout bytesReceived : " + bytesReceived);
                    log.i("Logout isFromCache : " + isFromCache);
                }
            })
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            GsonBuilder gson = new GsonBuilder();

                            Type collectionType = new TypeToken<ServerResponseObject<LogoutOject>>(){}.getType();
                            // Only a successful reply replaces logoutJson. The error path leaves
                            // the previous value, which the method then returns.
                            logoutJson = gson.create().fromJson(String.valueOf(response),collectionType);
                            log.i("pergjigja per logout"+String.valueOf(response));
                            latch.countDown();

                        }
                        @Override
                        public void onError(ANError error) {
                            // handle error
                            log.i("Error : " + error.toString());
                            if (error.getErrorCode() != 0) {
                                // received error from server
                                // error.getErrorCode() - the error code from server
                                // error.getErrorBody() - the error body from server
                                // error.getErrorDetail() - just an error detail
                                log.i("onError errorCode : " + error.getErrorCode());
                                log.i("onError errorBody : " + error.getErrorBody());
                                log.i("onError errorDetail : " + error.getErrorDetail());
                            } else {
                                // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                                log.i("onError errorDetail : " + error.getErrorDetail());
                            }
                            latch.countDown();
                        }
                    });
            latch.await(30, TimeUnit.SECONDS);
            // On timeout or error, the returned object is the previous logout reply or the initial
            // empty one, so callers have to inspect its contents rather than rely on null.
            return logoutJson;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Test DB Connection */

    public static ServerResponseObject<CountryObject> getCountryList() {
        // Posts the base parameters to network/dbtest under the TestConnectionToPortal tag and
        // waits up to 30 seconds. The reply is parsed as a CountryObject list into portalJson.
        try {
            HashMap<String, String> params = httpRequestParameters1();

            final CountDownLatch latch = new CountDownLatch(1);
            AndroidNetworking.post(Server.AppHost + "/apiv2/network/dbtest").setUserAgent(System.getProperty("http.agent"))
                    .addBodyParameter(params).setTag("TestConnectionToPortal").setExecutor(RESPONSE_EXECUTOR)
                    .setPriority(Priority.HIGH).build()
                    .setAnalyticsListener(new AnalyticsListener() {
                        @Override
                        public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                            log.i("TestConnectionToPortal timeTakenInMillis : " + timeTakenInMillis);
                            log.i("TestConnectionToPortal bytesSent : " + bytesSent);
                            log.i("TestConnectionToPortal bytesReceived : " + bytesReceived);
                            log.i("TestConnectionToPortal isFromCache : " + isFromCache);
                        }
                    })
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {

                            Type collectionType = new TypeToken<ServerResponseObject<CountryObject>>() {
                            }.getType();
                            GsonBuilder gson = new GsonBuilder();
                            // portalJson is replaced only on success. Errors and timeouts return
                            // the earlier value.
                            portalJson = gson.create().fromJson(String.valueOf(response), collectionType);
                            log.i("pergjigja per testimin e lidhjes me portalin" + String.valueOf(response));
                            latch.countDown();
                        }

                        @Override
                        public void onError(ANError error) {
                            // handle error
                            log.i("Error : " + error.toString());
                            if (error.getErrorCode() != 0) {
                                // received error from server
                                // error.getErrorCode() - the error code from server
                                // error.getErrorBody() - the error body from server
                                // error.getErrorDetail() - just an error detail
                                log.i("onError errorCode : " + error.getErrorCode());
                                log.i("onError errorBody : " + error.getErrorBody());
                                log.i("onError errorDetail : " + error.getErrorDetail());
                            } else {
                                // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                                log.i("onError errorDetail : " + error.getErrorDetail());
                            }
                            latch.countDown();
                        }
                    });
            latch.await(30, TimeUnit.SECONDS);
            return portalJson;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Adds the GoogleAppID argument to the base map as google_app_id, posts it to network/gcm and
     * waits up to 30 seconds for the reply.
     */
    public static ServerResponseObject<String> sendGoogleAppID(String GoogleAppID){
        try {
            HashMap<String, String> params = httpRequestParameters1();
            params.put("google_app_id", GoogleAppID);
            // The id is logged before sending, and the log call uses the two-argument form.
            log.i("google app id tek Webhelper" ,GoogleAppID);
            final CountDownLatch latch = new CountDownLatch(1);
            AndroidNetworking.post(Server.AppHost+"/apiv2/network/gcm").setUserAgent(System.getProperty("http.agent"))
                    .addBodyParameter(params).setTag("SendGoogleAppID").setExecutor(RESPONSE_EXECUTOR)
                    .setPriority(Priority.HIGH).build().setAnalyticsListener(new AnalyticsListener() {
                @Override
                public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                    log.i("SendGoogleAppID timeTakenInMillis : " + timeTakenInMillis);
                    log.i("SendGoogleAppID bytesSent : " + bytesSent);
                    log.i("SendGoogleAppID bytesReceived : " + bytesReceived);
                    log.i("SendGoogleAppID isFromCache : " + isFromCache);
                }
            })
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {

                            Type collectionType = new TypeToken<ServerResponseObject<LoginObject>>(){}.getType();
                            GsonBuilder gson = new GsonBuilder();
                            googleAppIdJson = gson.create().fromJson(String.valueOf(response),collectionType);
                            log.i("pergjigja tek sendGoogleAppID"+String.valueOf(response));
                            latch.countDown();
                        }

                        @Override
                        public void onError(ANError error) {
                            // handle error
                            log.i("Error : " + error.toString());
                            if (error.getErrorCode() != 0) {
                                // received error from server
                                // error.getErrorCode() - the error code from server
                                // error.getErrorBody() - the error body from server
                                // error.getErrorDetail() - just an error detail
                                log.i("onError errorCode : " + error.getErrorCode());
                                log.i("onError errorBody : " + error.getErrorBody());
                                log.i("onError errorDetail : " + error.getErrorDetail());
                            } else {
                                // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                                log.i("onError errorDetail : " + error.getErrorDetail());
                            }
                            latch.countDown();
                        }
                    });
            // As with the other latch-based calls, a timeout returns googleAppIdJson unchanged.
            latch.await(30, TimeUnit.SECONDS);
            return googleAppIdJson;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * There is no latch here. The request is queued and the method returns genreJson at once,
     * holding the result of an earlier call or the initial empty object. The table, genreJson and
     * the etag are updated later in onResponse.
     */
    public static ServerResponseObject<ChannelCategoryObject> getChannelCategory() {
        try {
            HashMap<String, String> params = httpRequestParameters1();
            AndroidNetworking.post(Server.AppHost + "/apiv2/channels/genre").setUserAgent(System.getProperty("http.agent"))
                    .addHeaders("clientsETag", Global.channelsGenreEtag)
                    .addBodyParameter(params).setTag("ChannelCategory")
                    .setPriority(Priority.HIGH).setMaxAgeCacheControl(86400, TimeUnit.SECONDS)
                    .build()
                    .setAnalyticsListener(new AnalyticsListener() {
                        @Override
                        public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                            log.i("ChannelCategory timeTakenInMillis : " + timeTakenInMillis);
                            log.i("ChannelCategory bytesSent : " + bytesSent);
                            log.i("ChannelCategory bytesReceived : " + bytesReceived);
                            log.i("ChannelCategory isFromCache : " + isFromCache);
                        }
                    })
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response res, JSONObject response) {
                            res.cacheResponse();
                            log.i("response i chache channels/genre " + res.headers());
                            if (res.header("cache-control") != null && !res.header("cache-control").equalsIgnoreCase("no-store")) {
                                Type collectionType = new TypeToken<ServerResponseObject<ChannelCategoryObject>>() {
                                }.getType();
                                GsonBuilder gson = new GsonBuilder();
                                genreJson = gson.create().fromJson(String.valueOf(response), collectionType);
                                log.i("pergjigja tek categories list" + String.valueOf(response));
                                // Here the delete runs inside the transaction, unlike the VOD
                                // methods, where it runs just before startTransaction.
                                Global.database.startTransaction();
                                Global.database.deleteEntity(ChannelCategoryObject.class.getSimpleName());
                                for (ChannelCategoryObject category : genreJson.response_object) {
                                    Global.database.insertRecord(category);
                                }
                                Global.database.endTransaction();
                                // The etag is saved only after the genre table has been rewritten.
                                Global.channelsGenreEtag = res.header("etag");
                            }

                        }

                        @Override
                        public void onError(ANError error) {
                            // handle error
                            log.i("Error : " + error.toString());
                            if (error.getErrorCode() != 0) {
                                // received error from server
                                // error.getErrorCode() - the error code from server
                                // error.getErrorBody() - the error body from server
                                // error.getErrorDetail() - just an error detail
                                log.i("onError errorCode : " + error.getErrorCode());
                                log.i("onError errorBody : " + error.getErrorBody());
                                log.i("onError errorDetail : " + error.getErrorDetail());
                            } else {
                                // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                                log.i("onError errorDetail : " + error.getErrorDetail());
                            }
                        }
                    });
            // This is reached right after queuing, before any reply has been processed.
            return genreJson;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * channels_numbers is sent unchanged as "number", and timeshift as its decimal string. There
     * is no etag header, but cached replies up to 12 hours old (43200 s) may be served.
     */
    public static ServerResponseObject<EpgObject> getEPG(String channels_numbers, int timeshift) {
        try {
            HashMap<String, String> params = httpRequestParameters1();
            params.put("number", channels_numbers);
            params.put("timeshift", timeshift+"");
            final CountDownLatch latch = new CountDownLatch(1);
            AndroidNetworking.post(Server.AppHost+"/apiv2/channels/epg").setUserAgent(System.getProperty("http.agent"))
                    .addBodyParameter(params).setTag("AllEPG").setExecutor(RESPONSE_EXECUTOR)
                    .setPriority(Priority.HIGH).setMaxAgeCacheControl(43200, TimeUnit.SECONDS)
                    .build()
                    .setAnalyticsListener(new AnalyticsListener() {
                        @Override
                        public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                            log.i("AllEPG timeTakenInMillis : " + timeTakenInMillis);
                            log.i("AllEPG bytesSent : " + bytesSent);
                            log.i("AllEPG bytesReceived : " + bytesReceived);
                            log.i("AllEPG isFromCache : " + isFromCache);
                        }
                    })
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Type collectionType = new TypeToken<ServerResponseObject<EpgObject>>() {}.getType();
                            GsonBuilder gson = new GsonBuilder();
                            // epgJson is replaced only on success, so a failed or timed-out call
                            // returns the previous EPG reply.
                            epgJson = gson.create().fromJson(String.valueOf(response), collectionType);
                            log.i("EPG all :" + String.valueOf(response));
                            latch.countDown();

                        }

                        @Override
                        public void onError(ANError error) {
                            // handle error
                            log.i("Error : " + error.toString());
                            if (error.getErrorCode() != 0) {
                                // received error from server
                                // error.getErrorCode() - the error code from server
                                // error.getErrorBody() - the error body from server
                                // error.getErrorDetail() - just an error detail
                                log.i("onError errorCode : " + error.getErrorCode());
                                log.i("onError errorBody : " + error.getErrorBody());
                                log.i("onError errorDetail : " + error.getErrorDetail());
                            } else {
                                // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                                log.i("onError errorDetail : " + error.getErrorDetail());
                            }
                            latch.countDown();
                        }
                    });
            latch.await(30, TimeUnit.SECONDS);
            return epgJson;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * channelNumber and action are sent as decimal strings, for example 7 and 1 become "7" and
     * "1". The call waits up to 30 seconds on RESPONSE_EXECUTOR callbacks.
     */
    public static ServerResponseObject<String> updateFavoriteChannel(int channelNumber, int action) {
        try {
            HashMap<String, String> params = httpRequestParameters1();
            params.put("channelNumber", ""+channelNumber);
            params.put("action", ""+action);

            final CountDownLatch latch = new CountDownLatch(1);
            AndroidNetworking.post(Server.AppHost+"/apiv2/channels/favorites").setUserAgent(System.getProperty("http.agent"))
                    .addHeaders("clientsETag", Global.channelsFavoritesEtag)
                    .addBodyParameter(params).setTag("UpdateFavoriteChannel")
                    .setPriority(Priority.HIGH).setExecutor(RESPONSE_EXECUTOR)
                    .setMaxAgeCacheControl(86400, TimeUnit.SECONDS).build().setAnalyticsListener(new AnalyticsListener() {
                @Override
                public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                    log.i("UpdateFavoriteChannel timeTakenInMillis : " + timeTakenInMillis);
                    log.i("UpdateFavoriteChannel bytesSent : " + bytesSent);
                    log.i("UpdateFavoriteChannel bytesReceived : " + bytesReceived);
                    log.i("UpdateFavoriteChannel isFromCache : " + isFromCache);
                }
            })
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response res, JSONObject response) {
                            res.cacheResponse();
                            log.i("response i chache channels/favorites " + res.headers());
                            // When the reply lacks cache-control or is exactly no-store,
                            // favoriteChannelJson and the etag keep their earlier values. The
                            // caller then receives the previous reply.
                            if (res.header("cache-control") != null && !res.header("cache-control").equalsIgnoreCase("no-store")) {
                                GsonBuilder gson = new GsonBuilder();
                                Type collectionType = new TypeToken<ServerResponseObject<LoginObject>>() {
                                }.getType();
                                favoriteChannelJson = gson.create().fromJson(String.valueOf(response), collectionType);
                                log.i("UpdateFavoriteChannel response:" + String.valueOf(response));
                                Global.channelsFavoritesEtag = res.header("etag");
                            }
                            // The countdown sits outside the header check, so the caller is
                            // released even when the reply is skipped.
                            latch.countDown();
                        }

                        @Override
                        public void onError(ANError error) {
                            // handle error
                            log.i("Error : " + error.toString());
                            if (error.getErrorCode() != 0) {
                                // received error from server
                                // error.getErrorCode() - the error code from server
                                // error.getErrorBody() - the error body from server
                                // error.getErrorDetail() - just an error detail
                                log.i("onError errorCode : " + error.getErrorCode());
                                log.i("onError errorBody : " + error.getErrorBody());
                                log.i("onError errorDetail : " + error.getErrorDetail());
                            } else {
                                // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                                log.i("onError errorDetail : " + error.getErrorDetail());
                            }
                            latch.countDown();
                        }
                    });
            latch.await(30, TimeUnit.SECONDS);
            return favoriteChannelJson;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * program_id is added to the base map. The call waits up to 30 seconds for the program
     * details, with no etag or cache control.
     */
    public static ServerResponseObject<ScheduleEpgInfo> getProgramInfo(String program_id) {
        try {
            HashMap<String, String> params = httpRequestParameters1();
            params.put("program_id",program_id);

            final CountDownLatch latch = new CountDownLatch(1);
            AndroidNetworking.post(Server.AppHost+"/apiv2/channels/program_info").setUserAgent(System.getProperty("http.agent"))
                    .addBodyParameter(params).setTag("ProgramInfo").setExecutor(RESPONSE_EXECUTOR)
                    .setPriority(Priority.HIGH).build().setAnalyticsListener(new AnalyticsListener() {
                @Override
                public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                    log.i("ProgramInfo timeTakenInMillis : " + timeTakenInMillis);
                    log.i("ProgramInfo bytesSent : " + bytesSent);
                    log.i("ProgramInfo bytesReceived : " + bytesReceived);
                    log.i("ProgramInfo isFromCache : " + isFromCache);
                }
            })
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {

                            Type collectionType = new TypeToken<ServerResponseObject<ScheduleEpgInfo>>(){}.getType();
                            GsonBuilder gson = new GsonBuilder();
                            // programInfoJson is overwritten only on success. Errors and timeouts
                            // return the previous program's details.
                            programInfoJson = gson.create().fromJson(String.valueOf(response),collectionType);
                            log.i("ProgramInfo response:" + String.valueOf(response));
                            latch.countDown();
                        }

                        @Override
                        public void onError(ANError error) {
                            // handle error
                            log.i("Error : " + error.toString());
                            if (error.getErrorCode() != 0) {
                                // received error from server
                                // error.getErrorCode() - the error code from server
                                // error.getErrorBody() - the error body from server
                                // error.getErrorDetail() - just an error detail
                                log.i("onError errorCode : " + error.getErrorCode());
                                log.i("onError errorBody : " + error.getErrorBody());
                                log.i("onError errorDetail : " + error.getErrorDetail());
                            } else {
                                // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                                log.i("onError errorDetail : " + error.getErrorDetail());
                            }
                            latch.countDown();
                        }
                    });
            latch.await(30, TimeUnit.SECONDS);
            return programInfoJson;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ServerResponseObject<CatchUpObject> getCatchUpEPG(int channelNumber,int day) {
        try {
            // The offset is recomputed here and put under device_timezone. HashMap.put replaces
            // the value the base map already holds under that key with the same value.
            String timeZone = getCurrentTimezoneOffset();
            HashMap<String, String> params = httpRequestParameters1();
            params.put("channelNumber",""+ channelNumber);
            params.put("device_timezone", (timeZone + "").replaceAll("\\s+", ""));
            // day is sent as a decimal string next to channelNumber. The server's reply is cached
            // for up to 12 hours.
            params.put("day",""+ day);
            log.i("CatchUpEPG : channelNumber "+channelNumber+ " day : "+day);

            final CountDownLatch latch = new CountDownLatch(1);
            AndroidNetworking.post(Server.AppHost+"/apiv2/channels/catchup_events").setUserAgent(System.getProperty("http.agent"))
                    .addBodyParameter(params).setTag("CatchUpEPG").setExecutor(RESPONSE_EXECUTOR)
                    .setPriority(Priority.HIGH).setMaxAgeCacheControl(43200, TimeUnit.SECONDS)
                    .build()
                    .setAnalyticsListener(new AnalyticsListener() {
                        @Override
                        public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                            log.i("CatchUpEPG timeTakenInMillis : " + timeTakenInMillis);
                            log.i("CatchUpEPG bytesSent : " + bytesSent);
                            log.i("CatchUpEPG bytesReceived : " + bytesReceived);
                            log.i("CatchUpEPG isFromCache : " + isFromCache);
                        }
                    })
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {

                            Type collectionType = new TypeToken<ServerResponseObject<CatchUpObject>>(){}.getType();
                            GsonBuilder gson = new GsonBuilder();
                            // catchupEpgJson is replaced only on success, so a failure returns the
                            // previous channel's catch-up list.
                            catchupEpgJson = gson.create().fromJson(String.valueOf(response),collectionType);
                            log.i("getCatchUpEPG response:" + String.valueOf(response));
                            latch.countDown();
                        }

                        @Override
                        public void onError(ANError error) {
                            // handle error
                            log.i("Error : " + error.toString());
                            if (error.getErrorCode() != 0) {
                                // received error from server
                                // error.getErrorCode() - the error code from server
                                // error.getErrorBody() - the error body from server
                                // error.getErrorDetail() - just an error detail
                                log.i("onError errorCode : " + error.getErrorCode());
                                log.i("onError errorBody : " + error.getErrorBody());
                                log.i("onError errorDetail : " + error.getErrorDetail());
                            } else {
                                // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                                log.i("onError errorDetail : " + error.getErrorDetail());
                            }
                            latch.countDown();
                        }
                    });
            latch.await(30, TimeUnit.SECONDS);
            return catchupEpgJson;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Spaces become %20 before the URL is used, and the file name keeps that encoding. For
     * example, ".../img/my logo.png" is saved as "my%20logo.png" in getFilesDir().
     */
    public static void getPermanentFile(String url, boolean overwrite_first, Context context){
        String filename;
        String encoded = url.replace(" ", "%20");
        log.i("url...",encoded);
        filename = encoded.substring(encoded.lastIndexOf('/') + 1, encoded.length());

        File file = new File(context.getFilesDir().getAbsolutePath(), filename);
        // With overwrite_first false and the file already present, no request is made. With true,
        // or when the file is missing, the download runs in the background and its empty listeners
        // report nothing.
        if(overwrite_first || !file.exists()) {
            String dirPath = context.getFilesDir().getAbsolutePath();

            AndroidNetworking.download(encoded, dirPath, filename)
                    .setTag("downloadImageFromUrl")
                    .setPriority(Priority.HIGH)
                    .build()
                    .setAnalyticsListener(new AnalyticsListener() {
                        @Override
                        public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                            log.i("downloadImageFromUrl timeTakenInMillis : " + timeTakenInMillis);
                            log.i("downloadImageFromUrl bytesSent : " + bytesSent);
                            log.i("downloadImageFromUrl bytesReceived : " + bytesReceived);
                            log.i("downloadImageFromUrl isFromCache : " + isFromCache);
                        }
                    })
                    .setDownloadProgressListener(new DownloadProgressListener() {
                        @Override
                        public void onProgress(long bytesDownloaded, long totalBytes) {
                            // do anything with progress
                        }
                    })
                    .startDownload(new DownloadListener() {
                        @Override
                        public void onDownloadComplete() {

                        }
                        @Override
                        public void onError(ANError error) {
                        }
                    });
        }

   }

    /**
     * Downloads synchronously and always, whether or not the file exists, and allows a cached copy
     * up to 24 hours old (86400 s). The file name is derived as in getPermanentFile.
     */
    public static void getPermanentFile1(String url, boolean overwrite_first, Context context){
        String filename;
        String encoded = url.replace(" ", "%20");
        log.i("url...",encoded);
        filename = encoded.substring(encoded.lastIndexOf('/') + 1, encoded.length());

        File file = new File(context.getFilesDir().getAbsolutePath(), filename);
        String dirPath = context.getFilesDir().getAbsolutePath();

        ANRequest request  =AndroidNetworking.download(encoded, dirPath, filename)
                .setTag("downloadImageFromUrl")
                .setPriority(Priority.HIGH)
                .setMaxAgeCacheControl(86400, TimeUnit.SECONDS)
                .build()
                .setAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                        log.i("downloadImageFromUrl timeTakenInMillis : " + timeTakenInMillis);
                        log.i("downloadImageFromUrl bytesSent : " + bytesSent);
                        log.i("downloadImageFromUrl bytesReceived : " + bytesReceived);
                        log.i("downloadImageFromUrl isFromCache : " + isFromCache);
                    }
                });
        // executeForDownload blocks until the file is written or the request fails. Only the
        // failure is logged.
        ANResponse<JSONObject> response = request.executeForDownload();
        if (response.isSuccess()) {

        }
        else {
            //TODO: handle errors
            log.i("Error : " + response.getError().toString());
        }

    }

    /**
     * Builds the body shared by most requests: auth, MAC address, network type, app and device
     * details, language and time zone. Any exception is printed, and the map is returned with only
     * the entries put before the throw. If decrypting the stored password fails, for example, the
     * map comes back empty.
     */
    public static HashMap<String, String> httpRequestParameters1(){
        final HashMap<String, String> parameters;
        String ntype = "";
        String mac = "";

        long timestamp = System.currentTimeMillis();

        parameters = new HashMap<>();
        String timeZone = getCurrentTimezoneOffset();

        try {
            // As in the login methods, this sets MainActivity2.mac_type to 1 or 2 on every call as
            // a side effect.
            if (Global.hasWifi() == true) {
                ntype += "1";
                mac += Global.getWifiMacAddress();

                MainActivity2.mac_type = 1;
            } else {
                ntype += "2";
                mac += Global.getEthernetMacAddress();
                MainActivity2.mac_type = 2;
            }

            // A null Global.package_info yields an empty version string instead of aborting the
            // whole map.
            String version;
            try {
                version = Global.package_info.versionName;
            } catch (NullPointerException e) {
                version = "";
                e.printStackTrace();
            }

            // The username and password are stored encrypted with the local key and decrypted on
            // every call. When a value is not stored, an empty string goes into auth in its place.
            String password = "";
            if(Global.shared_preference.isSet(BraradexCacheKey.PASSWORD_ENCRYPTED)){
                password = Encryption.Decrypt(Global.shared_preference.getString(BraradexCacheKey.PASSWORD_ENCRYPTED, ""), Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, ""));
            }
            String username = "";
            if(Global.shared_preference.isSet(BraradexCacheKey.USERNAME_ENCRYPTED)){
                username = Encryption.Decrypt(Global.shared_preference.getString(BraradexCacheKey.USERNAME_ENCRYPTED, ""), Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, ""));
            }
            String auth = "";
            // When a server key is stored, auth is encrypted with it. If decryption or encryption
            // throws, auth falls back to the plain string instead of staying empty as in
            // loginRequestParameters.
            if(Global.shared_preference.isSet(BraradexCacheKey.ENCRYPTION_KEY)) {
                try {
                    String encryption_key = Encryption.Decrypt(Global.shared_preference.getString(BraradexCacheKey.ENCRYPTION_KEY, ""), Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, ""));
                    // The box id here is read from the BOXID preference, while the login methods
                    // use ANDROID_ID.
                    auth = Encryption.Encrypt("username=" + username + ";password=" + password + ";boxid=" + Global.shared_preference.getString(BraradexCacheKey.BOXID, "") + ";appid=" + Util.AppID + ";timestamp=" + timestamp, encryption_key);
                }
                catch (Exception e){
                    auth = "username=" + username + ";password=" + password + ";boxid=" + Global.shared_preference.getString(BraradexCacheKey.BOXID, "") + ";appid=" + Util.AppID + ";timestamp=" + timestamp;
                    e.printStackTrace();
                }
            }else {
                // Without a stored key, auth is the plain string, for example
                // "username=u;password=p;boxid=b;appid=A;timestamp=123".
                auth = "username=" + username + ";password=" + password + ";boxid=" + Global.shared_preference.getString(BraradexCacheKey.BOXID, "") + ";appid=" + Util.AppID + ";timestamp=" + timestamp;
            }
            parameters.put("auth", auth);
            parameters.put("macaddress", mac);
            parameters.put("appid", Util.AppID);
            parameters.put("appversion", version);
            parameters.put("api_version", "" + Build.VERSION.SDK_INT);
            parameters.put("language", Locale.getDefault().getISO3Language());
            parameters.put("ntype", ntype);
            parameters.put("os", Global.operating_system);
            parameters.put("screensize", Global.screensize);
            parameters.put("devicebrand", Global.devicebrand);
            parameters.put("firmwareversion", Global.firmware_version);
            parameters.put("hdmi", ""+Global.hdmi);
            parameters.put("device_timezone", (timeZone + "").replaceAll("\\s+", ""));
            parameters.put("app_name", Global.applicationName);
        } catch (ConnectTimeoutException exception) {
            exception.printStackTrace();
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }catch (NullPointerException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        return parameters;
    }


    /*returns the device's current UTC offset in whole hours, with a leading "-" when negative*/

    public static String getCurrentTimezoneOffset() {

        // getOffset at the current instant includes daylight saving time, so the value can change
        // between calls across a time change.
        TimeZone tz = TimeZone.getDefault();
        Calendar cal = GregorianCalendar.getInstance(tz);
        int offsetInMillis = tz.getOffset(cal.getTimeInMillis());

        // "%2d" consumes only the first argument. The minutes value is passed but never appears in
        // the output. Integer division cuts the hour toward zero: +2 h gives " 2", a 5 h 30 min
        // offset (19800000 ms) gives " 5", and −3 h 30 min gives " 3".
        String offset = String.format("%2d",
                Math.abs(offsetInMillis / 3600000),
                Math.abs((offsetInMillis / 60000) % 60));
        // The sign is added before the space-padded number. For example, −5 h gives "- 5", which
        // callers turn into "-5" by stripping whitespace with replaceAll("\\s+", "").
        offset = (offsetInMillis >= 0 ? "" : "-") + offset;

        return "" + offset;
    }


}
