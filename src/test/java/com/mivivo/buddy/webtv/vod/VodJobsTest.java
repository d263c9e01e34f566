/*
 * Opens video on demand from menu code 11 and checks what is stored in the local database and
 * shown in the home rows. It then walks through a category, search, details, related films, buy
 * and play, films behind a PIN and an expired account. Views are found by id or by shown text.
 * firstTitle reads the movie_title of the first laid-out child of a RecyclerView row.
 * tapPinFilmAndEnter is the shared path into the PIN category for the two PIN tests.
 */
package com.mivivo.buddy.webtv.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.VideoView;

import com.mivivo.buddy.webtv.AppHost;
import com.mivivo.buddy.webtv.NewVod.CategoriesMobileActivity;
import com.mivivo.buddy.webtv.NewVod.DetailViewExampleActivity;
import com.mivivo.buddy.webtv.NewVod.PageAndListRowActivity;
import com.mivivo.buddy.webtv.NewVod.SearchActivity;
import com.mivivo.buddy.webtv.NewVod.VideoExampleActivity;
import com.mivivo.buddy.webtv.NewVod.VodPinActivity;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.StandIns;
import com.mivivo.buddy.webtv.database.DatabaseQueries;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/** Video on demand (menu 11): home rows, category, search, details, PIN films, ended subscription. */
@RunWith(RobolectricTestRunner.class)
public class VodJobsTest {

    private StandIns standIns;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start();
        host = new AppHost();
    }

    @After
    public void tearDown() {
        standIns.stop();
    }

    /** Logs in and picks "Video on demand" in the main menu carousel. */
    private void openVod(String user, String password) {
        host.logIn(user, password);
        host.openMenu("11");
        // The home screen of video on demand is PageAndListRowActivity.
        assertTrue(host.top() instanceof PageAndListRowActivity);
    }

    private String firstTitle(String row) {
        RecyclerView list = (RecyclerView) host.find(row);
        // getChildAt(0) is the first laid-out child. An empty row gives null here and the lookup
        // throws.
        return ((TextView) list.getChildAt(0).findViewById(R.id.movie_title)).getText().toString();
    }

    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    @Test
    public void vodHomeLoadsEverythingAndShowsTheRows() {
        openVod("demo", "demo123");
        // Both /vod/list pages are stored: seven films outside the PIN category and film 401 in it.
        assertEquals(7, DatabaseQueries.getVODOrderedBy(" id").size());
        // Film 401, the one in the PIN category, is still stored and can be read by id.
        assertEquals("Midnight Affair", DatabaseQueries.getVODById("401").title);
        // Film 101 has two subtitles stored.
        assertEquals(2, DatabaseQueries.getVODSubtitles("101").size());
        // Four categories. "Adult" is at index 3, which is why tapPinFilmAndEnter scrolls there.
        assertEquals(4, ((RecyclerView) host.find("categories")).getAdapter().getItemCount());
        assertEquals("Action", firstTitle("categories"));
        assertEquals("Harbour Heist", firstTitle("topRated"));
        assertEquals("Deep Ocean", firstTitle("newReleases"));
        assertEquals("Harbour Heist", firstTitle("recommendedForYou"));
        assertEquals("Harbour Heist", firstTitle("mostWatched"));
    }

    @Test
    public void categoryCardOpensTheCategoryRows() {
        openVod("demo", "demo123");
        host.click("Comedy");
        assertTrue(host.top() instanceof CategoriesMobileActivity);
        assertEquals("All Comedy", text("all_title"));
        // The Comedy category holds two films.
        assertEquals(2, ((RecyclerView) host.find("all")).getAdapter().getItemCount());
        assertEquals("Wedding Chaos", firstTitle("mostWatched"));
        assertEquals("Wedding Chaos", firstTitle("newReleases"));
    }

    @Test
    public void searchListsMatchesAndOpensOne() {
        openVod("demo", "demo123");
        host.click("search_orb");
        assertTrue(host.top() instanceof SearchActivity);
        host.type("lb_search_text_editor", "ocean");
        host.click("Deep Ocean");
        assertTrue(host.top() instanceof DetailViewExampleActivity);
        assertEquals("Deep Ocean", text("primary_text"));
    }

    @Test
    public void detailsShowTheFilmRelatedFilmsBuyAndPlay() {
        openVod("demo", "demo123");
        host.click("Fast Lane");
        host.waitFor(1000); // the screen settles (entrance transition) while the user reads it
        assertEquals("2016", text("secondary_text_first"));
        assertEquals("A courier races across the city.", text("secondary_text_second"));
        host.click("Related");
        host.waitFor(1000); // the phone's screen scrolls down to them
        // The lookup alone checks that the "Related films" heading is there.
        host.find("Related films");
        // Opening Related does not change the film shown in the details.
        assertEquals("Fast Lane", text("primary_text"));
        host.click("Mountain Rescue");
        assertEquals("Mountain Rescue", text("primary_text"));
        host.click("Buy");
        // Buy on this film only shows the action_movie_free toast.
        assertEquals(host.top().getString(R.string.action_movie_free), ShadowToast.getTextOfLatestToast());
        host.click("Play");
        assertTrue(host.top() instanceof VideoExampleActivity);
        // Gives the player 500 ms before isPlaying() is checked.
        host.waitFor(500);
        VideoView video = (VideoView) host.find("video_view");
        assertTrue(video.isPlaying());
        // Mountain Rescue's own file is played, not the file of the details screen opened first.
        assertTrue(AppHost.videoAddress(video), AppHost.videoAddress(video).endsWith("/mountain_rescue.mp4"));
        host.back();
        host.back(); // Fast Lane's details again: its Play plays Fast Lane
        assertEquals("Fast Lane", text("primary_text"));
        host.click("Play");
        video = (VideoView) host.find("video_view");
        assertTrue(AppHost.videoAddress(video), AppHost.videoAddress(video).endsWith("/fast_lane.mp4"));
    }

    @Test
    public void aTokenFilmPlaysWithTheTokenItsTokenUrlGives() {
        openVod("demo", "demo123");
        host.click("Harbour Heist");
        host.click("Play");
        VideoView video = (VideoView) host.find("video_view");
        // The address carries a token query parameter taken from the film's token URL.
        assertTrue(AppHost.videoAddress(video), AppHost.videoAddress(video).contains("/harbour_heist.mp4?token="));
        assertTrue(video.isPlaying());
    }

    /** Film 401 lies in the PIN category "Adult"; demo's PIN is 1234. */
    private void tapPinFilmAndEnter(String pin) {
        openVod("demo", "demo123");
        ((RecyclerView) host.find("categories")).scrollToPosition(3);
        host.settle();
        host.click("Adult");
        host.click("Midnight Affair");
        // Tapping a film in the PIN category asks for the PIN first.
        assertTrue(host.top() instanceof VodPinActivity);
        host.type("password_field", pin);
        host.click("button_ok");
        // Either PIN returns to the category screen. The second tap below shows whether the film
        // opens.
        assertTrue(host.top() instanceof CategoriesMobileActivity);
        host.click("Midnight Affair");
    }

    @Test
    public void pinFilmOpensWithTheRightPin() {
        tapPinFilmAndEnter("1234");
        assertTrue(host.top() instanceof DetailViewExampleActivity);
        assertEquals("Midnight Affair", text("primary_text"));
    }

    @Test
    public void pinFilmStaysClosedWithAWrongPin() {
        tapPinFilmAndEnter("9999");
        // With a wrong PIN the second tap asks for the PIN again.
        assertTrue(host.top() instanceof VodPinActivity);
    }

    @Test
    public void endedSubscriptionShowsTheMessageAtPlay() {
        // Logs in as a user whose subscription has ended.
        openVod("expired", "expired123");
        host.click("Fast Lane");
        host.click("Play");
        // Play does not leave the details screen. The ended-subscription message shows in a dialog
        // instead.
        assertTrue(host.top() instanceof DetailViewExampleActivity);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Your subscription has ended. Please renew it at your distributor.",
                shadowOf(dialog).getMessage().toString());
    }
}
