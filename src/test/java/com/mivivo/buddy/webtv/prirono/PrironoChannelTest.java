/*
 * Plays live channel 5 on the default player and checks how the app works with the streaming
 * client run by StandIns: stream 1 is opened, played and then closed when the player is left.
 * Other tests check the toast shown when the client refuses the open or drops the connection.
 * zapToChannel5 logs in, presses F10, then 5, then waits, and playing() reads the address set on
 * the player's surface_view VideoView.
 */
package com.mivivo.buddy.webtv.prirono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.VideoView;

import com.mivivo.buddy.webtv.AppHost;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.StandIns;
import com.mivivo.buddy.webtv.activities.PlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Live TV's prirono channel (5, Cinema One) on the default player: played through the streaming client, and its problems. */
@RunWith(RobolectricTestRunner.class)
public class PrironoChannelTest {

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

    /** Logs in as demo, opens live TV and zaps to channel 5 by number. */
    private void zapToChannel5() {
        host.logIn("demo", "demo123");
        host.key(KeyEvent.KEYCODE_F10);
        host.key(KeyEvent.KEYCODE_5);
        // Waits 2600 ms of app time after the digit before any check looks at the player.
        host.waitFor(2600);
    }

    private String playing() {
        return AppHost.videoAddress((VideoView) host.top().findViewById(R.id.surface_view));
    }

    @Test
    public void thePrironoChannelPlaysTheClientsUrlAndLeavingClosesIt() {
        zapToChannel5();
        assertTrue(host.top() instanceof PlayerActivity);
        // The expected address is the server's base URL plus the channel's stream path.
        assertEquals(standIns.server.getUrl() + "/streams/cinema_one.ts", playing());
        List<String> received = standIns.streamingClient.getReceived();
        // The received list is the failure message, so a failing run shows every command the
        // client got.
        assertTrue(received.toString(), received.contains("1:open") && received.contains("1:play"));
        assertFalse(received.contains("1:close"));
        host.back();
        // Two backs leave the player. Only then must the client have received the close for stream
        // 1.
        host.back();
        assertFalse(host.top() instanceof PlayerActivity);
        assertTrue(standIns.streamingClient.getReceived().contains("1:close"));
    }

    @Test
    public void anOpenTheClientRefusesShowsItsProblem() {
        // Set before zapping, so the very first open fails.
        standIns.streamingClient.setRefuseOpen(true);
        zapToChannel5();
        // Compares the exact toast line as screen() renders it, code included.
        assertTrue(host.screen().contains("-- toast: This stream is currently unavailable (2403)(2403)"));
        // After the refusal the player does not hold the channel's stream.
        assertFalse(playing().contains("cinema_one"));
    }

    @Test
    public void aDroppedConnectionShowsItsProblem() {
        zapToChannel5();
        assertTrue(playing().endsWith("/streams/cinema_one.ts"));
        // The drop comes after play has started (checked above), then one second passes for the
        // app to report it.
        standIns.streamingClient.dropConnections();
        host.waitFor(1000);
        assertTrue(host.screen().contains("-- toast: This stream is currently unavailable (2400)(2400)"));
    }
}
