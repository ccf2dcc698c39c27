package com.lanvino.common.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Simple wrapper around the nanosecond timer embedded in Java. Records times in float seconds.
 *
 * It currently has the following features:
 * - Start timer, specify a description for output
 * - Stop timer, specify a description for output
 * - Pause and resume the timer
 * - Cache results and log them later with {@link #flush()} or {@link #flushResults()}
 * - Output elapsed time in many different formats
 *   - float seconds
 *   - long nanoseconds
 *   - long microseconds
 *   - long milliseconds
 *   - string formatted for humans
 */
public class Stopwatch
{
    private static final String LOG_TAG = "Stopwatch";

    /** Double for number of seconds since the timer started */
    private double mStartTime;
    /** Double for number of seconds the timer ran */
    private double mElapsedTime;
    /** Description string passed in to {@link #start(String)} and {@link #stop(String)} */
    private String mDescription;
    /** When set, the {@link #stop(String)} method will accumulate the results to log later. */
    private boolean mCached;
    /** When set, the stopwatch is in a paused state. */
    private boolean mPaused;

    /**
     * Saved log messages to be written out at a later date.
     */
    private static StringBuilder sMessageCache = new StringBuilder();
    /**
     * Saved results to be evaluated at a later date. Resets automatically when log data is flushed.
     * The double vector allows a single description to be reused for multiple start/stop cycles.
     */
    private static HashMap<String, ArrayList<Double>> sResultsCache =
            new HashMap<String, ArrayList<Double>>();

    /**
     * Stub which returns the high-precision system timer converted to double seconds.
     * @return time in nanoseconds converted to double seconds
     */
    private static double getTimer() {
        // Dividing by a double literal keeps the fraction, so 1500000000 ns becomes 1.5 seconds
        // instead of truncating to 1.
        return System.nanoTime() / 1000000000.0;
    }

    /**
     * Iterate over the current call stack to match the class name of <code>Stopwatch</code> and
     * return the depth of the caller. The inner loop starts at 4 to skip the stack trace and
     * logging overhead frames.
     * @return the depth of the stack desired by stopwatch log caller
     */
    private static int getCallerStackDepth() {
        // Frames 0 to 3 cover the stack trace call and this helper's own callers, so the scan
        // starts at index 4.
        StackTraceElement[] elems = Thread.currentThread().getStackTrace();
        int x = 4;
        do {
            // The first frame whose class is not Stopwatch is the real caller; its offset from 4,
            // plus one, is the depth passed to Log.d.
            if (!elems[x].getClassName().endsWith(".Stopwatch"))
                return x + 1 - 4;

            x++;
        } while (x < 10);
        // Falls back to depth 1 when six frames in a row are all Stopwatch; elems must hold at
        // least ten entries or the loop reads past the end.
        return 1;
    }

    /**
     * Default Constructor
     */
    public Stopwatch() {
        // The constructors start timing at once, so a new instance is already running.
        start(null, false);
    }

    /**
     * Constructor allows caching to be turned on. Normally this only guarantees that subsequent
     * calls to {@link #start()} or {@link #start(boolean)} will not log throughout the lifetime of
     * the object, but no cumulative operations like {@link #flush} or {@link #flushResults}.
     *
     * @param cached whether to automatically turn on results caching or not
     */
    public Stopwatch(boolean cached) {
        start(null, cached);
    }

    /**
     * Constructor for setting where in the code we started the stopwatch.
     * @param description where to start the timer
     */
    public Stopwatch(String description) {
        start(description, false);
    }

    /**
     * Constructor for setting where in the code we started the stopwatch and managing its caching.
     * @param description where to start the timer
     * @param cached whether to automatically turn on results caching or not
     */
    public Stopwatch(String description, boolean cached) {
        start(description, cached);
    }


    /**
     * A start method which can be called anywhere in the class's lifetime. It will reuse the
     * description and cached values established at construction or last use of one of the
     * {@link #start(String)} methods.
     */
    public void start() {
        start(mDescription, mCached);
    }

    /**
     * A start which can be called anywhere to set or change the cached flag, but reuse the
     * previously used description.
     *
     * @param cached whether to automatically turn on results caching or not
     */
    public void start(boolean cached) {
        start(mDescription, cached);
    }


    /**
     * A start which can be called anywhere to set or change the description, but reuse the
     * previously used cached flag.
     * @param description where in the code we started the timer
     */
    public void start(String description) {
        start(description, mCached);
    }


    /**
     * A start which will establish all parameters for the object and then start the timer; the
     * timer is the last thing started to ensure accuracy of the first segment calculation.
     * @param description where in the code we started the timer
     * @param cached whether to automatically turn on results caching or not
     */
    public void start(String description, boolean cached) {
        // All fields are set before the timer is read, so the logging work is not counted in the
        // first segment.
        mDescription = description;
        mPaused = false;
        mCached = cached;
        mElapsedTime = 0;

        // The start message is logged here, before mStartTime is set, so the log call is not
        // timed.
        logStart(description);

        // Should be the last thing started for better accuracy
        mStartTime = getTimer();
    }

    /**
     * Stops the timer. It will not log if there's no value for the description used in
     * {@link #Stopwatch(String)} or {@link #start(String)}.
     */
    public void stop() {
        stop(mDescription, false);
    }

    /**
     * Stops the timer. It will not log if there's no value for the description used in
     * {@link #Stopwatch(String)} or {@link #start(String)}. It will optionally flush any pending
     * log information.
     *
     * @param flush whether to dump any data in the output buffer
     */
    public void stop(boolean flush) {
        stop(mDescription, flush);
    }

    /**
     * Stops the timer and logs the elapsed time using the given description.
     *
     * @param description where in the code we stopped the timer
     */
    public void stop(String description) {
        stop(description, false);
    }

    /**
     * Stops the timer and logs the elapsed time using the given description, unless it is null.
     * It will optionally flush any pending log information.
     *
     * @param description where in the code we stopped the timer
     * @param flush whether to dump any data in the output buffer
     */
    public void stop(String description, boolean flush) {
        // Only take the end time if we started to begin with
        if (started()) {
            // A paused watch already added its last segment in pause(), so only a running watch
            // adds time up to now.
            if (!paused())
                mElapsedTime += (getTimer() - mStartTime);

            // Zero means "not started" to started(), so a second stop() without a start() adds no
            // time and logs nothing.
            mStartTime = 0;
            mPaused = false;

            // Allow the user to stop without logging by not setting a description
            if (description != null)
                logElapsed(description);
        }

        // Once all the work is done, time to log output buffer (if allowed)
        if (flush)
            flush();
    }

    /**
     * Stop the stopwatch and restart it.
     */
    public void restart() {
        // The stop without a description skips logging; start() then resets the elapsed time to
        // zero and reuses the description and cached flag.
        stop();
        start();
    }

    /**
     * Stops the stopwatch where it is, but keeps all the information for resuming timing later.
     */
    public void pause() {
        if (started() && !paused()) {
            // Each running segment is added to mElapsedTime when it ends, so elapsed time only
            // grows across pause and resume cycles.
            mElapsedTime += (getTimer() - mStartTime);
            mPaused = true;
        }
    }

    /**
     * Pauses the stopwatch and logs the elapsed time so far.
     *
     * @param description where in the code we paused the timer
     */
    public void pause(String description) {
        pause();
        // Logs the total so far even when the watch was not running or was already paused.
        logElapsed(description);
    }

    /**
     * Starts the stopwatch where it is, picks up the segment starting NOW.
     */
    public void resume() {
        if (started() && paused()) {
            // Only the new segment start is recorded; the time spent paused is never added.
            mStartTime = getTimer();
            mPaused = false;
        }
    }

    /**
     * A method to tell whether the stopwatch has been started, since it defaults to a value
     * indicative of it being stopped at the moment.
     *
     * @return <code>true</code> if started and <code>false</code> otherwise
     */
    public boolean started() {
        // A start time of exactly 0 is taken as "stopped", so the watch depends on getTimer()
        // never returning 0 while running.
        return mStartTime != 0 ? true : false;
    }

    /**
     * A method to tell whether the stopwatch has been paused, since it defaults to a value
     * indicative of it being running at the moment.
     *
     * @return <code>true</code> if paused and <code>false</code> otherwise
     */
    public boolean paused() {
        return mPaused;
    }



    // Elapsed Utils
    ///////////////////////////////

    /**
     * Get the last computed elapsed time value in raw, high-precision seconds.
     */
    public double elapsedSec() {
        return mElapsedTime;
    }
    /**
     * Get the last computed elapsed time value in integer nanoseconds.
     */
    public long elapsedNano() {
        // The cast truncates toward zero; 1.2345678919 s gives 1234567891 ns.
        return (long)(mElapsedTime * 1000000000);
    }
    /**
     * Get the last computed elapsed time value in integer microseconds.
     */
    public long elapsedMicro() {
        return (long)(mElapsedTime * 1000000);
    }
    /**
     * Get the last computed elapsed time value in integer milliseconds.
     */
    public long elapsedMilli() {
        return (long)(mElapsedTime * 1000);
    }

    /**
     * Get a nicely formatted string of the last computed elapsed time value.
     */
    public String elapsedHuman() {
        return Stopwatch.humanTimeStr(mElapsedTime);
    }

    /**
     * Format the time passed into a more reasonable range for the customer.
     *
     * @param time time (elapsed time) to be formatted to a human string
     */
    public static String humanTimeStr(double time) {
        double newTime;

        // Values under one second show the raw seconds plus the nearest sub-second unit; 0.0025
        // gives "0.002500 sec (3 millisec)".
        if (time < 1) {
            String unit;
            // Nano (*10^9)
            if (time < 0.000001) {
                newTime = time * 1000000000;
                unit = "nanosec";
            // Micro (*10^6)
            } else if (time < 0.001) {
                newTime = time * 1000000;
                unit = "microsec";
            // Milli (*10^3)
            } else {
                newTime = time * 1000;
                unit = "millisec";
            }
            // Math.round returns a long here, which matches %d.
            return String.format("%.6f sec (%d %s)", time, Math.round(newTime), unit);
        } else
            return String.format("%.4G sec", time);
    }

    /**
     * Format using short units to reduce clutter. This is intended to be used for more than one
     * pass of results so that the list can be read quickly.
     *
     * @param time time (elapsed time) to be formatted to a human string
     */
    public static String simpleHumanTimeStr(double time) {
        // Picks the largest unit that still gives a whole number of at least one; 0.00042 gives
        // "420 micro".
        double newTime;
        // nano
        if (time < 0.000001) {
            newTime = time * 1000000000;
            return String.format("%d nano", Math.round(newTime));
        // micro
        } else if (time < 0.001) {
            newTime = time * 1000000;
            return String.format("%d micro", Math.round(newTime));
        // milli
        } else if (time < 1) {
            newTime = time * 1000;
            return String.format("%d ms", Math.round(newTime));
        // leaves the unit less compressed
        } else
            return String.format("%.4G sec", time);
    }

    /**
     * Writes a nicely formatted start message to the log unless caching is on. This method is
     * public to allow a separate module to use the same formatting.
     *
     * @param description where in the code we started the timer
     */
    public void logStart(String description) {
        // Set the temporary description, and format the base message if there is description
        String output;
        // Both null and "" give the plain "Started" message.
        output = TextUtils.isEmpty(description) ? "Started" : "Started [" + description + ']';

        // If immediate log request, honor it...
        if (!mCached)
            Log.d(LOG_TAG, output, getCallerStackDepth());
    }

    /**
     * Writes a nicely formatted log message to either the default buffer or to the log
     * immediately. This method is public to allow a separate module to use the same formatting.
     *
     * @param description where in the code we stopped the timer
     */
    public synchronized void logElapsed(String description) {
        String elapsed = elapsedHuman();

        // Set the temporary description, and format the base message if there is description
        String output;
        if (TextUtils.isEmpty(description))
            output = "Elapsed time: " + elapsed;
        else
            output = "Elapsed time [" + description + "]: " + elapsed;

        // If caching results, only save and check for existing
        if (mCached) {
            // Every message line ends with '\n'; flush() depends on this when it deletes the last
            // character.
            sMessageCache.append(output).append('\n');
            // A null or empty description is a valid key too, so those results are grouped under
            // that key.
            if (!sResultsCache.containsKey(description)) {
                ArrayList<Double> newList = new ArrayList<Double>();
                newList.add(mElapsedTime);
                sResultsCache.put(description, newList);
            } else {
                ArrayList<Double> oldList = sResultsCache.get(description);
                oldList.add(mElapsedTime);
            }
        } else
            Log.d(LOG_TAG, output, getCallerStackDepth());
    }

    /**
     * Logs all cached messages at once and clears the caches.
     */
    public synchronized void flush() {
        // Only the message buffer is checked, so results cached without any message are not
        // cleared here.
        if (sMessageCache.length() > 0) {
            // Remove the final newline
            sMessageCache.deleteCharAt(sMessageCache.length() - 1);
            Log.d(LOG_TAG, sMessageCache.toString(), getCallerStackDepth());

            // Only really clear after everything has been successfully logged
            sMessageCache.setLength(0);
            // Clears the results cache too, so flushResults() called after flush() has nothing to
            // report.
            sResultsCache.clear();
        }
    }

    /**
     * Organize all the captured results and compute average and totals for multiple sets of results
     * with the same description. This makes it simpler to compare algorithm speeds and only produce
     * output per algorithm tested, not per intermediate test.
     */
    public synchronized void flushResults() {
        // The caches are static, so this reports results from every Stopwatch instance, but only
        // instances locked on their own monitor are excluded from each other.
        if (sResultsCache.size() > 0) {
            StringBuffer output = new StringBuffer();
            double grandTotal = 0;

            // First iterate over all results and do some calculations...
            for (Iterator<String> iterator = sResultsCache.keySet().iterator(); iterator.hasNext();) {
                String key = iterator.next();
                output.append("Results [" + key + "]: ");

                // Prep data collection for total and average
                ArrayList<Double> times = sResultsCache.get(key);

                // Despite its name, "first" becomes true once the first time is written; every
                // later time gets a ", " before it.
                boolean first = false;
                double total = 0;
                // Output the full list of times for this key starting at the beginning of the string
                for (Double time : times) {
                    if (!first)
                        first = true;
                    else
                        output.append(", ");
                    output.append(simpleHumanTimeStr(time));
                    total += time;
                }

                // Only add total and average when there is more than one element
                if (times.size() > 1) {
                    double average = total / times.size();
                    output.append(" (" + "total: " + simpleHumanTimeStr(total) + ", avg: "
                                  + simpleHumanTimeStr(average) + ")");
                }
                output.append('\n');
                // Only totals from keys that have values are added; the grand total is printed
                // only when there are two or more descriptions.
                grandTotal += total;
            }

            // Grand Total
            if (sResultsCache.size() > 1)
                output.append("Accumulated elapsed time: " + simpleHumanTimeStr(grandTotal) +'\n');

            // Drops the last '\n' from the output; it is never empty because each key adds at
            // least one line.
            Log.d(LOG_TAG, output.substring(0, output.length() - 1), getCallerStackDepth());

            // Only really clear after everything has been successfully logged
            sMessageCache.setLength(0);
            sResultsCache.clear();
        }
    }

    /**
     * Counts all of the elements of the specified type captured since the last flush. If no type is
     * specified, this method will count all elements, not just those matching the specified key.
     * @return number of elements stored in the timer results cache
     */
    public int resultsCount(String type) {
        int totalElements = 0;

        // This method is not synchronized, so it may run while another thread changes the static
        // caches.
        for (Iterator<String> iterator = sResultsCache.keySet().iterator(); iterator.hasNext();) {
            String key = iterator.next();

            // Only collect elements matching the specified type (optional), or everything
            if ((type == null) || type.equals(key)) {
                ArrayList<Double> times = sResultsCache.get(key);
                totalElements += times.size();
            }
        }
        return totalElements;
    }

    /**
     * Counts all of the elements captured since the last flush.
     * @return number of elements stored in the timer results cache
     */
    public int resultsCount() {
        return resultsCount(null);
    }

    /**
     * Computes the sum of all the elements captured since the last flush of the specified type. If
     * no type is specified, it will count all the captured the elements.
     * @return the sum of all the elements (in seconds) stored in the timer results cache
     */
    public double resultsTotalSec(String type) {
        double total = 0;

        for (Iterator<String> iterator = sResultsCache.keySet().iterator(); iterator.hasNext();) {
            String key = iterator.next();

            // Only collect elements matching the specified type (optional), or everything
            if ((type == null) || type.equals(key)) {
                ArrayList<Double> times = sResultsCache.get(key);

                // Sum each of the stored elements
                for (Double time : times)
                    total += time;
            }
        }
        return total;
    }

    /**
     * Computes the sum of all the elements captured since the last flush.
     * @return the sum of all the elements (in seconds) stored in the timer results cache
     */
    public double resultsTotalSec() {
        return resultsTotalSec(null);
    }

    /**
     * Computes the average of all the elements captured since the last flush of the specified type.
     * If no type is specified, it will count all the captured the elements.
     * @return the average of all the elements (in seconds) stored in the timer results cache or -1
     *         if there are no elements with the specified cache key
     */
    public double resultsAverageSec(String type) {
        double total = 0;
        int totalElements = 0;

        for (Iterator<String> iterator = sResultsCache.keySet().iterator(); iterator.hasNext();) {
            String key = iterator.next();

            // Only collect elements matching the specified type (optional), or everything
            if ((type == null) || type.equals(key)) {
                ArrayList<Double> times = sResultsCache.get(key);

                // Sum each of the stored elements and track how many there are
                for (Double time : times) {
                    total += time;
                    totalElements++;
                }
            }
        }
        // Returns -1 when no results match, so callers can tell that case from a real average of
        // 0.
        return (totalElements > 0) ? (total / totalElements) : -1;
    }

    /**
     * Computes the average of all the elements captured since the last flush.
     * @return the average of all the elements (in seconds) stored in the timer results cache or -1
     *         if there are no elements in the cache
     */
    public double resultsAverageSec() {
        return resultsAverageSec(null);
    }
}
