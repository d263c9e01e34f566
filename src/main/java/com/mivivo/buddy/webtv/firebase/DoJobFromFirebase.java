/*
 * Carries out device commands received in Firebase data messages. doJobAction sends one named
 * action to its helper. doJob handles the older flag form, in which several jobs can run in one
 * call and a download URL takes precedence over a plain install. Activities are started with
 * FLAG_ACTIVITY_NEW_TASK since the given Context need not be an activity. The install task is
 * posted to the main thread. The direct download runs on its own thread and checks and sets
 * DoAction.downloading_upgrade under a lock, so a second download isn't started while one is
 * marked as running.
 */
package com.mivivo.buddy.webtv.firebase;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.braradex.braradex.BroadcastAction.DoAction;
import com.braradex.braradex.BroadcastAction.MailActivity;
import com.framework.utilityframe.log.log;
import com.mivivo.buddy.webtv.LoginFragment;
import com.mivivo.buddy.webtv.MainActivity;
import com.mivivo.buddy.webtv.activities.AdsActivity;
import com.mivivo.buddy.webtv.activities.GCMinfoActivity;
import com.mivivo.buddy.webtv.activities.UpgradeActivity;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Util;

import java.io.File;

/**
 * Device commands that arrive as Firebase data messages (push_message "false"), the same
 * commands the C2DM BroadCasterReceiver carries out: client message, software install, ad
 * picture, delete preferences, delete data; plus a direct download of a new version
 * (URL_DOWNLOAD, NAME) and a mail message. Jobs that touch the screen run on the main thread.
 */
public class DoJobFromFirebase {

    public static final String ACTION_CLIENT_MESSAGE = "client_message";
    public static final String ACTION_MAIL = "mail";
    public static final String ACTION_SOFTWARE_INSTALL = "software_install";
    public static final String ACTION_CLIENT_PHOTO = "client_photo";
    public static final String ACTION_DELETE_SHP = "delete_shp";
    public static final String ACTION_DELETE_DATA = "delete_data";

    /**
     * Bound to the main looper, so DoAction.InstallNewVersion is created and executed on the main
     * thread whichever thread the message arrives on.
     */
    private static final Handler main_handler = new Handler(Looper.getMainLooper());

    /**
     * ACTION names the command; its parameters:
     * client_message (message, program name, channel number), mail (title, message),
     * software_install, client_photo (picture url, duration ms, video id), delete_shp, delete_data.
     */
    public static void doJobAction(Context context, String action, String parameter1, String parameter2, String parameter3) {
        log.i("DoJobFromFirebase doJobAction " + action);
        // Action names match case-insensitively; a null or unknown action matches no branch and is
        // only logged.
        if (ACTION_CLIENT_MESSAGE.equalsIgnoreCase(action)) {
            clientMessage(context, parameter1, parameter2, parameter3);
        } else if (ACTION_MAIL.equalsIgnoreCase(action)) {
            Intent intent = new Intent();
            intent.setClass(context, MailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A null title or description is sent as an empty string.
            intent.putExtra(Util.MAIL_TITLE, parameter1 == null ? "" : parameter1);
            intent.putExtra(Util.MAIL_DESCRIPTION, parameter2 == null ? "" : parameter2);
            context.startActivity(intent);
        } else if (ACTION_SOFTWARE_INSTALL.equalsIgnoreCase(action)) {
            installNewVersion(context);
        } else if (ACTION_CLIENT_PHOTO.equalsIgnoreCase(action)) {
            clientPhoto(context, parameter1, parameter2, parameter3);
        } else if (ACTION_DELETE_SHP.equalsIgnoreCase(action)) {
            deletePreferences(context);
        } else if (ACTION_DELETE_DATA.equalsIgnoreCase(action)) {
            deleteData();
        } else {
            log.i("DoJobFromFirebase unknown action " + action);
        }
    }

    /**
     * Flags of the older message form: each set field ("true", "1" or any other text than
     * "false"/"0"/"") runs its job; COMMAND may also name the job.
     */
    public static void doJob(final Context context, String command, String softwareInstall, String deleteShp,
                             String deleteData, final String urlDownload, final String name) {
        log.i("DoJobFromFirebase doJob " + command);
        // When urlDownload is set, softwareInstall and an install COMMAND are ignored in this
        // call. The delete jobs are checked on their own, so urlDownload set with deleteShp "1"
        // both downloads and clears preferences.
        if (isSet(urlDownload)) {
            downloadNewVersion(context, urlDownload, name);
        } else if (isSet(softwareInstall) || Util.SOFTWARE_INSTALL.equalsIgnoreCase(command)) {
            installNewVersion(context);
        }
        if (isSet(deleteShp) || Util.DELETE_SHP.equalsIgnoreCase(command)) {
            deletePreferences(context);
        }
        if (isSet(deleteData) || Util.DELETE_DATA.equalsIgnoreCase(command)) {
            deleteData();
        }
    }

    private static boolean isSet(String value) {
        // Examples: null, "", "  ", "false", "FALSE" and "0" are unset; "true", "1" and "yes" are
        // set.
        return value != null && !value.trim().equals("") && !value.equalsIgnoreCase("false") && !value.equals("0");
    }

    private static void clientMessage(Context context, String message, String program_name, String channel_number) {
        // Only for a logged-in user: both encrypted credentials must be stored, otherwise the
        // message is dropped without being stored.
        if (Global.shared_preference == null || !Global.shared_preference.isSet(BraradexCacheKey.USERNAME_ENCRYPTED)
                || !Global.shared_preference.isSet(BraradexCacheKey.PASSWORD_ENCRYPTED)) {
            return;
        }
        // The text travels through the CLIENT_MESSAGE preference; only the program name and
        // channel number ride on the intent.
        Global.shared_preference.setValue(BraradexCacheKey.CLIENT_MESSAGE, message == null ? "" : message);
        Intent intent = new Intent();
        intent.setClass(context, GCMinfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("program_name", program_name);
        intent.putExtra("CHANNEL_NUMBER", channel_number);
        context.startActivity(intent);
    }

    private static void clientPhoto(Context context, String picture, String duration, String video_id) {
        Intent intent = new Intent();
        intent.putExtra(Util.AD_PICTURE, picture);
        intent.putExtra(Util.AD_DURATION, duration);
        intent.putExtra(Util.AD_VIDEO_ID, video_id);
        intent.setClass(context, AdsActivity.class);
        // REORDER_TO_FRONT brings an existing AdsActivity forward instead of stacking another; the
        // picture, duration and id are passed on as unparsed strings.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    /** Asks settings/upgrade for a newer version (DoAction downloads it and opens UpgradeActivity). */
    private static void installNewVersion(final Context context) {
        main_handler.post(new Runnable() {
            @Override
            public void run() {
                new DoAction.InstallNewVersion(context).execute(context);
            }
        });
    }

    /** Downloads the given file as the upgrade package and opens UpgradeActivity. */
    private static void downloadNewVersion(final Context context, final String url, final String name) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Checks and sets the flag under the class lock, so two messages arriving together
                // can't both pass the check.
                synchronized (DoJobFromFirebase.class) {
                    if (DoAction.downloading_upgrade) {
                        log.i("DoJobFromFirebase upgrade download already running");
                        return;
                    }
                    DoAction.downloading_upgrade = true;
                }
                // Downloads on this thread; the flag is cleared whatever the result, so a later
                // message can try again.
                boolean downloaded = DoAction.downloadApp(url, "updatee.apk", context);
                DoAction.downloading_upgrade = false;
                // Success needs both the return value and the file under the fixed name in the
                // external cache directory.
                File apk = new File(context.getExternalCacheDir().getAbsolutePath(), "updatee.apk");
                if (downloaded && apk.exists() && Global.shared_preference != null) {
                    // The upgrade message is the given name, or else the file name from the URL;
                    // the file name and NEED_UPGRADE are stored in preferences.
                    Global.upgrade_message = name == null ? Util.getFileNameFromUrl(url) : name;
                    Global.shared_preference.setValue(BraradexCacheKey.UPGRADE_FILE, Util.getFileNameFromUrl(url));
                    Global.shared_preference.setValue(BraradexCacheKey.NEED_UPGRADE, true);
                    // No second UpgradeActivity is opened while one reports an upgrade in
                    // progress.
                    if (!UpgradeActivity.upgrade_in_progress) {
                        Intent intent = new Intent();
                        intent.setClass(context, UpgradeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        context.startActivity(intent);
                    }
                }
            }
        }).start();
    }

    private static void deletePreferences(Context context) {
        if (Global.shared_preference == null) {
            return;
        }
        // After clearing, MainActivity is started only when the app is in the foreground, so a
        // background app isn't brought up.
        Global.shared_preference.clearAll();
        if (Util.isMagoAppOnForeground(context)) {
            Intent intent = new Intent();
            intent.setClass(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private static void deleteData() {
        try {
            // pm clear on the app's own package wipes its data; an exception from exec is printed
            // and the flag below is set anyway.
            Runtime.getRuntime().exec("pm clear com.mivivo.buddy.webtv");
        } catch (Exception e) {
            e.printStackTrace();
        }
        LoginFragment.from_GCM = true;
    }
}
