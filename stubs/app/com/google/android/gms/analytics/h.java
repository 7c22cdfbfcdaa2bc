// Stand-in for the analytics library's analytics instance. It sends nothing anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Analytics instance, one per process. Hands out trackers that only keep their hits locally.
 */
public class h {

    private static h instance;

    private int dispatchPeriodSeconds;

    private h() {
    }

    /** Returns the single instance of this process; the context is not used. */
    public static synchronized h a(Context context) {
        if (instance == null) {
            instance = new h();
        }
        return instance;
    }

    /** Stores the dispatch period; nothing is ever dispatched. */
    public void a(int dispatchPeriodSeconds) {
        this.dispatchPeriodSeconds = dispatchPeriodSeconds;
    }

    /** Returns a new tracker for the given tracking id. */
    public l a(String trackingId) {
        return new l(trackingId);
    }
}
