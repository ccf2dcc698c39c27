// Stand-in for com.google.firebase:firebase-perf (not served): traces measure nothing, nothing is uploaded.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public final class FirebasePerformance {
    private static final FirebasePerformance INSTANCE = new FirebasePerformance();
    /**
     * Starts false, whereas Performance Monitoring collects by default.
     */
    private volatile boolean collectionEnabled;

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    public boolean isPerformanceCollectionEnabled() {
        return collectionEnabled;
    }

    public void setPerformanceCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public Trace newTrace(String name) {
        return new Trace(name);
    }
}
