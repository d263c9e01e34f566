// Stand-in for Firebase's FirebaseInstanceIdService (firebase-iid, not rebuilt here: push services
// are stand-ins). The app's subclass overrides onTokenRefresh.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
