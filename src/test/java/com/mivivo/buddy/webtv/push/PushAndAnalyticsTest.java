/*
 * Feeds push messages to the logged-in app with StandIns.push as ';'-separated key=value strings:
 * push_message "true" gives a notice and "false" gives a device job. The tests check the screens
 * and preferences that result. They also check the token refresh request sent to the server, the
 * default uncaught-exception handler that reports to the app's analytics tracker, and the exit
 * event logged on the log server when live TV is left. The process-wide default handler is saved
 * before the app starts and restored in tearDown, because the app puts its own handler in its
 * place and a later test would otherwise inherit it.
 */
package com.mivivo.buddy.webtv.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.TextView;

import com.google.android.gms.analytics.ExceptionReporter;
import com.mivivo.buddy.webtv.AnalyticsApplication;
import com.mivivo.buddy.webtv.AppHost;
import com.mivivo.buddy.webtv.MainActivity;
import com.mivivo.buddy.webtv.StandIns;
import com.mivivo.buddy.webtv.activities.AlertDialogActivity;
import com.mivivo.buddy.webtv.activities.GCMinfoActivity;
import com.mivivo.buddy.webtv.activities.PlayerActivity;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.braradex.braradex.BroadcastAction.MailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Firebase push messages: notices (push_message "true"), device jobs ("false") and the token refresh; crash reports to
 * the Google Analytics tracker and usage events to the log server.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAndAnalyticsTest {

    private StandIns standIns;
    private AppHost host;
    private Thread.UncaughtExceptionHandler defaultHandler;

    @Before
    public void logIn() throws Exception {
        // Read before StandIns and the app start, because the app replaces this handler.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        standIns = StandIns.start();
        host = new AppHost();
        host.logIn("demo", "demo123");
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        standIns.stop();
    }

    private void push(String message) {
        standIns.push(message);
        host.settle();
    }

    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    @Test
    public void reminderOpensInfoAndGoToPlaysTheChannel() {
        // The first visit of live TV loads the channel list; the reminder comes later.
        push("push_message=true;EVENT=reminder;CHANNEL_NUMBER=3;program_name=Tennis");
        // The first reminder's Go to opens live TV and loads the channel list. The two backs then
        // return to the main screen.
        host.click("go_to_button");
        host.back();
        host.back();
        push("push_message=true;EVENT=reminder;CHANNEL_NUMBER=3;program_name=Tennis");
        // The second reminder must open the info screen with the programme title.
        assertEquals(GCMinfoActivity.class, host.top().getClass());
        assertEquals("Title : Tennis", text("title"));
        host.click("go_to_button");
        // Go to switches live TV to channel 3, named "Sport Live".
        assertEquals("Sport Live", text("channel_name2"));
    }

    @Test
    public void notificationActionShowsTheAlert() {
        push("push_message=true;ACTION=notification;PARAMETER1=New version;PARAMETER2=Please upgrade");
        assertEquals(AlertDialogActivity.class, host.top().getClass());
        assertEquals("New version", text("alert_title"));
        assertEquals("Please upgrade", text("alert_message"));
        host.click("alert_ok");
        assertFalse(host.top() instanceof AlertDialogActivity);
    }

    @Test
    public void jobActionMailShowsTitleAndMessage() {
        push("push_message=false;ACTION=mail;PARAMETER1=Hello;PARAMETER2=Your <b>bill</b> is ready");
        assertEquals(MailActivity.class, host.top().getClass());
        assertEquals("Hello", text("title_"));
        // The HTML tags in PARAMETER2 are not shown, only the text.
        assertEquals("Your bill is ready", text("message_"));
    }

    @Test
    public void jobWithoutActionClearsPreferencesAndReturnsToLogin() {
        // A job with no ACTION but DELETE_SHP=true clears preferences, the stored username
        // included, and returns to login.
        push("push_message=false;DELETE_SHP=true");
        assertFalse(Global.shared_preference.isSet(BraradexCacheKey.USERNAME_ENCRYPTED));
        assertEquals(MainActivity.class, host.top().getClass());
    }

    @Test
    public void refreshedTokenIsSentToTheServer() {
        String token = standIns.refreshToken();
        host.settle();
        List<String> sent = standIns.server.getRequests("/apiv2/network/gcm");
        // The last request to the token endpoint must carry the new token as google_app_id. The
        // message lists every request sent.
        assertTrue(sent.toString(), !sent.isEmpty() && sent.get(sent.size() - 1).contains("google_app_id=" + token));
    }

    @Test
    public void uncaughtExceptionIsReportedWithThreadCauseAndPlace() {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof ExceptionReporter);
        // Calls the handler directly with a thread named "player" and an exception that has a
        // cause, so nothing is actually thrown.
        handler.uncaughtException(new Thread("player"), new IllegalStateException("no stream", new IOException("socket closed")));
        List<Map<String, String>> hits = ((AnalyticsApplication) RuntimeEnvironment.getApplication()).getDefaultTracker().getHits();
        // "&exd" holds the exception description of the newest hit sent to the tracker.
        String description = hits.get(hits.size() - 1).get("&exd");
        assertTrue(description, description.startsWith("Thread: player, Exception: java.lang.IllegalStateException: no stream"));
        // The description names the thread, the exception, its cause and "At: " followed by the
        // place it was thrown.
        assertTrue(description, description.contains("Cause: java.io.IOException: socket closed, At: "));
    }

    @Test
    public void leavingLiveTvIsLoggedOnTheLogServer() {
        int before = exits();
        // From the main screen, the centre key opens live TV in the player.
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(PlayerActivity.class, host.top().getClass());
        host.back();
        host.back();
        // The count is compared with the one taken before, so earlier exits logged for demo don't
        // matter.
        assertTrue(exits() > before);
    }

    private int exits() {
        int count = 0;
        // Counts the log server's "event" entries for demo whose category is "live tv" and whose
        // action is "exit".
        for (Map<String, String> event : standIns.server.getEvents()) {
            if ("event".equals(event.get("type")) && "demo".equals(event.get("username"))
                    && "live tv".equals(event.get("event_category")) && "exit".equals(event.get("event_action"))) {
                count++;
            }
        }
        return count;
    }
}
