// Stand-in for Google Cloud Messaging's GoogleCloudMessaging (play-services-gcm, not served here;
// push services are stand-ins). The app only declares a field of this type.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
}
