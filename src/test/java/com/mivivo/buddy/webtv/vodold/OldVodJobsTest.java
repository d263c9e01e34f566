/*
 * Drives the older video-on-demand screens end to end through AppHost. Each screen test logs in as
 * a given user and opens the VOD interface with F9. It then clicks, types and presses keys, and
 * checks the views, dialogs, toasts, saved preferences and server events that result. A new
 * StandIns and AppHost are made before every test and the StandIns are stopped after it. The fixed
 * waitFor pauses give listings and playback time to load before views are read. The last test
 * parses a subtitle file directly, without any screen.
 */
package com.mivivo.buddy.webtv.vodold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.mivivo.buddy.webtv.AppHost;
import com.mivivo.buddy.webtv.FatalParsingException;
import com.mivivo.buddy.webtv.FormatSRT;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.StandIns;
import com.mivivo.buddy.webtv.activities.PasswordActivity;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.vod.old.VODActivity;
import com.mivivo.buddy.webtv.vod.old.VODInterfaceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** The older VOD screens (key F9): menu, PIN categories, film details, the player with token, resume and subtitles. */
@RunWith(RobolectricTestRunner.class)
public class OldVodJobsTest {

    private StandIns standIns;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // Started anew for each test, so stopping standIns.server in the menu test does not carry
        // over to later tests.
        standIns = StandIns.start();
        host = new AppHost();
    }

    @After
    public void tearDown() {
        standIns.stop();
    }

    /**
     * Every screen test depends on this: after login, F9 must bring VODInterfaceActivity to the
     * top, or the test fails here rather than on a later missing view.
     */
    private void openVod(String user, String password) {
        host.logIn(user, password);
        host.key(KeyEvent.KEYCODE_F9);
        assertTrue(host.top() instanceof VODInterfaceActivity);
    }

    /**
     * Views are looked up by their id name, and the cast fails if the view found is not a
     * TextView.
     */
    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    private VideoView video() {
        return (VideoView) host.find("video_view");
    }

    @Test
    public void menuListsFilmsAndShowsTheSelectedOne() {
        openVod("demo", "demo123");
        host.click("Categories");
        // find only checks that the category list offers "Documentary"; back then returns to the
        // menu without opening it.
        host.find("Documentary");
        host.back();
        host.click("Latest Movies");
        // The listing loads in the background, and the one-second wait lets it fill the detail
        // views before they are read.
        host.waitFor(1000);
        // endsWith allows for a label before the value, such as the "Views:" prefix that the
        // clicks view shows.
        assertTrue(text("title_").endsWith("Deep Ocean"));
        assertTrue(text("category_name").endsWith("Documentary"));
        assertTrue(text("clicks").matches("Views:\\s+\\d+"));
        assertEquals(5f, ((RatingBar) host.find("rating_bar")).getRating(), 0f);
        assertEquals("Life in the deepest parts of the sea.", text("description_txt"));
        // "01 of 01" means the list holds a single film, shown as number one.
        assertEquals("01 of 01", text("pager"));
        host.back();
        host.click("Most watched");
        host.waitFor(1000);
        // Under "Most watched" the count label becomes the monthlymovieviews string, followed by
        // whitespace and digits.
        assertTrue(text("clicks").matches(host.top().getString(R.string.monthlymovieviews) + ":\\s+\\d+"));
        standIns.server.stop(); // the hit counts can't be had: the user is offered a retry
        host.back();
        host.click("Most watched");
        // With the server down, reopening the list shows a dialog whose positive button carries
        // the retry string.
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(retry.isShowing());
        assertEquals(host.top().getString(R.string.retry), retry.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void pinCategoryOpensAfterTheRightPin() {
        // demo hides PIN categories (showadult false); exo shows them, PIN 4321.
        openVod("exo", "exo123");
        host.click("Categories");
        host.click("Adult");
        // Choosing a PIN category first routes through PasswordActivity instead of listing films.
        assertTrue(host.top() instanceof PasswordActivity);
        host.type("password_field", "4321");
        host.click("button_ok");
        host.waitFor(1000);
        assertTrue(text("title_").endsWith("Midnight Affair"));
    }

    @Test
    public void wrongCategoryPinAsksAgain() {
        openVod("exo", "exo123");
        host.click("Categories");
        host.click("Adult");
        host.type("password_field", "1111");
        host.click("button_ok");
        // A wrong PIN shows the passwordwrong toast and keeps PasswordActivity on top, so the PIN
        // can be typed again.
        assertEquals(host.top().getString(R.string.passwordwrong), ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof PasswordActivity);
        // Backing out returns to the category list, where Adult is still offered.
        host.back();
        host.find("Adult");
    }

    @Test
    public void filmPlaysWithTokenAndResumesWhereBackLeftIt() throws Exception {
        openVod("demo", "demo123");
        host.click("Categories");
        host.click("Action");
        host.waitFor(1000);
        assertTrue(text("title_").endsWith("Harbour Heist"));
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.top() instanceof VODActivity);
        // Five seconds of playback make the position stored below at least 5000 ms.
        host.waitFor(5000);
        assertTrue(video().isPlaying());
        // The stream address must name the film's mp4 and carry both a token and an auth query
        // parameter.
        assertTrue(AppHost.videoAddress(video()).matches(".*/streams/harbour_heist\\.mp4\\?token=\\w+&auth=.+"));
        host.back();
        // "Yes" confirms leaving the player, which stores the position under VOD_POSITION; the -1
        // default shows up if nothing was stored.
        host.click("Yes");
        int saved = Global.shared_preference.getInt(BraradexCacheKey.VOD_POSITION, -1);
        assertTrue(saved >= 5000);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // This "Yes" accepts resuming, so playback starts at or after the saved position rather
        // than from zero.
        host.click("Yes");
        assertTrue(video().isPlaying());
        assertTrue(video().getCurrentPosition() >= saved);
    }

    @Test
    public void subtitleMenuShowsTheFilmsTracks() {
        openVod("demo", "demo123");
        // Search opens a dialog whose "custom" view holds the text field as its first child, and
        // "button1" is that dialog's positive button.
        host.click("Search");
        ((EditText) ((ViewGroup) host.find("custom")).getChildAt(0)).setText("Fast");
        host.click("button1");
        host.waitFor(1000);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        host.waitFor(2000);
        assertEquals("Ready when you are.", text("subtitle_display"));
        // A second centre press during playback opens the controller, which holds the Subtitles
        // entry.
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        host.click("Subtitles");
        // Both tracks are offered, and picking Deutsch switches the shown cue to the German line.
        host.find("English");
        host.click("Deutsch");
        host.waitFor(1000);
        assertEquals("Bereit, wenn du es bist.", text("subtitle_display"));
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        host.click("Subtitles");
        // Reopening the menu shows the chosen track checked and the other unchecked.
        assertTrue(((CheckedTextView) host.find("Deutsch")).isChecked());
        assertFalse(((CheckedTextView) host.find("English")).isChecked());
    }

    @Test
    public void controllerSeeksForwardAndBack() {
        openVod("demo", "demo123");
        host.click("Sort from A to Z");
        host.waitFor(1000);
        assertTrue(text("title_").endsWith("Deep Ocean"));
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        host.waitFor(1000);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        host.find("Subtitles");
        int start = video().getCurrentPosition();
        host.click("ffwd");
        // One ffwd click moves the position at least 15 s forward.
        assertTrue(video().getCurrentPosition() >= start + 15000);
        int forward = video().getCurrentPosition();
        host.click("rew");
        // One rew click moves it at least 5 s back; the 500 ms allow for playback going on between
        // the two reads.
        assertTrue(video().getCurrentPosition() <= forward - 5000 + 500);
        // stopped past a tenth of the hour-long film: the play-time log reports at least 10 (per cent)
        for (int i = 0; i < 40 && video().getCurrentPosition() < 7 * 60 * 1000; i++) {
            // At most 40 clicks, stopping once past 7 minutes, which is beyond 6 minutes, a tenth
            // of an hour.
            host.click("ffwd");
        }
        host.back(); // hides the controller
        host.back();
        host.click("Yes");
        String played = null;
        // Each matching event overwrites played, so only the last "movie stop" counts; if none
        // arrives, played stays null and parseDouble throws.
        for (Map<String, String> event : standIns.server.getEvents()) {
            played = "movie stop".equals(event.get("event_action")) ? event.get("event_value") : played;
        }
        assertTrue(played, Double.parseDouble(played) >= 10);
    }

    @Test
    public void endedSubscriptionShowsTheMessageInsteadOfPlaying() {
        openVod("expired", "expired123");
        host.click("Latest Movies");
        host.waitFor(1000);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // With the subscription ended, the centre key does not open the player, and the interface
        // stays on top.
        assertTrue(host.top() instanceof VODInterfaceActivity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog text must equal the message kept in shared preferences under
        // SUBSCRIPTION_ENDED_MESSAGE.
        assertEquals(Global.shared_preference.getString(BraradexCacheKey.SUBSCRIPTION_ENDED_MESSAGE, "-"),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test(expected = FatalParsingException.class)
    public void malformedSrtIsRejected() throws Exception {
        // The first cue's end time is not a timestamp and the second block has no time line;
        // parsing must throw FatalParsingException.
        String srt = "1\n00:00:01,000 --> later\nHello\n\nno time line here\n";
        new FormatSRT().parseFile("broken.srt", new ByteArrayInputStream(srt.getBytes(StandardCharsets.UTF_8)));
    }
}
