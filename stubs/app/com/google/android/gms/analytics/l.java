// Stand-in for the analytics library's tracker. It sends nothing anywhere: hits are logged
// and kept in a list.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tracker that keeps every hit it is given in memory.
 */
public class l {

    private static final String TAG = "AnalyticsStandIn";

    private final String trackingId;
    private final List<Map<String, String>> hits = new ArrayList<>();
    private String userId;

    l(String trackingId) {
        this.trackingId = trackingId;
    }

    /** Option switch; accepted and ignored. */
    public void a(boolean enabled) {
    }

    /** Option switch; accepted and ignored. */
    public void b(boolean enabled) {
    }

    /** Option switch; accepted and ignored. */
    public void c(boolean enabled) {
    }

    /** Option switch; accepted and ignored. */
    public void d(boolean enabled) {
    }

    /** Sets the user id; it is only kept here. */
    public synchronized void b(String userId) {
        this.userId = userId;
    }

    /** "Sends" a hit: logs it and keeps a copy. */
    public synchronized void a(Map<String, String> hit) {
        Map<String, String> copy = new HashMap<>(hit);
        hits.add(copy);
        Log.d(TAG, trackingId + " hit " + copy);
    }

    /** Records a screen view hit for the given screen name. */
    public void trackScreen(String screenName) {
        Map<String, String> hit = new HashMap<>();
        hit.put("type", "screen");
        hit.put("screen", screenName);
        a(hit);
    }

    /** Copy of the hits kept so far, oldest first. */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(hits);
    }
}
