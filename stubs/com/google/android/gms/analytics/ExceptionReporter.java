// Stand-in for Google Analytics (play-services-analytics): ExceptionReporter, an uncaught exception
// handler that sends a fatal exception hit (description from its ExceptionParser) to its Tracker and
// then hands the exception to the handler that was there before.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private final Tracker tracker;
    private final Thread.UncaughtExceptionHandler originalHandler;
    private volatile ExceptionParser exceptionParser;

    /**
     * The context is ignored here. With no parser set, the description comes from
     * defaultDescription below rather than from the library's StandardExceptionParser, which is
     * built from this context.
     */
    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler originalHandler, Context context) {
        this.tracker = tracker;
        this.originalHandler = originalHandler;
    }

    public void setExceptionParser(ExceptionParser exceptionParser) {
        this.exceptionParser = exceptionParser;
    }

    Thread.UncaughtExceptionHandler getOriginalHandler() {
        return originalHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        String description;
        ExceptionParser parser = exceptionParser;
        if (parser != null) {
            description = parser.getDescription(thread != null ? thread.getName() : null, throwable);
        } else {
            description = defaultDescription(thread, throwable);
        }
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("&t", "exception");
        hit.put("&exd", description);
        hit.put("&exf", "1");
        tracker.send(hit);
        tracker.getLogger().error("Reporting uncaught exception: " + description);
        if (originalHandler != null) {
            originalHandler.uncaughtException(thread, throwable);
        }
    }

    /** "Class (@Class:method:line) {thread}" from the throwable's root cause. */
    private static String defaultDescription(Thread thread, Throwable throwable) {
        Throwable root = throwable;
        while (root.getCause() != null) {
            root = root.getCause();
        }
        StringBuilder sb = new StringBuilder(root.getClass().getSimpleName());
        StackTraceElement[] trace = root.getStackTrace();
        if (trace != null && trace.length > 0) {
            StackTraceElement e = trace[0];
            sb.append(" (@").append(e.getClassName()).append(':').append(e.getMethodName()).append(':')
                    .append(e.getLineNumber()).append(')');
        }
        if (thread != null) {
            sb.append(" {").append(thread.getName()).append('}');
        }
        return sb.toString();
    }
}
