/*
 * Loads the account settings and then the channel categories and channel list from the server,
 * stores them in the local database, and then opens a player or the catch-up screen, chosen by the
 * data URI of the starting intent. onCreate starts DownloadAllChannelData, whose settings callback
 * saves the settings to shared preferences. If the stored days-left value is positive, that
 * callback calls updateChannels, which sends the category and list requests one after the other
 * without waiting for either. The list callback picks the next screen and dismisses the progress
 * dialog. The progress dialog, the two static alert dialogs, problem_description and the etags in
 * Global are shared across these callbacks, the lifecycle methods and the two logging tasks.
 */
package com.mivivo.buddy.webtv.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.GridView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.framework.utilityframe.log.log;
import com.framework.utilityframe.utility.utility;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mivivo.buddy.webtv.MainActivity2;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.adapters.LocalImageAdapter;
import com.mivivo.buddy.webtv.catchup.CatchupActivity;
import com.mivivo.buddy.webtv.database.DatabaseQueries;
import com.mivivo.buddy.webtv.database.objects.ChannelCategoryObject;
import com.mivivo.buddy.webtv.database.objects.ImageObject;
import com.mivivo.buddy.webtv.database.objects.ServerResponseObject;
import com.mivivo.buddy.webtv.database.objects.SettingsObject;
import com.mivivo.buddy.webtv.database.objects.TVChannelObject;
import com.mivivo.buddy.webtv.exoplayer_activities.ExoPlayerActivity;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Server;
import com.mivivo.buddy.webtv.util.Util;
import com.mivivo.buddy.webtv.web.MakeWebRequests;
import com.mivivo.buddy.webtv.web.SendAnalyticsLogs;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * Each lifecycle exit and re-entry (pause, stop, resume, destroy) dismisses whichever of the three
 * dialogs is still showing, so a dialog is not left attached to a window that is going away.
 */
public class ChannelActivity extends CustomActivity
{
    private GridView channels_grid_view;

    /**
     * Created in DownloadAllChannelData.onPreExecute. The lifecycle methods may dismiss it and set
     * it to null, so every later use checks for null and for isShowing first.
     */
    private ProgressDialog progress_dialog;
	/**
	 * Holds the last parsed genre response. The genre error callback reads it, so once a parse has
	 * succeeded in this instance, a later genre failure does not send the zero-category log.
	 */
	private ServerResponseObject<ChannelCategoryObject> category_response;
	/**
	 * Holds the last parsed channel list. It is read in the same callback that fills it, to decide
	 * the etag, the error log and the icon downloads.
	 */
	private ServerResponseObject<TVChannelObject> channel_list_response;
    /**
     * Message handed to the two logging tasks. Callers set it just before starting a task, and
     * each task's onPostExecute sets it back to null. A task that finds it already null sends
     * nothing.
     */
    private String problem_description = null;
    /**
     * Retry/exit dialog built by customDialog. The field is static, so it is shared by every
     * instance of this activity.
     */
    static AlertDialog alertDialog;
    /**
     * Subscription-message dialog built by customDialog1. It is also static and shared across
     * instances.
     */
    static AlertDialog alertDialog1;
    /**
     * Of these, IconErrorLog passes icon_error_channel_name as the first argument of logSendError
     * when it reports an icon-list failure.
     */
    private String SUBSCRIPTION_ENDED = "1", TIME_OUT = " 3"
            , SUBSCRIPTION_ERROR = " 4", DATAVERSION_ERROR = " 5",
            CHANNEL_LIST_UPTODATE = " 6", CATEGORIES_0 = " 7",
            CHANNEL_LIST_0 = " 8", DATE_PARSE_ERROR = " 9", NULL_POINTER = "10"
            , icon_error_channel_name = "0";
    /**
     * Set in the list callback. It is true when the PLAYER preference equals "Default", ignoring
     * case, and then LIVE_TV opens PlayerActivity. Otherwise it opens ExoPlayerActivity.
     */
    public static boolean bool;


    @Override
    public void onDestroy()
    {
        // Only a dialog that is showing is dismissed and nulled. A dialog that exists but is
        // hidden keeps its reference.
        if (progress_dialog != null && progress_dialog.isShowing())
        {
            progress_dialog.dismiss();
            progress_dialog = null;
        }
        if (alertDialog != null && alertDialog.isShowing())
        {
            alertDialog.dismiss();
            alertDialog = null;
        }
        if (alertDialog1 != null && alertDialog1.isShowing())
        {
            alertDialog1.dismiss();
            alertDialog1 = null;
        }

        super.onDestroy();

    }

    @Override
    public void onResume()
    {
        // Clears any dialog still up when the screen returns, then puts key focus on the grid so a
        // remote's D-pad can navigate it.
        super.onResume();

        if (progress_dialog != null && progress_dialog.isShowing())
        {
            progress_dialog.dismiss();
            progress_dialog = null;
        }
        if (alertDialog != null && alertDialog.isShowing())
        {
            alertDialog.dismiss();
            alertDialog = null;
        }
        if (alertDialog1 != null && alertDialog1.isShowing())
        {
            alertDialog1.dismiss();
            alertDialog1 = null;
        }

        channels_grid_view.requestFocus();

    }

    @Override
    protected void onPause()
    {
        // Same dismissal as onStop and onDestroy. Each field that is cleared is set to null, so
        // the later lifecycle calls skip it.
        super.onPause();
        if (alertDialog != null && alertDialog.isShowing())
        {
            alertDialog.dismiss();
            alertDialog = null;
        }
        if (progress_dialog != null && progress_dialog.isShowing())
        {
            progress_dialog.dismiss();
            progress_dialog = null;
        }
        if (alertDialog1 != null && alertDialog1.isShowing())
        {
            alertDialog1.dismiss();
            alertDialog1 = null;
        }

    }

    @Override
    protected void onStop()
    {
        // Runs after onPause. It usually finds nothing left to dismiss, but it also covers a
        // dialog shown between pause and stop.
        super.onStop();
        if (alertDialog != null && alertDialog.isShowing())
        {
            alertDialog.dismiss();
            alertDialog = null;
        }
        if (progress_dialog != null && progress_dialog.isShowing())
        {
            progress_dialog.dismiss();
            progress_dialog = null;
        }
        if (alertDialog1 != null && alertDialog1.isShowing())
        {
            alertDialog1.dismiss();
            alertDialog1 = null;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView. Requesting a window feature after the content is set
        // throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.channel_activity);

        // SYSTEM_UI_FLAG_LOW_PROFILE exists only from API 14, so older devices skip dimming the
        // system bars.
        if (Build.VERSION.SDK_INT >= 14)
        {
            View main = findViewById(R.id.channels_layout);
            main.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }

        channels_grid_view = (GridView) findViewById(R.id.channels_gridview);

        progress_dialog = null;
        // DownloadAllChannelData sends this value as the "activity" body parameter of the settings
        // request.
        Global.activity = "livetv";

        // Starts the whole load chain. The "" argument is passed to doInBackground but is not read
        // there.
        new DownloadAllChannelData().execute("");

    }

    /**
     * Enqueues the genre request and then the list request, and returns null straight away. All
     * results are handled later in the listeners, and the two requests finish in no fixed order,
     * so the list callback may navigate away before the categories are stored. A synchronous
     * exception while building or enqueueing dismisses the progress dialog and is rethrown to the
     * caller.
     */
    private String updateChannels()
    {
        try
        {
            // Builds the common form fields sent as the request body, shared by the requests in
            // this class.
            HashMap<String, String> parameters = MakeWebRequests.httpRequestParameters1();
            // The clientsETag header carries the last stored genre etag, which is replaced only
            // after a cacheable response has been stored. Cached answers may be used for up to
            // 86400 seconds, which is 24 hours.
            AndroidNetworking.post(Server.AppHost + "/apiv2/channels/genre")
                    .setUserAgent(System.getProperty("http.agent"))
                    .addHeaders("clientsETag", Global.channelsGenreEtag)
                    .addBodyParameter(parameters)
                    .setTag("ChannelCategory")
                    .setPriority(Priority.HIGH)
                    .setMaxAgeCacheControl(86400, TimeUnit.SECONDS)
                    .build()
                    .setAnalyticsListener(new AnalyticsListener()
                    {
                        // Only logs timing, byte counts and whether the answer came from the
                        // cache. It has no effect on the stored data.
                        @Override
                        public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache)
                        {
                            log.i("ChannelCategory timeTakenInMillis : " + timeTakenInMillis);
                            log.i("ChannelCategory bytesSent : " + bytesSent);
                            log.i("ChannelCategory bytesReceived : " + bytesReceived);
                            log.i("ChannelCategory isFromCache : " + isFromCache);
                        }
                    })
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener()
                    {
                        @Override
                        public void onResponse(Response res, JSONObject response)
                        {
                            // The return value is discarded. The call only touches the cached copy
                            // of the response.
                            res.cacheResponse();
                            log.i("response i chache channels/genre " + res.headers());
                            // The body is used only when a cache-control header is present and is
                            // not exactly "no-store", ignoring case. For example, "max-age=60"
                            // passes, while a missing header or "NO-STORE" skips parsing, storing
                            // and the etag update.
                            if (res.header("cache-control") != null && !res.header("cache-control").equalsIgnoreCase("no-store"))
                            {
                                GsonBuilder gson = new GsonBuilder();
                                Type collectionType = new TypeToken<ServerResponseObject<ChannelCategoryObject>>()
                                {
                                }.getType();
                                // Gson fills the generic wrapper through the TypeToken, because a
                                // plain class literal would lose the ChannelCategoryObject type
                                // argument.
                                category_response = gson.create().fromJson(String.valueOf(response), collectionType);
                                log.i("pergjigja tek categories list" + response);

                                // Every stored category is removed before the transaction starts,
                                // and the new rows are then written inside one transaction.
                                Global.database.deleteEntity(ChannelCategoryObject.class.getSimpleName());
                                Global.database.startTransaction();
                                for (ChannelCategoryObject category : category_response.response_object)
                                {
                                    Global.database.insertRecord(category);
                                }
                                Global.database.endTransaction();

                                ArrayList<ChannelCategoryObject> response_object1 = category_response.response_object;
                                // A synthetic "All Categories" entry with id 0 is added after the
                                // server categories. It is inserted outside the transaction, so it
                                // is written on its own.
                                ChannelCategoryObject all_category = new ChannelCategoryObject();
                                all_category.name = "All Categories";
                                all_category.id = 0;
                                Global.database.insertRecord(all_category);
                                // The etag advances only after the new categories are stored, so
                                // the next request announces data the client really holds.
                                Global.channelsGenreEtag = res.header("etag");
                            }
                        }

                        @Override
                        public void onError(ANError error)
                        {
                            log.i("Error : " + error.toString());

                            // Only a non-zero error code comes with an HTTP status and body to
                            // log. With code 0, only the detail text is logged.
                            if (error.getErrorCode() != 0)
                            {
                                log.i("onError errorCode : " + error.getErrorCode());
                                log.i("onError errorBody : " + error.getErrorBody());
                                log.i("onError errorDetail : " + error.getErrorDetail());
                            }
                            else
                            {
                                log.i("onError errorDetail : " + error.getErrorDetail());
                            }

                            // Sends the zero-category log only when no categories have been parsed
                            // in this instance. The thread-pool executor lets it run alongside
                            // other AsyncTasks.
                            if (category_response == null || category_response.response_object.size() == 0)
                            {
                                problem_description = "Numri i kategorive eshte 0";
                                new live_tv_opening_error_log().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    });

            // Taken before the list request is enqueued, so the reported loading time covers the
            // network round trip, parsing and the database writes. For example, a start of 1000 ms
            // and an end of 1800 ms log 800 ms.
            long starttime = System.currentTimeMillis();
            Boolean isDefaultPlayer = utility.stringCompareIgnoreCase(Global.shared_preference.getString(BraradexCacheKey.PLAYER, ""), "Default");

            HashMap<String, String> params = MakeWebRequests.httpRequestParameters1();
            log.i("Global.channelsListEtag " + Global.channelsListEtag);
            // Same scheme as the genre request, but with its own etag, its own tag and the same
            // 24-hour cache age.
            AndroidNetworking.post(Server.AppHost + "/apiv2/channels/list")
                    .setUserAgent(System.getProperty("http.agent"))
                    .addHeaders("clientsETag", Global.channelsListEtag)
                    .addBodyParameter(params)
                    .setTag("ChannelList")
                    .setPriority(Priority.HIGH)
                    .setMaxAgeCacheControl(86400, TimeUnit.SECONDS)
                    .build()
                    .setAnalyticsListener(new AnalyticsListener()
                    {
                        @Override
                        public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache)
                        {
                            log.i("ChannelList timeTakenInMillis : " + timeTakenInMillis);
                            log.i("ChannelList bytesSent : " + bytesSent);
                            log.i("ChannelList bytesReceived : " + bytesReceived);
                            log.i("ChannelList isFromCache : " + isFromCache);
                        }
                    })
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener()
                    {
                        @Override
                        public void onResponse(Response res, JSONObject response)
                        {
                            res.cacheResponse();
                            log.i("response i chache channels/list " + res.headers());
                            // The same cache-control gate as for categories. When it fails,
                            // nothing is stored, but the navigation and dialog code below still
                            // runs.
                            if (res.header("cache-control") != null && !res.header("cache-control").equalsIgnoreCase("no-store"))
                            {

                                GsonBuilder gson = new GsonBuilder();
                                Type collectionType = new TypeToken<ServerResponseObject<TVChannelObject>>()
                                {
                                }.getType();
                                channel_list_response = gson.create().fromJson(String.valueOf(response), collectionType);
                                log.i("pergjigja tek channels list" + response);
                                // The table is replaced in one transaction only for a non-empty
                                // list. An empty or missing list leaves the old channels in place.
                                if (channel_list_response.response_object != null && channel_list_response.response_object.size() != 0)
                                {
                                    Global.database.deleteEntity(TVChannelObject.class.getSimpleName());
                                    Global.database.startTransaction();

                                    for (TVChannelObject channel : channel_list_response.response_object)
                                    {
                                        Global.database.insertRecord(channel);
                                    }

                                    Global.database.endTransaction();
                                }
                                // The end time is taken after any database writes, and the elapsed
                                // time is sent whether the list was empty or not.
                                long endtime = System.currentTimeMillis();
                                SendAnalyticsLogs.logChannelsLoadingTime(starttime, endtime);

                                ArrayList<TVChannelObject> channels = channel_list_response.response_object;

                                // The etag is kept only for a non-empty list. After an empty
                                // answer, the next request sends the previous etag again.
                                if (channels != null && channels.size() != 0)
                                {
                                    Global.channelsListEtag = res.header("etag");
                                }

                                // For an empty or missing list, the server's status code and extra
                                // data are saved under LiveTvError, and the zero-channel log is
                                // sent.
                                if (channels == null || channels.size() == 0)
                                {
                                    problem_description = "Numri i kanaleve eshte 0";
                                    Global.shared_preference.setValue(BraradexCacheKey.LiveTvError, channel_list_response.status_code + " " + channel_list_response.extra_data);
                                    new live_tv_opening_error_log().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }

                                // getData() is dereferenced here and below, so this activity must
                                // be started with a data URI. For INFO_CHANNEL, the first
                                // channel's title is stored as the last viewed name by looking
                                // that channel up again by its number.
                                if (getIntent().getData().equals(Uri.parse(Util.INFO_CHANNEL)))
                                {
                                    TVChannelObject first_channel = DatabaseQueries.getFirstChannel(false, 0);
                                    Global.shared_preference.setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, DatabaseQueries.getChannelByNumber(first_channel.channel_number).title);
                                }
                                // Fetches each channel's icon through getPermanentFile with the
                                // flag false. The background and logo in ChangeMenuBackground use
                                // true.
                                for (TVChannelObject channel : channels)
                                {
                                    MakeWebRequests.getPermanentFile(channel.icon_url, false, ChannelActivity.this);
                                }

                                // The last-viewed-channel key is removed after every list that
                                // passes the cache gate.
                                Global.shared_preference.deleteKey(BraradexCacheKey.LAST_CHANNEL_VIEWED);
                            }

                            // Navigation is skipped while the RUNNING_ACTIVITY preference names
                            // MainActivity2. In every other case, the intent URI picks the next
                            // screen.
                            if (!utility.stringCompareIgnoreCase(Global.shared_preference.getString(BraradexCacheKey.RUNNING_ACTIVITY, ""), MainActivity2.class.getSimpleName()))
                            {
                                // LIVE_TV reads the player preference again at this point, so a
                                // settings response saved earlier in this load decides the player.
                                if (getIntent().getData().equals(Uri.parse(Util.LIVE_TV)))
                                {
                                    Intent live_tv_intent = new Intent();
                                    ChannelActivity.bool = utility.stringCompareIgnoreCase(Global.shared_preference.getString(BraradexCacheKey.PLAYER, ""), "Default");
                                    if (!ChannelActivity.bool)
                                    {
                                        // The ExoPlayer route gets a fixed action, an empty
                                        // "extension" extra and an empty data URI.
                                        live_tv_intent.setClass(ChannelActivity.this, ExoPlayerActivity.class)
                                                .setAction("com.google.android.exoplayer.demo.action.VIEW")
                                                .putExtra("extension", "").setData(Uri.parse(""));
                                    }
                                    else
                                    {
                                        live_tv_intent.setClass(ChannelActivity.this, PlayerActivity.class);
                                    }

                                    startActivity(live_tv_intent);
                                    finish();
                                }
                                else if (getIntent().getData().equals(Uri.parse(Util.INFO_CHANNEL)))
                                {
                                    TVChannelObject first_channel = DatabaseQueries.getFirstChannel(false, 0);
                                    Global.shared_preference.setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, first_channel.title);
                                    Intent live_tv_intent = new Intent();
                                    live_tv_intent.setClass(ChannelActivity.this, PlayerActivity.class);

                                    startActivity(live_tv_intent);
                                    finish();
                                }

                                // A separate if rather than an else-if. It opens the catch-up
                                // screen when the URI equals CATCHUP_TV.
                                if (getIntent().getData().equals(Uri.parse(Util.CATCHUP_TV)))
                                {
                                    Intent catchup_intent = new Intent();
                                    catchup_intent.setClass(ChannelActivity.this, CatchupActivity.class);
                                    startActivity(catchup_intent);

                                    finish();
                                }
                            }

                            // The dialog is dismissed here but the field is not nulled. Later
                            // checks rely on isShowing returning false.
                            if (progress_dialog != null && progress_dialog.isShowing())
                            {
                                progress_dialog.dismiss();
                            }
                        }

                        @Override
                        public void onError(ANError error)
                        {
                            log.i("Error : " + error.toString());

                            if (error.getErrorCode() != 0)
                            {
                                log.i("onError errorCode : " + error.getErrorCode());
                                log.i("onError errorBody : " + error.getErrorBody());
                                log.i("onError errorDetail : " + error.getErrorDetail());
                            }
                            else
                            {
                                log.i("onError errorDetail : " + error.getErrorDetail());
                            }

                            // A finishing activity is skipped, because dismissing a dialog whose
                            // window is being torn down can throw.
                            if (!isFinishing() && progress_dialog != null && progress_dialog.isShowing())
                            {
                                progress_dialog.dismiss();
                            }
                            // A list failure is reported through IconErrorLog with a fixed
                            // description, and icon_error_channel_name is used as the channel
                            // argument.
                            problem_description = "Problem me ikonen";
                            // execute() queues the task on AsyncTask's serial executor, unlike the
                            // zero-count logs, which use the thread pool.
                            new IconErrorLog().execute();
                        }
                    });

        }
        catch (Exception e)
        {
            // A plain throw is allowed without a throws clause because the try block throws only
            // unchecked exceptions. The caller therefore still sees the original exception.
            if (!isFinishing() && progress_dialog != null && progress_dialog.isShowing())
            {
                progress_dialog.dismiss();
            }
            throw e;
        }
        return null;
    }

    /**
     * Both Back and Menu bring the existing MainActivity2 to the front, using REORDER_TO_FRONT
     * instead of creating a new one, and then close this screen. Back is always reported as
     * handled. Menu also passes the event to the superclass and returns its result, as do all
     * other keys.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Intent intent = new Intent();
            intent.setClass(ChannelActivity.this, MainActivity2.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            Intent intent = new Intent();
            intent.setClass(ChannelActivity.this, MainActivity2.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
            result = super.onKeyDown(keyCode, event);
        }
        else
            {
                result = super.onKeyDown(keyCode, event);
            }
            return result;
        }

        /**
         * Shows a message with Retry and Exit buttons. Retry starts a new DownloadAllChannelData,
         * which shows a new progress dialog and requests the settings again. Exit closes the
         * activity. Each call replaces the static alertDialog reference.
         */
        private AlertDialog customDialog(String title)
        {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(this).setMessage(title)
                            .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    new DownloadAllChannelData().execute("");
                                }
                            }).setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
            alertDialog = builder.create();
            alertDialog.show();

            return alertDialog;
        }

        /**
         * The message comes from the SUBSCRIPTION_ENDED_MESSAGE preference, with an empty default.
         * The dialog has no buttons and is cancelable, so the Back key dismisses it.
         */
        private AlertDialog customDialog1(String title)
        {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(this).setMessage(Global.shared_preference.getString(BraradexCacheKey.SUBSCRIPTION_ENDED_MESSAGE, ""))
                            .setCancelable(true);
            alertDialog1 = builder.create();

            alertDialog1.show();
            return alertDialog1;
        }

        /**
         * Shows a non-cancelable progress dialog, then only enqueues the settings request and
         * returns null. The real work continues in the request callbacks, which choose between the
         * subscription message and updateChannels.
         */
        @SuppressLint("ViewHolder")
        class DownloadAllChannelData extends AsyncTask<String, String, String>
        {
            /**
             * Stays -1 until a successful settings response supplies daysleft.
             */
            int remaining_days = -1;
            LocalImageAdapter coverImageAdapter;

            boolean live_tv_refresh = false;
            /**
             * The parsed settings for this task. A new task starts with null, so its onError shows
             * the generic network message until a response has been parsed.
             */
            private ServerResponseObject<SettingsObject> response;

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                progress_dialog = new ProgressDialog(ChannelActivity.this);
                progress_dialog.setMessage(getString(R.string.downloadchannels));
                progress_dialog.setIndeterminate(true);
                progress_dialog.setCancelable(false);

                progress_dialog.show();
            }

            @Override
            protected String doInBackground(String... params)
            {
                // A finishing activity sends no request, and the task ends with null.
                if (!isFinishing())
                {
                    try
                    {
                        String activity = Global.activity;
                        HashMap<String, String> parameters = MakeWebRequests.httpRequestParameters1();
                        // The settings may be served from the cache for 43200 seconds, which is 12
                        // hours. The etag used here belongs to this screen and is separate from
                        // the one the main menu uses.
                        AndroidNetworking.post(Server.AppHost + "/apiv2/settings/settings")
                                .setUserAgent(System.getProperty("http.agent"))
                                .addHeaders("clientsETag", Global.settingsEtagAtLivetv)
                                .addBodyParameter(parameters).addBodyParameter("activity", activity)
                                .setTag("SettingsObject")
                                .setPriority(Priority.HIGH)
                                .setMaxAgeCacheControl(43200, TimeUnit.SECONDS)
                                .build()
                                .setAnalyticsListener(new AnalyticsListener()
                                {
                                    @Override
                                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache)
                                    {
                                        log.i("SettingsObject timeTakenInMillis : " + timeTakenInMillis);
                                        log.i("SettingsObject bytesSent : " + bytesSent);
                                        log.i("SettingsObject bytesReceived : " + bytesReceived);
                                        log.i("SettingsObject isFromCache : " + isFromCache);
                                    }
                                })
                                .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener()
                                {
                                    @Override
                                    public void onResponse(Response res, JSONObject aResponse)
                                    {
                                        res.cacheResponse();
                                        log.i("response i chache settings/settings " + res.headers());
                                        if (res.header("cache-control") != null && !res.header("cache-control").equalsIgnoreCase("no-store"))
                                        {
                                            Type collectionType = new TypeToken<ServerResponseObject<SettingsObject>>()
                                            {
                                            }.getType();
                                            GsonBuilder gson = new GsonBuilder();

                                            response = gson.create().fromJson(String.valueOf(aResponse), collectionType);
                                            log.i("response i settings" + aResponse);

                                            // A reply is accepted when its status is below 300 and
                                            // it has at least one object. Only the first object is
                                            // read. For example, status 200 with one object saves
                                            // every field below and the etag.
                                            if (response != null && response.status_code < 300 && response.response_object.size() > 0)
                                            {
                                                Global.auto_timezone = response.response_object.get(0).auto_timezone;
                                                Global.time_zone = response.response_object.get(0).timezone;
                                                Global.ip_time_zone = response.response_object.get(0).iptimezone;
                                                Global.server_timestamp = response.timestamp;
                                                remaining_days = response.response_object.get(0).daysleft;
                                                Global.shared_preference.setValue(BraradexCacheKey.DAYSLEFT, remaining_days);
                                                Global.shared_preference.setValue(BraradexCacheKey.PLAYER, response.response_object.get(0).player);
                                                Global.shared_preference.setValue(BraradexCacheKey.PIN, response.response_object.get(0).pin);
                                                Global.shared_preference.setValue(BraradexCacheKey.SHOWADULT, response.response_object.get(0).showadult);
                                                Global.shared_preference.setValue(BraradexCacheKey.MAIN_MENU_BACKGROUND_URL, response.response_object.get(0).background_url);
                                                Global.shared_preference.setValue(BraradexCacheKey.ACTIVITY_TIMEOUT, response.response_object.get(0).activity_timeout);
                                                Global.shared_preference.setValue(BraradexCacheKey.CHANNEL_LOG_TIME, response.response_object.get(0).channel_log_time);
                                                Global.shared_preference.setValue(BraradexCacheKey.SUBSCRIPTION_ENDED_MESSAGE, response.response_object.get(0).days_left_message);
                                                Global.shared_preference.setValue(BraradexCacheKey.AVAILABLE_UPGRADE, response.response_object.get(0).available_upgrade);
                                                Global.shared_preference.setValue(BraradexCacheKey.LOGO_URL, response.response_object.get(0).logo_url);
                                                Global.settingsEtagAtLivetv = res.header("etag");
                                            }
                                            else if (response != null && response.status_code == 703)
                                            {
                                                Global.settingsEtagAtMenu = "0";
                                                Global.mainMenuEtag = "0";
                                                Intent gotoMainMenu = new Intent();
                                                gotoMainMenu.setClass(ChannelActivity.this, MainActivity2.class);
                                                gotoMainMenu.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(gotoMainMenu);
                                                finish();
                                            }
                                        }

                                        // The decision uses the stored days-left value rather than
                                        // remaining_days, so a skipped or failed refresh falls
                                        // back to the last saved value. When nothing is saved, the
                                        // default of 0 shows the subscription message. For
                                        // example, 5 loads the channels, and 0 or -2 shows the
                                        // message.
                                        if (Global.shared_preference.getInt(BraradexCacheKey.DAYSLEFT, 0) <= 0)
                                        {
                                            customDialog1(Global.shared_preference.getString(BraradexCacheKey.SUBSCRIPTION_ENDED_MESSAGE, "-"));
                                        }
                                        else if (Global.shared_preference.getInt(BraradexCacheKey.DAYSLEFT, 0) > 0)
                                        {
                                            updateChannels();
                                        }
                                    }

                                    // Shows the retry dialog and then still makes the same
                                    // days-left decision. A failure can therefore put up the retry
                                    // dialog while the channels load from the stored state.
                                    @Override
                                    public void onError(ANError error)
                                    {
                                        log.i("Error : " + error.toString());
                                        // Shows the parsed status code and extra data when this
                                        // task has a response, and the network string when it does
                                        // not.
                                        if (response != null)
                                            customDialog(response.status_code + " " + response.extra_data);
                                        else
                                            customDialog(getString(R.string.network));

                                        if (Global.shared_preference.getInt(BraradexCacheKey.DAYSLEFT, 0) <= 0)
                                        {
                                            customDialog1(Global.shared_preference.getString(BraradexCacheKey.SUBSCRIPTION_ENDED_MESSAGE, "-"));
                                        }
                                        else if (Global.shared_preference.getInt(BraradexCacheKey.DAYSLEFT, 0) > 0)
                                        {
                                            updateChannels();
                                        }
                                    }
                                });
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        if (Global.shared_preference.getInt(BraradexCacheKey.DAYSLEFT, 0) <= 0)
                        {
                            customDialog1(Global.shared_preference.getString(BraradexCacheKey.SUBSCRIPTION_ENDED_MESSAGE, "-"));
                        }
                        else if (Global.shared_preference.getInt(BraradexCacheKey.DAYSLEFT, 0) > 0)
                        {
                            updateChannels();
                        }
                    }
                }

                return null;
            }
        }

        /**
         * Downloads the stored background and logo URLs through getPermanentFile and maps failures
         * to result codes. A missing preference yields "-". A NullPointerException escapes the
         * inner try, which catches only IllegalStateException, and maps to RESPONSE_NULL. Other
         * exceptions map to RESPONSE_ERROR. onPostExecute ignores the result.
         */
        private class ChangeMenuBackground extends AsyncTask<String, String, String>
        {
            private ServerResponseObject<ImageObject> response;
            private ServerResponseObject<ImageObject> response2;
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params)
            {
                String result;
                try
                {
                    String background_url = Global.shared_preference.getString(BraradexCacheKey.MAIN_MENU_BACKGROUND_URL, "-");
                    String logo_url = Global.shared_preference.getString(BraradexCacheKey.LOGO_URL, "-");
                    try
                    {
                        MakeWebRequests.getPermanentFile(background_url, true, ChannelActivity.this);
                        MakeWebRequests.getPermanentFile(logo_url, true, ChannelActivity.this);
                        long endtime = System.currentTimeMillis();
                        result = Util.RESPONSE_OK;
                    }
                    catch (IllegalStateException e)
                    {
                        result = Util.RESPONSE_ERROR;
                    }
                }
                catch (NullPointerException e)
                {
                    result = Util.RESPONSE_NULL;
                }
                catch (Exception e)
                {
                    result = Util.RESPONSE_ERROR;
                }
                return result;
            }

            @Override
            public void onPostExecute(String background_response)
            {
            }
        }

        /**
         * Sends problem_description with "-1" as the channel argument and the current player
         * preference, then clears the description on the UI thread.
         */
        private class live_tv_opening_error_log extends AsyncTask<Integer, Integer, Integer>
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(Integer... params)
            {
                try
                {
                    // The null check covers a description already cleared by another task's
                    // onPostExecute, so no empty log is sent.
                    if (problem_description != null)
                    {
                        SendAnalyticsLogs.logSendError("-1",
                                problem_description, Global.shared_preference.getString(BraradexCacheKey.PLAYER, ""));
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // The returned value is never read. onPostExecute only clears the description.
                return 0;
            }

            @Override
            protected void onPostExecute(Integer result)
            {
                problem_description = null;
            }
        }

        /**
         * Works like live_tv_opening_error_log, but passes icon_error_channel_name as the channel
         * argument. It is started from the list request's error callback.
         */
        private class IconErrorLog extends AsyncTask<String, Integer, Integer>
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(String... params)
            {
                try
                {
                    // The description can already be null if an earlier logging task finished in
                    // between, and then nothing is sent.
                    if (problem_description != null)
                    {
                        SendAnalyticsLogs.logSendError(icon_error_channel_name,
                                problem_description, Global.shared_preference.getString(BraradexCacheKey.PLAYER, ""));
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                return 0;
            }

            @Override
            protected void onPostExecute(Integer result)
            {
                // Clearing here, after the send, means a description set during the send is also
                // discarded.
                problem_description = null;
            }
        }


    }
