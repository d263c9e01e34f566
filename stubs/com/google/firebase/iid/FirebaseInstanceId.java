// Stand-in for Firebase's FirebaseInstanceId (firebase-iid, not rebuilt here: push services are
// stand-ins). getToken() hands out the device's token, made on first use; a caller acting as the push
// service (a test, the start's `token` command) hands out a new one with setToken and then calls the
// FirebaseInstanceIdService's onTokenRefresh.
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private volatile String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = Long.toHexString(new java.util.Random().nextLong());
        }
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
