/*
 * Runs live TV on the default VideoView player end to end through AppHost: it logs in, opens live
 * TV by F10 or a menu code, then zaps, picks channels, and uses the OSD, the PIN screen, the EPG
 * and programme info, checking the stream address the player holds. setUp starts StandIns and a
 * fresh AppHost before each test, and tearDown stops StandIns. Each test logs in itself, so users
 * demo, expired, idle and exo can each drive their own case. The playing helpers read the address
 * from the surface_view VideoView through AppHost.videoAddress.
 */
package com.mivivo.buddy.webtv.livetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.VideoView;

import com.mivivo.buddy.webtv.AppHost;
import com.mivivo.buddy.webtv.LiveTvChannelMenu.LiveTvChannelMenuActivity;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.StandIns;
import com.mivivo.buddy.webtv.activities.ChannelActivity;
import com.mivivo.buddy.webtv.activities.EpgMobileActivity;
import com.mivivo.buddy.webtv.activities.EpgMobileActivitySchedule;
import com.mivivo.buddy.webtv.activities.InfoActivity;
import com.mivivo.buddy.webtv.activities.PasswordActivity;
import com.mivivo.buddy.webtv.activities.PlayerActivity;
import com.mivivo.buddy.webtv.database.DatabaseQueries;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.stream.Collectors;

/** Live TV on the default player (user demo), from the main menu to the player, its EPG and programme info. */
@RunWith(RobolectricTestRunner.class)
public class LiveTvTest {

    private StandIns standIns;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // Nothing is logged in yet, so each test chooses its own user.
        standIns = StandIns.start();
        host = new AppHost();
    }

    @After
    public void tearDown() {
        standIns.stop();
    }

    private String playing() {
        // Reads whatever activity is on top, so the cast fails if that screen's surface_view is
        // not a VideoView.
        return playing(host.top());
    }

    /**
     * Taking the activity as an argument lets a test check a player that is no longer on top, as
     * aWrongPinPlaysNothing does while the PIN screen covers it.
     */
    private static String playing(Activity player) {
        return AppHost.videoAddress((VideoView) player.findViewById(R.id.surface_view));
    }

    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    @Test
    public void channelMenuOverThePlayerPlaysEachPickedChannel() {
        host.logIn("demo", "demo123");
        host.key(KeyEvent.KEYCODE_F10);
        Activity player = host.top();
        host.key(KeyEvent.KEYCODE_MENU);
        assertTrue(host.top() instanceof LiveTvChannelMenuActivity);
        host.click("Sport Live");
        // Identity, not type, is compared: picking a channel must bring back the same player
        // instance, not a new one.
        assertTrue(host.top() == player);
        assertTrue(playing(), playing().contains("/sport_live.m3u8"));
        host.key(KeyEvent.KEYCODE_MENU);
        host.click("World News");
        assertTrue(playing(), playing().contains("/world_news.m3u8"));
    }

    @Test
    public void liveTvLoadsTheChannelsAndPlaysTheFirst() {
        host.logIn("demo", "demo123");
        // Menu code 1 is live TV; the title of channel 11 shows that the whole channel list was
        // stored, not just the first channel.
        host.openMenu("1");
        assertTrue(host.top() instanceof PlayerActivity);
        assertEquals("Sport Archive", DatabaseQueries.getChannelByNumber(11).title);
        assertTrue(playing(), playing().contains("/news_one.m3u8"));
        assertEquals("News One", text("channel_name2"));
    }

    @Test
    public void anEndedSubscriptionShowsItsMessageAndLoadsNothing() {
        host.logIn("expired", "expired123");
        host.key(KeyEvent.KEYCODE_F10);
        assertTrue(host.top() instanceof ChannelActivity);
        // find acts as the check that the ended-subscription message is shown; the empty database
        // shows that no channels were stored for this user.
        host.find("Your subscription has ended. Please renew it at your distributor.");
        assertEquals(0, DatabaseQueries.getAllObjectChannels(false).size());
    }

    @Test
    public void thePlayerZapsShowsTheOsdKeepsFavouritesAndAsksPinAndToken() {
        host.logIn("demo", "demo123");
        host.key(KeyEvent.KEYCODE_F10);
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        // UP from channel 1 reaches World News, whose address carries an auth parameter, while
        // Sport Live below carries a token one; DOWN then zaps back.
        assertTrue(playing().contains("/world_news.m3u8?auth="));
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        // a number no channel has is refused, and the next digit starts a new number
        host.key(KeyEvent.KEYCODE_9);
        host.key(KeyEvent.KEYCODE_9);
        // Each 2600 ms wait separates one typed number from the next, so 99 is dealt with before 3
        // is typed.
        host.waitFor(2600);
        host.key(KeyEvent.KEYCODE_3);
        host.waitFor(2600);
        assertTrue(playing(), playing().contains("/sport_live.m3u8?token="));
        assertEquals("3", text("channel_number2"));
        // Here both hour fields must have two digits, a stricter pattern than the ExoPlayer check
        // for channel 1.
        assertTrue(text("current_txt2"), text("current_txt2").matches("\\d\\d:\\d\\d-\\d\\d:\\d\\d .+"));
        // Channel 3 is marked favourite through the OSD, then channel 7; only channel 7 is checked
        // in the database, and both are checked through the Favourites genre below.
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        host.click("favorite_image");
        host.key(KeyEvent.KEYCODE_7);
        host.waitFor(2600);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        host.click("favorite_image");
        assertEquals("1", DatabaseQueries.getChannelByNumber(7).favorite_channel);
        host.click("genre");
        host.click("Favourites"); // channels 3 and 7 alone, and a zap goes between them
        // Collects the text of every TextView in the carousel in view order, so the expected
        // string also fixes the order 3 then 7 and rules out any other label.
        assertEquals("[3-Sport Live, 7-Kids Fun]", AppHost.descendants(host.find("new_channel_carousel")).stream()
                .filter(v -> v instanceof TextView).map(v -> ((TextView) v).getText().toString()).collect(Collectors.toList()).toString());
        host.click("7-Kids Fun");
        assertTrue(playing().contains("/kids_fun.m3u8"));
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(playing(), playing().contains("/sport_live.m3u8?token="));
        // Channel 9 asks for a PIN; 1234 is accepted for demo and opens Late Movies with a token
        // address.
        host.key(KeyEvent.KEYCODE_9);
        host.waitFor(2600);
        assertTrue(host.top() instanceof PasswordActivity);
        host.type("password_field", "1234");
        host.click("button_ok");
        assertTrue(playing(), playing().contains("/late_movies.m3u8?token="));
    }

    @Test
    public void theIdlePromptKeepsThePlayerOpenWhenAnsweredAndClosesItWhenNot() {
        host.logIn("idle", "idle123"); // players close after 2 idle minutes: the prompt comes 30 s before
        host.key(KeyEvent.KEYCODE_F10);
        // At 89 s the prompt, due 30 s before the 120 s close, has not appeared; 1.5 s more passes
        // the 90 s mark, so Cancel can be clicked.
        host.waitFor(89000);
        assertFalse(host.screen().contains("Cancel"));
        host.waitFor(1500);
        host.click("Cancel");
        host.waitFor(31000); // unanswered, the player would close now
        // Cancel is the answer that keeps the player on top, not finishing, and still playing.
        assertTrue(host.top() instanceof PlayerActivity);
        assertFalse(host.top().isFinishing());
        assertTrue(((VideoView) host.find("surface_view")).isPlaying());
        host.waitFor(91000); // the next prompt 90 s after the answer, unanswered: the player closes 30 s later
        assertFalse(host.top() instanceof PlayerActivity);
    }

    @Test
    public void aWrongPinPlaysNothing() {
        host.logIn("demo", "demo123");
        host.key(KeyEvent.KEYCODE_F10);
        Activity player = host.top();
        host.key(KeyEvent.KEYCODE_8);
        host.waitFor(2600);
        // 0000 is not the PIN: the toast text is read from host.screen, and the PIN screen stays
        // on top.
        host.type("password_field", "0000");
        host.click("button_ok");
        assertTrue(host.screen().contains("toast: Wrong password"));
        assertTrue(host.top() instanceof PasswordActivity);
        // The player held from before the PIN screen must not have switched to the Night Club
        // stream.
        assertFalse(playing(player).contains("night_club"));
    }

    @Test
    public void theEpgListsChannelsSchedulesAndSwitchesThePlayer() {
        host.logIn("demo", "demo123");
        host.key(KeyEvent.KEYCODE_F10);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        host.click("epg_btn2");
        assertTrue(host.top() instanceof EpgMobileActivity);
        host.click("Sport Live");
        assertTrue(host.top() instanceof EpgMobileActivitySchedule);
        // Ticks the box in the second schedule row, then clicks the first row, which returns to
        // the player on Sport Live; the check at the end reopens the schedule and expects the box
        // still ticked.
        nextProgrammeBox().performClick();
        host.settle();
        AdapterView<?> programmes = (AdapterView<?>) host.find("EpgList");
        programmes.performItemClick(programmes.getChildAt(0), 0, 0);
        host.settle();
        assertTrue(host.top() instanceof PlayerActivity);
        assertTrue(playing(), playing().contains("/sport_live.m3u8?token="));
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        host.click("epg_btn2");
        host.click("Sport Live");
        assertTrue(nextProgrammeBox().isChecked());
    }

    private CheckBox nextProgrammeBox() {
        // Row index 1 is the second child of EpgList; the first CheckBox among its descendants is
        // returned, and a row without one fails with AssertionError.
        ViewGroup row = (ViewGroup) ((ViewGroup) host.find("EpgList")).getChildAt(1);
        for (View view : AppHost.descendants(row)) {
            if (view instanceof CheckBox) {
                return (CheckBox) view;
            }
        }
        throw new AssertionError("no schedule box");
    }

    @Test
    public void programmeInfoShowsTheSelectedDescription() {
        host.logIn("demo", "demo123");
        host.key(KeyEvent.KEYCODE_F10);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        host.click("info_btn2");
        assertTrue(host.top() instanceof InfoActivity);
        // Clicks the second entry in info_scroll; its text must end with the title then shown in
        // channel_title, and the description must not be empty.
        TextView second = (TextView) ((ViewGroup) host.find("info_scroll")).getChildAt(1);
        second.performClick();
        host.settle();
        assertTrue(second.getText().toString().endsWith(text("channel_title")));
        assertFalse(text("channel_description").isEmpty());
    }

    @Test
    public void theInfoChannelPlaysThroughThePlayer() {
        host.logIn("exo", "exo123");
        // Although exo uses ExoPlayer, menu code 22 opens the info channel in PlayerActivity,
        // playing News One.
        host.openMenu("22");
        assertTrue(host.top() instanceof PlayerActivity);
        assertTrue(playing(), playing().contains("/news_one.m3u8"));
    }
}
