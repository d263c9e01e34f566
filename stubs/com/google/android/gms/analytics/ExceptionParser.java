// Stand-in for Google Analytics (play-services-analytics): ExceptionParser, which turns an uncaught
// exception into the description an ExceptionReporter sends. The app's AnalyticsExceptionParser
// implements it.
package com.google.android.gms.analytics;

public interface ExceptionParser {
    String getDescription(String threadName, Throwable throwable);
}
