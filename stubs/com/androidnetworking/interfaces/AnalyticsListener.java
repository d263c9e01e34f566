// Stand-in for Fast Android Networking (com.androidnetworking, not served here): AnalyticsListener.
package com.androidnetworking.interfaces;

public interface AnalyticsListener {
    void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache);
}
