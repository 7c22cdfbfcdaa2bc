// Stand-in for the analytics library's crash reporter. It sends nothing anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Records an uncaught exception as a hit on the tracker, then hands it on to the previous
 * handler.
 */
public class g implements Thread.UncaughtExceptionHandler {

    private final l tracker;
    private final Thread.UncaughtExceptionHandler previous;

    public g(l tracker, Thread.UncaughtExceptionHandler previous, Context context) {
        this.tracker = tracker;
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Map<String, String> hit = new HashMap<>();
        hit.put("type", "exception");
        hit.put("thread", thread.getName());
        hit.put("description", String.valueOf(ex));
        hit.put("fatal", "true");
        tracker.a(hit);
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
