// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging, not rebuilt
// here: push services are stand-ins). The app's subclass overrides onMessageReceived; a test or the
// start command creates the service and calls onMessageReceived with a RemoteMessage.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
