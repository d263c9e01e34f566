package com.mivivo.buddy.webtv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.prirono.android.client.OctoStatic;
import com.mivivo.buddy.webtv.firebase.FirebaseDevice;
import com.mivivo.buddy.webtv.firebase.MyFirebaseMessagingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import prirono_client.StreamingClientStub;
import stubserver.StubServer;

/**
 * Starts what the app talks to on this machine: the stand-in middleware server, with the app's server setting pointed at it, and the host's media player set up for the streams it serves.
 * Also does what the push service does: hands the app messages, a new token and device commands.
 */
public class StandIns {

    /** The server of the current run: each run starts one from data.json, at the address the app reads (AppProcess). */
    private static StubServer running;

    public final StubServer server;
    public final StreamingClientStub streamingClient;

    private StandIns(StubServer server, StreamingClientStub streamingClient) {
        this.server = server;
        this.streamingClient = streamingClient;
    }

    public static synchronized StandIns start() throws IOException {
        if (running != null) {
            running.stop();
        }
        running = StubServer.start(java.net.URI.create(System.getProperty("webtv.server")).getPort());
        AppHost.setUpMediaPlayer();
        StreamingClientStub client = new StreamingClientStub(running.getUrl());
        int port = client.start();
        Application app = RuntimeEnvironment.getApplication();
        File folder = new File(app.getFilesDir(), "prirono");
        folder.mkdirs();
        try (Writer setup = new FileWriter(new File(folder, "setup.xml"))) {
            setup.write("<?xml version=\"1.0\"?>\n<prirono><config ExternalOSA=\"127.0.0.1:" + port + "\"/></prirono>\n");
        }
        // A device has an ANDROID_ID; the app uses it as its box id.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // An installed app is signed; the library reads the signature.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("3082")};
        // A device has a browser for web addresses.
        ComponentName browser = new ComponentName("org.browser", "org.browser.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        return new StandIns(running, client);
    }

    /**
     * A push message "key=value;key=value", delivered to the app's messaging service. ACTION is always sent, as the
     * server sends it: "" unless given.
     */
    public void push(String message) {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("ACTION", "");
        for (String pair : message.split(";")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                data.put(pair.substring(0, equals).trim(), pair.substring(equals + 1).trim());
            }
        }
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("push", data));
    }

    /** A token refresh: the push service hands out a new token and tells the app's instance-id service; returns the token. */
    public String refreshToken() {
        String token = Long.toHexString(new java.util.Random().nextLong());
        FirebaseInstanceId.getInstance().setToken(token);
        Robolectric.setupService(FirebaseDevice.class).onTokenRefresh();
        return token;
    }

    /**
     * A device command, the C2DM broadcast the push service sends, with its extras "NAME=value NAME=value" (a value may
     * hold spaces and ';'; a new extra starts at a word followed by '=').
     */
    public void command(String extras) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (String extra : extras.trim().split("\\s+(?=\\w+=)")) {
            int equals = extra.indexOf('=');
            if (equals > 0) {
                intent.putExtra(extra.substring(0, equals), extra.substring(equals + 1));
            }
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    /**
     * Shuts the app's streaming library as the app does (it keeps one system per process) and stops the streaming
     * client and the server.
     */
    public void stop() {
        OctoStatic.terminate(null);
        streamingClient.stop();
        server.stop();
        running = null;
    }
}
