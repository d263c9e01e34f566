// Stand-in for Firebase's FirebaseInstanceId (firebase-iid, not rebuilt here: push services are
// stand-ins). getToken() is null until a caller (a test or the start command, acting as the push
// service) sets a token with setToken and then calls the FirebaseInstanceIdService's onTokenRefresh.
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private volatile String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
