package com.mivivo.buddy.webtv.util;

import com.google.android.gms.analytics.ExceptionParser;

/**
 * Describes an uncaught exception for the analytics crash report: the thread, the exception
 * (root cause included) and where it was thrown, since the default report keeps only the
 * class name.
 */
public class AnalyticsExceptionParser implements ExceptionParser {

    @Override
    public String getDescription(String threadName, Throwable throwable) {
        StringBuilder description = new StringBuilder();
        description.append("Thread: ").append(threadName).append(", Exception: ").append(throwable);
        Throwable root = throwable;
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        if (root != throwable) {
            description.append(", Cause: ").append(root);
        }
        StackTraceElement[] trace = root.getStackTrace();
        if (trace != null && trace.length > 0) {
            description.append(", At: ").append(trace[0].toString());
        }
        return description.toString();
    }
}
