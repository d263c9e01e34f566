/*
 * Drives the ExoPlayer live TV screen through an AppHost as a user would, with keys, clicks,
 * touches and waits, and checks what plays. Before each test body runs, openLiveTv starts a fresh
 * StandIns, logs in as exo and presses F10, so the ExoPlayer screen is on top with channel 1
 * playing; tearDown stops StandIns after every test. Assertions read the player's debug text view,
 * the channel that ExoPlayerActivity holds statically, the database, toasts, and the requests
 * logged by the server in standIns.
 */
package com.mivivo.buddy.webtv.exo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.mivivo.buddy.webtv.AppHost;
import com.mivivo.buddy.webtv.StandIns;
import com.mivivo.buddy.webtv.activities.EpgMobileActivity;
import com.mivivo.buddy.webtv.activities.PasswordActivity;
import com.mivivo.buddy.webtv.LiveTvChannelMenu.LiveTvChannelMenuActivity;
import com.mivivo.buddy.webtv.database.DatabaseQueries;
import com.mivivo.buddy.webtv.exoplayer_activities.ExoPlayerActivity;
import com.mivivo.buddy.webtv.global.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Live TV on the ExoPlayer screen, from the start: user exo (player "ExoPlayer", PIN 4321), main menu Live TV. */
@RunWith(RobolectricTestRunner.class)
public class ExoPlayerLiveTvTest {
    /**
     * Created anew in openLiveTv for each test; its server field records requests, which the
     * missing-stream test counts.
     */
    private StandIns standIns;
    private AppHost host;

    @Before
    public void openLiveTv() throws Exception {
        standIns = StandIns.start();
        host = new AppHost();
        host.logIn("exo", "exo123");
        // F10 opens live TV straight from the main menu; the assertion below guards every test's
        // premise that the ExoPlayer screen is now on top.
        host.key(KeyEvent.KEYCODE_F10);
        assertTrue(host.top() instanceof ExoPlayerActivity);
    }

    @After
    public void tearDown() {
        // Stopping it after each test keeps one test's server state and request counts out of the
        // next.
        standIns.stop();
    }

    private String text(String id) {
        // Fails with ClassCastException if the id names a view that is not a TextView.
        return ((TextView) host.find(id)).getText().toString();
    }

    /**
     * Three checks together: the player screen is on top, the statically held channel number
     * matches, and the debug text reports playbackState:ready, so a channel that was selected but
     * never loaded still fails.
     */
    private void assertPlaying(String channelNumber) {
        assertTrue(host.top() instanceof ExoPlayerActivity);
        // Concatenating with an empty string turns channel_number into text whatever its type, so
        // it compares with the string argument.
        assertEquals(channelNumber, "" + ExoPlayerActivity.getCurrentPlayingChannel().channel_number);
        // The debug text is the assertion message, so a failure prints the whole player state.
        assertTrue(text("debug_text_view"), text("debug_text_view").contains("playbackState:ready"));
    }

    @Test
    public void firstChannelPlays() {
        assertPlaying("1");
        assertEquals("1", text("channel_number2"));
    }

    @Test
    public void trackButtonOpensTheTrackDialogAndTheChoicePlays() {
        assertTrue(text("debug_text_view"), text("debug_text_view").contains("audio English en"));
        // Before any choice the audio track is English; DPAD_CENTER brings up the controls whose
        // Audio button is clicked next.
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        host.click("Audio");
        host.click("de");
        // The new track is checked only after a 1.5 s wait, giving the player time to report it in
        // its debug text.
        host.waitFor(1500);
        assertTrue(text("debug_text_view"), text("debug_text_view").contains("audio Deutsch de"));
    }

    @Test
    public void upKeyZapsToNextChannel() {
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        assertPlaying("2");
    }

    @Test
    public void digitsZapToTokenChannelAfterARefusedNumber() {
        // Two nines make 99, a number no channel has, so it is refused; after the 3 s wait the
        // single 3 starts afresh and channel 3 plays, not 993.
        host.key(KeyEvent.KEYCODE_9);
        host.key(KeyEvent.KEYCODE_9);
        host.waitFor(3000);
        host.key(KeyEvent.KEYCODE_3);
        host.waitFor(3000);
        assertPlaying("3");
    }

    @Test
    public void swipeLeftZapsToNextChannel() {
        Activity player = host.top();
        // All three events share downTime t; the finger moves from x 600 through 350 to 100 at y
        // 300, a 500 pixel leftward swipe over 60 ms.
        long t = SystemClock.uptimeMillis();
        player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 300, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 350, 300, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 300, 0));
        host.settle();
        assertPlaying("2");
    }

    @Test
    public void carouselClickPlaysChannel() {
        host.click("genre");
        // Carousel items are labelled number-title, so channel 4 is clicked as 4-Sport Extra.
        host.click("4-Sport Extra");
        assertPlaying("4");
    }

    @Test
    public void genreListFiltersCarousel() {
        host.click("genre");
        host.click("Kids");
        // find acts as the check that Kids Fun (channel 7) is listed; the stream then checks that
        // no label starting with 1- is left in the carousel.
        host.find("7-Kids Fun");
        assertTrue(AppHost.descendants(host.find("new_channel_carousel")).stream()
                .noneMatch(v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith("1-")));
    }

    @Test
    public void osdShowsNowNextAndTogglesFavourite() {
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("News One", text("channel_name2"));
        // the app writes the current programme's hours unpadded (9:45), the next one's padded (09:45)
        assertTrue(text("current_txt2"), text("current_txt2").matches("\\d?\\d:\\d\\d-\\d?\\d:\\d\\d \\S.*"));
        // The two patterns allow one or two hour digits for the current programme but exactly two
        // for the next, and both require a non-blank title after the time range.
        assertTrue(text("next_txt2"), text("next_txt2").matches("\\d\\d:\\d\\d-\\d\\d:\\d\\d \\S.*"));
        host.click("favorite_image");
        // The favourite flag is read back from the database, where a favourite channel holds the
        // string 1.
        assertEquals("1", DatabaseQueries.getChannelByNumber(1).favorite_channel);
        assertEquals(host.top().getString(com.mivivo.buddy.webtv.R.string.setToFavorites), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pinChannelPlaysAfterPin() {
        // Channel 8 is PIN-protected: after the 3 s digit wait, PasswordActivity opens instead of
        // playback, and the user's PIN unlocks it.
        host.key(KeyEvent.KEYCODE_8);
        host.waitFor(3000);
        assertTrue(host.top() instanceof PasswordActivity);
        host.type("password_field", "4321");
        host.click("button_ok");
        assertPlaying("8");
        // Leaving the protected channels ends the zone: coming back asks for the PIN again.
        host.key(KeyEvent.KEYCODE_1);
        host.waitFor(3000);
        assertPlaying("1");
        host.key(KeyEvent.KEYCODE_8);
        host.waitFor(3000);
        assertTrue(host.top() instanceof PasswordActivity);
    }

    @Test
    public void menuPickPlaysChannel() {
        // MENU opens the channel menu over the player; picking Sport Live returns to the player on
        // channel 3.
        host.key(KeyEvent.KEYCODE_MENU);
        assertTrue(host.top() instanceof LiveTvChannelMenuActivity);
        host.click("Sport Live");
        assertPlaying("3");
    }

    @Test
    public void epgButtonOpensEpgAndBackReturnsToPlayer() {
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        host.click("epg_btn2");
        assertTrue(host.top() instanceof EpgMobileActivity);
        host.back();
        // Back from the EPG must land on the player with channel 1 still playing.
        assertPlaying("1");
    }

    @Test
    public void missingStreamShowsRetryAndRetryLoadsAgain() {
        // Digits 1 then 3 form channel 13.
        host.key(KeyEvent.KEYCODE_1);
        host.key(KeyEvent.KEYCODE_3); // Weather Live: the server lacks its stream
        host.waitFor(3000);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        View retry = host.find("retry_button_mobile");
        assertEquals(View.VISIBLE, retry.getVisibility());
        // Both counts are taken just before the click, so the assertions below hold however many
        // toasts and fetches the failed first load already caused.
        int toasts = ShadowToast.shownToastCount();
        int fetches = standIns.server.getRequests("/streams/weather_live.m3u8").size();
        host.click("retry_button_mobile");
        assertTrue(ShadowToast.shownToastCount() > toasts);
        assertTrue(standIns.server.getRequests("/streams/weather_live.m3u8").size() > fetches);
        // Even after the retry the player stays idle, since the stream is still missing.
        assertTrue(text("debug_text_view").contains("playbackState:idle"));
    }

    @Test
    public void idlePromptKeepsPlayerOnCancel() {
        // Advances the main looper clock by the stored activity timeout minus 30 s, when the idle
        // prompt is due; a 120 s timeout, for example, advances it 90 s.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper())
                .idleFor(java.time.Duration.ofSeconds(Global.shared_preference.getInt(com.mivivo.buddy.webtv.util.BraradexCacheKey.ACTIVITY_TIMEOUT, 0) - 30));
        host.settle();
        android.app.AlertDialog prompt = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The positive button keeps the player; after a 1 s wait, channel 1 must still be playing.
        prompt.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor(1000);
        assertPlaying("1");
    }

    @Test
    public void catchUpFromRulerPlaysCatchupStream() throws Exception {
        // UP first zaps to channel 2, whose catch-up is then opened through the play/pause button
        // and the day1 entry.
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        host.click("play_pause_btn2");
        host.click("day1");
        host.waitFor(3000);
        assertTrue(stream(), stream().contains("/streams/catchup/2/"));
        SimpleExoPlayerView view = (SimpleExoPlayerView) host.find("player_view");
        // For the catch-up stream, the player must report its current window as seekable.
        assertTrue(view.getPlayer().isCurrentWindowSeekable());
    }

    /** The address the player screen hands to the player. */
    private String stream() throws ReflectiveOperationException {
        // Reads the private stream field of the top activity by reflection; renaming that field in
        // ExoPlayerActivity makes this helper throw NoSuchFieldException.
        Field stream = ExoPlayerActivity.class.getDeclaredField("stream");
        stream.setAccessible(true);
        return (String) stream.get(host.top());
    }
}
