// Stand-in for Google Analytics (play-services-analytics): GoogleAnalytics, the entry point (one per
// application). Analytics is a tracking service, so nothing leaves the device: every Tracker keeps the
// hits it is sent in memory (Tracker.getHits()). enableAutoActivityReports sends a screen view hit for
// each started activity to the trackers that enabled auto activity tracking.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Context context;
    private final Logger logger = new Logger();
    private final List<Tracker> trackers = new ArrayList<Tracker>();
    private volatile boolean dryRun;
    private volatile int localDispatchPeriod = 1800;
    private boolean autoActivityReports;

    private GoogleAnalytics(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new GoogleAnalytics(context);
        }
        return instance;
    }

    /** In dry run, hits are marked as not to be dispatched ("dryRun" = "1" in each hit). */
    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    public Logger getLogger() {
        return logger;
    }

    /** Seconds between dispatches; recorded in each hit ("dispatchPeriod"). */
    public void setLocalDispatchPeriod(int seconds) {
        this.localDispatchPeriod = seconds;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(this, trackingId);
        trackers.add(tracker);
        return tracker;
    }

    public synchronized void enableAutoActivityReports(Application application) {
        if (autoActivityReports) {
            return;
        }
        autoActivityReports = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                reportActivity(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private void reportActivity(Activity activity) {
        List<Tracker> copy;
        synchronized (this) {
            copy = new ArrayList<Tracker>(trackers);
        }
        for (Tracker t : copy) {
            if (t.isAutoActivityTracking()) {
                Map<String, String> hit = new HashMap<String, String>();
                hit.put("&t", "screenview");
                hit.put("&cd", activity.getClass().getCanonicalName());
                t.send(hit);
            }
        }
    }

    Context getContext() {
        return context;
    }

    boolean isDryRun() {
        return dryRun;
    }

    int getLocalDispatchPeriod() {
        return localDispatchPeriod;
    }
}
