/*
 * Application subclass that installs MultiDex when its base context is attached, initialises the
 * AndroidNetworking client in onCreate, and lazily builds two Google Analytics trackers on first
 * request. The default tracker reports exceptions and gives an AnalyticsExceptionParser to the
 * default uncaught exception handler when that handler is an ExceptionReporter. The specific
 * tracker turns on automatic activity reporting and turns exception reporting off. Both getters
 * are synchronized, so concurrent callers share one instance of each.
 */
package com.mivivo.buddy.webtv;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.androidnetworking.AndroidNetworking;
import com.framework.utilityframe.log.log;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.mivivo.buddy.webtv.util.AnalyticsExceptionParser;

public class AnalyticsApplication extends Application {


    private Tracker mTracker;
    private Tracker specialTracker ;




    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     * @return tracker
     */
    public synchronized Tracker getDefaultTracker() {

        // Built once; later calls return the cached tracker, so the settings below apply only on
        // the first call.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // To enable debug logging use: adb shell setprop log.tag.GAv4 DEBUG
            analytics.setDryRun(false);
            analytics.getLogger().setLogLevel(com.google.android.gms.analytics.Logger.LogLevel.ERROR);
            analytics.setLocalDispatchPeriod(15);
            mTracker = analytics.newTracker("UA-00000000-0");
            log.i("trackeri tek analytics application"+mTracker);
            mTracker.enableExceptionReporting(true);
            Thread.UncaughtExceptionHandler defaultUEH = Thread.getDefaultUncaughtExceptionHandler();

            // The parser is replaced only when the handler in place after enabling exception
            // reporting is an ExceptionReporter; any other handler is left untouched.
            if (defaultUEH instanceof ExceptionReporter) {
                ExceptionReporter exceptionReporter = (ExceptionReporter) defaultUEH;
                exceptionReporter.setExceptionParser(new AnalyticsExceptionParser());
            }
        }

        return mTracker;
    }


    public synchronized Tracker getSpecificTracker(String tracking_id ) {

        // tracking_id is used only on the first call; later calls return the same tracker even if
        // a different id is passed.
        if (specialTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.enableAutoActivityReports(this);
            // To enable debug logging use: adb shell setprop log.tag.GAv4 DEBUG
            analytics.setDryRun(false);
            analytics.getLogger().setLogLevel(com.google.android.gms.analytics.Logger.LogLevel.ERROR);
            analytics.setLocalDispatchPeriod(15); 
            specialTracker = analytics.newTracker(tracking_id);
            specialTracker.enableAutoActivityTracking(true);
            specialTracker.enableExceptionReporting(false);
        }

        return specialTracker;
    }


    @Override
    protected void attachBaseContext(Context base) {
       super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can load.
        MultiDex.install(this);
    }

    @Override
    public void onCreate(){
        super.onCreate();
        AndroidNetworking.initialize(getApplicationContext());
    }
}
