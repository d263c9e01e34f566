/*
 * Runs the main menu screen: it shows a carousel of menu tiles, keeps the signed-in session
 * current with the server and sends each tile click or shortcut key to the matching screen.
 * onCreate prepares the layout, logo, background, wake and Wi-Fi locks and sends the push token;
 * each onResume checks the stored credentials and starts GetSettings, whose callbacks start
 * DownloadMenuItems on success and failure alike, and a successful settings reply also starts
 * RefreshBackground. Every request is queued with AndroidNetworking from an AsyncTask's
 * doInBackground, so the task returns at once and its listener finishes the work later. State is
 * shared through static fields, Global's preferences and the two ETags sent back to the server.
 */
package com.mivivo.buddy.webtv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import androidx.leanback.widget.HorizontalGridView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.framework.utilityframe.log.log;
import com.framework.utilityframe.utility.utility;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mivivo.buddy.webtv.NewVod.PageAndListRowActivity;
import com.mivivo.buddy.webtv.activities.AppsActivity;
import com.mivivo.buddy.webtv.activities.ChannelActivity;
import com.mivivo.buddy.webtv.activities.CustomActivity;
import com.mivivo.buddy.webtv.activities.EpgMobileActivity;
import com.mivivo.buddy.webtv.activities.NetworkTestActivity;
import com.mivivo.buddy.webtv.activities.Personal1Activity;
import com.mivivo.buddy.webtv.activities.WebActivity;
import com.mivivo.buddy.webtv.adapters.LocalImageAdapter;
import com.mivivo.buddy.webtv.database.DatabaseQueries;
import com.mivivo.buddy.webtv.database.objects.CountryObject;
import com.mivivo.buddy.webtv.database.objects.LoginObject;
import com.mivivo.buddy.webtv.database.objects.LogoutOject;
import com.mivivo.buddy.webtv.database.objects.MenuObject;
import com.mivivo.buddy.webtv.database.objects.ServerResponseObject;
import com.mivivo.buddy.webtv.database.objects.SettingsObject;
import com.mivivo.buddy.webtv.encryption.Encryption;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Server;
import com.mivivo.buddy.webtv.util.Util;
import com.mivivo.buddy.webtv.vod.old.VODInterfaceActivity;
import com.mivivo.buddy.webtv.web.MakeWebRequests;
import com.mivivo.buddy.webtv.web.SendAnalyticsLogs;
import com.braradex.braradex.BroadcastAction.DoAction;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * Static fields are shared by every instance of this screen and keep their values between
 * creations; instance fields hold the current menu, its carousel adapter and the dialogs each
 * background task owns.
 */
public class MainActivity2 extends CustomActivity {

    /**
     * is_active becomes true after a successful CheckLogin and false after logout or a rejected
     * login. force_local makes onResume wipe the stored credentials instead of redirecting to
     * login, and both force flags are cleared at the end of the credential branch of onResume.
     */
    public static boolean is_active, is_loaded, in_child, force_remote, force_local;
    public static int in_screen;
    /**
     * Holds the logout confirmation dialog; onPause, onStop and onDestroy dismiss and clear it
     * only when it is showing, so a dialog that exists but is hidden keeps its reference.
     */
    static AlertDialog alertDialog;
    /**
     * Drawable built from the downloaded logo file; onCreate and the logo download callback in
     * RefreshBackground replace it.
     */
    private BitmapDrawable logo_image;
    /**
     * Filled from the default display in onCreate; mainMenuFontStyle reads ScreenSize.x, so any
     * menu drawing has to come after onCreate.
     */
    public static Point ScreenSize;
    private TextView application_model;
    /**
     * Menu rows in carousel order: the click listener indexes it with the carousel position, so it
     * is replaced together with cover_image_adapter and menu_items_max_position whenever the menu
     * is rebuilt.
     */
    private ArrayList<MenuObject> menu_list;
    /**
     * Holds one rendered tile bitmap per menu position, filled by drawMenuElementnew and handed to
     * the carousel in setupCoverFlow.
     */
    private LocalImageAdapter cover_image_adapter;
    /**
     * Created once per process while the field is null and made non-reference-counted, so the
     * acquire in each onCreate does not stack up; a single release would end it however many
     * acquires came before.
     */
    private static PowerManager.WakeLock lock_static;
    /**
     * Replaced by a new non-reference-counted high-performance Wi-Fi lock in each onCreate.
     */
    private static WifiManager.WifiLock wifi_lock;
    public static Activity last_activity;
    private boolean last_action_logout = false;
    private RelativeLayout main_layout;
    private CoverFlow cover_flow;
    private HorizontalGridView new_menu;
    /**
     * Set by SendGoogleAppID: 1 when Global.hasWifi() is true, otherwise 2. The My Info tile sends
     * the Wi-Fi MAC for 1 and the Ethernet MAC for any other value, including 0 before that task
     * has run.
     */
    public static int mac_type;
    /**
     * Recomputed in each onResume: 1 when no subscription days are left and the last running
     * activity recorded is ChannelActivity, which makes onResume show noSubscriptionDialog.
     */
    private int subscription;
    /**
     * Position of the last clicked tile, -1 from onCreate until the first click; onResume and
     * setupCoverFlow use it to restore the carousel selection.
     */
    private int last_clicked_item;
    /**
     * menu_list.size() - 1, so an empty menu gives -1; compared with last_clicked_item whenever
     * the selection is restored.
     */
    private int menu_items_max_position;
    private boolean leftScroll;
    private boolean rightScroll;
    /**
     * Set true when the logout request fails and false when a logout response arrives; a later
     * successful CheckLogin logs a forced logout while it is still true.
     */
    private boolean forced_logout = false;

    private TextView version_txt;
    private TextView user_txt;
    private TextView subscription_expired_notification;
    private ImageView logo_view, background_view;
    /**
     * Each progress dialog belongs to one flow: progress_dialog to Logout,
     * progress_dialog_menu_refresh to DownloadMenuItems, progress_dialog_set_background to
     * RefreshBackground and progress_dialog_login to CheckLogin. The lifecycle methods dismiss the
     * first three; the login dialog is closed only by CheckLogin's own callbacks.
     */
    private ProgressDialog progress_dialog, progress_dialog_menu_refresh, progress_dialog_set_background, progress_dialog_login;
    /**
     * Cast from getApplication() in onCreate, where its default tracker is requested once.
     */
    AnalyticsApplication application;


    /**
     * Dismisses any of the three task dialogs and the logout confirmation still showing so none
     * outlives the window; each field is cleared only inside its isShowing branch.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (progress_dialog != null){
            if(progress_dialog.isShowing()){
                progress_dialog.dismiss();
                progress_dialog = null;
            }
        }

        if (progress_dialog_set_background != null){
            if(progress_dialog_set_background.isShowing()){
                progress_dialog_set_background.dismiss();
                progress_dialog_set_background = null;
            }
        }

        if (alertDialog != null){
            if(alertDialog.isShowing()){
                alertDialog.dismiss();
                alertDialog = null;
            }
        }

        if (progress_dialog_menu_refresh != null){
            if(progress_dialog_menu_refresh.isShowing()){
                progress_dialog_menu_refresh.dismiss();
                progress_dialog_menu_refresh = null;
            }
        }
    }

    /**
     * Trusts the active network first and falls back to the Wi-Fi network only when there is no
     * active network or it is not connected. Example: active network null and Wi-Fi connected
     * gives true; both disconnected gives false.
     */
    public boolean isOnline(Context context) {
        boolean isOnline = true;
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnected()) {
            NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            isOnline = mWifi != null && mWifi.isConnected();
        }
        return isOnline;
    }

    /**
     * Reports only the Wi-Fi network's connection state, whatever the active network is; onResume
     * uses it to decide whether to start CheckWifi.
     */
    public boolean isConnectedToWifi(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return mWifi != null && mWifi.isConnected();
    }

    public static boolean logout_flag = false;

    /**
     * Repeats the onDestroy cleanup because onPause runs whenever another screen covers this one,
     * for instance after a tile click starts an activity, so a showing dialog is not left attached
     * to a hidden window.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (progress_dialog != null){
            if(progress_dialog.isShowing()){
                progress_dialog.dismiss();
                progress_dialog = null;
            }
        }

        if (progress_dialog_set_background != null){
            if(progress_dialog_set_background.isShowing()){
                progress_dialog_set_background.dismiss();
                progress_dialog_set_background = null;
            }
        }

        if (alertDialog != null){
            if(alertDialog.isShowing()){
                alertDialog.dismiss();
                alertDialog = null;
            }
        }

        if (progress_dialog_menu_refresh != null){
            if(progress_dialog_menu_refresh.isShowing()){
                progress_dialog_menu_refresh.dismiss();
                progress_dialog_menu_refresh = null;
            }
        }
    }

    /**
     * Same cleanup again; the null and isShowing checks on each field make a second run after
     * onPause harmless.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (progress_dialog != null){
            if(progress_dialog.isShowing()){
                progress_dialog.dismiss();
                progress_dialog = null;
            }
        }

        if (progress_dialog_set_background != null){
            if(progress_dialog_set_background.isShowing()){
                progress_dialog_set_background.dismiss();
                progress_dialog_set_background = null;
            }
        }

        if (alertDialog != null){
            if(alertDialog.isShowing()){
                alertDialog.dismiss();
                alertDialog = null;
            }
        }

        if (progress_dialog_menu_refresh != null){
            if(progress_dialog_menu_refresh.isShowing()){
                progress_dialog_menu_refresh.dismiss();
                progress_dialog_menu_refresh = null;
            }
        }
    }

    /**
     * Runs on each return to the menu: restores the tile selection, re-checks the network for
     * AppID 1, refreshes settings and menu from the server, and then either sends the user to the
     * login screen or updates the subscription day bookkeeping.
     */
    @Override
    public void onResume() {
        // The subscription state is read before super.onResume() runs, and the dialog is shown
        // only after it.
        subscription = 0;
        log.i("MainActivity2 onResume firebaseToken: "+FirebaseInstanceId.getInstance().getToken());
        // A missing DAYSLEFT value reads as 0 and so counts as expired; only a return from
        // ChannelActivity triggers the dialog.
        if(Global.shared_preference.getInt(BraradexCacheKey.DAYSLEFT, 0) <= 0 && utility.stringCompareIgnoreCase(Global.shared_preference.getString(BraradexCacheKey.RUNNING_ACTIVITY, ""), ChannelActivity.class.getSimpleName())){
            subscription = 1;
        }
        super.onResume();
        if(subscription == 1){
            noSubscriptionDialog();
        }

        // Restores the selection: a valid earlier click is reselected, while -1, a position beyond
        // a shrunken menu and the last tile itself all fall back to 0. Example with five tiles
        // (max 4): 2 stays 2, while 4 and -1 become 0.
        if(last_clicked_item != menu_items_max_position){
            if(last_clicked_item > menu_items_max_position || last_clicked_item < 0){
                cover_flow.setSelection(0);
                new_menu.setSelectedPosition(0);
            }
            else{
                cover_flow.setSelection(last_clicked_item);
                new_menu.setSelectedPosition(last_clicked_item);
            }
        }

        else{
            cover_flow.setSelection(0);
            new_menu.setSelectedPosition(0);
        }

        // For AppID 1, checks connectivity up to three times; each check that finds no network
        // starts a Progress task numbered by the attempt. The loop does not wait for the task, so
        // an offline device can start all three at once; AsyncTask's default serial executor then
        // runs them one after another, and the one numbered 2 sends the user to login if the
        // network is still down.
        if(Util.AppID.equals("1")){
            for(int i=0; i<3; i++){
                if(!isOnline(this)){
                    new Progress(i).execute("");
                }

                else{
                    break;
                }
            }

            // The portal database test runs only while Wi-Fi is connected, and its failure falls
            // back to the login screen.
            if(isConnectedToWifi(this)){
                new CheckWifi().execute("");
            }
        }

        log.i("**on resume");
        // GetSettings sends Global.activity as the activity body parameter, so the value is set
        // before the task starts.
        Global.activity = "login";
        // Starts the settings request; its callbacks then start DownloadMenuItems, so the menu is
        // refreshed on each resume.
        new GetSettings().execute("");

        // When the last recorded activity is the login screen, the user label is cleared.
        if(utility.stringCompareIgnoreCase(Global.shared_preference.getString(BraradexCacheKey.RUNNING_ACTIVITY, ""), MainActivity.class.getSimpleName())){
            user_txt.setText("");
            if (Global.shared_preference.isSet(BraradexCacheKey.USERNAME_ENCRYPTED) && Global.shared_preference.isSet(BraradexCacheKey.PASSWORD_ENCRYPTED)) {

            }
        }

        // Closes a logout progress dialog that may still be showing when the user returns here;
        // any exception is only printed.
        try {
            if (progress_dialog != null) {
                if (progress_dialog.isShowing()) {
                    progress_dialog.dismiss();
                    progress_dialog = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A forced local session wipes both stored encrypted credentials; force_local also keeps
        // the next check from redirecting to the login screen.
        if (force_local) {
            if (Global.shared_preference.isSet(BraradexCacheKey.PASSWORD_ENCRYPTED)) {
                Global.shared_preference.deleteKey(BraradexCacheKey.PASSWORD_ENCRYPTED);
            }
            if (Global.shared_preference.isSet(BraradexCacheKey.USERNAME_ENCRYPTED)) {
                Global.shared_preference.deleteKey(BraradexCacheKey.USERNAME_ENCRYPTED);
            }
            user_txt.setText("");
        }

        // With neither credential stored the login screen is opened with FLAG_ACTIVITY_CLEAR_TOP;
        // having only one of them is enough to stay on this branch.
        if (!Global.shared_preference.isSet(BraradexCacheKey.USERNAME_ENCRYPTED) && !Global.shared_preference.isSet(BraradexCacheKey.PASSWORD_ENCRYPTED) && !force_local) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        else {
            // Day-of-year bookkeeping for the subscription check date. On the first day of the
            // year the stored day is deleted, because a December value such as 365 would otherwise
            // never be lower than the new day numbers.
            int this_day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            if (this_day == 1) {
                Global.shared_preference.deleteKey(BraradexCacheKey.LAST_UPDATE_DATE_OF_SUBSCRIPTION);
            }

            // When a day is stored and both credentials exist, it only moves forward: stored 40
            // with today 41 saves 41, while stored 41 with today 41 leaves it.
            if (Global.shared_preference.isSet(BraradexCacheKey.LAST_UPDATE_DATE_OF_SUBSCRIPTION)) {
                if (Global.shared_preference.isSet(BraradexCacheKey.USERNAME_ENCRYPTED) && Global.shared_preference.isSet(BraradexCacheKey.PASSWORD_ENCRYPTED)) {
                    int last_date = Global.shared_preference.getInt(BraradexCacheKey.LAST_UPDATE_DATE_OF_SUBSCRIPTION, 0);
                    log.i("last_date: ", "" + last_date);
                    if (last_date < this_day) {
                        Global.shared_preference.setValue(BraradexCacheKey.LAST_UPDATE_DATE_OF_SUBSCRIPTION, this_day);
                    }
                }
            } else {
                // With no stored day the expiry notice is hidden and yesterday's day number is
                // stored, so on 1 January the just-deleted key is recreated as 0.
                subscription_expired_notification.setVisibility(View.GONE);
                this_day -= 1;
                Global.shared_preference.setValue(BraradexCacheKey.LAST_UPDATE_DATE_OF_SUBSCRIPTION, this_day);
            }

            // The timezone values come from Global, which GetSettings fills in its network
            // callback; ArrangeUTC here can therefore run with the values of an earlier settings
            // response or with whatever Global held before any.
            if(Util.AppID.equals("1")) {
                new ArrangeUTC().execute("");
            }

            // The force flags are cleared only on this branch; after a redirect to login they keep
            // their values until a later resume reaches here.
            force_local = false;
            force_remote = false;
        }
    }

    /**
     * Builds the screen once: layout by AppID, logo and background from cached files, push-token
     * upload, wake and Wi-Fi locks, and the screen size later menu drawing reads. The tiles
     * themselves are drawn later, when DownloadMenuItems or createLocalMenu fills the carousel.
     */
    @Override
    @SuppressLint("Wakelock")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        log.i("**on create");

        // -1 means no tile has been clicked yet, so the first setupCoverFlow selects position 0.
        last_clicked_item = -1;

        requestWindowFeature(Window.FEATURE_NO_TITLE); // Removing title bar
        // AppID 4 uses the TV layout; both layouts must provide the views looked up below, such as
        // carousel, new_menu and channels_layout.
        if (Util.AppID.equalsIgnoreCase("4")) {
            setContentView(R.layout.main_tv_activity);
        } else {
            setContentView(R.layout.main_activity);
        }

        // Same network wait as in onResume; since onResume follows onCreate, an offline first
        // start of AppID 1 can queue up to six Progress tasks.
        if(Util.AppID.equals("1")) {
            for(int i=0; i<3; i++){
                if(!isOnline(this)){
                    new Progress(i).execute("");
                }

                else{
                    break;
                }
            }
        }

        log.i("directoria " + getApplicationContext().getFilesDir());

        // Must run before any Global.shared_preference read, starting with the logo lookup below.
        Global.initializeGlobalVariables(this);
        // A new menu screen has drawn nothing yet: its first settings and menu requests must not claim to hold them.
        Global.settingsEtagAtMenu = "0";
        Global.mainMenuEtag = "0";

        Util.initUtil(this);

        application = (AnalyticsApplication) getApplication();
        application.getDefaultTracker();

        logo_view = (ImageView) findViewById(R.id.logo);
        // The value "-" means no logo is configured and the bundled image is used. Otherwise the
        // file name keeps its leading slash: ".../img/logo.png" becomes "/logo.png", and
        // File(filesDir, "/logo.png") resolves to filesDir/logo.png, the file RefreshBackground
        // downloads.
        if (utility.stringCompareIgnoreCase(Global.shared_preference.getString(BraradexCacheKey.LOGO_URL, "-"), "-")) {
            logo_view.setImageResource(R.drawable.logo_menu_mago);
        } else {
            try {
                String logo_url = Global.shared_preference.getString(BraradexCacheKey.LOGO_URL, "-");
                // A stored URL with no slash makes lastIndexOf return -1 and substring throw,
                // which the catch turns into the bundled logo.
                logo_url = logo_url.substring(logo_url.lastIndexOf("/"));
                File file = new File(getApplicationContext().getFilesDir(), logo_url);
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                logo_image = new BitmapDrawable(getResources(), bitmap);
                // decodeFile returns null for a missing or unreadable file; the view then keeps
                // the image set by the layout.
                if (bitmap != null) logo_view.setImageDrawable(logo_image);
            } catch (Exception e) {
                logo_view.setImageResource(R.drawable.logo_menu_mago);
            }
        }
        // Cover flow reference from xml
        cover_flow = (CoverFlow) findViewById(R.id.carousel);
        new_menu = (HorizontalGridView) findViewById(R.id.new_menu);
        // Spacing in pixels between items of the grid, whose selection onResume keeps in step with
        // the carousel.
        new_menu.setItemSpacing(100);

        application_model = (TextView) findViewById(R.id.application_model);
        // Short model tag shown next to the version; AppIDs other than 1, 2 and 4 keep the text
        // from the layout.
        if (Util.AppID.equals("1")) {
            application_model.setText(" -B-");
        } else if (Util.AppID.equals("2")) {
            application_model.setText(" -M-");
        } else if (Util.AppID.equals("4")) {
            application_model.setText(" -S-");
        }

        main_layout = (RelativeLayout) findViewById(R.id.channels_layout);
        user_txt = (TextView) findViewById(R.id.user_txt);
        version_txt = (TextView) findViewById(R.id.version_txt);
        subscription_expired_notification = (TextView) findViewById(R.id.subscription_expired_notification);

        // The cached background file is located the same way RefreshBackground names it; "-"
        // selects the bundled space_1 drawable, and a missing file yields a drawable with no
        // bitmap behind it.
        String file_name = Global.getFilenameFromUrl(Global.shared_preference.getString(BraradexCacheKey.MAIN_MENU_BACKGROUND_URL, "-"));
        file_name = Global.getFilenameFromUrl(file_name);
        File f = new File(getApplicationContext().getFilesDir(), file_name);
        Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath());
        BitmapDrawable d = new BitmapDrawable(getResources(), b);
        if (utility.stringCompareIgnoreCase(Global.shared_preference.getString(BraradexCacheKey.MAIN_MENU_BACKGROUND_URL, "-"), "-")) {
            main_layout.setBackgroundResource(R.drawable.space_1);
        } else {
            main_layout.setBackground(d);
        }

        // Uploads the push token; SendGoogleAppID also decides mac_type for the My Info tile.
        runGCM();
        Global.activity = "login";

        // A partial wake lock keeps the CPU running while the screen may turn off; it is created
        // only while the static field is null and acquired without a timeout. Any failure is
        // printed and start-up continues.
        try {
            if (lock_static == null) {
                try {
                    PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    lock_static = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TiboTV Power");
                    lock_static.setReferenceCounted(false);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }

            lock_static.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Keeps Wi-Fi in high-performance mode; the lock is non-reference-counted, so this acquire
        // counts once.
        try {
            WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifi_lock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "TiboTV WIFI");
            wifi_lock.setReferenceCounted(false);
            wifi_lock.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Tries to set the system Wi-Fi sleep policy to never; failures are caught inside the
        // method.
        disableWIFISleep();

        if (Build.VERSION.SDK_INT >= 14) { // Dim the system bars
            main_layout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }

        // Version label built from the string resource and the installed package's versionName.
        version_txt.setText(getString(R.string.version) + Global.package_info.versionName);

        // ScreenSize.x later drives the text sizes in mainMenuFontStyle.
        ScreenSize = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(ScreenSize);

        // Both flags start false for each new menu screen; CheckLogin sets is_active again after a
        // successful login.
        is_active = false;
        is_loaded = false;

        // For AppID 1 the timezone is applied here and again in onResume, which runs right after.
        if (Util.AppID.equals("1")) {
            new ArrangeUTC().execute("");
        }
    }

    /**
     * Called from onCreate and after each successful CheckLogin, so the server receives the push
     * token on both occasions.
     */
    private void runGCM() {
        new SendGoogleAppID().execute("");
    }

    /**
     * Sizes the carousel, attaches the adapter, restores the selection and installs the listeners;
     * a null adapter leaves the carousel untouched. For AppID 2 the image size uses integer
     * division: width 2560 gives 2560 / (2560 / 1000) = 2560 / 2 = 1280, and width 1920 falls in
     * the middle range, giving 1920 / (1920 / 890) = 1920 / 2 = 960.
     */
    private void setupCoverFlow(CoverFlow cover_flow, BaseAdapter cover_image_adapter) {
        if (cover_image_adapter != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Global.screenWidth is refreshed from the display metrics each time the carousel is
            // set up.
            Global.screenWidth = metrics.widthPixels;
            int width = Global.screenWidth;

            if (Util.AppID.equals("2")) {
                if(width >= 2000){
                    cover_flow.setImageHeight(width / (width / 1000));
                    cover_flow.setImageWidth(width / (width / 1000));
                    cover_flow.setSpacing(100);
                }

                else if(width >= 1400 && Global.screenWidth < 2000){
                    cover_flow.setImageHeight(width / (width / 890));
                    cover_flow.setImageWidth(width / (width / 890));
                    cover_flow.setSpacing(75);
                }

                else {
                    // Below 1400 pixels only the spacing changes; the image size stays whatever
                    // CoverFlow already holds.
                    cover_flow.setSpacing(50);
                }

                // AppID 2 uses -80 and all other AppIDs -140 as the CoverFlow maximum zoom value.
                cover_flow.setMaxZoom(-80);
            }

            else {
                cover_flow.setMaxZoom(-140);
            }
            cover_flow.setAdapter(cover_image_adapter);

            // Selects tile 0 when nothing was clicked, when the last tile was clicked or when the
            // clicked position no longer exists; otherwise the clicked tile, matching the restore
            // in onResume.
            if (last_clicked_item == -1 || last_clicked_item == menu_items_max_position || last_clicked_item > menu_items_max_position) {
                cover_flow.setSelection(0);
            } else {
                cover_flow.setSelection(last_clicked_item);
            }

            // Listeners are attached after setAdapter, so the click handler works on the menu_list
            // that matches this adapter.
            setupListeners(cover_flow);
        }
    }

    /**
     * Adds D-pad movement and click routing to the carousel; the click handler maps each tile's
     * menucode to a screen.
     */
    private void setupListeners(CoverFlow cover_flow) {
        cover_flow.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;

                switch (keyCode) {
                    // Right moves one tile and stops at the last; with nothing selected (-1) it
                    // jumps straight to position 1. Example with five tiles: selected 4 gives
                    // index 5, clamped to 4.
                    case KeyEvent.KEYCODE_DPAD_RIGHT: {
                        int index = cover_flow.getSelectedItemPosition() + 1;
                        if (cover_flow.getSelectedItemPosition() == -1) {
                            index = 1;
                        } else {
                            index = cover_flow.getSelectedItemPosition() + 1;
                        }
                        if (index >= cover_flow.getCount()) {
                            index = cover_flow.getCount() - 1;
                        }
                        cover_flow.setSelection(index, true);

                        ret = true;
                        break;
                    }
                    // Left moves one tile back and stops at 0; with nothing selected, -1 - 1 = -2
                    // is clamped to 0.
                    case KeyEvent.KEYCODE_DPAD_LEFT: {
                        int index = cover_flow.getSelectedItemPosition() - 1;

                        if (index < 0) {
                            index = 0;
                        }
                        cover_flow.setSelection(index, true);

                        ret = true;
                        break;
                    }
                }
                // true consumes the two D-pad keys so the default handling does not move the
                // selection a second time; other keys return false and pass on.
                return ret;
            }
        });

        // Routes a click by parsing the tile's menucode; a menucode that is not an integer makes
        // Integer.parseInt throw inside the listener. last_clicked_item is stored first so
        // onResume can reselect this tile after the opened screen closes.
        cover_flow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                last_clicked_item = position;
                // Live TV, info channel and catch-up all open ChannelActivity; only the data URI
                // differs between them.
                if (Integer.parseInt(menu_list.get(position).menucode) == Util.MENU_CODE_LIVE_TV) {

                    Intent live_tv_intent = new Intent();
                    live_tv_intent.setClass(MainActivity2.this, ChannelActivity.class);
                    live_tv_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    live_tv_intent.setData(Uri.parse(Util.LIVE_TV));
                    startActivity(live_tv_intent);
                } else if (Integer.parseInt(menu_list.get(position).menucode) == Util.MENU_CODE_INFO_CHANNEL) {

                    Intent info_channel_intent = new Intent();
                    info_channel_intent.setClass(MainActivity2.this, ChannelActivity.class);
                    info_channel_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    info_channel_intent.setData(Uri.parse(Util.INFO_CHANNEL));
                    startActivity(info_channel_intent);
                } else if (Integer.parseInt(menu_list.get(position).menucode) == Util.MENU_CODE_CATCH_UP) {

                    Intent catchup_intent = new Intent();
                    catchup_intent.setClass(MainActivity2.this, ChannelActivity.class);
                    catchup_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    catchup_intent.setData(Uri.parse(Util.CATCHUP_TV));
                    startActivity(catchup_intent);
                } else if (Integer.parseInt(menu_list.get(position).menucode) == 2){
                    Intent catchup_intent = new Intent();
                    catchup_intent.setClass(MainActivity2.this, EpgMobileActivity.class);
                    catchup_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(catchup_intent);
                }

                else if (Integer.parseInt(menu_list.get(position).menucode) == Util.MENU_CODE_PERSONALE) {

                    Intent personal_intent = new Intent();
                    personal_intent.setClass(MainActivity2.this, Personal1Activity.class);
                    personal_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(personal_intent);
                } else if (Integer.parseInt(menu_list.get(position).menucode) == Util.MENU_CODE_LOGIN) {

                    if (Global.shared_preference.isSet(BraradexCacheKey.USERNAME_ENCRYPTED) && Global.shared_preference.isSet(BraradexCacheKey.PASSWORD_ENCRYPTED)) {
                        mHandler.post(CheckLogin_2);
                    } else {
                        user_txt.setText("");
                        Intent login_intent = new Intent();
                        login_intent.setClass(getApplicationContext(), MainActivity.class);
                        startActivity(login_intent);
                    }
                } else if (Integer.parseInt(menu_list.get(position).menucode) == Util.MENU_CODE_LOGOUT) {
                    // Above KITKAT_WATCH the styled dialog puts "yes" on the negative button and
                    // "no" on the positive one; the plain dialog uses the usual order. In both,
                    // "yes" starts Logout, and the dialog is kept in alertDialog so the lifecycle
                    // methods can dismiss it.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity2.this, R.style.AlertDialogCustom).setMessage(getString(R.string.areyousure)).setIcon(R.drawable.braradex_logo_icon).setTitle(R.string.logout_title)
                                .setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        new Logout().execute("");
                                    }
                                }).setPositiveButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Do Nothing
                                    }
                                }).setCancelable(false);

                        alertDialog = builder.create();
                        alertDialog.show();
                    }

                    else{
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity2.this).setMessage(getString(R.string.areyousure))
                                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        new Logout().execute("");
                                    }
                                }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Do Nothing
                                    }
                                }).setCancelable(false);
                        alertDialog = builder.create();
                        alertDialog.show();
                    }
                } else if (Integer.parseInt(menu_list.get(position).menucode) == Util.MENU_CODE_APPS) {
                    Intent apps_intent = new Intent();
                    apps_intent.setClass(MainActivity2.this, AppsActivity.class);
                    apps_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(apps_intent);
                } else if (Integer.parseInt(menu_list.get(position).menucode) == Util.MENU_CODE_MY_INFO) {
                    try {
                        String mac = "";
                        if (mac_type == 1) {
                            mac = Global.getWifiMacAddress();
                        } else {
                            mac = Global.getEthernetMacAddress();
                        }
                        WebActivity.url = menu_list.get(position).url + "?hardwareid=" + mac;

                        Intent intent = new Intent();
                        intent.setClass(MainActivity2.this, WebActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (Integer.parseInt(menu_list.get(position).menucode) == Util.MENU_CODE_NETWORK_TEST) {
                    Intent network_test_intent = new Intent();
                    network_test_intent.setClass(MainActivity2.this, NetworkTestActivity.class);
                    network_test_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(network_test_intent);
                } else if (Integer.parseInt(menu_list.get(position).menucode) == Util.MENU_CODE_VIDEO_ON_DEMAND) {
                    Intent vod_intent = new Intent();

                    if (Util.AppID.equals("1") && android.os.Build.VERSION.SDK_INT > 19) {
                        vod_intent.setClass(MainActivity2.this, PageAndListRowActivity.class);
                    } else if ((Util.AppID.equals("1") && android.os.Build.VERSION.SDK_INT <= 19)) {
                        vod_intent.setClass(MainActivity2.this, VODInterfaceActivity.class);
                    } else if (Util.AppID.equals("2") && android.os.Build.VERSION.SDK_INT > 19) {
                        vod_intent.setClass(MainActivity2.this, PageAndListRowActivity.class);
                    } else if (Util.AppID.equals("4") && android.os.Build.VERSION.SDK_INT > 19) {
                        vod_intent.setClass(MainActivity2.this, PageAndListRowActivity.class);
                    } else if (Util.AppID.equals("4") && android.os.Build.VERSION.SDK_INT <= 19) {
                        vod_intent.setClass(MainActivity2.this, VODInterfaceActivity.class);
                    }

                    vod_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(vod_intent);
                } else if (Integer.parseInt(menu_list.get(position).menucode) == Util.MENU_CODE_WEB_URL) {
                    try {
                        Intent sendIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(menu_list.get(position).url));
                        if (sendIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(sendIntent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Builds the carousel from the menu rows DownloadMenuItems stored in the database; used when
     * the user declines to retry a failed menu download. Tile index k follows list order, so
     * carousel positions match the menu_list indexes the click listener reads.
     */
    private void createLocalMenu() {

        System.runFinalization();
        menu_list = DatabaseQueries.getAllMenuObjects();
        menu_items_max_position = menu_list.size() - 1;

        String file_name = Global.getFilenameFromUrl(Global.shared_preference.getString(BraradexCacheKey.MAIN_MENU_BACKGROUND_URL, "-"));
        file_name = Global.getFilenameFromUrl(file_name);
        File f = new File(getApplicationContext().getFilesDir(), file_name);
        Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath());
        BitmapDrawable d = new BitmapDrawable(getResources(), b);
        if (b != null) b.recycle();
        Typeface tibo_font = Typeface.createFromAsset(this.getAssets(), "MyriadPro-Light.ttf");
        cover_image_adapter = new LocalImageAdapter(this);

        int k = 0;
        Paint paint_style = mainMenuFontStyle(tibo_font);

        for (MenuObject menu_object : menu_list) {
            // getPermanentFile is called with false for each icon before its tile is drawn; the
            // online path calls getPermanentFile1 with true instead.
            MakeWebRequests.getPermanentFile(menu_object.icon, false, this);
            drawMenuElementnew(menu_object, k, cover_image_adapter);
            k++;
        }

        setupCoverFlow(cover_flow, cover_image_adapter);
    }

    /**
     * Handles remote keys: Back is consumed without effect except for AppIDs 2 and 4, which move
     * the task to the background; F10, F9, F7 and F6 are shortcuts to live TV, VOD, catch-up and
     * apps. Returning true stops further handling of the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean ret = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(!Util.AppID.equals("2") && !Util.AppID.equals("4")){
                return ret;
            }
            // After moving to the back, Back falls through the chain below into super.onKeyDown,
            // since it matches none of the other branches.
            moveTaskToBack(true);
        }

        // Home is consumed with ret still true.
        if (keyCode == KeyEvent.KEYCODE_HOME) {

        } else if (keyCode == KeyEvent.KEYCODE_F10) { // Live_tv
            Intent live_tv_intent = new Intent();
            live_tv_intent.setClass(MainActivity2.this, ChannelActivity.class);
            live_tv_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            live_tv_intent.setData(Uri.parse(Util.LIVE_TV));
            startActivity(live_tv_intent);
        } else if (keyCode == KeyEvent.KEYCODE_F9) { // Video on demand
            Intent vod_intent = new Intent();
            vod_intent.setClass(MainActivity2.this, VODInterfaceActivity.class);
            vod_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(vod_intent);
        } else if (keyCode == KeyEvent.KEYCODE_F7) { // CatchUp
            Intent catchup_intent = new Intent();
            catchup_intent.setClass(MainActivity2.this, ChannelActivity.class);
            catchup_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            catchup_intent.setData(Uri.parse(Util.CATCHUP_TV));
            startActivity(catchup_intent);
        } else if (keyCode == KeyEvent.KEYCODE_F6) { // Apps
            Intent apps_intent = new Intent();
            apps_intent.setClass(MainActivity2.this, AppsActivity.class);
            apps_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(apps_intent);
        } else {
            // Any other key gets the default Activity handling and returns its result.
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    /**
     * Signs out on the server. onPreExecute shows a blocking progress dialog on the main thread;
     * doInBackground only queues the request and returns null at once, and the listener then
     * clears the session and closes the dialog.
     */
    public class Logout extends AsyncTask<String, String, String> {

        ServerResponseObject<LogoutOject> response;

        protected void onPreExecute() {
            super.onPreExecute();

            progress_dialog = new ProgressDialog(MainActivity2.this);
            progress_dialog.setMessage(getString(R.string.logout));
            progress_dialog.setIndeterminate(true);
            progress_dialog.setCancelable(false);

            if (progress_dialog != null) {
                if (!progress_dialog.isShowing()) {
                    progress_dialog.show();
                }
            }
        }

        // Logs the user out on the server, clears the cached session data
        // and returns to the login activity
        protected String doInBackground(final String... args) {

            try {
                log.i("=on logout");
                // httpRequestParameters1 supplies the common body fields used by each request in
                // this screen except the login.
                HashMap<String, String> parameters = MakeWebRequests.httpRequestParameters1();

                AndroidNetworking.post(Server.AppHost + "/apiv2/credentials/logout").setUserAgent(System.getProperty("http.agent")).addBodyParameter(parameters).setTag("Logout").setPriority(Priority.HIGH).build().setAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                        log.i("Logout timeTakenInMillis : " + timeTakenInMillis);
                        log.i("Logout bytesSent : " + bytesSent);
                        log.i("Logout bytesReceived : " + bytesReceived);
                        log.i("Logout isFromCache : " + isFromCache);
                    }
                }).getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject res) {
                        GsonBuilder gson = new GsonBuilder();
                        Type collectionType = new TypeToken<ServerResponseObject<LogoutOject>>(){}.getType();
                        // Gson reads the JSON into ServerResponseObject<LogoutOject> through the
                        // TypeToken, which keeps the generic type that a plain class literal would
                        // lose.
                        response = gson.create().fromJson(String.valueOf(res), collectionType);

                        log.i("pergjigja per logout" + res);

                        // Below 300 counts as success: the password and the cached viewing and
                        // subscription keys are deleted while the encrypted user name stays
                        // stored, then the login screen opens with FLAG_ACTIVITY_CLEAR_TOP.
                        if (response.status_code < 300) {
                            user_txt.setText("");
                            log.i("LOGOUT RESPONSE OK");
                            // Delete from cache
                            Global.shared_preference.deleteKey(BraradexCacheKey.PASSWORD_ENCRYPTED);
                            Global.shared_preference.deleteKey(BraradexCacheKey.DATAVERSION);
                            Global.shared_preference.deleteKey(BraradexCacheKey.DOWNLOADED);
                            Global.shared_preference.deleteKey(BraradexCacheKey.LAST_CATCHUP_CHANNEL_VIEWED);
                            Global.shared_preference.deleteKey(BraradexCacheKey.LAST_CHANNEL_VIEWED);
                            Global.shared_preference.deleteKey(BraradexCacheKey.ADULT_CHANNEL);
                            Global.shared_preference.deleteKey(BraradexCacheKey.ADULT_MOVIE);
                            Global.shared_preference.deleteKey(BraradexCacheKey.LAST_CHANNEL_LOG);
                            Global.shared_preference.deleteKey(BraradexCacheKey.PLAYING_CHANNEL);
                            Global.shared_preference.deleteKey(BraradexCacheKey.SUBSCRIPTION_VERSION);
                            Global.shared_preference.deleteKey(BraradexCacheKey.LAST_UPDATE_DATE_OF_SUBSCRIPTION);
                            is_active = false;
                            is_loaded = false;
                            last_action_logout = true;

                            forced_logout = false;

                            Intent intent = new Intent();
                            intent.setClass(MainActivity2.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else if (response.status_code > 300) {
                            Toast.makeText(MainActivity2.this, response.status_code + " " + response.extra_data, Toast.LENGTH_LONG).show();

                            forced_logout = false;
                            SendAnalyticsLogs.logLogout("unsuccessful");
                        }

                        if (progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        };
                    }

                    @Override
                    public void onError(ANError error) {
                        log.i("Error : " + error.toString());

                        if (error.getErrorCode() != 0) {
                            log.i("onError errorCode : " + error.getErrorCode());
                            log.i("onError errorBody : " + error.getErrorBody());
                            log.i("onError errorDetail : " + error.getErrorDetail());
                        } else {
                            log.i("onError errorDetail : " + error.getErrorDetail());
                        }

                        // A failed request leaves the session in place and marks forced_logout, so
                        // the next successful login logs a forced logout.
                        forced_logout = true;

                        if (progress_dialog != null) {
                            progress_dialog.dismiss();
                            progress_dialog = null;
                        };
                    }

                });

            } catch (Exception e) {
                // An exception while building the request only prints its trace and closes the
                // dialog.
                e.printStackTrace();
                if (progress_dialog != null) {
                    progress_dialog.dismiss();
                    progress_dialog = null;
                };
            }

            return null;
        }
    }


    /**
     * Paint for tile titles, centre-aligned so the x given to drawText is the middle of the text.
     * For AppID 2 the size follows the screen width: up to 854 gives 45, 855 to 1400 gives 50,
     * 1401 to 1999 gives 75 and 2000 or more gives 150; AppIDs 1 and 4 use 30, and other AppIDs
     * keep the Paint default.
     */
    private Paint mainMenuFontStyle(Typeface tibo_font) {

        Paint paint = new Paint(); // setup paint for text
        paint.setTypeface(tibo_font);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);

        if (Util.AppID.equals("2")) {
            if (ScreenSize.x <= 854) {
                paint.setTextSize(45);
            } else if (ScreenSize.x > 854 && ScreenSize.x <= 1400){
                paint.setTextSize(50);
            }
            else if(ScreenSize.x > 1400 && ScreenSize.x < 2000) {
                paint.setTextSize(75);
            } else if (ScreenSize.x >= 2000) {
                paint.setTextSize(150);
            }
        }

        else if(Util.AppID.equals("1") || Util.AppID.equals("4")){
            paint.setTextSize(30);
        }

        paint.setAntiAlias(true);

        return paint;
    }

    /**
     * Estimates a tile size from two straight-line fits, one on the height and one on the width,
     * averaged with long division. Example 1280x720: round(720 * 0.2132 + 27.177) = 181,
     * round(1280 * 0.4264 - 6.9355) = 539, (181 + 539) / 2 = 360; 1920x1080 gives (257 + 812) / 2
     * = 534. The context must be an Activity because of the cast.
     */
    public int calculateSize(Context context) {
        Display display = ((Activity) context).getWindowManager()
                .getDefaultDisplay();
        int height = display.getHeight();
        int width = display.getWidth();
        double m1, m2;

        // y = mx + b
        m1 = 0.2132;
        m2 = 0.4264;
        long s1 = Math.round((height * m1) + 27.177);
        long s2 = Math.round((width * m2) - 6.9355);

        return (int) ((s1 + s2) / 2);
    }

    private void drawMenuElement(MenuObject menu_object, int k, LocalImageAdapter cover_image_adapter, Bitmap icon, Paint paint_style, boolean from_local) {

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inMutable = true;
        Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.menu_border_transparent, opt);

        Bitmap bitmap;
        File f = new File(getApplicationContext().getFilesDir(), Global.getFilenameFromUrl(menu_object.icon));

        int img_width = 240;

        try {
            if ((ScreenSize.x >= 1920 && Util.AppID.equals("1")) || Util.AppID.equals("4")) {
                img_width = 360;
                bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()), img_width, img_width, true);
            } else if (Util.AppID.equals("2")) {

                if (ScreenSize.x <= 854) {
                    img_width = calculateSize(this) + 55;
                } else if (ScreenSize.x > 854 && ScreenSize.x <= 1400){
                    img_width = calculateSize(this) + 55;
                } else if(ScreenSize.x > 1400 && ScreenSize.x < 2000) {
                    img_width = calculateSize(this);
                } else if (ScreenSize.x >= 2000) {
                    img_width = calculateSize(this);
                }

                log.i("#img_width # :", calculateSize(this) + "");
                bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()), img_width, (img_width + 20), true);

            } else {
                bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()), img_width, img_width, true);
            }
        } catch (Exception e) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user);
        }

        Canvas canvas = new Canvas(background);
        Paint g = new Paint();
        g.setAntiAlias(true);

        log.i("#Global.screenWidth 2 ", Global.screenWidth + "");
        log.i("#ScreenSize.x 2", ScreenSize.x + "");

        if(Util.AppID.equals("1")){
            canvas.drawBitmap(bitmap, (background.getWidth() / 2) - (bitmap.getWidth() / 2), 20, g);
        }

        else {
            if (ScreenSize.x >= 2000) {
                log.i("#", "2000");
                canvas.drawBitmap(bitmap, ((background.getWidth() / 2) / 2), 0, g);
            }

            else if(ScreenSize.x >= 1400 && ScreenSize.x < 2000){
                log.i("#", "1400-2000");
                canvas.drawBitmap(bitmap, ((background.getWidth() / 2) / 2) - 27, 0, g);
            }

            else {
                canvas.drawBitmap(bitmap, ((background.getWidth() / 2) / 2) - 27, 0, g);
            }
        }

        if(Util.AppID.equals("2")){
            if(ScreenSize.x >= 2000) {
                Typeface tibo_font = Typeface.createFromAsset(this.getAssets(), "MyriadPro-Light.ttf");
                Paint paint = mainMenuFontStyle(tibo_font);
                canvas.drawText(menu_object.title, (background.getWidth() / 2) - 15, (background.getHeight() - (background.getHeight() / 2) / 2 / 2) + 25, paint);
            }

            else if(ScreenSize.x >= 1400 && ScreenSize.x < 2000){
                canvas.drawText(menu_object.title, (background.getWidth() / 2) - ((ScreenSize.x * 6) / 192), (background.getHeight() - (background.getHeight() / 2) / 2 / 2) + 10, paint_style);
            }

            else {
                canvas.drawText(menu_object.title, (background.getWidth() / 2) - ((background.getWidth() * 2) / 100), (background.getHeight() - (background.getHeight() / 2) / 2 / 2) + 5, paint_style);
            }
        }

        else {
            canvas.drawText(menu_object.title, (background.getWidth() / 2), (background.getHeight() - (background.getHeight() / 2) / 2 / 2) + 5, paint_style);
        }
        cover_image_adapter.putImage(k, background);
        canvas.save();

        bitmap.recycle();
    }

    /**
     * Renders one tile: a CustomMenuItem view built from the menu object is drawn into a bitmap,
     * scaled to 300x360 pixels and stored at index k. The display metrics and configuration read
     * here only feed log lines.
     */
    private void drawMenuElementnew(MenuObject menu_object, int k, LocalImageAdapter cover_image_adapter) {

        final BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inMutable = true;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        Configuration config = getResources().getConfiguration();

        log.i("MainActivity2 drawMenuElementnew menu_object: "+menu_object);
        log.i("MainActivity2 drawMenuElementnew width: "+width+" height: "+height+" densityDpi: "+config.densityDpi+" smallestScreenWidthDp: "+config.smallestScreenWidthDp);

        CustomMenuItem customMenuItem = new CustomMenuItem(this, menu_object);
        log.i("MainActivity2 drawMenuElementnew customMenuItem: "+customMenuItem);
        // Scaling ignores the view's own aspect ratio, so each tile bitmap ends up 300x360
        // whatever size the view measured.
        Bitmap icon = Bitmap.createScaledBitmap(loadBitmapFromView(customMenuItem), 300, 360, true);

        log.i("MainActivity2 drawMenuElementnew pxToDp300: "+pxToDp(300)+" pxToDp(360): "+pxToDp(360));

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // k must equal the tile's index in menu_list for clicks to route to the right screen.
        cover_image_adapter.putImage(k, icon);
    }

    /* Utility function for loading a View into a Bitmap */
    public Bitmap loadBitmapFromView(CustomMenuItem view) {
        log.i("MainActivity2 loadBitmapFromView view: "+view);

        view.measure(
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.UNSPECIFIED));

        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        log.i("MainActivity2 loadBitmapFromView getWidth: "+(int)(returnedBitmap.getWidth()*1.2)+" getHeight: "+(int)(returnedBitmap.getHeight()*1.2));

        Canvas c = new Canvas(returnedBitmap);
        view.draw(c);

        return returnedBitmap;
    }

    /**
     * Converts pixels using the physical horizontal dpi rather than the logical density: with xdpi
     * 320, 300 px gives round(300 / (320 / 160)) = 150. In this screen its result is only logged.
     */
    public int pxToDp(int px) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Shows, and returns, a cancelable dialog with the subscription-ended text saved from the last
     * settings reply; with no saved text the message is empty.
     */
    private AlertDialog noSubscriptionDialog() {
        return new AlertDialog.Builder(this)
                .setMessage(Global.shared_preference.getString(BraradexCacheKey.SUBSCRIPTION_ENDED_MESSAGE, ""))
                .setCancelable(true).show();
    }

    //---------------------------------------------------------------------GET SETTINGS--------------------------------------------------------------------------
    public class GetSettings extends AsyncTask<String, String, String> {

        /**
         * Parsed settings reply; stays null until a response with a usable cache-control header
         * arrives.
         */
        private ServerResponseObject<SettingsObject> settingsResponse;
        /**
         * Days left from the reply; -1 until one is parsed.
         */
        int remaining_days = -1;

        // Background requests
        protected String doInBackground(final String... args) {
            // Only queues the request and returns; the listener below applies the settings and
            // then starts the menu download.
            try {
                // Read at send time, so the value onResume set just before execute() is the one
                // sent.
                String activity = Global.activity ;
                HashMap<String, String> parameters = MakeWebRequests.httpRequestParameters1();
                // The clientsETag header carries the last settings ETag, "0" for a fresh screen,
                // and the reply may be served from the HTTP cache for up to 43200 seconds, twelve
                // hours.
                AndroidNetworking.post(Server.AppHost + "/apiv2/settings/settings")
                        .setUserAgent(System.getProperty("http.agent"))
                        .addHeaders("clientsETag", Global.settingsEtagAtMenu)
                        .addBodyParameter(parameters)
                        .addBodyParameter("activity", activity)
                        .setTag("SettingsObject")
                        .setPriority(Priority.HIGH)
                        .setMaxAgeCacheControl(43200, TimeUnit.SECONDS)
                        .build()
                        .setAnalyticsListener(new AnalyticsListener() {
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
                                // The body is applied only when a cache-control header is present
                                // and is not "no-store"; otherwise none of it is used, although
                                // the menu download below still starts.
                                if (res.header("cache-control")!= null && !res.header("cache-control").equalsIgnoreCase("no-store")) {
                                    Type collectionType = new TypeToken<ServerResponseObject<SettingsObject>>() {}.getType();
                                    GsonBuilder gson = new GsonBuilder();
                                    settingsResponse = gson.create().fromJson(String.valueOf(response), collectionType);

                                    log.i("response i settings" + String.valueOf(settingsResponse.response_object));

                                    // Success writes the first element of response_object into
                                    // Global and the preferences; an empty response_object would
                                    // make get(0) throw inside the callback.
                                    if (settingsResponse != null && settingsResponse.status_code < 300) {
                                        Global.auto_timezone = settingsResponse.response_object.get(0).auto_timezone;
                                        Global.time_zone = settingsResponse.response_object.get(0).timezone;
                                        Global.ip_time_zone = settingsResponse.response_object.get(0).iptimezone;
                                        // server_timestamp comes from the reply envelope, not from
                                        // the settings element.
                                        Global.server_timestamp = settingsResponse.timestamp;
                                        remaining_days = settingsResponse.response_object.get(0).daysleft;
                                        // DAYSLEFT is what the next onResume reads to decide on
                                        // the no-subscription dialog.
                                        Global.shared_preference.setValue(BraradexCacheKey.DAYSLEFT, remaining_days);
                                        Global.shared_preference.setValue(BraradexCacheKey.PLAYER, settingsResponse.response_object.get(0).player);
                                        Global.shared_preference.setValue(BraradexCacheKey.PIN, settingsResponse.response_object.get(0).pin);
                                        Global.shared_preference.setValue(BraradexCacheKey.SHOWADULT, settingsResponse.response_object.get(0).showadult);
                                        // The background and logo URLs saved here are what
                                        // RefreshBackground downloads and what onCreate looks for
                                        // on the next start.
                                        Global.shared_preference.setValue(BraradexCacheKey.MAIN_MENU_BACKGROUND_URL, settingsResponse.response_object.get(0).background_url);
                                        Global.shared_preference.setValue(BraradexCacheKey.ACTIVITY_TIMEOUT, settingsResponse.response_object.get(0).activity_timeout);
                                        Global.shared_preference.setValue(BraradexCacheKey.CHANNEL_LOG_TIME, settingsResponse.response_object.get(0).channel_log_time);
                                        Global.shared_preference.setValue(BraradexCacheKey.SUBSCRIPTION_ENDED_MESSAGE, settingsResponse.response_object.get(0).days_left_message);
                                        Global.shared_preference.setValue(BraradexCacheKey.AVAILABLE_UPGRADE, settingsResponse.response_object.get(0).available_upgrade);

                                        Global.shared_preference.setValue(BraradexCacheKey.LOGO_URL, settingsResponse.response_object.get(0).logo_url);
                                        Global.shared_preference.setValue(BraradexCacheKey.VOD_BACKGROUND_URL, settingsResponse.response_object.get(0).vod_background_url);

                                        // 1 to 6 days left shows a countdown, 0 or fewer shows the
                                        // saved ended message, and 7 or more leaves the notice as
                                        // it was, which onResume may have hidden.
                                        if (remaining_days > 0 && remaining_days < 7) { // Warn about the subscription ending
                                            subscription_expired_notification.setVisibility(View.VISIBLE);
                                            subscription_expired_notification.setText("2131362216 " + remaining_days + " 2131362022");
                                        } else if (remaining_days <= 0) {
                                            subscription_expired_notification.setVisibility(View.VISIBLE);
                                            subscription_expired_notification.setText(Global.shared_preference.getString(BraradexCacheKey.SUBSCRIPTION_ENDED_MESSAGE, "-"));
                                        }

                                        // Focus goes to the notice so the remote can click it; the
                                        // click opens a fixed web address in any app that handles
                                        // ACTION_VIEW.
                                        subscription_expired_notification.requestFocusFromTouch();
                                        // Open the web page
                                        subscription_expired_notification.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View arg0) {
                                                try {
                                                    Intent sendIntent = new Intent(Intent.ACTION_VIEW,
                                                            Uri.parse("http://tvportal.example/"));
                                                    if (sendIntent.resolveActivity(getPackageManager()) != null) {
                                                        startActivity(sendIntent);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });

                                        // An installation task starts only when AVAILABLE_UPGRADE
                                        // is stored and true.
                                        if (Global.shared_preference.isSet(BraradexCacheKey.AVAILABLE_UPGRADE)) {
                                            if (Global.shared_preference.getBoolean(BraradexCacheKey.AVAILABLE_UPGRADE, true)) {
                                                new DoAction.InstallNewVersion(
                                                        MainActivity2.this).execute(MainActivity2.this);
                                            }
                                        }

                                        // Started after the new URLs are stored, so the downloads
                                        // use this reply's background and logo.
                                        new RefreshBackground().execute("");

                                        if (!utility.stringCompareIgnoreCase(Global.shared_preference.getString(BraradexCacheKey.RUNNING_ACTIVITY, ""), MainActivity.class.getSimpleName())) {
                                        }

                                        // The ETag is kept only after a successful reply; the next
                                        // GetSettings sends it back as clientsETag.
                                        Global.settingsEtagAtMenu = res.header("etag");

                                    } else {
                                        // Status 703 resets both ETags to "0" so the next settings
                                        // and menu requests ask for full data, then opens the
                                        // login screen; any other non-success code only shows a
                                        // toast.
                                        if (settingsResponse != null && settingsResponse.status_code == 703) {
                                            Global.settingsEtagAtMenu = "0";
                                            Global.mainMenuEtag = "0";

                                            Intent login_intent = new Intent();
                                            login_intent.setClass(MainActivity2.this, MainActivity.class);
                                            startActivity(login_intent);
                                        } else if (settingsResponse != null) {
                                            Toast.makeText(MainActivity2.this, settingsResponse.status_code + " " + settingsResponse.extra_data, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }

                                // Runs after each response has been handled, successful or not, so
                                // the menu is refreshed even when the settings fail.
                                new DownloadMenuItems().execute("");

                            }

                            @Override
                            public void onError(ANError error) {
                                log.i("Error : " + error.toString());

                                // A network failure shows a toast and still refreshes the menu.
                                Toast.makeText(MainActivity2.this, getString(R.string.network), Toast.LENGTH_LONG).show();

                                new DownloadMenuItems().execute("");
                            }

                        });

            } catch (Exception e) {
                // An exception while building the request falls back to the menu refresh as well.
                e.printStackTrace();
                new DownloadMenuItems().execute("");
            }
            return null;
        }

        protected void onPostExecute(final String background_response) {

        }
    }

    //---------------------------------------------------------------------GET MENU OBJECTS--------------------------------------------------------------------------
    private boolean show_new_menu = false;

    /**
     * Fetches the menu, stores it in the MenuObject table and redraws the carousel. Its request
     * uses MakeWebRequests.RESPONSE_EXECUTOR, so the callbacks run off the main thread and the
     * drawing, label update and retry dialog go through runOnUiThread.
     */
    class DownloadMenuItems extends AsyncTask<String, String, String> {

        /**
         * Parsed menu reply; stays null unless a usable response arrives.
         */
        private ServerResponseObject<MenuObject> menu_response = null;
        private Typeface tibo_font;
        private Paint paint_style;
        /**
         * Decrypted user name shown in the label; stays empty when decryption fails.
         */
        String username = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shown before the request; RefreshBackground dismisses it when its own dialog
            // appears, and the menu callbacks dismiss it when they finish.
            progress_dialog_menu_refresh = new ProgressDialog(MainActivity2.this);
            progress_dialog_menu_refresh.setMessage(getString(R.string.downloading));
            progress_dialog_menu_refresh.setIndeterminate(true);
            progress_dialog_menu_refresh.setCancelable(false);
            progress_dialog_menu_refresh.show();
        }


        @Override
        protected String doInBackground(final String... args) {

            try {
                // Start time for the menu loading analytics, measured up to the end of the
                // database write.
                final long starttime = System.currentTimeMillis();

                HashMap<String, String> parameters = MakeWebRequests.httpRequestParameters1();

                // Sends the last menu ETag, "0" for a fresh screen, and allows an HTTP-cached
                // reply for up to 86400 seconds, one day.
                AndroidNetworking.post(Server.AppHost + "/apiv2/main/device_menu")
                        .setUserAgent(System.getProperty("http.agent"))
                        .addHeaders("clientsETag", Global.mainMenuEtag)
                        .addBodyParameter(parameters)
                        .setTag("MainMenu")
                        .setPriority(Priority.HIGH)
                        .setMaxAgeCacheControl(86400, TimeUnit.SECONDS)
                        .setExecutor(MakeWebRequests.RESPONSE_EXECUTOR)
                        .build()
                        .setAnalyticsListener(new AnalyticsListener() {
                            @Override
                            public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                                log.i("MainMenu timeTakenInMillis : " + timeTakenInMillis);
                                log.i("MainMenu bytesSent : " + bytesSent);
                                log.i("MainMenu bytesReceived : " + bytesReceived);
                                log.i("MainMenu isFromCache : " + isFromCache);
                            }
                        })
                        .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                            @Override
                            public void onResponse(Response res, JSONObject response) {
                                res.cacheResponse();
                                log.i("response i chache main/device_menu " + res.headers());
                                // As with settings, the body is used only with a cache-control
                                // header other than "no-store"; otherwise only the dialog is
                                // closed.
                                if (res.header("cache-control")!= null && !res.header("cache-control").equalsIgnoreCase("no-store")) {
                                    GsonBuilder gson = new GsonBuilder();
                                    Type collectionType = new TypeToken<ServerResponseObject<MenuObject>>() {
                                    }.getType();
                                    menu_response = gson.create().fromJson(String.valueOf(response), collectionType);

                                    log.i("response i main menu" + response);

                                    // A successful reply with at least one item replaces the whole
                                    // menu table; a successful but empty list leaves the table and
                                    // the carousel as they were.
                                    if (menu_response.status_code < 300 && menu_response.response_object.size() > 0) {

                                        // Old rows are deleted before the new ones are inserted
                                        // inside one transaction, so createLocalMenu later reads
                                        // this list.
                                        Global.database.deleteEntity(MenuObject.class.getSimpleName());

                                        Global.database.startTransaction();
                                        for (MenuObject subscription : menu_response.response_object) {
                                            Global.database.insertRecord(subscription);

                                        }
                                        Global.database.endTransaction();

                                        long endtime = System.currentTimeMillis();

                                        SendAnalyticsLogs.logMainMenuLoadingTime(starttime, endtime);

                                        tibo_font = Typeface.createFromAsset(getAssets(), "MyriadPro-Light.ttf");
                                        paint_style = mainMenuFontStyle(tibo_font);

                                        // Finalization and garbage collection are requested just
                                        // before the old adapter and its tile bitmaps are
                                        // replaced.
                                        System.runFinalization();
                                        System.gc();

                                        // A fresh adapter and menu_list are assigned here on the
                                        // callback thread, before the drawing runnable that reads
                                        // them is posted.
                                        cover_image_adapter = new LocalImageAdapter(MainActivity2.this);

                                        menu_list = menu_response.response_object;
                                        menu_items_max_position = menu_list.size() - 1;
                                        // Each icon is handed to getPermanentFile1 before any tile
                                        // is drawn.
                                        for (MenuObject menu : menu_list) {
                                            MakeWebRequests.getPermanentFile1(menu.icon, true, MainActivity2.this);
                                        }

                                        // The response arrives on the executor thread; views are drawn on the main thread.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // k increases with list order so adapter positions
                                                // match menu_list indexes.
                                                int k = 0;
                                                for (MenuObject menu : menu_list) {
                                                    drawMenuElementnew(menu, k, cover_image_adapter);
                                                    k++;
                                                }
                                                // setupCoverFlow attaches the new adapter and
                                                // restores the selection from last_clicked_item.
                                                setupCoverFlow(cover_flow, cover_image_adapter);
                                            }
                                        });

                                        // The user name is decrypted with the locally stored key;
                                        // a failure leaves it empty and the label shows only the
                                        // prefix.
                                        try {
                                            username = Encryption.Decrypt(Global.shared_preference.getString(BraradexCacheKey.USERNAME_ENCRYPTED, ""), Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, ""));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                user_txt.setText(getString(R.string.user) + username);
                                            }
                                        });

                                        System.runFinalization();
                                        System.gc();

                                        // The ETag is saved only after a non-empty successful
                                        // reply.
                                        Global.mainMenuEtag = res.header("etag");

                                    } else if (menu_response.status_code > 300) {
                                        Intent intent = new Intent();
                                        intent.setClass(MainActivity2.this, MainActivity.class);
                                        startActivity(intent);
                                    }
                                }

                                if (progress_dialog_menu_refresh != null){
                                    if(progress_dialog_menu_refresh.isShowing()){
                                        progress_dialog_menu_refresh.dismiss();
                                        progress_dialog_menu_refresh = null;
                                    }
                                }
                            }

                            // A failed download offers a retry, which starts a new task since an
                            // AsyncTask instance runs only once, or falls back to the stored menu
                            // through createLocalMenu. The dialog cannot be cancelled, so one of
                            // the two must be chosen.
                            @Override
                            public void onError(ANError error) {
                                log.i("Error : " + error.toString());
                                if (error.getErrorCode() != 0) {
                                    log.i("onError errorCode : " + error.getErrorCode());
                                    log.i("onError errorBody : " + error.getErrorBody());
                                    log.i("onError errorDetail : " + error.getErrorDetail());
                                } else {
                                    log.i("onError errorDetail : " + error.getErrorDetail());
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    new AlertDialog.Builder(MainActivity2.this)
                                            .setMessage(getString(R.string.downloadfail))
                                            .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    new DownloadMenuItems().execute("");
                                                }
                                            }).setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            // Build the menu from the local database
                                            createLocalMenu();
                                        }
                                    }).setCancelable(false).show();
                                    }
                                });

                                if (progress_dialog_menu_refresh != null){
                                    if(progress_dialog_menu_refresh.isShowing()){
                                        progress_dialog_menu_refresh.dismiss();
                                        progress_dialog_menu_refresh = null;
                                    }
                                }
                            }

                        });

            } catch (Exception e) {
                // An exception while building the request closes the dialog without offering a
                // retry.
                if (progress_dialog_menu_refresh != null){
                    if(progress_dialog_menu_refresh.isShowing()){
                        progress_dialog_menu_refresh.dismiss();
                        progress_dialog_menu_refresh = null;
                    }
                }
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Checks that the portal answers its database test while on Wi-Fi. A reply only closes the
     * dialog; a failure shows the no-Wi-Fi toast and opens the login screen with
     * FLAG_ACTIVITY_CLEAR_TOP.
     */
    class CheckWifi extends AsyncTask<String, String, String> {
        /**
         * Local to this task and not one of the fields the lifecycle methods dismiss, so only this
         * task closes it.
         */
        private ProgressDialog progress_dialog_checkWifi;

        protected void onPreExecute() {

            progress_dialog_checkWifi = new ProgressDialog(MainActivity2.this);
            progress_dialog_checkWifi.setMessage(getString(R.string.checkwifi));
            progress_dialog_checkWifi.setIndeterminate(true);
            progress_dialog_checkWifi.setCancelable(false);

            if (progress_dialog_checkWifi != null){
                if(!progress_dialog_checkWifi.isShowing()){
                    progress_dialog_checkWifi.show();
                }
            }
        }

        protected String doInBackground(final String... args) {

            try{
                HashMap<String, String> parameters = MakeWebRequests.httpRequestParameters1();
                AndroidNetworking.post(Server.AppHost + "/apiv2/network/dbtest")
                        .setUserAgent(System.getProperty("http.agent"))
                        .addBodyParameter(parameters)
                        .setTag("TestConnectionToPortal")
                        .setPriority(Priority.HIGH)
                        .build()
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
                            public void onResponse(JSONObject res) {
                                GsonBuilder gson = new GsonBuilder();
                                Type collectionType = new TypeToken<ServerResponseObject<CountryObject>>() {
                                }.getType();
                                ServerResponseObject<CountryObject> response = gson.create().fromJson(String.valueOf(res), collectionType);
                                log.i("pergjigja per testimin e lidhjes me portalin" + res);

                                if (progress_dialog_checkWifi != null){
                                    if(progress_dialog_checkWifi.isShowing()){
                                        progress_dialog_checkWifi.dismiss();
                                    }
                                }
                            }

                            @Override
                            public void onError(ANError error) {

                                log.i("Error : " + error.toString());
                                if (error.getErrorCode() != 0) {
                                    log.i("onError errorCode : " + error.getErrorCode());
                                    log.i("onError errorBody : " + error.getErrorBody());
                                    log.i("onError errorDetail : " + error.getErrorDetail());
                                } else {
                                    log.i("onError errorDetail : " + error.getErrorDetail());
                                }

                                Toast.makeText(MainActivity2.this, getString(R.string.nowifi), Toast.LENGTH_LONG).show();

                                Intent intent = new Intent();
                                intent.setClass(MainActivity2.this, MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);

                                if (progress_dialog_checkWifi != null){
                                    if(progress_dialog_checkWifi.isShowing()){
                                        progress_dialog_checkWifi.dismiss();
                                    }
                                }
                            }

                        });
            } catch (Exception e){
                // An exception while building the request takes the same fallback as a failed
                // reply.
                if (progress_dialog_checkWifi != null){
                    if(progress_dialog_checkWifi.isShowing()){
                        progress_dialog_checkWifi.dismiss();
                    }
                }

                Toast.makeText(MainActivity2.this, getString(R.string.nowifi), Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                intent.setClass(MainActivity2.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            return null;
        }
    }

    /**
     * Waits for the network for up to ten seconds per attempt behind a blocking dialog, then
     * reports the attempt number; the third attempt, counter 2, gives up and opens the login
     * screen.
     */
    class Progress extends AsyncTask<String, String, String> {

        private ProgressDialog progress_dialog2;
        private long time1, time2;
        /**
         * Attempt number 0, 1 or 2, passed in by the loops in onCreate and onResume.
         */
        private int counter;

        public Progress(int nr){
            counter = nr;
        }

        protected void onPreExecute() {
            progress_dialog2 = new ProgressDialog(MainActivity2.this);
            progress_dialog2.setMessage(getString(R.string.waitingfornetwork));
            progress_dialog2.setIndeterminate(true);
            progress_dialog2.setCancelable(false);

            // Hides the logout dialog if it is showing so only the waiting dialog is visible.
            if (progress_dialog != null){
                if(progress_dialog.isShowing()){
                    progress_dialog.dismiss();
                }
            }
            progress_dialog2.show();
        }

        @Override
        protected String doInBackground(String... params) {
            time1 = System.currentTimeMillis();

            // Polls isOnline continuously, without sleeping, until the network is up or ten whole
            // seconds pass; integer division means 9999 ms still counts as 9 and 10000 ms stops
            // the loop.
            while(true) {
                if(isOnline(MainActivity2.this)){
                    break;
                }

                else {
                    time2 = System.currentTimeMillis();
                    if((time2 - time1) / 1000 >= 10){
                        break;
                    }
                }
            }

            return null;
        }

        protected void onPostExecute(final String background_response) {

            if (progress_dialog2 != null){
                if(progress_dialog2.isShowing()){
                    progress_dialog2.dismiss();
                }
            }

            // Only when still offline: attempts 0 and 1 show "1/3" and "2/3", attempt 2 shows
            // "3/3" with the no-network text and leaves for the login screen.
            if(!isOnline(MainActivity2.this)){
                if(counter < 2){
                    Toast.makeText(MainActivity2.this, (counter + 1) + "/3 " + getString(R.string.networktry), Toast.LENGTH_LONG).show();
                }

                if(counter == 2){
                    Toast.makeText(MainActivity2.this, (counter + 1) + "/3 " + getString(R.string.networktry) + " " + getString(R.string.nonetwork), Toast.LENGTH_LONG).show();
                    Intent intent = new Intent();
                    intent.setClass(MainActivity2.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Sends the Firebase push token to the server together with the common body fields; a reply
     * below 300 sets Util.SYNCHRONIZED.
     */
    public class SendGoogleAppID extends AsyncTask<String, String, String> {

        private ServerResponseObject<String> googleAppIdResponse = null;

        // Background requests
        protected String doInBackground(final String... args) {
            try {
                // mac_type is set before the request, so the My Info tile has it even when the
                // upload fails.
                if (Global.hasWifi()) {
                    mac_type = 1;
                } else {
                    mac_type = 2;
                }

                // The token is read at run time from FirebaseInstanceId and sent as google_app_id.
                String regId = FirebaseInstanceId.getInstance().getToken();

                HashMap<String, String> params = MakeWebRequests.httpRequestParameters1();
                params.put("google_app_id", regId);

                log.i("google app id tek Webhelper", regId);

                AndroidNetworking.post(Server.AppHost + "/apiv2/network/gcm")
                        .setUserAgent(System.getProperty("http.agent"))
                        .addBodyParameter(params)
                        .setTag("SendGoogleAppID")
                        .setPriority(Priority.HIGH)
                        .build()
                        .setAnalyticsListener(new AnalyticsListener() {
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
                            public void onResponse(JSONObject res) {
                                GsonBuilder gson = new GsonBuilder();
                                // The reply is parsed as a LoginObject response; only its status
                                // code is used.
                                Type collectionType = new TypeToken<ServerResponseObject<LoginObject>>(){}.getType();
                                googleAppIdResponse = gson.create().fromJson(String.valueOf(res), collectionType);
                                log.i("pergjigja tek sendGoogleAppID" + res);
                                if (googleAppIdResponse.status_code < 300) {
                                    Util.SYNCHRONIZED = true;
                                }
                            }

                            @Override
                            public void onError(ANError error) {
                                log.i("Error : " + error.toString());
                                if (error.getErrorCode() != 0) {
                                    log.i("onError errorCode : " + error.getErrorCode());
                                    log.i("onError errorBody : " + error.getErrorBody());
                                    log.i("onError errorDetail : " + error.getErrorDetail());
                                } else {
                                    log.i("onError errorDetail : " + error.getErrorDetail());
                                }

                                if (googleAppIdResponse != null) {
                                    if (Server.AppHost.contains("https")) {
                                        Server.AppHost = Server.AppHost.replaceAll("https", "http");
                                        Global.shared_preference.setValue(BraradexCacheKey.SERVER, Server.AppHost);
                                        mHandler.removeCallbacks(SendGoogleAppId);
                                        mHandler.post(SendGoogleAppId);
                                    } else {
                                        Util.SYNCHRONIZED = false;
                                    }
                                } else {
                                    // do nothing
                                }
                            }

                        });
            }

            catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Wraps a new SendGoogleAppID for posting through mHandler; each run creates a new task
     * because an AsyncTask instance runs only once.
     */
    public Runnable SendGoogleAppId = new Runnable() {
        @Override
        public void run() {
            new SendGoogleAppID().execute("");
        }
    };

    /**
     * Writes the Wi-Fi sleep policy into the system settings table; if the platform refuses the
     * write, the exception is printed and nothing else changes.
     */
    private void disableWIFISleep()
    {
        try
        {
            Settings.System.putInt(getContentResolver(), Settings.Global.WIFI_SLEEP_POLICY, Settings.Global.WIFI_SLEEP_POLICY_NEVER);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Created with the activity on the main thread, so runnables posted to it, such as
     * CheckLogin_2 and SendGoogleAppId, start their tasks there.
     */
    private Handler mHandler = new Handler();
    private Handler handler2 = new Handler();

    /**
     * Repeats the login with the stored credentials to confirm the session. Success stores the
     * server encryption key and re-sends the push token; a rejection with a message wipes the
     * credentials and opens the login screen; a network failure asks whether to retry.
     */
    class CheckLogin extends AsyncTask<String, String, String> {

        private ServerResponseObject<LoginObject> response;
        boolean hasNetwork;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // progress_dialog_login is not dismissed by the lifecycle methods; the response, error
            // and exception paths below each close it.
            progress_dialog_login = new ProgressDialog(MainActivity2.this);
            progress_dialog_login.setMessage(getString(R.string.verifying));
            progress_dialog_login.setIndeterminate(true);
            progress_dialog_login.setCancelable(false);

            if (progress_dialog_login != null){
                if(!progress_dialog_login.isShowing()){
                    progress_dialog_login.show();
                }
            }
        }

        // Logins the user in order to tell the server who is using the application
        protected String doInBackground(final String... args) {

            try {
                // Each credential is decrypted only if stored; otherwise an empty string is sent.
                String username = "";
                if (Global.shared_preference.isSet(BraradexCacheKey.USERNAME_ENCRYPTED)) {
                    username = Encryption.Decrypt(Global.shared_preference.getString(BraradexCacheKey.USERNAME_ENCRYPTED, ""), Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, ""));
                }
                String password = "";
                if (Global.shared_preference.isSet(BraradexCacheKey.PASSWORD_ENCRYPTED)) {
                    password = Encryption.Decrypt(Global.shared_preference.getString(BraradexCacheKey.PASSWORD_ENCRYPTED, ""), Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, ""));
                }

                // loginRequestParameters builds the login body from the decrypted values instead
                // of the common parameters.
                HashMap<String, String> parameters = MakeWebRequests.loginRequestParameters(MainActivity2.this, username, password);

                AndroidNetworking.post(Server.AppHost + "/apiv2/credentials/login")
                        .setUserAgent(System.getProperty("http.agent"))
                        .addBodyParameter(parameters)
                        .setTag("Login")
                        .setPriority(Priority.HIGH)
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
                            public void onResponse(JSONObject res) {
                                GsonBuilder gson = new GsonBuilder();
                                Type collectionType = new TypeToken<ServerResponseObject<LoginObject>>(){}.getType();
                                response = gson.create().fromJson(String.valueOf(res), collectionType);

                                // The response carries the encryption key, so only the status is logged
                                log.i("pergjigja tek login" + (response != null ? response.status_code : ""));

                                if (response != null) {
                                    if (response.status_code < 300) {

                                        // A forced_logout left by an earlier failed logout is
                                        // reported to analytics once the session is confirmed.
                                        if (forced_logout) {
                                            SendAnalyticsLogs.logLogout("forced");
                                        }

                                        is_active = true;

                                        String username = "";
                                        try {
                                            username = Encryption.Decrypt(Global.shared_preference.getString(BraradexCacheKey.USERNAME_ENCRYPTED, ""), Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, ""));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        user_txt.setText(getString(R.string.user) + username);

                                        // The server key is stored encrypted with the local key.
                                        // When one is stored, it is decrypted, compared ignoring
                                        // case and rewritten only when it differs; when none is
                                        // stored, the new one is written directly. A decryption
                                        // failure leaves the stored key unchanged.
                                        if (Global.shared_preference.isSet(BraradexCacheKey.ENCRYPTION_KEY)) {
                                            try {
                                                String encryption_key = Encryption.Decrypt(Global.shared_preference.getString(BraradexCacheKey.ENCRYPTION_KEY, ""), Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, ""));
                                                if (!encryption_key.equalsIgnoreCase(response.response_object.get(0).encryption_key)) {
                                                    Global.shared_preference.setValue(BraradexCacheKey.ENCRYPTION_KEY, Encryption.Encrypt(response.response_object.get(0).encryption_key, Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, "")));
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        } else {
                                            try {
                                                Global.shared_preference.setValue(BraradexCacheKey.ENCRYPTION_KEY, Encryption.Encrypt(response.response_object.get(0).encryption_key, Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, "")));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // The push token is sent again after each confirmed login.
                                        runGCM();
                                    }
                                    else if (response.status_code > 300 && !response.extra_data.equalsIgnoreCase("")) {

                                        // A rejection above 300 with a non-empty extra_data
                                        // removes both credentials and DATAVERSION, resets the
                                        // session flags and opens the login screen; status 300 or
                                        // an empty message only closes the dialog.
                                        if (Global.shared_preference.isSet(BraradexCacheKey.USERNAME_ENCRYPTED)) {
                                            Global.shared_preference.deleteKey(BraradexCacheKey.USERNAME_ENCRYPTED);
                                        }
                                        if (Global.shared_preference.isSet(BraradexCacheKey.PASSWORD_ENCRYPTED)) {
                                            Global.shared_preference.deleteKey(BraradexCacheKey.PASSWORD_ENCRYPTED);
                                        }
                                        // Forced to go to the login screen
                                        Global.shared_preference.deleteKey(BraradexCacheKey.DATAVERSION);
                                        is_active = false;
                                        is_loaded = false;

                                        Toast.makeText(MainActivity2.this, response.status_code + " " + response.extra_data, Toast.LENGTH_LONG).show();

                                        user_txt.setText("");

                                        Intent intent = new Intent();
                                        intent.setClass(MainActivity2.this, MainActivity.class);
                                        startActivity(intent);

                                    }
                                }

                                if (progress_dialog_login != null){
                                    if(progress_dialog_login.isShowing()){
                                        progress_dialog_login.dismiss();
                                        progress_dialog_login = null;
                                    }
                                }
                            }

                            @Override
                            public void onError(ANError error) {
                                log.i("Error : " + error.toString());
                                if (error.getErrorCode() != 0) {
                                    log.i("onError errorCode : " + error.getErrorCode());
                                    log.i("onError errorBody : " + error.getErrorBody());
                                    log.i("onError errorDetail : " + error.getErrorDetail());
                                } else {
                                    log.i("onError errorDetail : " + error.getErrorDetail());
                                }

                                {
                                    // Yes removes any queued CheckLogin_2 before posting it, so at
                                    // most one retry waits in the handler; No clears the label and
                                    // opens the login screen.
                                    new AlertDialog.Builder(MainActivity2.this)
                                            .setMessage(getString(R.string.retry))
                                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    mHandler.removeCallbacks(CheckLogin_2);
                                                    mHandler.post(CheckLogin_2);
                                                }
                                            }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            user_txt.setText("");
                                            Intent login_intent = new Intent();
                                            login_intent.setClass(MainActivity2.this, MainActivity.class);
                                            startActivity(login_intent);
                                        }
                                    }).setCancelable(false).show();
                                }

                                if (progress_dialog_login != null){
                                    if(progress_dialog_login.isShowing()){
                                        progress_dialog_login.dismiss();
                                        progress_dialog_login = null;
                                    }
                                }
                            }

                        });

            } catch (Exception e) {
                e.printStackTrace();
                if (progress_dialog_login != null){
                    if(progress_dialog_login.isShowing()){
                        progress_dialog_login.dismiss();
                        progress_dialog_login = null;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Lets handlers start a fresh CheckLogin; used by the login tile and the retry dialog.
     */
    public Runnable CheckLogin_2 = new Runnable() {
        @Override
        public void run() {
            new CheckLogin().execute("");
        }
    };

    /**
     * Downloads the menu background and the logo named in the preferences into the files directory
     * and applies each when its download completes. doInBackground only starts the two downloads;
     * the progress dialog closes from the logo callbacks, whether or not the background has
     * finished.
     */
    public class RefreshBackground extends AsyncTask<String, String, String> {
        /**
         * Drawable decoded from the downloaded background file.
         */
        BitmapDrawable main_menu_background;

        @Override
        protected void onPreExecute() {
            // This dialog replaces the menu refresh dialog if that one is still showing.
            progress_dialog_set_background = new ProgressDialog(MainActivity2.this);
            progress_dialog_set_background.setMessage(getString(R.string.downloading));
            progress_dialog_set_background.setIndeterminate(true);
            progress_dialog_set_background.setCancelable(false);

            if(progress_dialog_set_background != null){
                if(!progress_dialog_set_background.isShowing()){

                    if (progress_dialog_menu_refresh != null){
                        if(progress_dialog_menu_refresh.isShowing()){
                            progress_dialog_menu_refresh.dismiss();
                            progress_dialog_menu_refresh = null;
                        }
                    }

                    progress_dialog_set_background.show();
                }
            }
        }

        protected String doInBackground(final String... args) {

            String result = "";

            try {
                String background_url = Global.shared_preference.getString(BraradexCacheKey.MAIN_MENU_BACKGROUND_URL, "-");
                String logo_url = Global.shared_preference.getString(BraradexCacheKey.LOGO_URL, "-");

                try {
                    // Spaces become %20 before the URL and file name are derived, so the file is
                    // saved under the encoded name.
                    background_url = background_url.replace(" ", "%20");
                    log.i("url...", background_url);

                    // The download target is the part after the last slash: ".../img/bg.jpg" is
                    // saved as filesDir/bg.jpg.
                    String filename = background_url.substring(background_url.lastIndexOf('/') + 1, background_url.length());
                    File target_file = new File(getFilesDir().getAbsolutePath(), filename);
                    String dirPath = getFilesDir().getAbsolutePath();

                    AndroidNetworking.download(background_url, dirPath, filename)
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
                            })
                            .setDownloadProgressListener(new DownloadProgressListener() {
                                @Override
                                public void onProgress(long bytesDownloaded, long totalBytes) {
                                }
                            })
                            .startDownload(new DownloadListener() {
                                @Override
                                public void onDownloadComplete() {
                                    // The callback re-reads the preference and keeps the leading
                                    // slash: ".../img/bg.jpg" gives "/bg.jpg", which resolves to
                                    // the same filesDir/bg.jpg. A stored value of exactly
                                    // "main_menu_background" changes nothing.
                                    if (!utility.stringCompareIgnoreCase(Global.shared_preference.getString(BraradexCacheKey.MAIN_MENU_BACKGROUND_URL, "-"), "main_menu_background")) {
                                        String background_url = Global.shared_preference.getString(BraradexCacheKey.MAIN_MENU_BACKGROUND_URL, "-");
                                        log.i("@@mainactivity2 background_url " + background_url);
                                        background_url = background_url.substring(background_url.lastIndexOf("/"));
                                        File file = new File(getApplicationContext().getFilesDir(), background_url);
                                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                                        main_menu_background = new BitmapDrawable(getResources(), bitmap);
                                        log.i("@@mainactivity2 main_menu_background " + main_menu_background);
                                        main_layout.setBackground(main_menu_background);
                                    } else if (utility.stringCompareIgnoreCase(Global.shared_preference.getString(BraradexCacheKey.MAIN_MENU_BACKGROUND_URL, "-"), "-")) {
                                        main_layout.setBackgroundResource(R.drawable.space_1);
                                    }
                                }

                                @Override
                                public void onError(ANError error) {
                                    // A failed background download falls back to the bundled
                                    // space_1 drawable.
                                    main_layout.setBackgroundResource(R.drawable.space_1);
                                }
                            });

                    // The logo is named and saved the same way as the background.
                    logo_url = logo_url.replace(" ", "%20");
                    log.i("url...", logo_url);

                    String filename1 = logo_url.substring(logo_url.lastIndexOf('/') + 1, logo_url.length());
                    File target_file1 = new File(getFilesDir().getAbsolutePath(), filename1);
                    String dirPath1 = getFilesDir().getAbsolutePath();

                    AndroidNetworking.download(logo_url, dirPath1, filename1)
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
                            })
                            .setDownloadProgressListener(new DownloadProgressListener() {
                                @Override
                                public void onProgress(long bytesDownloaded, long totalBytes) {
                                }
                            })
                            .startDownload(new DownloadListener() {
                                @Override
                                public void onDownloadComplete() {
                                    // On completion a stored logo URL other than "-" loads the
                                    // downloaded file; "-" restores the bundled logo.
                                    if (!utility.stringCompareIgnoreCase(Global.shared_preference.getString(BraradexCacheKey.LOGO_URL, "-"), "-")) {
                                        String logo_url = Global.shared_preference.getString(BraradexCacheKey.LOGO_URL, "-");
                                        logo_url = logo_url.substring(logo_url.lastIndexOf("/"));
                                        File file = new File(getApplicationContext().getFilesDir(), logo_url);
                                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                                        logo_image = new BitmapDrawable(getResources(), bitmap);
                                        logo_view.setImageDrawable(logo_image);
                                    } else if (utility.stringCompareIgnoreCase(Global.shared_preference.getString(BraradexCacheKey.LOGO_URL, "-"), "-")) {
                                        logo_view.setImageResource(R.drawable.logo_menu_mago);
                                    }

                                    if (progress_dialog_set_background != null){
                                        if(progress_dialog_set_background.isShowing()){
                                            progress_dialog_set_background.dismiss();
                                            progress_dialog_set_background = null;
                                        }
                                    }
                                }

                                @Override
                                public void onError(ANError error) {
                                    // A failed logo download also falls back to the bundled logo
                                    // and closes the shared dialog.
                                    logo_view.setImageResource(R.drawable.logo_menu_mago);

                                    if (progress_dialog_set_background != null){
                                        if(progress_dialog_set_background.isShowing()){
                                            progress_dialog_set_background.dismiss();
                                            progress_dialog_set_background = null;
                                        }
                                    }
                                }
                            });

                    // RESPONSE_OK means both downloads were queued, not that they finished.
                    result = Util.RESPONSE_OK;

                }

                catch (IllegalStateException e) {

                    // Each catch closes the dialog and records the kind of failure in the result.
                    if (progress_dialog_set_background != null){
                        if(progress_dialog_set_background.isShowing()){
                            progress_dialog_set_background.dismiss();
                            progress_dialog_set_background = null;
                        }
                    }

                    result = Util.RESPONSE_ERROR;
                }
            }

            catch (NullPointerException e) {

                if (progress_dialog_set_background != null){
                    if(progress_dialog_set_background.isShowing()){
                        progress_dialog_set_background.dismiss();
                        progress_dialog_set_background = null;
                    }
                }

                result = Util.RESPONSE_NULL;
            }

            catch (Exception e) {

                if (progress_dialog_set_background != null){
                    if(progress_dialog_set_background.isShowing()){
                        progress_dialog_set_background.dismiss();
                        progress_dialog_set_background = null;
                    }
                }

                result = Util.RESPONSE_ERROR;
            }
            return result;
        }
    }


    /**
     * Applies the configured timezone to the device
     **/
    private class ArrangeUTC extends AsyncTask<String, String, String> {

        private String timezone;
        private String response1;
        private boolean autoTimezone;

        /**
         * Runs on a background thread: first sets Global.timeZone to the device's own UTC offset,
         * then overrides it from the settings values. With auto timezone off and time_zone not
         * 100, the server timezone is applied to the device; with auto on, the IP-based timezone
         * is applied; otherwise only the device offset remains and the result is RESPONSE_ERROR.
         */
        protected String doInBackground(final String... args) {

            int utc_timezone = Global.timeZone.getDeviceUtcTimeZone();

            log.i("mainactivity2 utc_timezone: "+utc_timezone);

            Global.timeZone.setTimeZone(utc_timezone);

            autoTimezone = Global.auto_timezone;

            autoTimezone = Global.auto_timezone;

            timezone = Global.activity.trim();
            String result = "";

            // Both the server and IP values come from the last settings reply stored in Global.
            if ((!autoTimezone && Global.time_zone != 100)) {
                log.i("auto_timezone eshte " + autoTimezone);
                log.i("time zone qe merret nga server" + Global.time_zone);
                Global.timeZone.setTimeZone(Global.time_zone);
                Global.timeZone.applyTimezoneToDevice(MainActivity2.this);
                result = Util.RESPONSE_OK;
            }

            else if (autoTimezone) {
                Global.timeZone.setTimeZone(Global.ip_time_zone);
                Global.timeZone.applyTimezoneToDevice(MainActivity2.this);
                result = Util.RESPONSE_OK;
            }

            else {
                result = Util.RESPONSE_ERROR;
            }

            return result;
        }

        @Override
        protected void onPostExecute(final String response) {

        }
    }

}
