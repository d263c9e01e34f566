package com.mivivo.buddy.webtv.catchup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivivo.buddy.webtv.AppHost;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.StandIns;
import com.mivivo.buddy.webtv.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** Catch-up TV (menu 21): channel pages, preview and play, and the OSD. */
@RunWith(RobolectricTestRunner.class)
public class CatchupActivityTest {

    private StandIns standIns;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.start();
        host = new AppHost();
        host.logIn("demo", "demo123");
        host.key(KeyEvent.KEYCODE_F7);
    }

    @After
    public void tearDown() {
        standIns.stop();
    }

    private CatchupVideoView video() {
        return (CatchupVideoView) host.top().findViewById(R.id.catchup_video_view);
    }

    /** The programme moment (epoch s) of the catch-up stream the view plays, from the server's stream address. */
    private long streamStart(int channel) {
        // For channel 10 and an address ending "/streams/catchup/10/5000/index", the part after
        // the channel segment is "5000/index" and the result is 5000. Without that segment or a
        // following '/', parsing fails and the test errors.
        String uri = String.valueOf(AppHost.videoAddress(video()));
        String part = uri.substring(uri.indexOf("/streams/catchup/" + channel + "/") + ("/streams/catchup/" + channel + "/").length());
        return Long.parseLong(part.substring(0, part.indexOf('/')));
    }

    private static long minutesAgo(Calendar moment) {
        // Whole minutes, truncated toward zero: a moment 90 min 40 s back gives 90.
        return (System.currentTimeMillis() - moment.getTimeInMillis()) / 60000;
    }

    @Test
    public void channelPagesPreviewOnFocusPlayOnClickAndSwipe() {
        // the 13 catch-up channels make two pages: the second holds the last one
        ViewGroup grid = (ViewGroup) host.find("catchup_gridview");
        ViewGroup dots = (ViewGroup) host.find("gridview_paging");
        assertEquals(12, grid.getChildCount());
        assertEquals(2, dots.getChildCount());
        // A leftward drag from x 300 to x 20 turns to the next page, which holds the thirteenth
        // channel. Its dot turns opaque and the first dot turns half transparent.
        swipe(host.top(), 300, 20);
        assertEquals(1, grid.getChildCount());
        assertEquals(1f, dots.getChildAt(1).getAlpha(), 0);
        assertEquals(0.5f, dots.getChildAt(0).getAlpha(), 0);
        swipe(host.top(), 20, 300);
        assertEquals(12, grid.getChildCount());

        // Focus alone, without a click, starts a preview of the second tile's channel from half an
        // hour back.
        grid.getChildAt(1).requestFocus();
        host.settle();
        assertEquals(11, video().getPlayingChannel().channel_number);
        assertTrue(String.valueOf(AppHost.videoAddress(video())).contains("/streams/catchup/11/"));
        assertEquals(30, minutesAgo(video().getPlayingMoment()));
        // the catch-up screen is landscape: a tap on the fourth column, within the screen, plays its channel
        View fourth = grid.getChildAt(3);
        int[] at = new int[2];
        fourth.getLocationInWindow(at);
        // The tile has to lie inside the window's width, or the tap below would land off screen.
        assertTrue(at[0] + fourth.getWidth() <= host.top().getWindow().getDecorView().getWidth());
        tap(host.top(), at[0] + fourth.getWidth() / 2f, at[1] + fourth.getHeight() / 2f);
        assertEquals(View.GONE, host.top().findViewById(R.id.catchup_layout).getVisibility());
        assertEquals(15, video().getPlayingChannel().channel_number);
    }

    private void tap(Activity activity, float x, float y) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.settle();
    }

    /**
     * Fires a down, one move at the midpoint and an up, all at y 10 within 100 ms, then lets the
     * host settle.
     */
    private void swipe(Activity activity, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 10, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 10, 0));
        host.settle();
    }

    @Test
    public void osdStepsBackPausesAndShowsTheMoment() {
        ((ViewGroup) host.find("catchup_gridview")).getChildAt(0).performClick();
        host.settle();
        assertTrue(host.find("catchup_osd_layout").isShown());
        host.click("minus_one_hour_btn");
        // The first tile's channel starts 30 minutes back, so one hour earlier gives 90. The
        // stream address must then carry the same moment within 5 s.
        assertEquals(90, minutesAgo(video().getPlayingMoment()));
        assertEquals(video().getPlayingMoment().getTimeInMillis() / 1000, streamStart(10), 5);
        assertTrue(host.find("plus_one_hour_btn").isEnabled());
        host.click("catchup_play_pause_btn");
        assertFalse(video().isPlaying());
        host.click("catchup_play_pause_btn");
        assertTrue(video().isPlaying());
        host.waitFor(1000);
        Calendar moment = video().getPlayingMoment();
        assertEquals(Util.HH_MM.format(moment.getTime()), ((TextView) host.find("catchup_time")).getText().toString());
        // Seconds since midnight as a percentage of the day, in integer arithmetic: 13:30:00 is
        // 48600 s, giving 4860000 / 86400 = 56. The bar may differ by one.
        int percent = (moment.get(Calendar.HOUR_OF_DAY) * 3600 + moment.get(Calendar.MINUTE) * 60 + moment.get(Calendar.SECOND)) * 100 / 86400;
        assertEquals(percent, ((ProgressBar) host.find("catchup_progressbar")).getProgress(), 1);
    }
}
