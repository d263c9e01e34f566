/*
 * Exercises the app from launch: login and its errors, sign-up, help, password reset, the main
 * menu carousel with its destinations and function keys, the subscription banner, logout, the web,
 * apps and network test screens, the upgrade offer, and start at boot. Each test gets a fresh
 * StandIns and AppHost, and setUp registers lifecycle callbacks that append each created
 * activity's intent to started, an ordered record of every screen opened. open and moveTo drive
 * the CoverFlow carousel by keys in the menu order stored in the database, and backToMenu pops
 * screens back to MainActivity2. Assertions read stored preferences, toasts, view text, and the
 * requests and events recorded by the server in standIns.
 */
package com.mivivo.buddy.webtv.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.mivivo.buddy.webtv.AppHost;
import com.mivivo.buddy.webtv.CoverFlow;
import com.mivivo.buddy.webtv.MainActivity;
import com.mivivo.buddy.webtv.MainActivity2;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.StandIns;
import com.mivivo.buddy.webtv.activities.AppsActivity;
import com.mivivo.buddy.webtv.activities.ChannelActivity;
import com.mivivo.buddy.webtv.activities.EpgMobileActivity;
import com.mivivo.buddy.webtv.activities.NetworkTestActivity;
import com.mivivo.buddy.webtv.activities.Personal1Activity;
import com.mivivo.buddy.webtv.activities.ResetPasswordActivity;
import com.mivivo.buddy.webtv.activities.UpgradeActivity;
import com.mivivo.buddy.webtv.activities.WebActivity;
import com.mivivo.buddy.webtv.NewVod.PageAndListRowActivity;
import com.mivivo.buddy.webtv.database.DatabaseQueries;
import com.mivivo.buddy.webtv.database.objects.MenuObject;
import com.mivivo.buddy.webtv.encryption.Encryption;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.vod.old.VODInterfaceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Login, sign-up, help, password reset, the main menu and its direct destinations, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LoginAndMenuTest {

    private StandIns standIns;
    private AppHost host;
    /**
     * The Robolectric application, used for string resources, the package manager shadow,
     * broadcasts and lifecycle callbacks.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /** The intent of every screen created, in order. */
    private final List<Intent> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start();
        host = new AppHost();
        ((Application) app).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) { started.add(activity.getIntent()); }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }

    @After
    public void tearDown() {
        standIns.stop();
    }

    private String pref(String key) {
        return Global.shared_preference.getString(key, "");
    }

    private String toast() {
        // String.valueOf keeps a null toast text from throwing in the comparisons and messages
        // below.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Moves the carousel with left/right to the item of this menu code and selects it; returns the screen it opened. */
    private Intent open(String menucode) {
        moveTo(menucode);
        // Counts only screens created by this key press and returns the first of them, or null
        // when the key opened none, as when logout shows a dialog instead.
        int before = started.size();
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        return started.size() > before ? started.get(before) : null;
    }

    private void moveTo(String menucode) {
        List<MenuObject> menu = DatabaseQueries.getAllMenuObjects();
        // Finds the menu code's index in the stored menu order, which the carousel positions
        // follow; an unknown code runs off the list with IndexOutOfBoundsException.
        int target = 0;
        while (!menu.get(target).menucode.equals(menucode)) {
            target++;
        }
        CoverFlow carousel = (CoverFlow) host.find("carousel");
        // Steps one item per key toward the target, capped at twice the menu size; from position 0
        // to target 6 that is six RIGHT presses, and the cap stops a stuck carousel from looping
        // forever, after which the assertion fails with the screen dump as its message.
        for (int i = 0; i < 2 * menu.size() && carousel.getSelectedItemPosition() != target; i++) {
            host.key(carousel.getSelectedItemPosition() < target ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT);
        }
        assertEquals(host.screen(), target, carousel.getSelectedItemPosition());
    }

    private void backToMenu() {
        // Pops at most four screens, then fails unless the menu is on top.
        for (int i = 0; i < 4 && !(host.top() instanceof MainActivity2); i++) {
            host.back();
        }
        assertEquals(MainActivity2.class, host.top().getClass());
    }

    @Test
    public void goodLoginStoresTheCredentialsAndTheNextStartGoesStraightToTheMenu() throws Exception {
        host.logIn("demo", "demo123");
        assertEquals(MainActivity2.class, host.top().getClass());
        String localKey = pref(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY);
        // Username, password and server key are all stored encrypted under one local key that is
        // itself kept in preferences; decrypting them shows what was saved.
        assertEquals("demo", Encryption.Decrypt(pref(BraradexCacheKey.USERNAME_ENCRYPTED), localKey));
        assertEquals("demo123", Encryption.Decrypt(pref(BraradexCacheKey.PASSWORD_ENCRYPTED), localKey));
        assertEquals("k3y-demo-5b7e1c", Encryption.Decrypt(pref(BraradexCacheKey.ENCRYPTION_KEY), localKey));
        assertEquals("User: demo", ((TextView) host.find("user_txt")).getText().toString());

        // The count taken before the restart lets the check below prove exactly one new login
        // request.
        int logins = standIns.server.getRequests("/apiv2/credentials/login").size();
        host.restart(); // a new process from the launcher: CheckLogin logs in with what is stored
        assertEquals(logins + 1, standIns.server.getRequests("/apiv2/credentials/login").size());
        assertEquals(MainActivity2.class, host.top().getClass());
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndAnEmptyFieldIsRefused() {
        host.logIn("demo", "wrong");
        assertEquals(MainActivity.class, host.top().getClass());
        assertEquals("704 Wrong password", toast());
        // A refused login must not leave a password stored.
        assertFalse(Global.shared_preference.isSet(BraradexCacheKey.PASSWORD_ENCRYPTED));
        host.type("login_username", "nobody");
        host.click("login_button");
        // An unknown user gets a server error starting with 703, distinct from the 704 for a wrong
        // password.
        assertTrue(toast(), toast().startsWith("703"));
        host.type("login_password", "");
        host.click("login_button");
        // An empty password is refused with the youneedtologin text, and the login screen stays.
        assertEquals(app.getString(R.string.youneedtologin), toast());
        assertEquals(MainActivity.class, host.top().getClass());
    }

    @Test
    public void signUpRegistersAUserWhoCanThenLogIn() {
        // nanoTime gives a username that earlier registrations on the same server have not used,
        // so sign-up does not run into an existing user.
        String user = "new" + System.nanoTime();
        host.launch();
        host.click("SIGN UP");
        host.type("first_name", "Ann");
        host.type("last_name", "New");
        host.type("email", "ann@example.com");
        host.type("phone", "+1 555 0199");
        host.type("username", user);
        host.type("password", "ann123");
        host.click("signup_button");
        // The server's sign-up answer is shown as code 200 followed by a message.
        assertTrue(toast(), toast().startsWith("200 : "));
        host.click("LOGIN");
        host.type("login_username", user);
        host.type("login_password", "ann123");
        host.click("login_button");
        assertEquals(MainActivity2.class, host.top().getClass());
    }

    @Test
    public void helpTabShowsItsPage() {
        host.launch();
        host.click("HELP");
        assertEquals(app.getString(R.string.help_text), ((TextView) host.find("help_text")).getText().toString());
    }

    @Test
    public void forgottenPasswordIsRequestedFromTheLoginScreen() {
        host.launch();
        host.click("forgot_password");
        assertEquals(ResetPasswordActivity.class, host.top().getClass());
        host.type("username", "demo");
        host.click("ok");
        assertEquals(app.getString(R.string.resetpasswordrequested), toast());
        assertEquals(MainActivity.class, host.top().getClass());
    }

    @Test
    public void carouselShowsTheServersMenuAndEachItemOpensItsDestination() {
        host.logIn("demo", "demo123");
        CoverFlow carousel = (CoverFlow) host.find("carousel");
        assertEquals(11, carousel.getCount());
        assertTrue(carousel.hasFocus()); // the settings' answer left touch mode after the window's first frame
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, carousel.getSelectedItemPosition());
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, carousel.getSelectedItemPosition());

        moveTo("0");
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // Menu code 0 opens the about page in another app, so it is checked through lastToOtherApp
        // rather than started.
        Intent browser = host.lastToOtherApp();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().endsWith("/portal/about.html"));
        // The live TV screens last: their player keeps the host busy
        String[][] destinations = {{"2", EpgMobileActivity.class.getName(), null}, {"11", PageAndListRowActivity.class.getName(), null},
                {"20", Personal1Activity.class.getName(), null}, {"4", AppsActivity.class.getName(), null},
                {"5", WebActivity.class.getName(), null}, {"10", NetworkTestActivity.class.getName(), null},
                {"21", ChannelActivity.class.getName(), "2"}, {"22", ChannelActivity.class.getName(), "1"},
                {"1", ChannelActivity.class.getName(), "0"}};
        // Each row holds a menu code, the expected activity class and the expected intent data;
        // codes 21, 22 and 1 all open ChannelActivity and differ only by data 2, 1 or 0, while
        // null means no data.
        for (String[] destination : destinations) {
            Intent intent = open(destination[0]);
            assertEquals(destination[0], destination[1], intent.getComponent().getClassName());
            // Each assertion carries the menu code as its message, to show which destination
            // failed.
            assertEquals(destination[0], destination[2], intent.getDataString());
            backToMenu();
        }
        assertEquals(MainActivity2.class, host.top().getClass());
    }

    @Test
    public void functionKeysOpenTheirScreensAndSettingsComeAgainOnEveryReturn() {
        host.logIn("demo", "demo123");
        int[] keys = {KeyEvent.KEYCODE_F10, KeyEvent.KEYCODE_F9, KeyEvent.KEYCODE_F7, KeyEvent.KEYCODE_F6};
        String[] screens = {ChannelActivity.class.getName(), VODInterfaceActivity.class.getName(), ChannelActivity.class.getName(),
                AppsActivity.class.getName()};
        for (int i = 0; i < keys.length; i++) {
            // The settings count is taken before each key, so every return to the menu must add at
            // least one request of its own.
            int asked = menuSettingsAsked();
            started.clear();
            host.key(keys[i]);
            // started is cleared first, so index 0 is the screen this key opened; F10 and F7 both
            // land on ChannelActivity.
            assertEquals(screens[i], started.get(0).getComponent().getClassName());
            backToMenu();
            assertTrue(KeyEvent.keyCodeToString(keys[i]), menuSettingsAsked() > asked);
        }
    }

    /** How often the server was asked for the settings by the menu (its requests name the activity "login"). */
    private int menuSettingsAsked() {
        int count = 0;
        for (String form : standIns.server.getRequests("/apiv2/settings/settings")) {
            if (form.contains("activity=login")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void bannerWarnsOfTheLastDaysOfTheSubscription() {
        host.logIn("exo", "exo123");
        TextView banner = (TextView) host.find("subscription_expired_notification");
        assertEquals(View.VISIBLE, banner.getVisibility());
        // For exo, whose subscription is in its last days, the banner both shows and holds focus.
        assertTrue(banner.isFocused());
    }

    @Test
    public void bannerShowsAnEndedSubscriptionAndTheMenuTellsOfItOnReturnFromLiveTv() {
        String ended = "Your subscription has ended. Please renew it at your distributor.";
        host.logIn("expired", "expired123");
        TextView banner = (TextView) host.find("subscription_expired_notification");
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(ended, banner.getText().toString());
        host.key(KeyEvent.KEYCODE_F10);
        host.back(); // the channel list's own message
        host.back();
        assertEquals(MainActivity2.class, host.top().getClass());
        // Back on the menu, the message view repeats the ended-subscription text.
        assertEquals(ended, ((TextView) host.find("message")).getText().toString());
    }

    @Test
    public void logoutAsksThenEndsTheSessionAndReturnsToLogin() throws Exception {
        host.logIn("demo", "demo123");
        int logins = standIns.server.getRequests("/apiv2/credentials/login").size();
        open("3");
        // Logout, menu code 3, shows a confirmation dialog instead of a screen, so open's null
        // result is ignored.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        host.click(app.getString(R.string.yes));
        assertEquals(MainActivity.class, host.top().getClass());
        // Confirming removes the stored password and returns to the login screen.
        assertFalse(Global.shared_preference.isSet(BraradexCacheKey.PASSWORD_ENCRYPTED));
        host.find("login_button");
        host.restart(); // a later start while logged out: no silent login, no login error logged
        host.find("login_button");
        // No login request has been made since before logout, and no recorded event has
        // event_action login.
        assertEquals(logins, standIns.server.getRequests("/apiv2/credentials/login").size());
        for (Map<String, String> event : standIns.server.getEvents()) {
            assertFalse(event.toString(), "login".equals(event.get("event_action")));
        }
    }

    @Test
    public void webPageAppsAndNetworkTestOpenWithTheirContent() {
        // Registers a launcher activity of another package, so the apps grid has exactly one entry
        // to list and launch.
        ComponentName other = new ComponentName("org.example.notes", "org.example.notes.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, launcher);
        host.logIn("demo", "demo123");

        open("5");
        android.webkit.WebView page = (android.webkit.WebView) host.find("web_view");
        // The portal page must be loaded with a non-empty hardwareid query parameter.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().matches("http://.*/portal/index.html\\?hardwareid=.+"));
        backToMenu();

        open("4");
        android.widget.GridView grid = (android.widget.GridView) host.find("apps_grid_view");
        assertEquals(1, grid.getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        host.settle();
        Intent launch = host.lastToOtherApp();
        assertEquals(other.getPackageName(), launch.getPackage());
        backToMenu();

        open("10");
        android.webkit.WebView status = (android.webkit.WebView) host.find("networktest_web_view");
        // The network test shows its success image once the server answers.
        assertEquals("file:///android_asset/www/success_server.gif", shadowOf(status).getLastLoadedUrl());
        backToMenu();

        // A box with no Wi-Fi adapter reports no Wi-Fi network info: the test still opens and runs.
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, null);
        open("10");
        status = (android.webkit.WebView) host.find("networktest_web_view");
        assertEquals("file:///android_asset/www/success_server.gif", shadowOf(status).getLastLoadedUrl());
        // The btn_try retry must also end on the success image, even without Wi-Fi network info.
        host.click("btn_try");
        assertEquals("file:///android_asset/www/success_server.gif", shadowOf(status).getLastLoadedUrl());
    }

    @Test
    public void offeredUpgradeIsDownloadedAndHandedToTheInstaller() {
        // versions are compared number by number: 1.10.0 is older than the offered 2.0.1
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.10.0";
        host.logIn("upgrade", "upgrade123");
        assertEquals(UpgradeActivity.class, host.top().getClass());
        assertEquals("Upgrading to 2.0.1", ((TextView) host.find("upgrade_message")).getText().toString());
        // The offered package is downloaded to updatee.apk in the external cache before the prompt
        // is answered, and the file must be non-empty.
        File apk = new File(app.getExternalCacheDir(), "updatee.apk");
        assertTrue(apk.length() > 0);
        host.click("yes_btn");
        Intent installer = host.lastToOtherApp();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer intent carries the package-archive MIME type and a file URI to that same
        // download.
        assertEquals(Uri.fromFile(apk), installer.getData());
    }

    @Test
    public void bootOpensTheMenuWhichSendsALoggedOutUserToLogin() {
        // The boot broadcast must start MainActivity2 first; with no stored login, it hands over
        // to the MainActivity login screen.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.settle();
        assertEquals(MainActivity2.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals(MainActivity.class, host.top().getClass());
    }
}
