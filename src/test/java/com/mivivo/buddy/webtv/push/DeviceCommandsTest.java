/*
 * Sends device commands through StandIns.command as "EXTRA=value" strings and checks the screen,
 * notification, preferences or stored film each one leaves behind. send() settles the host after
 * every command so the assertions see its effects. Most tests log in first. The notification test
 * sends before any login and expects a notification instead of a screen. The commands covered are
 * client message, software install, client photo, deleting preferences and deleting data.
 */
package com.mivivo.buddy.webtv.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mivivo.buddy.webtv.AppHost;
import com.mivivo.buddy.webtv.MainActivity;
import com.mivivo.buddy.webtv.MainActivity2;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.StandIns;
import com.mivivo.buddy.webtv.activities.AdsActivity;
import com.mivivo.buddy.webtv.activities.GCMinfoActivity;
import com.mivivo.buddy.webtv.activities.UpgradeActivity;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.vod.old.VODActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** Commands that reach BroadCasterReceiver as C2DM intents. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCommandsTest {

    private StandIns standIns;
    private AppHost host;
    /**
     * The Robolectric application context, used for the notification service and string resources.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start();
        host = new AppHost();
    }

    @After
    public void tearDown() {
        standIns.stop();
    }

    private void send(String extra, String value) {
        // Joins the extra name and its value with "=", the form that StandIns.command takes.
        standIns.command(extra + "=" + value);
        host.settle();
    }

    @Test
    public void clientMessageShowsInfoThatClosesAfter30Seconds() {
        host.logIn("demo", "demo123");
        send("CLIENT_MESSAGE", "Match starts at eight");
        assertEquals(GCMinfoActivity.class, host.top().getClass());
        assertEquals("Match starts at eight", ((TextView) host.find("info_message")).getText().toString());
        // Waits past the 30 seconds the info screen stays open.
        host.waitFor(31000);
        // The info screen has closed by itself, leaving the main screen on top.
        assertEquals(MainActivity2.class, host.top().getClass());
    }

    @Test
    public void clientMessageBeforeTheAppStartedIsANotification() {
        send("CLIENT_MESSAGE", "Match starts at eight");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a running app the message becomes exactly one notification, whose text starts
        // with "Received: ".
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertEquals("Received: Match starts at eight",
                shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText().toString());
    }

    @Test
    public void softwareInstallDownloadsTheNewVersionAndOpensTheUpgrade() {
        host.logIn("demo", "demo123"); // no upgrade offered at login
        assertEquals(MainActivity2.class, host.top().getClass());
        send("SOFTWARE_INSTALL", "1");
        assertEquals(UpgradeActivity.class, host.top().getClass());
        // The upgrade screen names the version being installed.
        assertEquals("Upgrading to 2.0.1", ((TextView) host.find("upgrade_message")).getText().toString());
    }

    @Test
    public void clientPhotoShowsTheAdAndItsClickPlaysTheFilm() {
        host.logIn("demo", "demo123");
        host.key(KeyEvent.KEYCODE_F9); // the VOD screen loads the film list
        host.back();
        // The value has three ';'-separated parts: image path, display time in milliseconds, and
        // the film to play on click (film 101 here).
        send("CLIENT_PHOTO", "~/images/menu_vod.png;5000;101");
        assertEquals(AdsActivity.class, host.top().getClass());
        // The ad image has been loaded as a bitmap before the button is clicked.
        assertTrue(((ImageButton) host.find("ad_button")).getDrawable() instanceof BitmapDrawable);
        host.click("ad_button");
        assertEquals(VODActivity.class, host.top().getClass());
        // Clicking the ad opens the old VOD screen with film 101, "Fast Lane", as its current
        // film.
        assertEquals("Fast Lane", VODActivity.current_vod.title);
    }

    @Test
    public void clientPhotoClosesAfterItsTime() {
        host.logIn("demo", "demo123");
        // "novideo" names no film, and the ad should stay for 3000 ms.
        send("CLIENT_PHOTO", "~/images/menu_vod.png;3000;novideo");
        assertEquals(AdsActivity.class, host.top().getClass());
        // Waits 3500 ms, past the ad's 3000 ms, and expects the main screen back.
        host.waitFor(3500);
        assertEquals(MainActivity2.class, host.top().getClass());
    }

    @Test
    public void deleteShpClearsPreferencesAndReturnsToLogin() {
        host.logIn("demo", "demo123");
        send("DELETE_SHP", "1");
        // The encrypted password is gone from preferences and the app is back on the login screen.
        assertFalse(Global.shared_preference.isSet(BraradexCacheKey.PASSWORD_ENCRYPTED));
        assertEquals(MainActivity.class, host.top().getClass());
    }

    @Test
    public void deleteDataLeavesTheNextLoginFormEmpty() {
        host.logIn("demo", "demo123");
        send("DELETE_DATA", "1");
        host.openMenu("3"); // log out: the login form comes next
        host.click(app.getString(R.string.yes));
        assertEquals(MainActivity.class, host.top().getClass());
        // After logging out, the login form's username is empty because the data was deleted.
        assertEquals("", ((TextView) host.find("login_username")).getText().toString());
    }
}
