// Stand-in for Google Analytics (com.google.android.gms:play-services-analytics): hands out
// trackers that keep their hits in memory; nothing leaves the device. Only the members the app calls.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;
    private final Logger logger = new Logger();
    private boolean appOptOut;
    private boolean dryRun;
    private int dispatchPeriod;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setLocalDispatchPeriod(int seconds) {
        dispatchPeriod = seconds;
    }

    public Tracker newTracker(String propertyId) {
        return new Tracker(propertyId, this);
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * Dry run is only stored here and nothing reads it, unlike Google Analytics, where it keeps
     * hits from being sent.
     */
    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    public void setAppOptOut(boolean optOut) {
        this.appOptOut = optOut;
    }

    public boolean getAppOptOut() {
        return appOptOut;
    }

    public static class Logger {
        private int logLevel;

        public void setLogLevel(int level) {
            logLevel = level;
        }
    }
}
