/*
 * Client for the app's backend, plus two file downloads and a reachability ping. Most request
 * methods follow one path: httpRequestParameters1 builds the shared device and credential
 * parameters, the call adds its own fields, Global.http_request POSTs them to a path under
 * Server.AppHost, and Gson turns the reply into a ServerResponseObject of the matching element
 * type. Several list loaders then clear one local table and insert the fresh rows between
 * Global.database.startTransaction and endTransaction. The two login methods build their
 * parameters by hand, and doFirstLogin stores the server's encryption key, which
 * httpRequestParameters1, doLogin and logoutOtherDevices later decrypt to encrypt the auth string.
 * The synchronized methods share the class lock, so only one of them runs at a time, and a slow
 * request holds up the others.
 */
package com.mivivo.buddy.webtv.web;

import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.provider.Settings;

import com.framework.utilityframe.log.log;
import com.framework.utilityframe.utility.utility;
import com.framework.utilityframe.webhelper.HttpRequest.EXPECTED_RESPONSE;
import com.framework.utilityframe.webhelper.HttpRequest.HTTP_REQUEST_METHOD;
import com.framework.utilityframe.webhelper.ServerResponse;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mivivo.buddy.webtv.MainActivity2;
import com.mivivo.buddy.webtv.database.objects.CatchUpObject;
import com.mivivo.buddy.webtv.database.objects.CatchUpStreamObject;
import com.mivivo.buddy.webtv.database.objects.ChannelCategoryObject;
import com.mivivo.buddy.webtv.database.objects.CountryObject;
import com.mivivo.buddy.webtv.database.objects.EpgObject;
import com.mivivo.buddy.webtv.database.objects.LoginObject;
import com.mivivo.buddy.webtv.database.objects.LogoutOject;
import com.mivivo.buddy.webtv.database.objects.LogoutOtherDevices;
import com.mivivo.buddy.webtv.database.objects.MenuObject;
import com.mivivo.buddy.webtv.database.objects.ResetPasswordObject;
import com.mivivo.buddy.webtv.database.objects.ResumeMovieObject;
import com.mivivo.buddy.webtv.database.objects.ScheduleEpgInfo;
import com.mivivo.buddy.webtv.database.objects.ServerResponseObject;
import com.mivivo.buddy.webtv.database.objects.SettingsObject;
import com.mivivo.buddy.webtv.database.objects.SubtitleObject;
import com.mivivo.buddy.webtv.database.objects.SystemUpgradeObject;
import com.mivivo.buddy.webtv.database.objects.TVChannelObject;
import com.mivivo.buddy.webtv.database.objects.VODCategoryObject;
import com.mivivo.buddy.webtv.database.objects.VODHitObject;
import com.mivivo.buddy.webtv.database.objects.VODObject;
import com.mivivo.buddy.webtv.database.objects.VodMostWatchedObject;
import com.mivivo.buddy.webtv.database.objects.VodRecommendedObject;
import com.mivivo.buddy.webtv.database.objects.VodRelatedObject;
import com.mivivo.buddy.webtv.database.objects.VodTopRatedObject;
import com.mivivo.buddy.webtv.database.objects.personal_activity_objects.ForgotPinObject;
import com.mivivo.buddy.webtv.database.objects.personal_activity_objects.ScheduleEpgProgram;
import com.mivivo.buddy.webtv.database.objects.personal_activity_objects.UserChannelObject;
import com.mivivo.buddy.webtv.database.objects.personal_activity_objects.UserInfoObject;
import com.mivivo.buddy.webtv.database.objects.personal_activity_objects.UserSalesReportObject;
import com.mivivo.buddy.webtv.database.objects.personal_activity_objects.UserSettingsObject;
import com.mivivo.buddy.webtv.database.objects.personal_activity_objects.UserSubscriptionObject;
import com.mivivo.buddy.webtv.encryption.Encryption;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Server;
import com.mivivo.buddy.webtv.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Holds no per-instance state; every member is static. Shared state lives in Global (database,
 * shared preferences, HTTP client) and in MainActivity2.mac_type, which the login and parameter
 * builders overwrite on each call. NullPointerException and ConnectTimeoutException are rethrown
 * unchanged almost everywhere, so callers see them whichever step raised them.
 */
public class WebHelper3 {
    private static MenuObject menu;


    /**
     * Downloads the full channel list, replaces the local TVChannelObject table with it and
     * returns the parsed reply. A null or empty reply body makes Gson return null, so the loop
     * over json.response_object throws a NullPointerException, which reaches the caller. Any other
     * runtime exception, such as a Gson syntax error, also propagates, because this method has no
     * general catch.
     */
    public static synchronized ServerResponseObject<TVChannelObject> getChannelList()
            throws ConnectTimeoutException, NullPointerException {

        long starttime = System.currentTimeMillis();

        // Opened before the try so that the finally block can pair it with endTransaction on every
        // exit path, including a failed request or a failed parse.
        Global.database.startTransaction();

        utility.stringCompareIgnoreCase(
                Global.shared_preference.getString(BraradexCacheKey.PLAYER, ""), "Default");

        try {
            // Supplies auth, MAC address, app and device fields. If building them failed inside
            // httpRequestParameters1, this map may be partly filled or empty and the request is
            // still sent.
            HashMap<String, String> params = httpRequestParameters1();

            ServerResponse response = Global.http_request.httpRequest(
                    Server.AppHost + "/apiv2/channels/list", HTTP_REQUEST_METHOD.POST,
                    EXPECTED_RESPONSE.STRING, params);

            GsonBuilder builder = new GsonBuilder();
            // The anonymous TypeToken subclass keeps the full generic type, so Gson builds
            // TVChannelObject elements instead of plain maps inside response_object.
            Type collection_type = new TypeToken<ServerResponseObject<TVChannelObject>>() {
            }.getType();
            ServerResponseObject<TVChannelObject> json = builder.create().fromJson(
                    response.response_string, collection_type);

            log.i("pergjigja tek channels list" + response.response_string);

            log.i("koha e pergjigjes tek channels list" + System.currentTimeMillis());

            // The old rows are removed only after the reply has parsed. A network or parse failure
            // therefore leaves the previous channel table in place.
            Global.database.deleteEntity(TVChannelObject.class.getSimpleName());

            /* INSERT DATA TO DATABASE USING TRANSACTION */
            for (TVChannelObject channel : json.response_object) {
                Global.database.insertRecord(channel);
            }

            long endtime = System.currentTimeMillis();
            // Reports the time from just before the transaction opened to just after the last
            // insert, so it includes the network call, parsing and the database writes.
            SendAnalyticsLogs.logChannelsLoadingTime(starttime, endtime);

            return json;
        } catch (NullPointerException e) {
            throw e;
        } catch (ConnectTimeoutException e) {
            throw e;
        } finally {
            // Runs whether the method returns or throws, so the transaction opened above is never
            // left open by this method.
            Global.database.endTransaction();
        }
    }

    /**
     * Loads the channel genres into the ChannelCategoryObject table, first clearing that table.
     * Its error handling matches getChannelList.
     */
    public static synchronized ServerResponseObject<ChannelCategoryObject> getChannelCategory()
            throws ConnectTimeoutException, NullPointerException {

        Global.database.startTransaction();

        try {
            HashMap<String, String> params = httpRequestParameters1();

            ServerResponse response = Global.http_request.httpRequest(
                    Server.AppHost + "/apiv2/channels/genre", HTTP_REQUEST_METHOD.POST,
                    EXPECTED_RESPONSE.STRING, params);

            GsonBuilder builder = new GsonBuilder();
            Type collection_type = new TypeToken<ServerResponseObject<ChannelCategoryObject>>() {
            }.getType();
            ServerResponseObject<ChannelCategoryObject> json = builder.create().fromJson(
                    response.response_string, collection_type);

            log.i("pergjigja tek categories list" + response.response_string);

            Global.database.deleteEntity(ChannelCategoryObject.class.getSimpleName());

            for (ChannelCategoryObject category : json.response_object) {
                Global.database.insertRecord(category);
            }

            return json;
        } catch (NullPointerException e) {
            throw e;
        } catch (ConnectTimeoutException e) {
            throw e;
        } finally {
            Global.database.endTransaction();
        }
    }

    /**
     * Fetches the customer-app genre list and writes it into the same ChannelCategoryObject table
     * that getChannelCategory fills. Whichever of the two ran last decides what the table holds.
     */
    public static synchronized ServerResponseObject<ChannelCategoryObject> getChannelCategoryPersonal()
            throws ConnectTimeoutException, NullPointerException{

        Global.database.startTransaction();

        try{

            HashMap<String, String> params = httpRequestParameters1();

            ServerResponse response = Global.http_request.httpRequest(
                    Server.AppHost + "/apiv2/customer_app/genre", HTTP_REQUEST_METHOD.POST,
                    EXPECTED_RESPONSE.STRING, params);

            GsonBuilder builder = new GsonBuilder();
            Type collection_type = new TypeToken<ServerResponseObject<ChannelCategoryObject>>() {
            }.getType();
            ServerResponseObject<ChannelCategoryObject> json = builder.create().fromJson(
                    response.response_string, collection_type);

            log.i("getChannelCategoryPersonal " + response.response_string);

            // Clearing here also discards any categories stored by getChannelCategory.
            Global.database.deleteEntity(ChannelCategoryObject.class.getSimpleName());

            for (ChannelCategoryObject category : json.response_object) {
                Global.database.insertRecord(category);
            }

            return json;

        } catch (NullPointerException e) {
            throw e;
        } catch (ConnectTimeoutException e) {
            throw e;
        } finally {
            Global.database.endTransaction();
        }

    }

    /**
     * Fetches settings for the current Global.activity. Nothing is stored locally. Parse errors
     * and other non-NPE, non-timeout exceptions end in a null return rather than an exception.
     */
    public static synchronized ServerResponseObject<SettingsObject> getPin()
            throws ConnectTimeoutException, NullPointerException {
        ServerResponseObject<SettingsObject> json = null;

        try {
            HashMap<String, String> params = httpRequestParameters1();
            // Added after the shared parameters, so it overrides any "activity" key, although
            // httpRequestParameters1 does not set one.
            params.put("activity", Global.activity);

            ServerResponse response = Global.http_request.httpRequest(
                    Server.AppHost + "/apiv2/settings/settings", HTTP_REQUEST_METHOD.POST,
                    EXPECTED_RESPONSE.STRING, params);

            GsonBuilder builder = new GsonBuilder();
            Type collection_type = new TypeToken<ServerResponseObject<SettingsObject>>() {
            }.getType();
            json = builder.create().fromJson(response.response_string, collection_type);

            log.i("response i settings" + response.response_string);
        } catch (NullPointerException e) {
            throw e;
        } catch (ConnectTimeoutException e) {
            throw e;
        } catch (Exception e) {
            json = null;
        }
        return json;
    }

    /**
     * Asks the server to handle a forgotten password for the given username and returns its reply,
     * or null when parsing fails.
     */
    public static synchronized ServerResponseObject<ResetPasswordObject> resetPassword(String username)
            throws ConnectTimeoutException, NullPointerException {
        ServerResponseObject<ResetPasswordObject> json = null;

        try {

            HashMap<String, String> params = httpRequestParameters1();
            // A null username is stored as a null map value; how the HTTP layer encodes that is
            // decided outside this method.
            params.put("username", username);

            ServerResponse response = Global.http_request.httpRequest(
                    Server.AppHost + "/apiv2/password/forgot", HTTP_REQUEST_METHOD.POST, EXPECTED_RESPONSE.STRING,params);

            log.i("WebHelper3 resetPassword Server.AppHost " + Server.AppHost );

            GsonBuilder builder = new GsonBuilder();
            Type collection_type = new TypeToken<ServerResponseObject<ResetPasswordObject>>() {}.getType();

            // A malformed reply is caught here and leaves json null. The outer general catch
            // covers failures in the request itself.
            try {
                json = builder.create().fromJson(response.response_string, collection_type);
            } catch (Exception e){
                e.printStackTrace();
            }

        } catch (NullPointerException e) {
            throw e;
        } catch (ConnectTimeoutException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Requests a PIN reset for the account identified by the shared auth parameters. It takes no
     * arguments of its own.
     */
    public static synchronized ServerResponseObject<ForgotPinObject> forgotPin()
            throws ConnectTimeoutException, NullPointerException {
        ServerResponseObject<ForgotPinObject> json = null;

        try{

            HashMap<String, String> params = httpRequestParameters1();

            ServerResponse response = Global.http_request.httpRequest(
                    Server.AppHost + "/apiv2/customer_app/reset_pin", HTTP_REQUEST_METHOD.POST,
                    EXPECTED_RESPONSE.STRING, params);

            GsonBuilder builder = new GsonBuilder();
            Type collection_type = new TypeToken<ServerResponseObject<ForgotPinObject>>() {
            }.getType();

            json = builder.create().fromJson(response.response_string, collection_type);

        } catch (NullPointerException e){
            throw e;
        } catch (ConnectTimeoutException e){
            throw e;
        } catch (Exception e){

        }

        // Null when parsing threw something other than a NullPointerException; the empty catch
        // above drops the error.
        return json;
    }

    /**
     * Posts a registration form and parses the reply as ResetPasswordObject elements.
     */
    public static synchronized ServerResponseObject<ResetPasswordObject> signup(HashMap<String,String> parameters)
            throws ConnectTimeoutException, NullPointerException {
        ServerResponseObject<ResetPasswordObject> json = null;

        try {
            HashMap<String, String> params = httpRequestParameters1();
            // putAll runs after the shared parameters are built, so a caller key with the same
            // name, for example "appid", replaces the shared value. This is the opposite order
            // from the user-module update methods.
            params.putAll(parameters);

            ServerResponse response = Global.http_request.httpRequest(
                    Server.AppHost + "/apiv2/sites_web/registration", HTTP_REQUEST_METHOD.POST, EXPECTED_RESPONSE.STRING,params);

            log.i("WebHelper3 signup Server.AppHost " + Server.AppHost );

            GsonBuilder builder = new GsonBuilder();
            Type collection_type = new TypeToken<ServerResponseObject<ResetPasswordObject>>() {}.getType();

            json = builder.create().fromJson(response.response_string, collection_type);

        } catch (NullPointerException e) {
            throw e;
        } catch (ConnectTimeoutException e) {
            throw e;
        } catch (Exception e) {

        }
        return json;
    }

    /**
     * Loads one page of video-on-demand titles, selected by subset_number, into the VODObject
     * table and returns the reply. It returns null when anything other than a NullPointerException
     * or timeout fails, but the transaction is still closed.
     */
    public static synchronized ServerResponseObject<VODObject> getVod(int subset_number)
            throws ConnectTimeoutException, NullPointerException {
        ServerResponseObject<VODObject> json = null;

        long starttime = System.currentTimeMillis();

        Global.database.startTransaction();

        try {
            HashMap<String, String> params = httpRequestParameters1();
            // Sent as decimal text, for example 3 becomes "3".
            params.put("subset_number", "" + subset_number);

            ServerResponse response = Global.http_request.httpRequest(
                    Server.AppHost + "/apiv2/vod/list", HTTP_REQUEST_METHOD.POST,
                    EXPECTED_RESPONSE.STRING, params);

            GsonBuilder builder = new GsonBuilder();
            Type collection_type = new TypeToken<ServerResponseObject<VODObject>>() {
            }.getType();
            json = builder.create().fromJson(response.response_string, collection_type);

            // No deleteEntity call precedes these inserts, so VODObject rows stored by earlier
            // calls are left in place alongside the new page.
            log.i("response i vod/list" + response.response_string);

            /* INSERT DATA TO DATABASE USING TRANSACTION */
            for (VODObject vod : json.response_object) {
                Global.database.insertRecord(vod);
            }

            long endtime = System.currentTimeMillis();
            // Times only the successful path; a failed page sends no timing.
            SendAnalyticsLogs.logVodLoadingTime(starttime, endtime);

        } catch (NullPointerException e) {
            throw e;
        } catch (ConnectTimeoutException e) {
            throw e;
        } catch (Exception e) {
            json = null;
        } finally {
            Global.database.endTransaction();
        }
        return json;
    }

    /**
     * Tells the server where playback of a title stopped. The position is sent as text exactly as
     * given; its unit is set by the caller.
     */
    public static synchronized ServerResponseObject<ResumeMovieObject> setMovieToResume(String vod_id, int resume_position)
            throws ConnectTimeoutException, NullPointerException {
        ServerResponseObject<ResumeMovieObject> json = null;

        try {
            HashMap<String, String> params = httpRequestParameters1();
            // String concatenation turns a null vod_id into the text "null" instead of failing.
            params.put("vod_id", "" + vod_id);
            params.put("resume_position", "" + resume_position);

            ServerResponse response = Global.http_request.httpRequest(
                    Server.AppHost + "/apiv2/vod/resume_movie", HTTP_REQUEST_METHOD.POST,
                    EXPECTED_RESPONSE.STRING, params);

            GsonBuilder builder = new GsonBuilder();
            Type collection_type = new TypeToken<ServerResponseObject<ResumeMovieObject>>() {
            }.getType();
            json = builder.create().fromJson(response.response_string, collection_type);

            log.i("response i vod/resume_movie" + response.response_string);

        } catch (NullPointerException e) {
            throw e;
        } catch (ConnectTimeoutException e) {
            throw e;
        } catch (Exception e) {
            json = null;
        }
        return json;
    }

    /**
     * Returns the server's hit count reply for one title without touching the database.
     */
    public static synchronized ServerResponseObject<VODHitObject> getVodHits(String id_vod)
            throws ConnectTimeoutException, NullPointerException {
        ServerResponseObject<VODHitObject> json = null;
        try {
            HashMap<String, String> params = httpRequestParameters1();
            params.put("id_vod", id_vod);

            ServerResponse response = Global.http_request.httpRequest(
                    Server.AppHost + "/apiv2/vod/totalhits", HTTP_REQUEST_METHOD.POST,
                    EXPECTED_RESPONSE.STRING, params);

            GsonBuilder builder = new GsonBuilder();
            Type collection_type = new TypeToken<ServerResponseObject<VODHitObject>>() {
            }.getType();
            json = builder.create().fromJson(response.response_string, collection_type);

            log.i("response i vod/total hits" + response.response_string);
        } catch (NullPointerException e) {
            throw e;
        } catch (ConnectTimeoutException e) {
            throw e;
        } catch (Exception e) {
            json = null;
        }
        return json;
    }

    /**
     * Fetches details for one programme. It has no general catch, so a Gson syntax error or any
     * other runtime exception reaches the caller instead of becoming null.
     */
    public static synchronized ServerResponseObject<ScheduleEpgInfo> getFilmDetailInfo(String program_id)
            throws ConnectTimeoutException, NullPointerException {

        try {
            HashMap<String, String> params = httpRequestParameters1();
            params.put("program_id", program_id);
            ServerResponse response = Global.http_request.httpRequest(
                    Server.AppHost + "/apiv2/channels/program_info", HTTP_REQUEST_METHOD.POST,
                    EXPECTED_RESPONSE.STRING, params);

            GsonBuilder builder = new GsonBuilder();
            Type collection_type = new TypeToken<ServerResponseObject<ScheduleEpgInfo>>() {
            }.getType();
            ServerResponseObject<ScheduleEpgInfo> json = builder.create().fromJson(
                    response.response_string, collection_type);

            log.i("WebHelper3 getFilmDetails Server.AppHost " + Server.AppHost );
            log.i("response of filmDetails" + response.response_string);

            return json;
        } catch (NullPointerException e) {
            throw e;
        } catch (ConnectTimeoutException e) {
            throw e;
        }
    }

    /**
     * Replaces the VodMostWatchedObject table with the server's most-watched list. It returns null
     * on failures other than a NullPointerException or timeout, after ending the transaction.
     */
    public static synchronized ServerResponseObject<VodMostWatchedObject> getVodMostWatched()
            throws ConnectTimeoutException, NullPointerException {
        ServerResponseObject<VodMostWatchedObject> json = null;

        Global.database.startTransaction();

        try {
            HashMap<String, String> params = httpRequestParameters1();

            ServerResponse response = Global.http_request.httpRequest(
                    Server.AppHost + "/apiv2/vod/mostwatched", HTTP_REQUEST_METHOD.POST,
                    EXPECTED_RESPONSE.STRING, params);

            GsonBuilder builder = new GsonBuilder();
            Type collection_type = new TypeToken<ServerResponseObject<VodMostWatchedObject>>() {
            }.getType();
            json = builder.create().fromJson(response.response_string, collection_type);

            log.i("response i vod/most watched" + response.response_string);

            // Runs only after a successful parse, so a bad reply keeps the previous list.
            Global.database.deleteEntity(VodMostWatchedObject.class.getSimpleName());

            /* INSERT DATA TO DATABASE USING TRANSACTION */
            for (VodMostWatchedObject vod : json.response_object) {
                Global.database.insertRecord(vod);
            }

        } catch (NullPointerException e) {
            throw e;
        } catch (ConnectTimeoutException e) {
            throw e;
        } catch (Exception e) {
            json = null;
        } finally {
            Global.database.endTransaction();
        }
        return json;
    }

    /**
     * Asks the server to schedule a programme. The shared auth string is replaced by Util.Auth()
     * before sending.
     */
    public static synchronized ServerResponseObject<ScheduleEpgProgram> scheduleProgram(String program_id)
    throws ConnectTimeoutException, NullPointerException {

        try {
            HashMap<String, String> params = httpRequestParameters1();
            // Overwrites the auth key that httpRequestParameters1 put in the map; the later put
            // wins.
            params.put("auth", Util.Auth());
            params.put("program_id", program_id);
            ServerResponse response = Global.http_request.httpRequest(
                    Server.AppHost + "/apiv2/channels/schedule", HTTP_REQUEST_METHOD.POST,
                    EXPECTED_RESPONSE.STRING, params);

            GsonBuilder builder = new GsonBuilder();
            Type collection_type = new TypeToken<ServerResponseObject<ScheduleEpgProgram>>() {
            }.getType();
            ServerResponseObject<ScheduleEpgProgram> json = builder.create().fromJson(
                    response.response_string, collection_type);

            log.i("WebHelper3 getFilmDetails Server.AppHost " + Server.AppHost );
            log.i("response of schedulefilm" + response.response_string);

            return json;
        } catch (NullPointerException e) {
            throw e;
        } catch (ConnectTimeoutException e) {
            throw e;
        }
    }

    /**
     * Fetches the films of one category. The argument is sent as "category_id", and the reply
     * reuses the VodMostWatchedObject element type. Unlike getVodMostWatched, nothing is written
     * to the database.
     */
    public static synchronized ServerResponseObject<VodMostWatchedObject> getVodMoviesByCategory(String id_vod)
            throws ConnectTimeoutException, NullPointerException {
        ServerResponseObject<VodMostWatchedObject> json = null;
        try {
            HashMap<String, String> params = httpRequestParameters1();
            params.put("category_id", id_vod);

            log.i("category_id " + id_vod);

            ServerResponse response = Global.http_request.httpRequest(
                    Server.AppHost + "/apiv2/vod/categoryfilms", HTTP_REQUEST_METHOD.POST,
                    EXPECTED_RESPONSE.STRING, params);

            GsonBuilder builder = new GsonBuilder();
            Type collection_type = new TypeToken<ServerResponseObject<VodMostWatchedObject>>() {
            }.getType();
            json = builder.create().fromJson(response.response_string, collection_type);

            log.i("response i vod/categoryfilms" + response.response_string);
        } catch (NullPointerException e) {
            throw e;
        } catch (ConnectTimeoutException e) {
            throw e;
        } catch (Exception e) {
            json = null;
        }
        return json;
    }

    /**
     * Replaces the VodRecommendedObject table with the server's suggestions. With no general
     * catch, parse errors and other runtime exceptions propagate after the finally block has ended
     * the transaction.
     */
    public static synchronized ServerResponseObject<VodRecommendedObject> getVodRecommendedForYou()
            throws ConnectTimeoutException, NullPointerException {
        ServerResponseObject<VodRecommendedObject> json = null;

        Global.database.startTransaction();

        try {
            HashMap<String, String> params = httpRequestParameters1();

            ServerResponse response = Global.http_request.httpRequest(
                    Server.AppHost + "/apiv2/vod/suggestions", HTTP_REQUEST_METHOD.POST,
                    EXPECTED_RESPONSE.STRING, params);

            GsonBuilder builder = new GsonBuilder();
            Type collection_type = new TypeToken<ServerResponseObject<VodRecommendedObject>>() {
            }.getType();
            json = builder.create().fromJson(response.response_string, collection_type);

            log.i("response i vod/recommended" + response.response_string);

            // Old suggestions are cleared only once the new reply has parsed.
            Global.database.deleteEntity(VodRecommendedObject.class.getSimpleName());

            /* INSERT DATA TO DATABASE USING TRANSACTION */
            for (VodRecommendedObject vod : json.response_object) {
                Global.database.insertRecord(vod);
            }

        } catch (NullPointerException e) {
            throw e;
        } catch (ConnectTimeoutException e) {
            throw e;
        } finally {
            Global.database.endTransaction();
        }
        return json;
    }

    /**
     * Loads titles related to one title and replaces the whole VodRelatedObject table with them,
     * so the table only ever holds the related list of the most recent vod_id.
     */
    public static synchronized ServerResponseObject<VodRelatedObject> getVodRelated(String vod_id)
            throws ConnectTimeoutException, NullPointerException, UnknownHostException {
        ServerResponseObject<VodRelatedObject> json = null;

        Global.database.startTransaction();

        try {
            HashMap<String, String> params = httpRequestParameters1();
            log.i("vod_id" + vod_id);
            params.put("vod_id", vod_id);

            ServerResponse response = Global.http_request.httpRequest(
                    Server.AppHost + "/apiv2/vod/related", HTTP_REQUEST_METHOD.POST,
                    EXPECTED_RESPONSE.STRING, params);

            GsonBuilder builder = new GsonBuilder();
            Type collection_type = new TypeToken<ServerResponseObject<VodRelatedObject>>() {
            }.getType();
            json = builder.create().fromJson(response.response_string, collection_type);

            log.i("response i vod/related" + response.response_string);

            // Clearing first stops rows from a previously viewed title from mixing with this
            // one's.
            Global.database.deleteEntity(VodRelatedObject.class.getSimpleName());

            /* INSERT DATA TO DATABASE USING TRANSACTION */
            for (VodRelatedObject vod : json.response_object) {
                Global.database.insertRecord(vod);
            }

        } catch (NullPointerException e) {
            throw e;
        } catch (ConnectTimeoutException e) {
            throw e;
        } finally {
            Global.database.endTransaction();
        }
        return json;
    }

    /**
     * Replaces the VodTopRatedObject table with the top-rated list from "/apiv2/vod/mostrated".
     * Like getVodMostWatched, it returns null on unexpected failures.
     */
    public static synchronized ServerResponseObject<VodTopRatedObject> getVodTopRated()
            throws ConnectTimeoutException, NullPointerException {
        ServerResponseObject<VodTopRatedObject> json = null;

        Global.database.startTransaction();

        try {
            HashMap<String, String> params = httpRequestParameters1();

            ServerResponse response = Global.http_request.httpRequest(
                    Server.AppHost + "/apiv2/vod/mostrated", HTTP_REQUEST_METHOD.POST,
                    EXPECTED_RESPONSE.STRING, params);

            GsonBuilder builder = new GsonBuilder();
            Type collection_type = new TypeToken<ServerResponseObject<VodTopRatedObject>>() {
            }.getType();
            json = builder.create().fromJson(response.response_string, collection_type);

            log.i("response i vod/top rated" + response.response_string);

            Global.database.deleteEntity(VodTopRatedObject.class.getSimpleName());

            /* INSERT DATA TO DATABASE USING TRANSACTION */
            for (VodTopRatedObject vod : json.response_object) {
                Global.database.insertRecord(vod);
            }

        } catch (NullPointerException e) {
            throw e;
        } catch (ConnectTimeoutException e) {
            throw e;
        } catch (Exception e) {
            json = null;
        } finally {
            Global.database.endTransaction();
        }
        return json;
    }

    /**
     * Requests the stream for a past programme on one channel, starting at timestart. It uses
     * Util.Auth() as the auth value, and any exception other than the two rethrown ones still
     * propagates.
     */
    public static synchronized ServerResponseObject<CatchUpStreamObject> streamCatchUp(int channel_number, String timestart)
            throws ConnectTimeoutException, NullPointerException {

        try{
            getCurrentTimezoneOffset();
            HashMap<String, String> params = httpRequestParameters1();
            params.put("auth", Util.Auth());
            // Numeric arguments are sent as text, for example channel 12 becomes "12". timestart
            // is passed through as given, so null becomes "null".
            params.put("channel_number", ""+ channel_number);
            params.put("timestart", ""+ timestart);
            log.i("EPG all CATCH_UP11111 : channelNumber " + channel_number+ " day : 2131886496" );

            ServerResponse response = Global.http_request.httpRequest(
                    Server.AppHost + "/apiv2/channels/catchup_stream", HTTP_REQUEST_METHOD.POST,
                    EXPECTED_RESPONSE.STRING, params);

            GsonBuilder builder = new GsonBuilder();
            Type collection_type = new TypeToken<ServerResponseObject<CatchUpStreamObject>>() {
            }.getType();
            ServerResponseObject<CatchUpStreamObject> json = builder.create().fromJson(
                    response.response_string, collection_type);

            log.i("WebHelper3 getStreamCatchUp Server.AppHost " + Server.AppHost );
            log.i("EPG all CATCH_UP_STREAM : " + response.response_string);

            return json;
        } catch (NullPointerException e) {
            throw e;
        } catch (ConnectTimeoutException e) {
            throw e;
        }

    }

    /**
     * Fetches the catch-up programme list for one channel and day, together with the device
     * timezone.
     */
    public static synchronized ServerResponseObject<CatchUpObject> getCatchUpEPG(int channel_number, int day)
            throws ConnectTimeoutException, NullPointerException {
        try {
            // Example: in a zone at UTC minus three hours, getCurrentTimezoneOffset returns "- 3".
            // The replaceAll below strips the space and sends "-3". The same value is already in
            // the map from httpRequestParameters1; this put replaces it with an equal one.
            String timezone = getCurrentTimezoneOffset();
            HashMap<String, String> params = httpRequestParameters1();
            params.put("channelNumber", "" + channel_number);
            params.put("device_timezone", ("" + timezone).replaceAll("\\s+", ""));
            // Sent as text exactly as given; the meaning of the number, such as an offset from
            // today, is interpreted by the server.
            params.put("day", ""+day);
            log.i("EPG all CATCH_UP11111 : channelNumber " + channel_number + " day : " + day);

            ServerResponse response = Global.http_request.httpRequest(
                    Server.AppHost + "/apiv2/channels/catchup_events", HTTP_REQUEST_METHOD.POST,
                    EXPECTED_RESPONSE.STRING, params);

            GsonBuilder builder = new GsonBuilder();
            Type collection_type = new TypeToken<ServerResponseObject<CatchUpObject>>() {
            }.getType();
            ServerResponseObject<CatchUpObject> json = builder.create().fromJson(
                    response.response_string, collection_type);

            log.i("WebHelper3 getEPG Server.AppHost " + Server.AppHost );
            log.i("EPG all CATCH_UP: " + response.response_string.toString());

            return json;
        } catch (NullPointerException e) {
            throw e;
        } catch (ConnectTimeoutException e) {
            throw e;
        }

    }

    /**
     * Replaces the VODCategoryObject table with the category list and returns it, or returns null
     * when an unexpected exception occurs after the transaction was opened.
     */
    public static synchronized ServerResponseObject<VODCategoryObject> getVodCategories()
            throws ConnectTimeoutException, NullPointerException {
        ServerResponseObject<VODCategoryObject> json = null;

        Global.database.startTransaction();

        try {
            HashMap<String, String> params = httpRequestParameters1();

            ServerResponse response = Global.http_request.httpRequest(
                    Server.AppHost + "/apiv2/vod/categories", HTTP_REQUEST_METHOD.POST,
                    EXPECTED_RESPONSE.STRING, params);

            GsonBuilder builder = new GsonBuilder();
            Type collection_type = new TypeToken<ServerResponseObject<VODCategoryObject>>() {
            }.getType();
            json = builder.create().fromJson(response.response_string, collection_type);

            log.i("response i vod/categories" + response.response_string);


            Global.database.deleteEntity(VODCategoryObject.class.getSimpleName());

            /* INSERT DATA TO DATABASE USING TRANSACTION */
            for (VODCategoryObject vod_category : json.response_object) {
                Global.database.insertRecord(vod_category);
            }

        } catch (NullPointerException e) {
            throw e;
        } catch (ConnectTimeoutException e) {
            throw e;
        } catch (Exception e) {
            json = null;
        } finally {
            Global.database.endTransaction();
        }
        return json;
    }

    /**
     * Replaces the SubtitleObject table with the server's subtitle list. The files themselves are
     * fetched separately by getSubtitleFileFromUrl.
     */
    public static synchronized ServerResponseObject<SubtitleObject> getVodSubtitle()
            throws ConnectTimeoutException, NullPointerException {
        ServerResponseObject<SubtitleObject> json = null;

        Global.database.startTransaction();

        try {
            HashMap<String, String> params = httpRequestParameters1();

            ServerResponse response = Global.http_request.httpRequest(
                    Server.AppHost + "/apiv2/vod/subtitles", HTTP_REQUEST_METHOD.POST,
                    EXPECTED_RESPONSE.STRING, params);

            GsonBuilder builder = new GsonBuilder();
            Type collection_type = new TypeToken<ServerResponseObject<SubtitleObject>>() {
            }.getType();
            json = builder.create().fromJson(response.response_string, collection_type);

            log.i("pergjigja tek vod subtitle" + response.response_string);

            Global.database.deleteEntity(SubtitleObject.class.getSimpleName());

            /* INSERT DATA TO DATABASE USING TRANSACTION */
            for (SubtitleObject subtitle : json.response_object) {
                Global.database.insertRecord(subtitle);
            }

        } catch (NullPointerException e) {
            throw e;
        } catch (ConnectTimeoutException e) {
            throw e;
        } catch (Exception e) {
            json = null;
        } finally {
            Global.database.endTransaction();
        }
        return json;
    }

    /**
     * Fetches the device menu, stores it in the MenuObject table and reports the load time. The
     * transaction is opened only after the request and the parse succeed, so a failed request
     * never starts one.
     */
    public static synchronized ServerResponseObject<MenuObject> getMainMenu()
            throws ConnectTimeoutException, NullPointerException {
        long starttime = System.currentTimeMillis();

        try {
            HashMap<String, String> params = httpRequestParameters1();

            ServerResponse response = Global.http_request.httpRequest(
                    Server.AppHost + "/apiv2/main/device_menu", HTTP_REQUEST_METHOD.POST,
                    EXPECTED_RESPONSE.STRING, params);

            GsonBuilder builder = new GsonBuilder();
            Type collection_type = new TypeToken<ServerResponseObject<MenuObject>>() {
            }.getType();
            ServerResponseObject<MenuObject> json = builder.create().fromJson(response.response_string, collection_type);

            log.i("response i main menu" + response.response_string);

            Global.database.startTransaction();

            // Clearing inside the transaction means the old menu rows are removed in the same
            // batch as the new ones are written.
            Global.database.deleteEntity(MenuObject.class.getSimpleName());

            /* INSERT DATA TO DATABASE USING TRANSACTION */

            for (MenuObject menu_item : json.response_object) {
                Global.database.insertRecord(menu_item);
            }


            Global.database.endTransaction();

            long endtime = System.currentTimeMillis();
            // The timing covers the request, the parse and the database writes.
            SendAnalyticsLogs.logMainMenuLoadingTime(starttime, endtime);

            return json;
        } catch (NullPointerException e) {
            throw e;
        } catch (ConnectTimeoutException e) {
            throw e;
        }
    }

    /**
     * Fetches programme-guide events for a single channel. The channel is sent under the
     * camel-case key "channelNumber", the same key getCatchUpEPG uses.
     */
    public static synchronized ServerResponseObject<EpgObject> getChannelEvents(int channel_number, String event_count)
            throws ConnectTimeoutException, NullPointerException {

        try {
            HashMap<String, String> params = httpRequestParameters1();
            params.put("channelNumber", "" + channel_number);

            ServerResponse response = Global.http_request.httpRequest(
                    Server.AppHost + "/apiv2/channels/event", HTTP_REQUEST_METHOD.POST,
                    EXPECTED_RESPONSE.STRING, params);

            GsonBuilder builder = new GsonBuilder();
            Type collection_type = new TypeToken<ServerResponseObject<EpgObject>>() {
            }.getType();
            ServerResponseObject<EpgObject> json = builder.create().fromJson(
                    response.response_string, collection_type);

            log.i("EPG per 1 KANAL : " + response.response_string);

            return json;
        } catch (NullPointerException e) {
            throw e;
        } catch (ConnectTimeoutException e) {
            throw e;
        }

    }

    /**
     * Fetches programme-guide data for the channels listed in the channels string, shifted by
     * timeshift. The string is sent as given under the key "number", so its format, such as a
     * comma-separated list, is set by the caller.
     */
    public static synchronized ServerResponseObject<EpgObject> getEPG(String channels, int timeshift)
            throws ConnectTimeoutException, NullPointerException {

        ServerResponseObject<EpgObject> json = null;

        try {
            HashMap<String, String> params = httpRequestParameters1();
            params.put("number", channels);
            params.put("timeshift", "" + timeshift);

            ServerResponse response = Global.http_request.httpRequest(
                    Server.AppHost + "/apiv2/channels/epg", HTTP_REQUEST_METHOD.POST,
                    EXPECTED_RESPONSE.STRING, params);

            GsonBuilder builder = new GsonBuilder();
            Type collection_type = new TypeToken<ServerResponseObject<EpgObject>>() {
            }.getType();
            json = builder.create().fromJson(response.response_string, collection_type);

            log.i("EPG all : " + response.response_string);

            return json;
        } catch (NullPointerException e) {
            throw e;
        } catch (ConnectTimeoutException e) {
            throw e;
        }
    }

    /**
     * Asks the server for upgrade information. json needs no initial value because every catch
     * rethrows, so the return is reached only after a successful assignment.
     */
    public static synchronized ServerResponseObject<SystemUpgradeObject> getServerPath()
            throws ConnectTimeoutException, NullPointerException {
        ServerResponseObject<SystemUpgradeObject> json;

        try {
            log.i("**sun");
            HashMap<String, String> params = httpRequestParameters1();
            ServerResponse response = Global.http_request.httpRequest(
                    Server.AppHost + "/apiv2/settings/upgrade", HTTP_REQUEST_METHOD.POST,
                    EXPECTED_RESPONSE.STRING, params);

            GsonBuilder builder = new GsonBuilder();
            Type collection_type = new TypeToken<ServerResponseObject<SystemUpgradeObject>>() {
            }.getType();
            json = builder.create().fromJson(response.response_string, collection_type);

            log.i("Response i upgrade: " + response.response_string);

        } catch (NullPointerException e) {
            throw e;
        } catch (ConnectTimeoutException e) {
            throw e;
        }
        return json;
    }

    /**
     * Adds or removes a favourite channel on the server; the int favorite is sent as the "action"
     * value, for example 1 becomes "1".
     */
    public static synchronized ServerResponseObject<String> updateFavoriteChannel(int channel_number, int favorite)
            throws ConnectTimeoutException, NullPointerException {

        try {
            HashMap<String, String> params = httpRequestParameters1();
            params.put("channelNumber", "" + channel_number);
            params.put("action", "" + favorite);
            ServerResponse response = Global.http_request.httpRequest(
                    Server.AppHost + "/apiv2/channels/favorites", HTTP_REQUEST_METHOD.POST,
                    EXPECTED_RESPONSE.STRING, params);

            GsonBuilder builder = new GsonBuilder();
            Type collection_type = new TypeToken<ServerResponseObject<LoginObject>>() {
            }.getType();
            ServerResponseObject<String> json = builder.create().fromJson(
                    response.response_string, collection_type);

            return json;
        } catch (NullPointerException e) {
            throw e;
        } catch (ConnectTimeoutException e) {
            throw e;
        }
    }



    /**
     * Registers the device's push-messaging id with the backend. The id is also written to the
     * log.
     */
    public static synchronized ServerResponseObject<String> sendGoogleAppID(String GoogleAppID)
    throws ConnectTimeoutException, NullPointerException {

        try {
            HashMap<String, String> params = httpRequestParameters1();
            params.put("google_app_id", GoogleAppID);
            log.i("google app id tek Webhelper",GoogleAppID);
            ServerResponse response = Global.http_request.httpRequest(
                    Server.AppHost + "/apiv2/network/gcm", HTTP_REQUEST_METHOD.POST,
                    EXPECTED_RESPONSE.STRING, params);

            log.i("pergjigja tek sendGoogleAppID" + response.response_string);

            GsonBuilder builder = new GsonBuilder();
            Type collection_type = new TypeToken<ServerResponseObject<LoginObject>>() {
            }.getType();
            ServerResponseObject<String> json = builder.create().fromJson(
                    response.response_string, collection_type);

            return json;
        } catch (NullPointerException e) {
            throw e;
        } catch (ConnectTimeoutException e) {
            throw e;
        }
    }

    /**
     * Posts the shared parameters to a full URL given by the caller instead of a path under
     * Server.AppHost, and parses the reply with String elements.
     */
    public static synchronized ServerResponseObject<String> getToken(String token_url)
            throws ConnectTimeoutException, NullPointerException {

        try{
            HashMap<String, String> params = httpRequestParameters1();

            ServerResponse response = Global.http_request.httpRequest(
                    token_url, HTTP_REQUEST_METHOD.POST,
                    EXPECTED_RESPONSE.STRING, params);

            GsonBuilder builder = new GsonBuilder();
            Type collection_type = new TypeToken<ServerResponseObject<String>>() {
            }.getType();
            ServerResponseObject<String> json = builder.create().fromJson(
                    response.response_string, collection_type);

            log.i("pergjigja tek get token" + response.response_string);

            return json;
        } catch (NullPointerException e) {
            throw e;
        } catch (ConnectTimeoutException e) {
            throw e;
        }
    }

    /**
     * Tells the server to log this device out and returns its reply. Local preferences and tables
     * are not changed here.
     */
    public static synchronized ServerResponseObject<LogoutOject> doLogout()
            throws ConnectTimeoutException, NullPointerException {
        try {

            HashMap<String, String> params = httpRequestParameters1();

            ServerResponse response = Global.http_request.httpRequest(
                    Server.AppHost + "/apiv2/credentials/logout", HTTP_REQUEST_METHOD.POST,
                    EXPECTED_RESPONSE.STRING, params);

            log.i("pergjigja qe merret nga serveri per logout" + response.response_string);

            GsonBuilder builder = new GsonBuilder();
            Type collection_type = new TypeToken<ServerResponseObject<LogoutOject>>() {
            }.getType();
            ServerResponseObject<LogoutOject> json = builder.create().fromJson(
                    response.response_string, collection_type);

            return json;
        } catch (NullPointerException e) {
            throw e;
        } catch (ConnectTimeoutException e) {
            throw e;
        }
    }

    /**
     * Logs in with explicit credentials. It builds its own parameter map instead of using
     * httpRequestParameters1, encrypts the auth string with the stored server key, and maps error
     * codes only for logging. Only ConnectTimeoutException is caught and rethrown; anything else,
     * including a NullPointerException when the reply parses to null, leaves through the declared
     * Exception.
     */
    public static synchronized ServerResponseObject<LoginObject> doLogin(Context context, String username, String password) throws ConnectTimeoutException, Exception {

        String ntype = "";
        String mac = "";
        long timestamp = System.currentTimeMillis();
        String timeZone = getCurrentTimezoneOffset();

        log.i("timestamp" + timestamp);

        try {
            // The network type and MAC follow the active connection: "1" with the Wi-Fi MAC when
            // Wi-Fi is present, otherwise "2" with the Ethernet MAC. MainActivity2.mac_type is set
            // to the same number for other code to read.
            if (Global.hasWifi()) {
                ntype += "1";
                mac += Global.getWifiMacAddress();
                MainActivity2.mac_type = 1;
            } else {
                ntype += "2";
                mac += Global.getEthernetMacAddress();
                MainActivity2.mac_type = 2;
            }

            // Uses the live ANDROID_ID as boxid, whereas httpRequestParameters1 reads a stored
            // BOXID preference.
            String box_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String version = Global.package_info.versionName;
            String auth;

            String encryption_key = "";
            // The stored server key is itself encrypted with the local key, so it is decrypted
            // first. A failure is only logged, and the auth string is then encrypted with
            // encryption_key as it stood before the attempt.
            if (Global.shared_preference.isSet(BraradexCacheKey.ENCRYPTION_KEY)) {
                try {
                    encryption_key = Encryption.Decrypt(Global.shared_preference.getString(BraradexCacheKey.ENCRYPTION_KEY, ""), Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The plain auth text has the form
            // "username=U;password=P;boxid=B;appid=A;timestamp=T", with T in epoch milliseconds
            // taken at the start of the call.
            auth = Encryption.Encrypt("username=" + username + ";password=" + password + ";boxid=" + box_id + ";appid=" + Util.AppID + ";timestamp=" + timestamp, encryption_key);

            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put("auth", auth);
            parameters.put("macaddress", mac);
            parameters.put("appid", Util.AppID);
            parameters.put("appversion", version);
            // The Android SDK level, not the backend API path version, for example 29 is sent as
            // "29".
            parameters.put("api_version", "" + Build.VERSION.SDK_INT);
            parameters.put("language", Locale.getDefault().getISO3Language());
            parameters.put("ntype", ntype);
            parameters.put("os", Global.operating_system);
            parameters.put("screensize", Global.screensize);
            parameters.put("devicebrand", Global.devicebrand);
            parameters.put("firmwareversion", Global.firmware_version);
            parameters.put("hdmi", "" + Global.hdmi);
            parameters.put("device_timezone", ("" + timeZone).replaceAll("\\s+", "") );
            parameters.put("app_name", Global.applicationName);

            ServerResponse response = Global.http_request.httpRequest(Server.AppHost + "/apiv2/credentials/login", HTTP_REQUEST_METHOD.POST, EXPECTED_RESPONSE.STRING, parameters);

            GsonBuilder builder = new GsonBuilder();
            Type collection_type = new TypeToken<ServerResponseObject<LoginObject>>() {
            }.getType();
            ServerResponseObject<LoginObject> json = builder.create().fromJson(response.response_string, collection_type);

            log.i("response i login" + response.response_string);
            // Only codes above 300 count as errors here. Example: 703 maps to "WRONG_USERNAME",
            // 705 maps to "OTHER", and 300 itself falls outside this branch. The label goes only
            // to the log line; analytics receives the raw code and description, and json is
            // returned unchanged either way.
            if (json.status_code > 300) {
                String login_error;
                if (json.status_code == 701) {
                    login_error = "WIFI_USER_CHANGED";
                } else if (json.status_code == 702) {
                    login_error = "ETHERNET_USER_CHANGED";
                } else if (json.status_code == 703) {
                    login_error = "WRONG_USERNAME";
                } else if (json.status_code == 704) {
                    login_error = "WRONG_PASSWORD";
                } else {
                    login_error = "OTHER";
                }

                // Analytics or logging failures are printed and ignored so that they cannot hide
                // the login reply from the caller.
                try {
                    SendAnalyticsLogs.logLoginErrors(username, "", json.error_description, json.status_code);
                    log.i("Login Error: ", login_error);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            return json;
        } catch (ConnectTimeoutException e) {
            throw e;
        }

    }

    /**
     * Performs the first login, when no server key is available yet: the auth string is sent
     * without encryption. On success, the server's encryption_key from the first reply element is
     * stored for later requests.
     */
    public static synchronized ServerResponseObject<LoginObject> doFirstLogin(Context context, String username, String password) throws ConnectTimeoutException, Exception {

        String ntype = "";
        String mac = "";
        long timestamp = System.currentTimeMillis();
        String timeZone = getCurrentTimezoneOffset();

        log.i("timestamp" + timestamp);

        try {
            if (Global.hasWifi()) {
                ntype += "1";
                mac += Global.getWifiMacAddress();
                MainActivity2.mac_type = 1;
            } else {
                ntype += "2";
                mac += Global.getEthernetMacAddress();
                MainActivity2.mac_type = 2;
            }

            String box_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String version = Global.package_info.versionName;
            String auth;

            // Same layout as in doLogin, but left as plain text.
            auth = "username=" + username + ";password=" + password + ";boxid=" + box_id + ";appid=" + Util.AppID + ";timestamp=" + timestamp;

            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put("auth", auth);
            parameters.put("macaddress", mac);
            parameters.put("appid", Util.AppID);
            parameters.put("api_version", "" + Build.VERSION.SDK_INT);
            parameters.put("appversion", version);
            parameters.put("language", Locale.getDefault().getISO3Language());
            parameters.put("ntype", ntype);
            parameters.put("os", Global.operating_system);
            parameters.put("screensize", Global.screensize);
            parameters.put("devicebrand", Global.devicebrand);
            parameters.put("firmwareversion", Global.firmware_version);
            parameters.put("hdmi", "" + Global.hdmi);
            parameters.put("device_timezone", ("" + timeZone).replaceAll("\\s+", "") );
            parameters.put("app_name", Global.applicationName);

            ServerResponse response = Global.http_request.httpRequest(Server.AppHost + "/apiv2/credentials/login", HTTP_REQUEST_METHOD.POST, EXPECTED_RESPONSE.STRING, parameters);

            GsonBuilder builder = new GsonBuilder();
            Type collection_type = new TypeToken<ServerResponseObject<LoginObject>>() {
            }.getType();
            ServerResponseObject<LoginObject> json = builder.create().fromJson(response.response_string, collection_type);

            log.i("response i login" + response.response_string);
            // The error mapping is the same as in doLogin; a status of exactly 300 takes neither
            // this branch nor the key-saving one.
            if (json.status_code > 300) {
                String login_error;
                if (json.status_code == 701) {
                    login_error = "WIFI_USER_CHANGED";
                } else if (json.status_code == 702) {
                    login_error = "ETHERNET_USER_CHANGED";
                } else if (json.status_code == 703) {
                    login_error = "WRONG_USERNAME";
                } else if (json.status_code == 704) {
                    login_error = "WRONG_PASSWORD";
                } else {
                    login_error = "OTHER";
                }

                try {
                    SendAnalyticsLogs.logLoginErrors(username, "", json.error_description, json.status_code);
                    log.i("Login Error: ", login_error);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if(json.status_code < 300 && json.response_object.size() > 0){
                // Only the first element's key is kept. It is stored encrypted with the local key,
                // which is the form httpRequestParameters1, doLogin and logoutOtherDevices
                // decrypt. A success reply whose response_object is null throws a
                // NullPointerException at the size() check above.
                Global.shared_preference.setValue(BraradexCacheKey.ENCRYPTION_KEY, Encryption.Encrypt(json.response_object.get(0).encryption_key, Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, "")));
            }

            return json;
        } catch (ConnectTimeoutException e) {
            throw e;
        }

    }

    /**
     * Downloads a file once into the app's private files directory, named after the last URL path
     * segment. It returns true when the file already exists and replace is false, or when the
     * download finished. It returns false after deleting any partial file when the request or the
     * write fails.
     */
    public static synchronized boolean getPermanentFile(String url, boolean replace, Context context) {

        // Only spaces are escaped. Example: "files/a b/logo.png" becomes "files/a%20b/logo.png".
        url = url.replace(" ", "%20");

        log.i("url...", url);
        // Takes the text after the last '/', so the example above gives "logo.png". A URL ending
        // in '/' yields an empty name, which maps to the files directory itself.
        String zipFile = url.substring(url.lastIndexOf('/') + 1, url.length());
        File f = new File(context.getFilesDir().getAbsolutePath(), zipFile);
        //Check if exists
        if (!f.exists() || replace) {

            // Clears an existing copy when replace is true; when the file is absent this call does
            // nothing.
            f.delete();
            try {

                HttpClient httpClient = new DefaultHttpClient();
                FileOutputStream fo = new FileOutputStream(f);
                HttpEntity he;
                try {
                    // Writes the body as returned, whatever the HTTP status, so an error page
                    // would also be saved under this name.
                    he = httpClient.execute(new HttpGet(url)).getEntity();
                    he.writeTo(fo);
                } catch (Exception ex) {
                    // Closes the stream before rethrowing so that the outer catch can delete the
                    // file.
                    fo.close();
                    throw ex;
                }

                try {
                    fo.flush();
                    fo.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    // Failures while releasing the connection after a successful write are printed
                    // only, so the method still returns true.
                    he.consumeContent();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                f.delete();
                return false;
            }

        }

        // Also reached without any network access when the file was already present.
        return true;
    }


    /**
     * Downloads a subtitle file into the app's files directory on every call, replacing any
     * earlier copy. It returns false after removing the file if fetching or writing fails.
     */
    public static synchronized boolean getSubtitleFileFromUrl(String url, Context context) {

        String zipFile = url.substring(url.lastIndexOf('/') + 1, url.length());
        // Only the stored name changes. Example: "movie.zip" is saved as "movie.srt". The bytes
        // are written unchanged; nothing is unzipped here.
        zipFile = zipFile.replace(".zip", ".srt");
        File f = new File(context.getFilesDir().getAbsolutePath(), zipFile);
        //Check if exists
        if (f.exists()) {
            f.delete();

            System.out.println("@@subsat file exists ");
        }
        try {
            HttpClient httpClient = new DefaultHttpClient();
            // Unlike getPermanentFile, spaces in the URL are not escaped before the request.
            FileOutputStream fo = new FileOutputStream(f);
            HttpEntity he;
            try {
                he = httpClient.execute(new HttpGet(url)).getEntity();
                he.writeTo(fo);
            } catch (Exception ex) {
                fo.close();
                throw ex;
            }
            try {
                fo.flush();
                fo.close();
            } catch (Exception ex) {
                ex.getStackTrace();
            }
            try {
                he.consumeContent();
            } catch (Exception ex) {
                ex.getStackTrace();
            }

        } catch (Exception ex) {
            // Deletes whatever part was written, so callers never see a half-written subtitle
            // under the expected name.
            f.delete();
            return false;
        }

        return true;
    }


    /**
     * Checks whether a URL answers with HTTP 200 or 201 within about a second. Any other status, a
     * timeout or an exception gives false.
     */
    public static synchronized boolean ping(String url) {
        log.i("start ping");
        boolean result = false;


        // The connection and socket timeouts are 1000 ms each, so a dead host costs roughly one
        // second per stage instead of the client's defaults.
        HttpParams ping = new BasicHttpParams();
        int servertimeout = 1000;
        HttpConnectionParams.setConnectionTimeout(ping, servertimeout);
        int sockettimeout = 1000;
        HttpConnectionParams.setSoTimeout(ping, sockettimeout);
        DefaultHttpClient httpPingClient = new DefaultHttpClient(ping);

        try {
            ServerResponse sr;
            // With the boolean mode, a non-null result always carries response_boolean true, so
            // the value read below is true whenever sr is not null.
            sr = getDataFromServer(httpPingClient, url, Util.WEBHELPER_RESPOSE_BOOLEAN);
            if (sr == null) {
                log.i("ping result null for:", url);
                result = false;
            } else {
                log.i("ping result not null", Boolean.toString(sr.response_boolean));
                result = sr.response_boolean;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Performs a GET with the given client and packs the outcome into a ServerResponse according
     * to expectedResponse. It returns null for any status other than 200 or 201, for an
     * unrecognised mode, and for any exception.
     */
    private static synchronized ServerResponse getDataFromServer(DefaultHttpClient client, String HttpUrl, int expectedResponse) {

        HttpResponse response;
        String Url = HttpUrl;
        log.i("-URL-", Url);
        ServerResponse sr = new ServerResponse();

        try {
            HttpGet get = new HttpGet(Url);

            // Lifts all StrictMode thread checks for the calling thread, which lets this blocking
            // request run even on the main thread. The relaxed policy stays in force for that
            // thread after the method returns.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            response = client.execute(get);
            log.i("Status code", "" + response.getStatusLine().getStatusCode());

            // Statuses 200 and 201 are the only successes; a 204 or a redirect left unfollowed
            // ends in null.
            if (response.getStatusLine().getStatusCode() == 200 ||
                    response.getStatusLine().getStatusCode() == 201) {

                // The non-string modes do not read the body. They discard it and return fixed
                // markers: true for boolean, 1 for double, 1 for integer.
                if (expectedResponse == Util.WEBHELPER_RESPOSE_NOT_NEEDED) {
                    response.getEntity().consumeContent();
                    return sr;
                }
                if (expectedResponse == Util.WEBHELPER_RESPOSE_BOOLEAN) {
                    response.getEntity().consumeContent();
                    sr.response_boolean = true;
                    return sr;
                }
                if (expectedResponse == Util.WEBHELPER_RESPOSE_DOUBLE) {
                    response.getEntity().consumeContent();
                    sr.response_double = 1;
                    return sr;
                }
                // Only this mode reads the body; it is converted to text before the entity is
                // released.
                if (expectedResponse == Util.WEBHELPER_RESPOSE_STRING) {
                    sr.response_string = Util.StreamToString(response.getEntity().getContent());
                    response.getEntity().consumeContent();
                    return sr;
                }
                if (expectedResponse == Util.WEBHELPER_RESPOSE_INTEGER) {
                    response.getEntity().consumeContent();
                    sr.response_int = 1;
                    return sr;
                }
                // Reached for an expectedResponse value matching none of the modes above; the body
                // is discarded and null is returned.
                response.getEntity().consumeContent();

            } else {
                response.getEntity().consumeContent();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Calls the backend's network test endpoint and sends the resulting status code and
     * description to analytics. A reply that parses to null raises a NullPointerException at the
     * analytics call, and that exception is rethrown.
     */
    public static synchronized ServerResponseObject<CountryObject> getCountryList()
            throws ConnectTimeoutException, NullPointerException {
        ServerResponseObject<CountryObject> json = null;

        try {
            HashMap<String, String> params = httpRequestParameters1();

            ServerResponse response = Global.http_request.httpRequest(
                    Server.AppHost + "/apiv2/network/dbtest", HTTP_REQUEST_METHOD.POST,
                    EXPECTED_RESPONSE.STRING, params);

            GsonBuilder builder = new GsonBuilder();
            Type collection_type = new TypeToken<ServerResponseObject<CountryObject>>() {
            }.getType();
            json = builder.create().fromJson(response.response_string, collection_type);

            SendAnalyticsLogs.logNetworkTestTime(json.status_code, json.error_description);
        } catch (NullPointerException e) {
            throw e;
        } catch (ConnectTimeoutException e) {
            throw e;
        }

        return json;
    }

    /**
     * Sends a plain GET with no parameters to the given URL and returns the raw reply text. The
     * Gson parse does not change the result, but a malformed body still makes it throw.
     */
    public static synchronized String getTimeZone(String service_url)
            throws ConnectTimeoutException, NullPointerException {

        ServerResponse response;
        try {
            response = Global.http_request.httpRequest(
                    service_url, HTTP_REQUEST_METHOD.GET,
                    EXPECTED_RESPONSE.STRING, null);

            GsonBuilder builder = new GsonBuilder();
            Type collection_type = new TypeToken<ServerResponseObject<String>>() {
            }.getType();
            ServerResponseObject<String> json = builder.create().fromJson(
                    response.response_string, collection_type);

        } catch (NullPointerException e) {
            throw e;
        } catch (ConnectTimeoutException e) {
            throw e;
        }
        // If the request reports no body, null is returned.
        return response.response_string;
    }

    /**
     * Builds the parameter map shared by most requests: encrypted or plain auth, MAC, app
     * identity, device details and timezone. It is not synchronized. Every exception is caught and
     * printed, so the caller gets whatever keys were added before the failure, possibly none, and
     * MainActivity2.mac_type is changed on every call.
     */
    public static HashMap<String, String> httpRequestParameters1() {
        String ntype = "";
        String mac = "";
        long timestamp = System.currentTimeMillis();

        HashMap<String, String> parameters = new HashMap<String, String>();
        // Computed before the try, so the timezone itself is never the cause of a partly built
        // map.
        String timeZone = getCurrentTimezoneOffset();
        try {
            // Chooses the Wi-Fi MAC and network type "1" when Wi-Fi is present, otherwise the
            // Ethernet MAC and "2". If this lookup throws, the map is returned empty.
            if (Global.hasWifi()) {
                ntype += "1";
                mac += Global.getWifiMacAddress();
                MainActivity2.mac_type = 1;
            } else {
                ntype += "2";
                mac += Global.getEthernetMacAddress();
                MainActivity2.mac_type = 2;
            }

            String version = "";
            // A missing package_info leaves the version as "" instead of aborting the map.
            try {
                version = Global.package_info.versionName;
            } catch (NullPointerException e) {e.printStackTrace();}

            String auth;

            String password = "";
            // The stored credentials are kept encrypted with the local key. When a preference is
            // not set, the matching field stays empty in the auth string.
            if (Global.shared_preference.isSet(BraradexCacheKey.PASSWORD_ENCRYPTED)) {
                password = Encryption.Decrypt(Global.shared_preference.getString(BraradexCacheKey.PASSWORD_ENCRYPTED, ""), Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, ""));
            }

            String username = "";
            if (Global.shared_preference.isSet(BraradexCacheKey.USERNAME_ENCRYPTED)) {
                username = Encryption.Decrypt(Global.shared_preference.getString(BraradexCacheKey.USERNAME_ENCRYPTED, ""), Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, ""));
            }

            // Once doFirstLogin has saved a server key, the auth text is encrypted with that key.
            // Until then, or if decryption or encryption throws, the plain text is sent instead.
            if (Global.shared_preference.isSet(BraradexCacheKey.ENCRYPTION_KEY)) {
                String encryption_key = "";

                try {
                    encryption_key = Encryption.Decrypt(Global.shared_preference.getString(BraradexCacheKey.ENCRYPTION_KEY, ""), Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, ""));
                    // The timestamp is taken at each call, so two requests made a millisecond
                    // apart already carry different auth strings.
                    auth = Encryption.Encrypt("username=" + username + ";password=" + password + ";boxid=" + Global.shared_preference.getString(BraradexCacheKey.BOXID, "") + ";appid=" + Util.AppID + ";timestamp=" + timestamp, encryption_key);
                } catch (Exception e) {
                    auth = "username=" + username + ";password=" + password + ";boxid=" + Global.shared_preference.getString(BraradexCacheKey.BOXID, "") + ";appid=" + Util.AppID + ";timestamp=" + timestamp;
                    e.printStackTrace();
                }

            } else {
                auth = "username=" + username + ";password=" + password + ";boxid=" + Global.shared_preference.getString(BraradexCacheKey.BOXID, "") + ";appid=" + Util.AppID + ";timestamp=" + timestamp;
            }

            // Later puts in a calling method, such as the Util.Auth() values in scheduleProgram,
            // replace this entry.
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
            parameters.put("hdmi", "" + Global.hdmi);
            // The space that the "%2d" format adds is removed here. Example: " 5" is sent as "5",
            // and "- 3" as "-3".
            parameters.put("device_timezone", ("" + timeZone).replaceAll("\\s+", "") );
            parameters.put("app_name", Global.applicationName);

        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Never null; failures show up as missing keys rather than as exceptions.
        return parameters;
    }

    /* User modulo */


    public static synchronized ServerResponseObject<UserInfoObject> getUserData()
            throws ConnectTimeoutException, NullPointerException {
        // Fetches the customer's profile data for the account in the shared auth parameters.
        // Failures other than NullPointerException and timeouts end in null.
        ServerResponseObject<UserInfoObject> json = null;

        try {
            HashMap<String, String> params = httpRequestParameters1();

            ServerResponse response = Global.http_request.httpRequest(
                    Server.AppHost + "/apiv2/customer_app/user_data", HTTP_REQUEST_METHOD.POST,
                    EXPECTED_RESPONSE.STRING, params);

            GsonBuilder builder = new GsonBuilder();
            Type collection_type = new TypeToken<ServerResponseObject<UserInfoObject>>() {
            }.getType();
            json = builder.create().fromJson(response.response_string, collection_type);

        } catch (NullPointerException e) {
            throw e;
        } catch (ConnectTimeoutException e) {
            throw e;
        } catch (Exception e) {

        }
        return json;
    }

    /**
     * Sends the caller's fields plus the shared parameters to update the profile. It returns null
     * on unexpected failures.
     */
    public static synchronized ServerResponseObject<UserInfoObject> updateUserData(HashMap<String, String> parameters)
            throws ConnectTimeoutException, NullPointerException {
        ServerResponseObject<UserInfoObject> json = null;

        try {
            HashMap<String, String> params = httpRequestParameters1();
            // The shared values are copied into the caller's map, so a caller key such as "auth"
            // is overwritten. The map passed in is modified and carries these keys afterwards.
            parameters.putAll(params);


            ServerResponse response = Global.http_request.httpRequest(
                    Server.AppHost + "/apiv2/customer_app/update_user_data", HTTP_REQUEST_METHOD.POST, EXPECTED_RESPONSE.STRING, parameters);

            log.i("WebHelper3 updateUserData Server.AppHost " + Server.AppHost );

            GsonBuilder builder = new GsonBuilder();
            Type collection_type = new TypeToken<ServerResponseObject<UserInfoObject>>() {
            }.getType();
            json = builder.create().fromJson(response.response_string, collection_type);

        } catch (NullPointerException e) {
            throw e;
        } catch (ConnectTimeoutException e) {
            throw e;
        } catch (Exception e) {

        }
        return json;
    }

    /**
     * Fetches the customer's app settings. Nothing is written to the database.
     */
    public static synchronized ServerResponseObject<UserSettingsObject> getUserSettings()
            throws ConnectTimeoutException, NullPointerException {
        ServerResponseObject<UserSettingsObject> json = null;

        try {
            HashMap<String, String> params = httpRequestParameters1();

            ServerResponse response = Global.http_request.httpRequest(
                    Server.AppHost + "/apiv2/customer_app/settings", HTTP_REQUEST_METHOD.POST,
                    EXPECTED_RESPONSE.STRING, params);

            log.i("WebHelper3 getUserSettings Server.AppHost " + Server.AppHost );

            GsonBuilder builder = new GsonBuilder();
            Type collection_type = new TypeToken<ServerResponseObject<UserSettingsObject>>() {
            }.getType();
            json = builder.create().fromJson(response.response_string, collection_type);

        } catch (NullPointerException e) {
            throw e;
        } catch (ConnectTimeoutException e) {
            throw e;
        } catch (Exception e) {

        }
        return json;
    }

    /**
     * Updates settings from the caller's map. As in updateUserData, the shared parameters are
     * merged into that map and win on clashing keys.
     */
    public static synchronized ServerResponseObject<UserSettingsObject> updateUserSettings(HashMap<String, String> parameters)
            throws ConnectTimeoutException, NullPointerException {
        ServerResponseObject<UserSettingsObject> json = null;

        try {
            HashMap<String, String> params = httpRequestParameters1();
            parameters.putAll(params);


            ServerResponse response = Global.http_request.httpRequest(
                    Server.AppHost + "/apiv2/customer_app/update_user_settings", HTTP_REQUEST_METHOD.POST, EXPECTED_RESPONSE.STRING, parameters);

            log.i("WebHelper3 updateUserSettings Server.AppHost " + Server.AppHost );

            GsonBuilder builder = new GsonBuilder();
            Type collection_type = new TypeToken<ServerResponseObject<UserSettingsObject>>() {
            }.getType();
            json = builder.create().fromJson(response.response_string, collection_type);

        } catch (NullPointerException e) {
            throw e;
        } catch (ConnectTimeoutException e) {
            throw e;
        } catch (Exception e) {

        }
        return json;
    }

    /**
     * Fetches subscription information for the account. It returns null for failures other than
     * the two rethrown exception types.
     */
    public static synchronized ServerResponseObject<UserSubscriptionObject> getUserSubscription()
            throws ConnectTimeoutException, NullPointerException {
        ServerResponseObject<UserSubscriptionObject> json = null;

        try {
            HashMap<String, String> params = httpRequestParameters1();

            ServerResponse response = Global.http_request.httpRequest(
                    Server.AppHost + "/apiv2/customer_app/subscription", HTTP_REQUEST_METHOD.POST,
                    EXPECTED_RESPONSE.STRING, params);

            log.i("WebHelper3 getUserSubscription Server.AppHost " + Server.AppHost );

            GsonBuilder builder = new GsonBuilder();
            Type collection_type = new TypeToken<ServerResponseObject<UserSubscriptionObject>>() {
            }.getType();
            json = builder.create().fromJson(response.response_string, collection_type);

        } catch (NullPointerException e) {
            throw e;
        } catch (ConnectTimeoutException e) {
            throw e;
        } catch (Exception e) {

        }
        return json;
    }


    /**
     * Fetches the sales report reply for the account identified by the shared auth parameters.
     */
    public static synchronized ServerResponseObject<UserSalesReportObject> getSalesreportData()
            throws ConnectTimeoutException, NullPointerException {
        ServerResponseObject<UserSalesReportObject> json = null;

        try {
            HashMap<String, String> params = httpRequestParameters1();

            ServerResponse response = Global.http_request.httpRequest(
                    Server.AppHost + "/apiv2/customer_app/salereport", HTTP_REQUEST_METHOD.POST,
                    EXPECTED_RESPONSE.STRING, params);

            log.i("WebHelper3 getSalesreportData Server.AppHost " + Server.AppHost );

            GsonBuilder builder = new GsonBuilder();
            Type collection_type = new TypeToken<ServerResponseObject<UserSalesReportObject>>() {
            }.getType();
            json = builder.create().fromJson(response.response_string, collection_type);

        } catch (NullPointerException e) {
            throw e;
        } catch (ConnectTimeoutException e) {
            throw e;
        } catch (Exception e) {

        }
        return json;
    }

    /**
     * Creates a channel from the caller's fields. The caller's map is extended in place with the
     * shared parameters before the request is sent.
     */
    public static synchronized ServerResponseObject<UserChannelObject> addNewChannel(HashMap<String, String> parameters)
            throws ConnectTimeoutException, NullPointerException {
        ServerResponseObject<UserChannelObject> json = null;

        try {
            HashMap<String, String> params = httpRequestParameters1();
            parameters.putAll(params);


            ServerResponse response = Global.http_request.httpRequest(
                    Server.AppHost + "/apiv2/customer_app/add_channel", HTTP_REQUEST_METHOD.POST, EXPECTED_RESPONSE.STRING, parameters);

            log.i("WebHelper3 addNewChannel Server.AppHost " + Server.AppHost );

            GsonBuilder builder = new GsonBuilder();
            Type collection_type = new TypeToken<ServerResponseObject<UserChannelObject>>() {
            }.getType();
            json = builder.create().fromJson(response.response_string, collection_type);

        } catch (NullPointerException e) {
            throw e;
        } catch (ConnectTimeoutException e) {
            throw e;
        } catch (Exception e) {

        }
        return json;
    }

    /**
     * Lists the channels from the customer-app endpoint as UserChannelObject elements. It is
     * separate from getChannelList, which reads the main channel list and stores it locally.
     */
    public static synchronized ServerResponseObject<UserChannelObject> getChannelsList()
            throws ConnectTimeoutException, NullPointerException {
        ServerResponseObject<UserChannelObject> json = null;

        try {
            HashMap<String, String> params = httpRequestParameters1();

            ServerResponse response = Global.http_request.httpRequest(
                    Server.AppHost + "/apiv2/customer_app/channel_list", HTTP_REQUEST_METHOD.POST,
                    EXPECTED_RESPONSE.STRING, params);

            log.i("WebHelper3 getChannelsList Server.AppHost " + Server.AppHost );

            GsonBuilder builder = new GsonBuilder();
            Type collection_type = new TypeToken<ServerResponseObject<UserChannelObject>>() {
            }.getType();
            json = builder.create().fromJson(response.response_string, collection_type);

        } catch (NullPointerException e) {
            throw e;
        } catch (ConnectTimeoutException e) {
            throw e;
        } catch (Exception e) {

        }
        return json;
    }

    /**
     * Edits a channel described by the caller's map. The shared parameters overwrite any clashing
     * keys in that map.
     */
    public static synchronized ServerResponseObject<UserChannelObject> editChannel(HashMap<String, String> parameters)
            throws ConnectTimeoutException, NullPointerException {
        ServerResponseObject<UserChannelObject> json = null;

        try {
            HashMap<String, String> params = httpRequestParameters1();
            parameters.putAll(params);


            ServerResponse response = Global.http_request.httpRequest(
                    Server.AppHost + "/apiv2/customer_app/edit_channel", HTTP_REQUEST_METHOD.POST, EXPECTED_RESPONSE.STRING, parameters);

            log.i("WebHelper3 editChannel Server.AppHost " + Server.AppHost );

            GsonBuilder builder = new GsonBuilder();
            Type collection_type = new TypeToken<ServerResponseObject<UserChannelObject>>() {
            }.getType();
            json = builder.create().fromJson(response.response_string, collection_type);

        } catch (NullPointerException e) {
            throw e;
        } catch (ConnectTimeoutException e) {
            throw e;
        } catch (Exception e) {

        }
        return json;
    }

    /**
     * Deletes the channel identified in the caller's map. The reply is parsed with the same
     * element type as the other channel calls.
     */
    public static synchronized ServerResponseObject<UserChannelObject> deleteChannel(HashMap<String, String> parameters)
            throws ConnectTimeoutException, NullPointerException {
        ServerResponseObject<UserChannelObject> json = null;

        try {
            HashMap<String, String> params = httpRequestParameters1();
            parameters.putAll(params);

            ServerResponse response = Global.http_request.httpRequest(
                    Server.AppHost + "/apiv2/customer_app/delete_channel", HTTP_REQUEST_METHOD.POST, EXPECTED_RESPONSE.STRING, parameters);

            log.i("WebHelper3 deleteChannel Server.AppHost " + Server.AppHost );

            GsonBuilder builder = new GsonBuilder();
            Type collection_type = new TypeToken<ServerResponseObject<UserChannelObject>>() {
            }.getType();
            json = builder.create().fromJson(response.response_string, collection_type);

        } catch (NullPointerException e) {
            throw e;
        } catch (ConnectTimeoutException e) {
            throw e;
        } catch (Exception e) {

        }
        return json;
    }

    /**
     * Returns the default timezone's current offset as whole hours, with a leading space for
     * single digits and a '-' in front when negative. Example: UTC+2 gives " 2". Callers strip the
     * whitespace before sending.
     */
    public static String getCurrentTimezoneOffset() {

        TimeZone tz = TimeZone.getDefault();
        Calendar cal = GregorianCalendar.getInstance(tz);
        // The offset includes daylight saving time at the current instant, so the same zone can
        // yield different values in summer and winter.
        int offsetInMillis = tz.getOffset(cal.getTimeInMillis());

        // Only the first argument is formatted; the minutes value beside it does not affect the
        // result. Integer division drops the rest of the hour, so UTC+5:30 gives 5 and UTC-0:30
        // gives 0.
        String offset = String.format("%2d", Math.abs(offsetInMillis / 3600000), Math.abs((offsetInMillis / 60000) % 60));
        // The sign comes from the full offset, so UTC-0:30 becomes "- 0", which callers send as
        // "-0" after stripping.
        offset = "" + ((offsetInMillis >= 0) ? "" : "-") + offset;

        return ""+offset;
    }

    /**
     * Asks the server to end the account's sessions on other devices, using credentials entered by
     * the user instead of the stored ones. Its auth string is built like doLogin's, with the live
     * ANDROID_ID as boxid.
     */
    public static synchronized ServerResponseObject<LogoutOtherDevices> logoutOtherDevices(Context context, String username, String password)
            throws ConnectTimeoutException, NullPointerException {
        long timestamp = System.currentTimeMillis();
        String box_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String auth = "";

        // With a stored server key, the auth text is encrypted with it; if that fails, auth stays
        // "" and the request is still sent. Without a key, the plain text is used.
        if (Global.shared_preference.isSet(BraradexCacheKey.ENCRYPTION_KEY)) {
            try {
                String encryption_key = Encryption.Decrypt(Global.shared_preference.getString(BraradexCacheKey.ENCRYPTION_KEY, ""), Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, ""));
                auth = Encryption.Encrypt("username=" + username + ";password=" + password + ";boxid=" + box_id + ";appid=" + Util.AppID + ";timestamp=" + timestamp, encryption_key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            auth = "username=" + username + ";password=" + password + ";boxid=" + box_id + ";appid=" + Util.AppID + ";timestamp=" + timestamp;
        }

        ServerResponseObject<LogoutOtherDevices> json = null;

        try {
            HashMap<String, String> params = httpRequestParameters1();
            // Replaces the auth built from stored credentials, so the server sees the username and
            // password passed to this method.
            params.put("auth",auth);

            ServerResponse response = Global.http_request.httpRequest(
                    Server.AppHost + "/apiv2/credentials/logout_user/", HTTP_REQUEST_METHOD.POST,
                    EXPECTED_RESPONSE.STRING, params);

            log.i("WebHelper3 logoutOtherDevices Server.AppHost " + Server.AppHost );

            GsonBuilder builder = new GsonBuilder();
            Type collection_type = new TypeToken<ServerResponseObject<LogoutOtherDevices>>() {
            }.getType();
            log.i("WebHelper3 logoutOtherDevices response.response_string: " + response.response_string );
            json = builder.create().fromJson(response.response_string, collection_type);


        } catch (NullPointerException e) {
            throw e;
        } catch (ConnectTimeoutException e) {
            throw e;
        } catch (Exception e) {

        }
        // Null when parsing or the request failed with anything but a NullPointerException or a
        // timeout.
        return json;
    }


}
