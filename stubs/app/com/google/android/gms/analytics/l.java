// Stand-in for the analytics library's tracker. It sends nothing anywhere: hits are logged.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracker that logs every hit it is given.
 */
public class l {

    private static final String TAG = "AnalyticsStandIn";

    private final String trackingId;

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

    /** Sets the user id; accepted and ignored. */
    public void b(String userId) {
    }

    /** "Sends" a hit: logs it. */
    public void a(Map<String, String> hit) {
        Log.d(TAG, trackingId + " hit " + hit);
    }

    /** Records a screen view hit for the given screen name. */
    public void trackScreen(String screenName) {
        Map<String, String> hit = new HashMap<>();
        hit.put("type", "screen");
        hit.put("screen", screenName);
        a(hit);
    }
}
