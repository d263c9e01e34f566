package com.mivivo.buddy.webtv.catchup;

import android.view.KeyEvent;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.mivivo.buddy.webtv.AppHost;
import com.mivivo.buddy.webtv.StandIns;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatchupProbeTest {
    private StandIns standIns;

    @After
    public void tearDown() {
        standIns.stop();
    }

    @Test
    public void probe() throws Exception {
        standIns = StandIns.start();
        AppHost host = new AppHost();
        host.launch();
        host.type("login_username", "demo");
        host.type("login_password", "demo123");
        host.click("login_button");
        host.key(KeyEvent.KEYCODE_F10);
        host.key(KeyEvent.KEYCODE_2);
        host.waitFor(3000);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        host.click("play_pause_btn2");
        host.waitFor(500);
        HorizontalScrollView sv = (HorizontalScrollView) host.find("hor_scrollview");
        System.out.println("PROBE scrollX " + sv.getScrollX() + " tv " + ((TextView) host.find("tv")).getText() + " w " + sv.getWidth() + " child " + sv.getChildAt(0).getWidth());
        host.click("day1");
        host.click("right2");
        System.out.println("PROBE after right2 scrollX " + sv.getScrollX() + " tv " + ((TextView) host.find("tv")).getText());
        host.waitFor(1000);
        System.out.println("PROBE after wait scrollX " + sv.getScrollX() + " tv " + ((TextView) host.find("tv")).getText());
        android.view.ViewGroup ll = (android.view.ViewGroup) host.find("linearLayout");
        for (int i = 0; i < ll.getChildCount(); i++) {
            android.widget.Button b = (android.widget.Button) ll.getChildAt(i);
            System.out.println("PROBE btn " + b.getText() + " left " + b.getLeft() + " w " + b.getWidth() + " lm " + ((android.view.ViewGroup.MarginLayoutParams) b.getLayoutParams()).leftMargin);
        }
        System.out.println("PROBE ll left " + ll.getLeft() + " marginToLeft " + com.mivivo.buddy.webtv.CatchUpRuler.RuleView.marginToLeft + " gap " + com.mivivo.buddy.webtv.CatchUpRuler.RuleView.gap);
        System.out.println(host.screen());
    }
}
