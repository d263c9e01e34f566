// Stand-in for Firebase Cloud Messaging's RemoteMessage (firebase-messaging, not rebuilt here: push
// services are stand-ins). A test or the start command builds one from a Map and hands it to
// FirebaseMessagingService.onMessageReceived, as the push service would.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(String from, Map<String, String> data, Notification notification) {
        this.from = from;
        this.data = Collections.unmodifiableMap(new HashMap<String, String>(data));
        this.notification = notification;
    }

    public RemoteMessage(String from, Map<String, String> data) {
        this(from, data, null);
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** The notification payload, or null for a data-only message. */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        public Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
