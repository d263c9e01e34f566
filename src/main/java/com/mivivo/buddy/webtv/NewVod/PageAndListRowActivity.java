/*
 * Builds the video-on-demand screen. The settings and per-page video fetches run first, then five
 * blocking POST requests in a fixed order: categories, suggestions, most rated, most watched and
 * subtitles. Each request sends the same body parameters and the ETag last saved for that feed. On
 * a successful response whose cache-control header is present and is not "no-store", the JSON is
 * parsed with Gson, the matching database table is emptied and refilled inside a transaction, and
 * the new etag is kept in Global. The static lists are then reread from the database, and the
 * layout is set last.
 */
package com.mivivo.buddy.webtv.NewVod;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANResponse;
import com.androidnetworking.common.Priority;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.framework.utilityframe.log.log;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.database.DatabaseQueries;
import com.mivivo.buddy.webtv.database.objects.ServerResponseObject;
import com.mivivo.buddy.webtv.database.objects.SubtitleObject;
import com.mivivo.buddy.webtv.database.objects.VODCategoryObject;
import com.mivivo.buddy.webtv.database.objects.VODObject;
import com.mivivo.buddy.webtv.database.objects.VodMostWatchedObject;
import com.mivivo.buddy.webtv.database.objects.VodRecommendedObject;
import com.mivivo.buddy.webtv.database.objects.VodTopRatedObject;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.Util;
import com.mivivo.buddy.webtv.web.MakeWebRequests;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Holds the lists the screen shows in static fields, so they keep their last values across
 * instances and can be read without a reference to the activity.
 */
public class PageAndListRowActivity extends Activity {

    private ProgressDialog progress_dialog;
    private Handler handler = new Handler();
    private String pin = "";

    /**
     * Points at the most recently created instance, assigned in onCreate.
     */
    public static Activity this_activity;
    private int i;
    int pages_of_movies;
    ServerResponseObject<SubtitleObject> subtitles;
    /**
     * Each list is reassigned only when its request succeeds. After a failure it keeps whatever an
     * earlier run left, which may be null.
     */
    static List<VODCategoryObject> categories;
    static ArrayList<VODObject> new_releases_movies;
    static ArrayList<VodMostWatchedObject> most_watched_movies;
    static ArrayList<VodTopRatedObject> top_rated_movies;
    static ArrayList<VodRecommendedObject> recommended_movies;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before getSettings and the requests, so these globals already name this activity and
        // the "vod" screen while the requests run.
        Util.context = this;
        Global.activity="vod";

        this_activity = this;
        log.i("@@vodi8");
        // Runs before the five feed requests, so any video rows stored by the per-page fetches are
        // in the database when the new-release list is read further down.
        getSettings();



        // One parameter map is built once and added as the body of all five requests.
        final HashMap<String, String> params = com.mivivo.buddy.webtv.web.MakeWebRequests.httpRequestParameters1();

        // executeForJSONObject waits for the response and returns it. The next lines can therefore
        // read the result at once, but onCreate stays blocked until every request has finished.
        // The clientsETag header sends the etag saved from the last stored categories response.
        // The max age of 86400 seconds is 24 hours.
        ANResponse<JSONObject> response = AndroidNetworking.post(com.mivivo.buddy.webtv.util.Server.AppHost + "/apiv2/vod/categories")
                .setUserAgent(System.getProperty("http.agent"))
                .addHeaders("clientsETag",Global.vodCategoriesEtag)
                .addBodyParameter(params)
                .setTag("VodCategories")
                .setPriority(Priority.HIGH)
                .setMaxAgeCacheControl(86400, TimeUnit.SECONDS)
                .build().setAnalyticsListener(new AnalyticsListener() {
                    // Only logs timing, byte counts and whether the response came from cache. It
                    // has no effect on what gets stored.
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                        log.i("VodCategories timeTakenInMillis : " + timeTakenInMillis);
                        log.i("VodCategories bytesSent : " + bytesSent);
                        log.i("VodCategories bytesReceived : " + bytesReceived);
                        log.i("VodCategories isFromCache : " + isFromCache);
                    }
                })
                .executeForJSONObject();

        // Unlike the other four responses, this one is not checked for null before use.
        if(response.isSuccess()) {

            response.getOkHttpResponse().cacheResponse();
            log.i("response i chache vod/categories "+response.getOkHttpResponse().headers());
            // Only refresh the stored data when the server allows caching
            if(response.getOkHttpResponse().header("cache-control")!=null&&!response.getOkHttpResponse().header("cache-control").equalsIgnoreCase("no-store")){
                // Worked cases for the check above: a "max-age=86400" header stores the data,
                // while a missing header or exactly "no-store" skips it. The comparison is against
                // the whole header value, so a list of several directives counts as cacheable.
                GsonBuilder gson = new GsonBuilder();
                Type collectionType = new TypeToken<ServerResponseObject<VODCategoryObject>>() {
                }.getType();
                // The result is turned back into a string and parsed into a ServerResponseObject
                // whose response_object field holds the category list.
                ServerResponseObject<VODCategoryObject> json = gson.create().fromJson(String.valueOf(response.getResult()), collectionType);
                log.i("response i vod/categories"+ response + "");
                // Clears the whole table named after the class before inserting, so afterwards it
                // holds only the server's current list with no leftover rows.
                Global.database.deleteEntity(VODCategoryObject.class.getSimpleName());
                Global.database.startTransaction();
                for (VODCategoryObject vod_category : json.response_object) {
                    Global.database.insertRecord(vod_category);
                }
                Global.database.endTransaction();
                // The new etag is saved only after the rows are written. The next categories
                // request then sends this value in its clientsETag header.
                Global.vodCategoriesEtag=response.getOkHttpResponse().header("etag");
            }
                try {
                // Runs on every successful response, including when storing was skipped, so the
                // list then comes from the rows already in the database.
                categories = DatabaseQueries.getAllVODcategories(true);
                log.i("@@GetSubCategory query result " + categories.size());

                } catch (Exception e) {
                    e.printStackTrace();
                }

        }else{
            log.i("Error : "+response.getError().toString());
        }

        ANResponse<JSONObject> suggestionsResponse = AndroidNetworking.post(com.mivivo.buddy.webtv.util.Server.AppHost + "/apiv2/vod/suggestions")
                .setUserAgent(System.getProperty("http.agent"))
                .addHeaders("clientsETag",Global.vodSuggestionsEtag)
                .addBodyParameter(params)
                .setTag("VodRecommendedForYou")
                .setPriority(Priority.HIGH)
                .setMaxAgeCacheControl(86400, TimeUnit.SECONDS)
                .build().setAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                        log.i("VodRecommendedForYou timeTakenInMillis : " + timeTakenInMillis);
                        log.i("VodRecommendedForYou bytesSent : " + bytesSent);
                        log.i("VodRecommendedForYou bytesReceived : " + bytesReceived);
                        log.i("VodRecommendedForYou isFromCache : " + isFromCache);
                    }
                })
                .executeForJSONObject();
            // Reading the recommendations follows the same parse, replace and save-etag pattern as
            // categories. The only differences are the response type, the table and the etag
            // field.
            if(suggestionsResponse!=null) {
                if (suggestionsResponse.isSuccess()) {

                    suggestionsResponse.getOkHttpResponse().cacheResponse();
                    log.i("response i chache vod/suggestions "+suggestionsResponse.getOkHttpResponse().headers());
                    if(suggestionsResponse.getOkHttpResponse().header("cache-control")!=null&&!suggestionsResponse.getOkHttpResponse().header("cache-control").equalsIgnoreCase("no-store")) {

                        GsonBuilder gson = new GsonBuilder();
                        Type collectionType = new TypeToken<ServerResponseObject<VodRecommendedObject>>() {
                        }.getType();
                        ServerResponseObject<VodRecommendedObject> json = gson.create().fromJson(String.valueOf(suggestionsResponse.getResult()), collectionType);
                        log.i("response i vod/recommended" + suggestionsResponse + "");
                        // Replaces the recommended table wholesale, in the same delete-then-insert
                        // order as above.
                        Global.database.deleteEntity(VodRecommendedObject.class.getSimpleName());
                        Global.database.startTransaction();
                        for (VodRecommendedObject vod : json.response_object) {
                            Global.database.insertRecord(vod);
                        }
                        Global.database.endTransaction();
                        Global.vodSuggestionsEtag=suggestionsResponse.getOkHttpResponse().header("etag");

                    }
                        try {
                        // Filled from the database even when the server's data was not stored, as
                        // long as the response succeeded.
                        recommended_movies = DatabaseQueries.getVodRecommendedForYou();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                } else {
                    log.i("Error : " + suggestionsResponse.getError());
                }
            }

        // The top-rated feed uses its own saved etag, vodMostratedEtag, and its own table.
        ANResponse<JSONObject> mostRatedResponse = AndroidNetworking.post(com.mivivo.buddy.webtv.util.Server.AppHost + "/apiv2/vod/mostrated")
                .setUserAgent(System.getProperty("http.agent"))
                .addHeaders("clientsETag",Global.vodMostratedEtag)
                .addBodyParameter(params)
                .setTag("VodTopRated")
                .setPriority(Priority.HIGH)
                .setMaxAgeCacheControl(86400, TimeUnit.SECONDS)
                .build().setAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                        log.i("VodTopRated timeTakenInMillis : " + timeTakenInMillis);
                        log.i("VodTopRated bytesSent : " + bytesSent);
                        log.i("VodTopRated bytesReceived : " + bytesReceived);
                        log.i("VodTopRated isFromCache : " + isFromCache);
                    }
                })
                .executeForJSONObject();
        if(mostRatedResponse!=null) {

            if (mostRatedResponse.isSuccess()) {

                mostRatedResponse.getOkHttpResponse().cacheResponse();
                log.i("response i chache vod/mostrated " + mostRatedResponse.getOkHttpResponse().headers());
                // Applies the same cache-control rule as categories, so a "no-store" response
                // leaves the old top-rated rows and etag as they were.
                if (mostRatedResponse.getOkHttpResponse().header("cache-control") != null && !mostRatedResponse.getOkHttpResponse().header("cache-control").equalsIgnoreCase("no-store")) {

                    GsonBuilder gson = new GsonBuilder();
                    Type collectionType = new TypeToken<ServerResponseObject<VodTopRatedObject>>() {
                    }.getType();
                    ServerResponseObject<VodTopRatedObject> json = gson.create().fromJson(String.valueOf(mostRatedResponse.getResult()), collectionType);
                    log.i("response i vod/top rated" + mostRatedResponse + "");
                    Global.database.deleteEntity(VodTopRatedObject.class.getSimpleName());
                    Global.database.startTransaction();
                    for (VodTopRatedObject vod : json.response_object) {
                        Global.database.insertRecord(vod);
                    }
                    Global.database.endTransaction();
                    // Saved after the transaction ends, so the etag is only sent on later requests
                    // once its rows are written.
                    Global.vodMostratedEtag=mostRatedResponse.getOkHttpResponse().header("etag");
                }

                    try {
                        // On success, this static list is rebuilt from the table whether or not
                        // new rows were written.
                        top_rated_movies = DatabaseQueries.getVodTopRated();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

            } else {
                log.i("Error : " + mostRatedResponse.getError().toString());
            }
        }


        // Fourth request in order. It only starts after the top-rated response has been handled,
        // because each call blocks.
        ANResponse<JSONObject> mostWatchedResponse = AndroidNetworking.post(com.mivivo.buddy.webtv.util.Server.AppHost + "/apiv2/vod/mostwatched")
                .setUserAgent(System.getProperty("http.agent"))
                .addHeaders("clientsETag",Global.vodMostwatchedEtag)
                .addBodyParameter(params)
                .setTag("VodMostWatched")
                .setPriority(Priority.HIGH)
                .setMaxAgeCacheControl(86400, TimeUnit.SECONDS)
                .build().setAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                        log.i("VodMostWatched timeTakenInMillis : " + timeTakenInMillis);
                        log.i("VodMostWatched bytesSent : " + bytesSent);
                        log.i("VodMostWatched bytesReceived : " + bytesReceived);
                        log.i("VodMostWatched isFromCache : " + isFromCache);
                    }
                })
                .executeForJSONObject();

            if(mostWatchedResponse!=null) {
                if (mostWatchedResponse.isSuccess()) {

                    mostWatchedResponse.getOkHttpResponse().cacheResponse();
                    log.i("response i chache vod/mostwatched " + mostWatchedResponse.getOkHttpResponse().headers());
                    // Same rule again: a header that is present and not exactly "no-store" means
                    // the most-watched table is replaced.
                    if (mostWatchedResponse.getOkHttpResponse().header("cache-control") != null && !mostWatchedResponse.getOkHttpResponse().header("cache-control").equalsIgnoreCase("no-store")) {

                        GsonBuilder gson = new GsonBuilder();
                        Type collectionType = new TypeToken<ServerResponseObject<VodMostWatchedObject>>() {
                        }.getType();
                        ServerResponseObject<VodMostWatchedObject> json = gson.create().fromJson(String.valueOf(mostWatchedResponse.getResult()), collectionType);
                        log.i("response i vod/most watched" + mostWatchedResponse + "");

                        Global.database.deleteEntity(VodMostWatchedObject.class.getSimpleName());
                        Global.database.startTransaction();
                        for (VodMostWatchedObject vod : json.response_object) {
                            Global.database.insertRecord(vod);
                        }
                        Global.database.endTransaction();
                        Global.vodMostwatchedEtag=mostWatchedResponse.getOkHttpResponse().header("etag");
                    }
                        try {
                            // Reassigned only inside the success branch. After a failed response
                            // the earlier static value stays in place.
                            most_watched_movies = DatabaseQueries.getVodMostWatched();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                } else {
                    log.i("Error : " + mostWatchedResponse.getError().toString());
                }
            }


            // Read unconditionally and from local rows only, with no request of its own. The
            // string is passed as the ordering, so the newest entries by the dataadded column come
            // first.
            new_releases_movies = DatabaseQueries.getVODOrderedBy(" dataadded DESC");


        // Subtitles only refresh the database table and the etag. Unlike the other feeds, no list
        // is read back here, so this class keeps no subtitle list.
        ANResponse<JSONObject> subtitlesResponse = AndroidNetworking.post(com.mivivo.buddy.webtv.util.Server.AppHost + "/apiv2/vod/subtitles")
                .setUserAgent(System.getProperty("http.agent"))
                .addHeaders("clientsETag",Global.vodSubtitlesEtag)
                .addBodyParameter(params)
                .setTag("VodAllSubtitles")
                .setPriority(Priority.HIGH)
                .setMaxAgeCacheControl(86400, TimeUnit.SECONDS)
                .build().setAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                        log.i("VodAllSubtitles timeTakenInMillis : " + timeTakenInMillis);
                        log.i("VodAllSubtitles bytesSent : " + bytesSent);
                        log.i("VodAllSubtitles bytesReceived : " + bytesReceived);
                        log.i("VodAllSubtitles isFromCache : " + isFromCache);
                    }
                })
                .executeForJSONObject();
            if(subtitlesResponse!=null) {
                if (subtitlesResponse.isSuccess()) {
                    subtitlesResponse.getOkHttpResponse().cacheResponse();
                    log.i("response i chache vod/subtitles "+subtitlesResponse.getOkHttpResponse().headers());
                    // Same cache-control rule: subtitles are replaced only when the header is
                    // present and is not "no-store".
                    if(subtitlesResponse.getOkHttpResponse().header("cache-control")!=null&&!subtitlesResponse.getOkHttpResponse().header("cache-control").equalsIgnoreCase("no-store")) {
                        GsonBuilder gson = new GsonBuilder();
                        Type collectionType = new TypeToken<ServerResponseObject<SubtitleObject>>() {
                        }.getType();
                        ServerResponseObject<SubtitleObject> json = gson.create().fromJson(String.valueOf(subtitlesResponse.getResult()), collectionType);
                        log.i("pergjigja tek vod subtitle" + subtitlesResponse + "");
                        // Empties the subtitle table before the transaction inserts the new rows.
                        Global.database.deleteEntity(SubtitleObject.class.getSimpleName());
                        Global.database.startTransaction();

                        for (SubtitleObject subtitle : json.response_object) {
                            Global.database.insertRecord(subtitle);
                        }
                        Global.database.endTransaction();
                        Global.vodSubtitlesEtag=subtitlesResponse.getOkHttpResponse().header("etag");
                    }
                } else {
                    log.i("Error : " + subtitlesResponse.getError().toString());
                }


            }

        // Comes after every request, so the layout is inflated only once all static lists have
        // been assigned. An AppID of "1" or "4" selects page_list_row, and any other value selects
        // the mobile layout.
        if (Util.AppID.equalsIgnoreCase("1") || Util.AppID.equalsIgnoreCase("4")) {
            setContentView(R.layout.page_list_row);
        } else {
            setContentView(R.layout.page_list_row_mobile);
        }

    }

    /**
     * Loads the settings first, because the loop below reads Global.pages_of_movies afterwards. It
     * then requests each page from 1 through that count inclusive. For example, a count of 3 calls
     * getVod for pages 1, 2 and 3, while 0 or a negative count requests nothing. The loop variable
     * shadows the field i, and the instance field pages_of_movies is not read here.
     */
    private void getSettings() {
        log.i("@@daft");
        MakeWebRequests.getSettings(this);
        if (Global.pages_of_movies != 0) {
            for (int i = 1; i <=  Global.pages_of_movies; i++) {
                log.i("@@vodi1 "+i);
                MakeWebRequests.getVod(this, i);
                log.i("@@vodi2");
            }
        }
    }
}
