// Stand-in for Google Analytics (play-services-analytics): Tracker. Keeps the hits it is sent in
// memory (getHits()), each with its tracking id; enableExceptionReporting installs an
// ExceptionReporter as the default uncaught exception handler.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final GoogleAnalytics analytics;
    private final String trackingId;
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
    private volatile boolean autoActivityTracking;
    private ExceptionReporter exceptionReporter;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        hit.put("&tid", trackingId);
        hit.put("dryRun", analytics.isDryRun() ? "1" : "0");
        hit.put("dispatchPeriod", String.valueOf(analytics.getLocalDispatchPeriod()));
        synchronized (hits) {
            hits.add(Collections.unmodifiableMap(hit));
        }
        analytics.getLogger().verbose("Hit: " + hit);
    }

    /** The hits sent to this tracker so far, oldest first. */
    public List<Map<String, String>> getHits() {
        synchronized (hits) {
            return new ArrayList<Map<String, String>>(hits);
        }
    }

    public void enableAutoActivityTracking(boolean enabled) {
        this.autoActivityTracking = enabled;
    }

    boolean isAutoActivityTracking() {
        return autoActivityTracking;
    }

    /**
     * true: an ExceptionReporter sending to this tracker becomes the default uncaught exception
     * handler (wrapping the one there before); false: the handler there before is put back.
     */
    public synchronized void enableExceptionReporting(boolean enabled) {
        if (enabled && exceptionReporter == null) {
            exceptionReporter = new ExceptionReporter(this, Thread.getDefaultUncaughtExceptionHandler(),
                    analytics.getContext());
            Thread.setDefaultUncaughtExceptionHandler(exceptionReporter);
        } else if (!enabled && exceptionReporter != null) {
            if (Thread.getDefaultUncaughtExceptionHandler() == exceptionReporter) {
                Thread.setDefaultUncaughtExceptionHandler(exceptionReporter.getOriginalHandler());
            }
            exceptionReporter = null;
        }
    }

    Logger getLogger() {
        return analytics.getLogger();
    }
}
