/*
 * Shows a full-screen ad image for a set time and, when the user presses it, opens the linked VOD
 * in the player. onCreate reads the video id and starts ShowAdImage, which downloads the picture
 * in the background, reveals the layout and schedules quit after the duration given in the intent.
 * A click goes to open_video, which fills VODActivity's static fields from the local database and
 * launches it. When the VOD is not stored, CheckVod requests settings from the server, reloads VOD
 * categories and calls open_video again. The static is_visible flag is set when the ad appears and
 * cleared by quit and by the launch in open_video.
 */
package com.mivivo.buddy.webtv.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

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
import com.mivivo.buddy.webtv.adapters.SubtitleAdapter;
import com.mivivo.buddy.webtv.database.DatabaseQueries;
import com.mivivo.buddy.webtv.database.objects.ServerResponseObject;
import com.mivivo.buddy.webtv.database.objects.SettingsObject;
import com.mivivo.buddy.webtv.database.objects.SubtitleObject;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Server;
import com.mivivo.buddy.webtv.util.Util;
import com.mivivo.buddy.webtv.vod.old.VODActivity;
import com.mivivo.buddy.webtv.web.MakeWebRequests;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import org.json.JSONObject;

public class AdsActivity extends CustomActivity {
    private ImageButton ad_button;
    Intent intent;
    private ProgressDialog progress_dialog;
    /**
     * Static id of the VOD the ad links to, read from the intent; the value "novideo", compared
     * without case, leaves the button with no click handler.
     */
    public static String video_id;
    private LinearLayout ads_layout;
    /**
     * Static, so it can be read without a reference to this screen; true only while the ad image
     * is displayed.
     */
    public static boolean is_visible;
    public static Activity this_activity;
    /**
     * Stays -1 until a settings response supplies the days-left value.
     */
    int remaining_days = -1;


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed only while still showing, so no dialog window stays attached to
        // the destroyed activity.
        if (progress_dialog != null) {
            if (progress_dialog.isShowing()) {
                progress_dialog.dismiss();
                progress_dialog = null;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ads_activity);
        intent = getIntent();
        ad_button = (ImageButton) findViewById(R.id.ad_button);
        ads_layout = (LinearLayout) findViewById(R.id.ads_layout);

        video_id = intent.getStringExtra(Util.AD_VIDEO_ID);

        // Kept hidden until ShowAdImage has the bitmap, so no empty frame appears during the
        // download.
        ads_layout.setVisibility(View.GONE);
        progress_dialog = null;

        if (!utility.stringCompareIgnoreCase(video_id, "novideo"))
            ad_button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    open_video();
                }
            });

        // The download runs off the main thread; the picture is shown in onPostExecute.
        new ShowAdImage().execute("");
    }

    private void quit() {

        // Cleared before finishing; reached from the display timer and from the Back key.
        is_visible = false;
        finish();

    }

    private void open_video() {

        // The VOD is looked up here only to test that it exists, then fetched again below to keep
        // the object.
        if (DatabaseQueries.getVODById(video_id) != null) {

            File path = Environment.getExternalStorageDirectory();
            String save_path = path.toString() + "/TiboTv/Images/";
            File newFile = new File(save_path);
            // mkdirs returns false without throwing when the directory already exists or cannot be
            // made, so the launch goes on either way.
            newFile.mkdirs();

            // VODActivity is handed its VOD, URL and subtitles through static fields, not intent
            // extras, so these must all be set before startActivity.
            VODActivity.current_vod = DatabaseQueries.getVODById(video_id);
            VODActivity.video_url = VODActivity.current_vod.url;

            List<SubtitleObject> so = new ArrayList<SubtitleObject>();
            so = DatabaseQueries.getVODSubtitles(VODActivity.current_vod.id);
            // The cast holds only if getVODSubtitles returns an ArrayList; any other List type
            // throws ClassCastException here.
            VODActivity.current_vod.subtitles = (ArrayList<SubtitleObject>) so;


            // has_sub is true when at least one subtitle row exists for this VOD.
            if (VODActivity.current_vod.subtitles.size() > 0) {
                log.i("@@testo subs current_vod.subtitles.size() > 0 tek interface ");
                VODActivity.has_sub = true;
            } else {
                VODActivity.has_sub = false;
            }


            SubtitleAdapter.current = null;

            Intent intent = new Intent();
            intent.setClass(AdsActivity.this, VODActivity.class);
            startActivity(intent);
            // Finishing removes the ad from the back stack, so Back from the player does not
            // return to it.
            is_visible = false;
            finish();
        } else
            // The VOD is not in the local database yet: refresh settings and try again
            new CheckVod().execute("");
    }

    /**
     * Refreshes settings from the server and stores them in Global and shared preferences. It
     * reloads VOD categories, then calls open_video again if the VOD is now stored; if it is still
     * missing, the ad stays and no further request is made.
     */
    public class CheckVod extends AsyncTask<String, String, String> {
        private boolean need_to_login = false;
        Boolean subscribeOverStatus = false;
        boolean vod_refresh = false;
        private ServerResponseObject<SettingsObject> settingsResponse;

        /**
         * Runs on the main thread before doInBackground, so the dialog is up before the request
         * starts; being cancelable, Back closes the dialog but does not stop the request.
         */
        protected void onPreExecute() {
            progress_dialog = new ProgressDialog(AdsActivity.this);
            progress_dialog.setMessage(getString(R.string.downloading));
            progress_dialog.setIndeterminate(true);
            progress_dialog.setCancelable(true);
            if (!progress_dialog.isShowing())
                progress_dialog.show();
        }

        protected String doInBackground(String... param) {

            // Nothing is sent once the screen is closing.
            if (AdsActivity.this.isFinishing()) {
                return null;
            }

            try {
                String activity = Global.activity;
                // Standard request parameters from MakeWebRequests, sent together with an
                // "activity" parameter holding Global.activity.
                HashMap<String, String> postDataParams = MakeWebRequests.httpRequestParameters1();

                // The request is queued and answered later through the listener below, so
                // doInBackground returns null right away and the callbacks, not the task, dismiss
                // the dialog.
                AndroidNetworking.post(Server.AppHost + "/apiv2/settings/settings")
                        .setUserAgent(System.getProperty("http.agent"))
                        .addHeaders("clientsETag", Global.settingsEtagAtVod)
                        .addBodyParameter(postDataParams)
                        .addBodyParameter("activity", activity)
                        .setTag("SettingsObject")
                        .setPriority(Priority.HIGH)
                        .setMaxAgeCacheControl(12, TimeUnit.HOURS)
                        .build()
                        .setAnalyticsListener(new AnalyticsListener() {
                            // Logs timing, byte counts and whether the answer came from the cache;
                            // it does not affect the result.
                            @Override
                            public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                                log.i("SettingsObject timeTakenInMillis : " + timeTakenInMillis);
                                log.i("SettingsObject bytesSent : " + bytesSent);
                                log.i("SettingsObject bytesReceived : " + bytesReceived);
                                log.i("SettingsObject isFromCache : " + isFromCache);
                            }
                        })

                        .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                            @Override
                            public void onResponse(Response res, JSONObject response) {
                                res.cacheResponse();
                                log.i("response i chache settings/settings " + res.headers());

                                // The body is parsed only when a cache-control header is present
                                // and its whole value is not "no-store" (case ignored); otherwise
                                // nothing is stored and only the dialog is dismissed.
                                if (res.header("cache-control") != null && !res.header("cache-control").equalsIgnoreCase("no-store")) {

                                    // The anonymous TypeToken subclass keeps the generic type, so
                                    // Gson builds SettingsObject items instead of plain maps.
                                    Type collectionType = new TypeToken<ServerResponseObject<SettingsObject>>() {
                                    }.getType();


                                    GsonBuilder gson = new GsonBuilder();
                                    settingsResponse = gson.create().fromJson(String.valueOf(response), collectionType);


                                    log.i("response i settings" + String.valueOf(response));

                                    // A status code below 300 counts as success, e.g. 200 is
                                    // accepted and 304 is not; only the first settings item is
                                    // read.
                                    if (settingsResponse != null && settingsResponse.status_code < 300) {
                                        Global.auto_timezone = settingsResponse.response_object.get(0).auto_timezone;
                                        Global.time_zone = settingsResponse.response_object.get(0).timezone;

                                        Global.shared_preference.setValue(BraradexCacheKey.DAYSLEFT, settingsResponse.response_object.get(0).daysleft);
                                        remaining_days = settingsResponse.response_object.get(0).daysleft;

                                        Global.server_timestamp = settingsResponse.timestamp;

                                        Global.shared_preference.setValue(BraradexCacheKey.PIN, settingsResponse.response_object.get(0).pin);

                                        Global.shared_preference.setValue(BraradexCacheKey.SHOWADULT, settingsResponse.response_object.get(0).showadult);

                                        Global.shared_preference.setValue(BraradexCacheKey.MAIN_MENU_BACKGROUND_URL, settingsResponse.response_object.get(0).background_url);
                                        Global.shared_preference.setValue(BraradexCacheKey.ACTIVITY_TIMEOUT, settingsResponse.response_object.get(0).activity_timeout);
                                        Global.shared_preference.setValue(BraradexCacheKey.CHANNEL_LOG_TIME, settingsResponse.response_object.get(0).channel_log_time);
                                        Global.shared_preference.setValue(BraradexCacheKey.SUBSCRIPTION_ENDED_MESSAGE, settingsResponse.response_object.get(0).days_left_message);
                                        Global.shared_preference.setValue(BraradexCacheKey.AVAILABLE_UPGRADE, settingsResponse.response_object.get(0).available_upgrade);
                                        Global.shared_preference.setValue(BraradexCacheKey.VOD_BACKGROUND_URL, settingsResponse.response_object.get(0).vod_background_url);
                                        Global.shared_preference.setValue(BraradexCacheKey.LOGO_URL, settingsResponse.response_object.get(0).logo_url);


                                        DatabaseQueries.getAllVODcategories(true);

                                        if (need_to_login) {
                                            Toast.makeText(this_activity, getString(R.string.youneedtologin), Toast.LENGTH_SHORT).show();
                                        } else if (DatabaseQueries.getVODById(video_id) != null)
                                            open_video();

                                        // The etag is updated only after a successful parse, so a
                                        // rejected or unparsed response keeps the previous one for
                                        // the next request.
                                        Global.settingsEtagAtVod = res.header("etag");

                                    }

                                }


                                // Reached on every response path, so the dialog closes unless the
                                // screen is already finishing.
                                if (!AdsActivity.this.isFinishing()) {

                                    if (progress_dialog.isShowing()) {
                                        progress_dialog.dismiss();
                                    }
                                }
                            }

                            @Override
                            public void onError(ANError error) {
                                // handle error
                                log.i("Error : " + error.toString());

                                // Marks MainActivity2 as not loaded after a failed settings
                                // request.
                                MainActivity2.is_loaded = false;
                                // Retry starts a fresh CheckVod, which shows a new progress dialog
                                // and sends the request again; there is no limit on retries.
                                new AlertDialog.Builder(AdsActivity.this).setMessage(getString(R.string.subscriptionfail)).setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        new CheckVod().execute("");
                                    }
                                }).setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        try {
                                            // Exit closes the ad and opens Personal1Activity in a
                                            // new task.
                                            finish();

                                            Intent intent = new Intent();
                                            intent.setClass(AdsActivity.this, Personal1Activity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }).show();


                                if (!AdsActivity.this.isFinishing()) {

                                    if (progress_dialog.isShowing()) {
                                        progress_dialog.dismiss();
                                    }
                                }

                            }
                        });

            } catch (Exception e) {
                e.printStackTrace();
                // Dismisses the dialog when the request could not be built or queued.
                if (!AdsActivity.this.isFinishing()) {

                    if (progress_dialog.isShowing()) {
                        progress_dialog.dismiss();
                    }
                }
            }

            return null;

        }
    }

    /**
     * Downloads the ad picture in the background and, on the main thread, shows it and starts the
     * timer that closes the screen.
     */
    private class ShowAdImage extends AsyncTask<String, String, String> {
        Bitmap bmp;
        /**
         * Delay in milliseconds for postDelayed; stays 0 when the duration extra is missing or not
         * a number.
         */
        int duration;

        protected String doInBackground(String... param) {

            if (AdsActivity.this.isFinishing()) {
                return null;
            }

            try {
                String url = intent.getStringExtra(Util.AD_PICTURE);
                // Only the first "~" is replaced and every space is encoded, e.g. "~/ads/big
                // sale.png" becomes Server.imagesServer + "/ads/big%20sale.png".
                url = url.replaceFirst("~", Server.imagesServer).replace(" ", "%20");
                // Parsed before the download, so a failed download still keeps the duration; a
                // missing picture extra throws first and leaves duration at 0.
                duration = Integer.parseInt(intent.getStringExtra(Util.AD_DURATION));
                URL newurl = new URL(url);
                // decodeStream returns null when the data is not an image it can decode.
                bmp = BitmapFactory.decodeStream(newurl.openConnection().getInputStream());

            } catch (Exception e) {
                // Any failure is only logged; bmp stays null and the ad layout is still shown,
                // then closed by the timer.
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(String result) {

            // A closing screen shows nothing and starts no timer.
            if (AdsActivity.this.isFinishing()) {

                return;
            }

            // A null bitmap leaves the button without an image.
            ad_button.setImageBitmap(bmp);
            ads_layout.setVisibility(View.VISIBLE);

            // Focus goes to the button only when it has a video to open.
            if (!utility.stringCompareIgnoreCase(video_id, "novideo"))
                ad_button.requestFocus();

            is_visible = true;

            // Close the ad once its display duration has passed
            Handler handler = new Handler();
            // With AD_DURATION "5000" the screen closes after 5 seconds; with 0 it closes as soon
            // as the main thread is free.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    quit();
                }
            }, duration);
        }
    }


    public boolean onKeyDown(int keyCode, KeyEvent msg) {

        boolean result = true;

        switch (keyCode) {
            // Back goes through quit, so is_visible is cleared as on the timed close.
            case KeyEvent.KEYCODE_BACK:
                quit();
                break;
            default:
                result = super.onKeyDown(keyCode, msg);
                break;
        }

        return result;
    }
}
