/*
 * Checks the server for a newer app build, downloads the APK into the external cache and, when an
 * upgrade is needed, opens UpgradeActivity. A caller runs InstallNewVersion with a context.
 * onPreExecute may show a blocking progress dialog. doInBackground only queues the request. The
 * response callback parses it, compares versions, calls downloadApp synchronously and records the
 * outcome in Global.shared_preference; the error callback schedules a fresh task. The static
 * fields request_times and downloading_upgrade, and the ETag in Global.upgradeEtag, are shared by
 * every task and across retries.
 */
package com.braradex.braradex.BroadcastAction;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.framework.utilityframe.log.log;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.activities.CustomActivity;
import com.mivivo.buddy.webtv.activities.UpgradeActivity;
import com.mivivo.buddy.webtv.database.objects.ServerResponseObject;
import com.mivivo.buddy.webtv.database.objects.SystemUpgradeObject;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Server;
import com.mivivo.buddy.webtv.util.Util;
import com.mivivo.buddy.webtv.web.MakeWebRequests;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import org.json.JSONObject;

public class DoAction {
    /**
     * Counts every doInBackground call from all tasks; the retry cap in onError reads it, and
     * nothing here resets it.
     */
    public static int request_times = 0;

    /**
     * True only while the response callback is inside its downloadApp call, so other code can see
     * that an upgrade download is running.
     */
    public static boolean downloading_upgrade = false;

    /**
     * <h1>Download App</h1>
     * Method download the application and store it in the local storage
     *
     * @param url url of the file that has to be downloaded
     * @param ApkName name of the downloaded file
     * @param context context of the activity
     * @return boolean: true if file is downloaded or false if failed
     */
    public static boolean downloadApp(String url, String ApkName, Context context) {
        // Blocking network and file I/O on the calling thread, so it must run off the main thread,
        // as the response executor does. The copy loop reads 1024-byte chunks until read returns
        // -1 at end of stream. True comes back only if every byte is written and the stream is
        // flushed and closed. Any exception deletes the partial file and leaves the result false.
        File apkStorage;
        File outputFile;
        boolean downloading = false;

        apkStorage = new File(context.getExternalCacheDir().getAbsolutePath());
        outputFile = new File(apkStorage, ApkName);
        try {
            // Clears any file left by an earlier run so the new bytes never append to or mix with
            // an old APK.
            outputFile.delete();
            outputFile.createNewFile();
            URL u = new URL(url);
            InputStream is = u.openStream();

            DataInputStream dis = new DataInputStream(is);

            byte[] buffer = new byte[1024];
            int length;

            FileOutputStream fos = new FileOutputStream(outputFile);

            while ((length = dis.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }
            fos.flush();
            fos.close();
            downloading = true;

        } catch (Exception e) {
            e.printStackTrace();
            outputFile.delete();
        }

        return downloading;
    }

    /**
     * <h1>Install New Version</h1>
     * Compare the local application version with server application version if they are not equal upgrade the Application
     *
     */
    public static class InstallNewVersion extends AsyncTask<Context, String, String> {
        /**
         * Replaced by the execute() argument in doInBackground; the retry path passes the same
         * context to both the constructor and execute().
         */
        private Context context;
        /**
         * Set to null after every dismissal, so later dismiss checks in other callbacks become
         * no-ops.
         */
        public ProgressDialog dialog;

        public InstallNewVersion(Context context) {
            this.context = context;
        }

        /**
         * Written by the response listener and read by the error listener. It stays null unless a
         * body was parsed, which is how onError decides to retry.
         */
        private ServerResponseObject<SystemUpgradeObject> response;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(context);
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.setMessage(context.getString(R.string.upgrademessage));
            // The dialog is always built but is shown only for a CustomActivity that is not
            // finishing. Other contexts get no visible dialog, and the later dismiss checks then
            // skip it because isShowing() is false.
            if (context instanceof CustomActivity) {
                Activity activity = (CustomActivity) context;
                if (dialog != null && !dialog.isShowing() && !activity.isFinishing()) {
                    dialog.show();
                    dialog.show();
                }
            }
        }

        @Override
        protected String doInBackground(Context... aurl) {
            this.context = aurl[0];
            // On the first task this becomes 1. With the cap of fewer than 6 in onError, repeated
            // failures give at most six attempts in total, counting calls from any other task too.
            request_times++;
            try {
                HashMap<String, String> parameters;
                response = null;

                parameters = MakeWebRequests.httpRequestParameters1();
                // The saved ETag is sent in clientsETag. The cache max-age is 24 * 60 * 60 = 86400
                // seconds.
                AndroidNetworking.post(Server.AppHost + "/apiv2/settings/upgrade")
                        .setUserAgent(System.getProperty("http.agent"))
                        .addHeaders("clientsETag", Global.upgradeEtag)
                        .addBodyParameter(parameters)
                        .setTag("Upgrade")
                        .setPriority(Priority.HIGH)
                        .setMaxAgeCacheControl(24 * 60 * 60, TimeUnit.SECONDS)
                        .setExecutor(MakeWebRequests.RESPONSE_EXECUTOR) // the answer downloads the upgrade, so it must not come on the main thread
                        .build()
                        .setAnalyticsListener(new AnalyticsListener() {
                            @Override
                            public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                                log.i("Upgrade timeTakenInMillis : " + timeTakenInMillis);
                                log.i("Upgrade bytesSent : " + bytesSent);
                                log.i("Upgrade bytesReceived : " + bytesReceived);
                                log.i("Upgrade isFromCache : " + isFromCache);
                            }
                        })
                        .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                            @Override
                            public void onResponse(Response res, JSONObject aResponse) {
                                res.cacheResponse();
                                log.i("response i chache settings/upgrade " + res.headers());
                                // The body is parsed only when a cache-control header exists and
                                // is not exactly "no-store". A missing header or "no-store" skips
                                // all upgrade logic, and the dialog is simply dismissed at the
                                // end.
                                if (res.header("cache-control") != null && !res.header("cache-control").equalsIgnoreCase("no-store")) {
                                    GsonBuilder builder;
                                    Gson gson;
                                    builder = new GsonBuilder();
                                    gson = builder.create();
                                    Type collectionType = new TypeToken<ServerResponseObject<SystemUpgradeObject>>() {
                                    }.getType();

                                    response = gson.fromJson(String.valueOf(aResponse), collectionType);

                                    log.i("pergjigja tek upgrade" + aResponse);
                                    // Only codes below 300 continue. For example, 200 goes on,
                                    // while 304 or 404 stop here without touching preferences or
                                    // the ETag.
                                    if (response.status_code < 300) {
                                        if (response.response_object.size() > 0) {
                                            // Only the first list entry is used, and it needs a
                                            // non-empty download location.
                                            if (response.response_object.get(0).location != null && !response.response_object.get(0).location.equals("")) {
                                                try {
                                                    downloading_upgrade = false;
                                                    String new_version_name;
                                                    File apkStorage;
                                                    File outputFile;
                                                    Context otherAppsContext;
                                                    SharedPreferences systemPref;
                                                    SharedPreferences.Editor ed;
                                                    boolean contains;
                                                    PackageInfo pInfo;
                                                    Global.upgrade_message = response.response_object.get(0).name;
                                                    // The version is taken from the file name in the
                                                    // download URL, not from a separate field. A ".zip"
                                                    // suffix becomes ".apk", so "name-2.1.zip" is
                                                    // compared as "name-2.1.apk".
                                                    new_version_name = Util.getFileNameFromUrl(response.response_object.get(0).location);//name of the file with version and patch
                                                    log.i("Upgrade: ", new_version_name);

                                                    new_version_name = new_version_name.replace(".zip", ".apk");
                                                    log.i("Upgrade", new_version_name);

                                                    apkStorage = new File(context.getExternalCacheDir().getAbsolutePath());
                                                    // Uses the same fixed name that is passed to
                                                    // downloadApp below, so outputFile points at the
                                                    // file that call writes.
                                                    outputFile = new File(apkStorage, "updatee.apk");


                                                    // Reads the lock flag from another package's
                                                    // "Framework-Settings" preferences. The cases are:
                                                    // key absent, nothing happens; key true, nothing
                                                    // happens; key present and false, the key is
                                                    // removed, NEED_UPGRADE is cleared and the old APK
                                                    // is deleted.
                                                    otherAppsContext = context.createPackageContext("com.mivivo.buddy.webtv", Context.CONTEXT_IGNORE_SECURITY);
                                                    systemPref = otherAppsContext.getSharedPreferences("Framework-Settings", Activity.MODE_PRIVATE);
                                                    contains = systemPref.contains("SystemUpgradeLock");
                                                    if (!systemPref.getBoolean("SystemUpgradeLock", false) & contains) {
                                                        ed = systemPref.edit();
                                                        ed.remove("SystemUpgradeLock");
                                                        ed.commit();
                                                        Global.shared_preference.setValue(BraradexCacheKey.NEED_UPGRADE, false);
                                                        outputFile.delete();
                                                    }


                                                    // Both createPackageContext above and this lookup
                                                    // can throw NameNotFoundException. The catch below
                                                    // then dismisses the dialog, and the ETag is left
                                                    // unchanged.
                                                    pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                                                    log.i("message", pInfo.versionName);
                                                    boolean stopUpgrade = false;

                                                    // A result of zero or more means the installed
                                                    // version is the same or newer, so no download
                                                    // happens.
                                                    if (Util.compareVersions(pInfo.versionName, new_version_name) >= 0) {
                                                        stopUpgrade = true;
                                                        log.i("Stop Upgrade", "Same or lower Versions");
                                                        log.i("local version", pInfo.versionName);
                                                        log.i("server version", new_version_name);
                                                    }

                                                    // The server file name is still stored so it is on
                                                    // hand if an upgrade is needed later, and
                                                    // NEED_UPGRADE is set false.
                                                    if (stopUpgrade) {
                                                        //store the name of the file just in case if later becomes upgrade needed
                                                        Global.shared_preference.setValue(BraradexCacheKey.UPGRADE_FILE, new_version_name);
                                                        //stop upgrade
                                                        Global.shared_preference.setValue(BraradexCacheKey.NEED_UPGRADE, false);
                                                    } else {
                                                        log.i("upgrade", "different versions");

                                                        downloading_upgrade = true;
                                                        boolean downloaded;
                                                        //start downloading
                                                        downloaded = downloadApp(response.response_object.get(0).location, "updatee.apk", context);
                                                        // A failed download changes no preference.
                                                        // NEED_UPGRADE keeps its earlier value, so a true
                                                        // left by a past run still launches UpgradeActivity
                                                        // below.
                                                        if (downloaded) {
                                                            log.i("Download OK", new_version_name);

                                                            // The file name and flag are kept only if the APK is
                                                            // actually on disk; otherwise both keys are removed.
                                                            if (outputFile.exists()) {
                                                                Global.shared_preference.setValue(BraradexCacheKey.UPGRADE_FILE, new_version_name);
                                                                Global.shared_preference.setValue(BraradexCacheKey.NEED_UPGRADE, true);
                                                            } else {
                                                                Global.shared_preference.deleteKey(BraradexCacheKey.UPGRADE_FILE);
                                                                Global.shared_preference.deleteKey(BraradexCacheKey.NEED_UPGRADE);
                                                            }
                                                            // Every successful download also drops DATAVERSION
                                                            // and DOWNLOADED.
                                                            Global.shared_preference.deleteKey(BraradexCacheKey.DATAVERSION);
                                                            Global.shared_preference.deleteKey(BraradexCacheKey.DOWNLOADED);
                                                        }
                                                        downloading_upgrade = false;
                                                    }


                                                    //if upgrade is required and upgrade is not already in progress
                                                    if (Global.shared_preference.getBoolean(BraradexCacheKey.NEED_UPGRADE, false) && UpgradeActivity.upgrade_in_progress == false) {
                                                        if (dialog != null && dialog.isShowing()) {
                                                            dialog.dismiss();
                                                            dialog = null;
                                                        }
                                                        Intent intent = new Intent();
                                                        intent.setClass(context, UpgradeActivity.class);
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                                        context.startActivity(intent);
                                                    }

                                                    // Reached only when the whole upgrade block finishes
                                                    // without exception. The next request then sends
                                                    // this ETag; if the header is absent, null is
                                                    // stored.
                                                    Global.upgradeEtag = res.header("etag");
                                                } catch (PackageManager.NameNotFoundException e) {
                                                    if (dialog != null && dialog.isShowing()) {
                                                        dialog.dismiss();
                                                        dialog = null;
                                                    }
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                }
                                // Runs on every path through onResponse, including skipped parsing
                                // and rejected status codes, so the dialog never outlives the
                                // response.
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                            }

                            @Override
                            public void onError(ANError error) {
                                log.i("Error : " + error.toString());
                                // A code of 0 means no HTTP response arrived, such as a connection
                                // failure, so only the detail is logged.
                                if (error.getErrorCode() != 0) {
                                    log.i("onError errorCode : " + error.getErrorCode());
                                    log.i("onError errorBody : " + error.getErrorBody());
                                    log.i("onError errorDetail : " + error.getErrorDetail());
                                } else {
                                    log.i("onError errorDetail : " + error.getErrorDetail());
                                }

                                // retry a limited number of times while no response was parsed
                                if (response == null) {
                                    if (request_times < 6) {
                                        // the task shows its dialog, so it starts on the main thread
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Each retry is a new task with its own dialog, and
                                                // its doInBackground increments request_times again.
                                                new DoAction.InstallNewVersion(context).execute(context);
                                            }
                                        });
                                    }
                                }
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                            }
                        });
            } catch (Exception e) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
            // Returns right after queuing, before any answer exists, so the task's completion says
            // nothing about the upgrade; the callbacks do all the work.
            return null;
        }
    }
}
