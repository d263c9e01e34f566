package com.mivivo.buddy.webtv.catchup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.mivivo.buddy.webtv.AppHost;
import com.mivivo.buddy.webtv.CatchUpRuler.CatchUpRuler;
import com.mivivo.buddy.webtv.CatchUpRuler.RuleView;
import com.mivivo.buddy.webtv.StandIns;
import com.mivivo.buddy.webtv.activities.PlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

/** The catch-up ruler of the live TV player (channel 2 has catch-up): days, programmes, choosing a time, live. */
@RunWith(RobolectricTestRunner.class)
public class CatchUpRulerTest {

    private StandIns standIns;
    private AppHost host;
    private String onNow;
    private TimeZone hostZone;

    @Before
    public void setUp() throws Exception {
        // The device's clock shows early afternoon whatever the hour here, in a zone without daylight saving and
        // half an hour off the whole hours: today's ruler has hours on both sides of now, and yesterday has 24 hours.
        hostZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((12 - ZonedDateTime.now(ZoneOffset.UTC).getHour()) * 3600 + 1800)));
        standIns = StandIns.start();
        host = new AppHost();
        host.logIn("demo", "demo123");
        host.key(KeyEvent.KEYCODE_F10);
        host.key(KeyEvent.KEYCODE_2);
        host.waitFor(3000);
        onNow = ((TextView) host.find("current_txt2")).getText().toString();
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        host.click("play_pause_btn2");
    }

    @After
    public void tearDown() {
        standIns.stop();
        TimeZone.setDefault(hostZone);
    }

    private static float hourWidth() {
        return RuleView.gap * RuleView.unit;
    }

    private static int at(String hhmm) {
        LocalTime t = LocalTime.parse(hhmm);
        return (int) ((t.getHour() + t.getMinute() / 60f) * hourWidth());
    }

    private ViewGroup programmes() {
        return (ViewGroup) host.find("linearLayout");
    }

    private String rulerTime() {
        return ((TextView) host.find("tv")).getText().toString();
    }

    /** The programme moment (epoch s) of the catch-up stream the player plays. */
    private long streamStart() {
        String uri = String.valueOf(AppHost.videoAddress((VideoView) host.find("surface_view")));
        String part = uri.substring(uri.indexOf("/streams/catchup/2/") + "/streams/catchup/2/".length());
        return Long.parseLong(part.substring(0, part.indexOf('/')));
    }

    private void drag(float dx) {
        View ruler = host.find("hor_scrollview");
        long t = SystemClock.uptimeMillis();
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 40, 0));
        for (int i = 1; i <= 10; i++) {
            ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 200, MotionEvent.ACTION_MOVE, 160 + dx * i / 10, 40, 0));
        }
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 2400, MotionEvent.ACTION_UP, 160 + dx, 40, 0));
        host.settle();
    }

    @Test
    public void rulerPlacesTheDaysProgrammesAndPlaysTheChosenTime() {
        // "HH:mm-HH:mm Title" of the programme on now: its button spans those times on today's ruler
        String title = onNow.substring(12);
        // the row starts under the ruler's 00:00 label, which the ruler's first drawing measures
        assertEquals(RuleView.marginToLeft + 11, ((ViewGroup.MarginLayoutParams) programmes().getLayoutParams()).leftMargin);
        Button now = (Button) programmes().getChildAt(programmes().getChildCount() - 1);
        assertEquals(title, now.getText().toString());
        assertEquals(at(onNow.substring(0, 5)), now.getLeft(), 1);
        assertEquals(at(onNow.substring(6, 11)), now.getRight(), 1);

        host.click("day1");
        assertEquals(0, programmes().getChildAt(0).getLeft());
        assertEquals(programmes().getChildAt(1).getLeft(), programmes().getChildAt(0).getRight(), 1);
        assertEquals(24 * hourWidth(), programmes().getChildAt(programmes().getChildCount() - 1).getRight(), 1);
        drag(3 * hourWidth());
        String chosen = rulerTime();
        host.click("day1");
        host.waitFor(2000);
        long expected = LocalDate.now().minusDays(1).atTime(LocalTime.parse(chosen)).atZone(ZoneId.systemDefault()).toEpochSecond();
        assertEquals(expected, streamStart());

        Activity player = host.top();
        host.click("goToLive");
        assertTrue(host.top() instanceof PlayerActivity);
        assertNotSame(player, host.top());
        assertFalse(String.valueOf(AppHost.videoAddress((VideoView) host.find("surface_view"))).contains("/catchup/"));
    }

    @Test
    public void todayCannotGoPastNow() {
        // the ruler's hour fraction may round the minute down
        LocalTime before = LocalTime.now().withSecond(0).withNano(0).minusMinutes(1);
        drag(-2 * hourWidth()); // past now: as the screen is drawn, the ruler comes back to now
        LocalTime shown = LocalTime.parse(rulerTime());
        assertTrue(!shown.isBefore(before) && !shown.isAfter(LocalTime.now()));
        host.waitFor(2000);
        assertTrue(streamStart() <= System.currentTimeMillis() / 1000);
    }

    @Test
    public void aDayWithNoProgrammesLeavesTheRulerEmpty() {
        assertTrue(programmes().getChildCount() > 0);
        // the server keeps 6 days: the seventh day that the ruler offers has no programmes
        host.click("day7");
        assertEquals(0, programmes().getChildCount());
        assertFalse(PlayerActivity.progress_dialog_init.isShowing());
        assertTrue(host.find("catch_up_osd").isShown());
    }
}
