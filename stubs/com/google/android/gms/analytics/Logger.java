// Stand-in for Google Analytics (play-services-analytics): the SDK's Logger. Messages at or above
// the set level go to android.util.Log under the tag "GAv4".
package com.google.android.gms.analytics;

import android.util.Log;

public class Logger {

    public static class LogLevel {
        public static final int VERBOSE = 0;
        public static final int INFO = 1;
        public static final int WARNING = 2;
        public static final int ERROR = 3;
    }

    private static final String TAG = "GAv4";

    private volatile int logLevel = LogLevel.WARNING;

    public void setLogLevel(int level) {
        this.logLevel = level;
    }

    void verbose(String message) {
        if (logLevel <= LogLevel.VERBOSE) {
            Log.v(TAG, message);
        }
    }

    void error(String message) {
        if (logLevel <= LogLevel.ERROR) {
            Log.e(TAG, message);
        }
    }
}
