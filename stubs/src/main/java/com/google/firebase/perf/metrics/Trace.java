// Stand-in for com.google.firebase:firebase-perf Trace (not served): measures its own duration.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;

public class Trace {
    private final String name;
    private long startedAt = -1;
    private long durationMillis = -1;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startedAt = SystemClock.elapsedRealtime();
    }

    public void stop() {
        if (startedAt >= 0) {
            durationMillis = SystemClock.elapsedRealtime() - startedAt;
        }
    }

    public String getName() {
        return name;
    }
}
