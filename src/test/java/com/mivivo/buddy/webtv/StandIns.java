package com.mivivo.buddy.webtv;

import com.google.firebase.messaging.RemoteMessage;
import com.mivivo.buddy.webtv.firebase.MyFirebaseMessagingService;

import org.robolectric.Robolectric;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.StubServer;

/**
 * Starts what the app talks to on this machine: the stand-in middleware server, with the app's server setting pointed at it, and the host's media player set up for the streams it serves.
 * Also hands push messages to the app as the push service would.
 */
public class StandIns {

    /** One server for all runs in this class loader: the app reads its address once, when Server loads. */
    private static StubServer shared;

    public final StubServer server;

    private StandIns(StubServer server) {
        this.server = server;
    }

    public static synchronized StandIns start() {
        if (shared == null) {
            shared = StubServer.start(0);
            System.setProperty("webtv.server", shared.getUrl());
        }
        AppHost.setUpMediaPlayer();
        return new StandIns(shared);
    }

    /** A push message "key=value;key=value", delivered to the app's messaging service. */
    public void push(String message) {
        Map<String, String> data = new LinkedHashMap<>();
        for (String pair : message.split(";")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                data.put(pair.substring(0, equals).trim(), pair.substring(equals + 1).trim());
            }
        }
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("push", data));
    }
}
