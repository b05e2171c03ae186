// Stand-in for Google Analytics' Tracker (com.google.android.gms:play-services-analytics): keeps
// the hits sent, unless the app opted out. Only the members the app calls.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final String propertyId;
    private final GoogleAnalytics analytics;
    private String screenName;
    private final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    Tracker(String propertyId, GoogleAnalytics analytics) {
        this.propertyId = propertyId;
        this.analytics = analytics;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        if (analytics.getAppOptOut()) {
            return;
        }
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        hit.put("&tid", propertyId);
        hits.add(hit);
    }

    /** The hits sent so far (for tests). */
    public List<Map<String, String>> getHits() {
        return hits;
    }
}
