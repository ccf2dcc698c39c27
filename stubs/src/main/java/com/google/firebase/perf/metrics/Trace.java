// Stand-in for com.google.firebase:firebase-perf Trace (not served): nothing is measured or uploaded.
package com.google.firebase.perf.metrics;

public class Trace {
    public Trace(String name) {
    }

    public void start() {
    }

    public void stop() {
    }
}
