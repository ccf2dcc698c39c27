package com.lanvino.common.util.timer;

import android.text.TextUtils;

import com.lanvino.common.util.Log;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Keeps time in nanoseconds (1s == 1000ms == 1000000ns).
 * <p/>
 * Usage:
 * <code>
 * <p/>
 * public void doRestOfTheThings() {
 * PerfTimer.start("operation");
 * // do the rest of the things
 * PerfTimer.tick();
 * }
 * <p/>
 * </code>
 * <p/>
 * Stack friendly. Call start("A") to start tracing A, call start("B") to start tracing B.
 * <p/>
 * Call tick() to stop counting B (last stack).
 * Call tick() again to stop counting A (if any).
 * <p/>
 */
public final class PerfTimer {
    private static final String TAG = "PerfTimer";

    private PerfTimer() {
    }

    // ------------------------------------------------------------
    // Fields
    // ------------------------------------------------------------

    private static final List<Long> times = Collections.synchronizedList(new LinkedList<Long>());
    private static final List<String> events = Collections.synchronizedList(new LinkedList<String>());

    private static final AtomicInteger counter = new AtomicInteger(0);

    // ------------------------------------------------------------
    // Configuration
    // ------------------------------------------------------------

    private static final AtomicBoolean verbose = new AtomicBoolean(false);
    private static final AtomicReference<String> tag = new AtomicReference<String>(TAG);

    /**
     * Turns verbose logging of PerfTimer on or off.
     */
    public static void setVerbose(boolean verbose) {
        final boolean old = PerfTimer.verbose.getAndSet(verbose);

        // Logs only on an actual change, so repeating the same setting stays quiet.
        if (old != verbose) {
            Log.d(PerfTimer.tag.get(), "Verbose mode turned " + (verbose ? "on" : "off"));
        }
    }

    /**
     * Sets the Log tag used for the output.
     * <p/>
     * You can return to default by passing null.
     */
    public static void tag(String tag) {
        // A null tag falls back to the default, but the change check compares against the raw
        // argument.
        final String old = PerfTimer.tag.getAndSet(tag == null ? TAG : tag);

        if (PerfTimer.verbose.get() && !TextUtils.equals(old, tag)) {
            Log.d(PerfTimer.tag.get(), "Tag changed to " + PerfTimer.tag.get());
        }
    }

    // ------------------------------------------------------------
    // Public API
    // ------------------------------------------------------------

    /**
     * Start tracing an event. Call tick() to stop.
     */
    public static void start(String name) {
        // The counter is bumped before the name and time are added, so a concurrent tick could
        // read an index not yet filled.
        final int count = counter.incrementAndGet();

        if (PerfTimer.verbose.get()) {
            Log.d(tag.get(), "Tracking started for '" + name + "'. Now tracking " + count + " points");
        }

        events.add(name);
        times.add(System.nanoTime());
    }

    /**
     * Stops tracking time for the uppermost event (the one started with latest #start()).
     * Prints out the event name and the time it took.
     */
    public static void tick() {
        // With nothing started, tick only logs in verbose mode and returns, leaving the lists
        // untouched.
        if (counter.get() == 0) {
            if (PerfTimer.verbose.get()) {
                Log.d(tag.get(), "No events to stop tracing");
            }
            return;
        }

        // The decremented counter is the index of the most recent start, so nested starts are
        // closed last-in, first-out.
        int index = counter.decrementAndGet();

        // Name and start time sit at the same index in two parallel lists, so both must be removed
        // together to keep them aligned.
        final String event = events.get(index);
        events.remove(index);

        // Elapsed time comes from System.nanoTime differences, so it is monotonic and unaffected
        // by wall-clock changes.
        final long time = System.nanoTime() - times.get(index);
        times.remove(index);

        // Truncates to whole milliseconds, e.g. 2,750,000 ns gives 2.75 then "2ms"; anything under
        // 1 ms prints "0ms".
        final String timeString = (int) Math.floor(time / 1e6) + "ms";

        if (PerfTimer.verbose.get()) {
            Log.d(tag.get(), "Stopped tracking '" + event + "'. Time took: " + timeString + ". Event counter is now at " + index);
        }

        // This result line is logged whether or not verbose mode is on.
        Log.d(tag.get(), "'" + event + "': " + timeString);
    }

    public static void stop() {
        throw new IllegalStateException("Can't use #stop() yet, use #tick()");
    }
}
