/*
 * Recognises special test codes in a string passed to onCall and runs the matching diagnostic
 * action: Java or native test crashes, an endless loop, timed sleeps, memory pressure, failing
 * assertions, heap dumps, method tracing, logging switches and several micro-benchmarks. onCall
 * strips a fixed prefix and suffix, matches the rest against the ECrashCode table, and returns
 * true when it handled the string or false so normal handling can continue. The benchmarks time
 * repeated operations with Stopwatch and either return an average in seconds or leave their
 * results in the log.
 */
package com.lanvino.common.util;

import android.content.Context;
import android.widget.Toast;

import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.controller.settings.core.utils.Benchmark;
import com.lanvino.common.storage.ExternalStorage;
import com.lanvino.common.suainterface.jni.NativeCrashHandler;
import com.microsoft.appcenter.crashes.Crashes;

public class CrashTestUtils {

    private static final String TAG = "CrashTestUtils";

    public static final String TEST_CRASH_MESSAGE = "Test crash";
    /**
     * A string counts as a code only if it starts with this prefix and ends with the suffix below,
     * and both are removed before matching.
     */
    private     static final String codePrefix              = "*****";
    private     static final String codeSuffix              = "#####";

    /**
     * This is a cached copy of ECrashCode.values(), filled once by the static initializer, so each
     * onCall loops over the same array instead of cloning a new one.
     */
    private static ECrashCode[] sECrashCodeValues;
    /**
     * It is created lazily by the first settings benchmark and then reused, so later runs share
     * one Benchmark.
     */
    private static Benchmark mSettingsBenchmark;

    static {
        init();
    }

    private static void init() {
        sECrashCodeValues = ECrashCode.values();
    }

    public static boolean onCall(String str, Context ctx) {

        if (str == null) return false;

        if (str.startsWith(codePrefix) && str.endsWith(codeSuffix)) {

            // The whole entered string, prefix and suffix included, is logged before it is known
            // whether the remainder matches any code.
            Log.d(TAG, "onCall() entered code " + str);

            // replace removes every occurrence, not only the ends: "*****27274#####" yields
            // "27274", but a prefix or suffix repeated inside the string is stripped too.
            String codeTocheck = str.replace(codePrefix, "").replace(codeSuffix, "");
            for (ECrashCode codeValue : sECrashCodeValues) {

                // The code strings are distinct, so at most one value matches, and every case
                // below returns, throws or never finishes, so the loop stops at the first match.
                if (codeValue.value().equals(codeTocheck)) {
                    switch (codeValue) {

                    case CRASH:     // crashes the app immediately
                    case CRASH1:
                        // It is thrown straight out of onCall to the caller, and if nothing
                        // catches it, it reaches the default uncaught-exception handler.
                        throw new RuntimeException(TEST_CRASH_MESSAGE);

                    case CRASH2:    // generates an App Center test crash
                        Crashes.generateTestCrash();
                        return true;

                        // Native crash tests (Includes JNI Test methods)
                    case NCRASH:
                    case NCRASH1:
                        // A native crash is only triggered when the NDK crash handler is enabled,
                        // yet the code counts as handled and returns true either way.
                        if (Utils.Build.isNdkCrashHandlerEnabled(ctx)) {
                            NativeCrashHandler.testCrash1();
                        }
                        return true;
                    case NCRASH2:
                        if (Utils.Build.isNdkCrashHandlerEnabled(ctx)) {
                            NativeCrashHandler.testCrash2();
                        }
                        return true;
                    case NCRASH3:
                        if (Utils.Build.isNdkCrashHandlerEnabled(ctx)) {
                            NativeCrashHandler.testCrash3();
                        }
                        return true;

                    case ANR:       // locks ui thread, generates ANR report
                        // This blocks whichever thread called onCall forever, and since nothing
                        // after it is reachable, the case needs no return.
                        while (true) {}   // endless loop

                    case SLEEP5:
                        Toast.makeText(ctx, "Sleep 5 seconds", Toast.LENGTH_LONG).show();
                        // The sleep runs on the calling thread, so onCall returns true only after
                        // 5 seconds.
                        Utils.sleep(5000);
                        return true;

                    case SLEEP10:
                        Toast.makeText(ctx, "Sleep 10 seconds", Toast.LENGTH_LONG).show();
                        Utils.sleep(10000);
                        return true;

                    case SLEEP30:
                        Toast.makeText(ctx, "Sleep 30 seconds", Toast.LENGTH_LONG).show();
                        Utils.sleep(30000);
                        return true;

                    case EATMEM:
                        Utils.eatMemory(3, 1, false);
                        Toast.makeText(ctx, "Started eatMemory thread (3 sec delay)", Toast.LENGTH_LONG).show();
                        return true;

                    case ASSERT:
                        Log.assertTrue(false, TAG, "Test assertion");
                        Toast.makeText(ctx, "Assertion failed", Toast.LENGTH_LONG).show();
                        return true;

                    case FAIL:
                    case FAIL1:
                        Log.fail(TAG, "Test fail");
                        Toast.makeText(ctx, "Test fail", Toast.LENGTH_LONG).show();
                        return true;

                    case FAIL2:
                        Log.fail(TAG, "Test fail 2", new RuntimeException("Test fail 2"));
                        Toast.makeText(ctx, "Test fail 2", Toast.LENGTH_LONG).show();
                        return true;

                    case DUMP:
                        Utils.createHeapDump(ctx);
                        LogUtils.logMemoryInfo(ctx);
                        LogUtils.logDebugInfo();
                        LogUtils.logLoadedClasses();
                        // Both the heap-dump and trace-stop messages point the user to the app's
                        // external storage root as reported by ExternalStorage.
                        Toast.makeText(ctx, "Heap dump completed - please check " +
                                ExternalStorage.getAppExtStorageRootPath(ctx) + " directory", Toast.LENGTH_LONG).show();
                        return true;

                    case TRSTART:
                        Utils.startMethodTracing(ctx);
                        Toast.makeText(ctx, "Tracing started", Toast.LENGTH_LONG).show();
                        return true;

                    case TRSTOP:
                        Utils.stopMethodTracing();
                        Toast.makeText(ctx,"Tracing stopped - please check " +
                               ExternalStorage.getAppExtStorageRootPath(ctx) + " directory", Toast.LENGTH_LONG).show();
                        return true;

                    case ALOG:      // logs will be sent automatically on next app start
                        Utils.setAutoSendLog(ctx, true);
                        Toast.makeText(ctx, "Logs will be sent on next launch", Toast.LENGTH_LONG).show();
                        return true;

                    case LOG:
                        // The benchmark runs synchronously before the toast text is built, so the
                        // caller waits for all 1000 log calls.
                        Toast.makeText(ctx, "Log avgTime = " + doLogBenchmark() + " sec", Toast.LENGTH_LONG).show();
                        return true;

                    case SYSLOG:
                        Toast.makeText(ctx, "System Log avgTime = " + doSystemLogBenchmark() + " sec", Toast.LENGTH_LONG).show();
                        return true;

                    case MAXLOG:
                        // enables highest possible logging level
                        Settings.get(ctx).set(ESetting.MaxLogging, true);
                        Toast.makeText(ctx, "Enabled MaxLogging", Toast.LENGTH_LONG).show();
                        return true;

                    case NOLOG:
                        Log.setEnabled(false);
                        Toast.makeText(ctx, "All logging disabled (until restart)", Toast.LENGTH_LONG).show();
                        return true;

                    case SWATCH:
                        Toast.makeText(ctx, "Stopwatch avgTime = " + doStopwatchBenchmark() + " sec", Toast.LENGTH_LONG).show();
                        return true;

                    case BENCH:     // settings benchmark
                        doSettingsBenchmark(ctx);
                        Toast.makeText(ctx, "Settings benchmark done", Toast.LENGTH_LONG).show();
                        return true;

                    case BENCH2:    // method call benchmark, results will be in log
                        doMethodCallBenchmark(ctx);
                        Toast.makeText(ctx, "Method call benchmark done", Toast.LENGTH_LONG).show();
                        return true;

                    default:
                        break;
                    }
                }
            }
        }

        return false;
    }

    // Measures the overhead of the Stopwatch class itself
    public static double doStopwatchBenchmark() {
        // Nothing runs between start and stop, so each of the 1000 samples is a bare start/stop
        // pair, and the average is read before flushResults is called.
        int cnt = 1000;
        Stopwatch sw = new Stopwatch("doStopwatchBenchmark", true);
        for (int i = 0; i < cnt; i++) {
            sw.start();
            sw.stop();
        }

        double res = sw.resultsAverageSec();
        sw.flushResults();
        return res;
    }

    // Measures logging performance
    public static double doLogBenchmark() {
        int cnt = 1000;
        Stopwatch sw = new Stopwatch("doLogBenchmark", true);
        for (int i = 0; i < cnt; i++) {
            sw.start();
            // This goes through the app's Log wrapper, while doSystemLogBenchmark times
            // android.util.Log directly with the same message, so comparing the two averages shows
            // the wrapper's cost.
            Log.d(TAG, "doLogBenchmark() Test log message 0123456789 0123456789");
            sw.stop();
        }

       double res = sw.resultsAverageSec();
       sw.flushResults();
       return res;
    }

    // Measures system logging performance
    public static double doSystemLogBenchmark() {
        int cnt = 1000;
        Stopwatch sw = new Stopwatch("doSystemLogBenchmark", true);
        for (int i = 0; i < cnt; i++) {
            sw.start();
            android.util.Log.d(TAG, "doLogBenchmark() Test log message 0123456789 0123456789");
            sw.stop();
        }

        double res = sw.resultsAverageSec();
        sw.flushResults();
        return res;
    }

    public static void doSettingsBenchmark(Context ctx) {
        Log.d(TAG, "doSettingsBenchmark() start");

        if (mSettingsBenchmark == null) {
            mSettingsBenchmark = new Benchmark();
        }
        mSettingsBenchmark.startBenchmark(ctx);
        Log.d(TAG, "doSettingsBenchmark() end");
    }

    public static void doMethodCallBenchmark(Context ctx) {
        // There are ten million calls per timed run, each method is timed twice in alternation
        // under the same labels, and arg is passed through every call so each result depends on
        // the previous one.
        int cnt = 10000000;
        Stopwatch sw = new Stopwatch("doMethodCallBenchmark", true);

        int arg = 0;
        sw.start("testMethod1");
        for (int i = 0; i < cnt; i++) {
            arg = Utils.testMethod1(arg);
        }
        sw.stop();

        sw.start("testMethod2");
        for (int i = 0; i < cnt; i++) {
            arg = RecordingUtils.testMethod2(arg);
        }
        sw.stop();

        sw.start("testMethod1");
        for (int i = 0; i < cnt; i++) {
            arg = Utils.testMethod1(arg);
        }
        sw.stop();

        sw.start("testMethod2");
        for (int i = 0; i < cnt; i++) {
            arg = RecordingUtils.testMethod2(arg);
        }
        sw.stop();

        sw.flushResults();
    }

    /**
     * Maps each test action to the digit string expected between prefix and suffix, and the
     * strings must stay distinct because onCall acts on the first match in declaration order.
     */
    private enum ECrashCode {

        CRASH("27274"),
        CRASH1("272741"),
        CRASH2("272742"),

        NCRASH("627274"),
        NCRASH1("6272741"),
        NCRASH2("6272742"),
        NCRASH3("6272743"),

        ANR("267"),

        SLEEP5("753375"),
        SLEEP10("7533710"),
        SLEEP30("7533730"),

        EATMEM("328636"),
        ASSERT("277378"),

        FAIL("3245"),
        FAIL1("32451"),
        FAIL2("32452"),

        DUMP("3867"),
        TRSTART("8778278"),
        TRSTOP("877867"),

        ALOG("2564"),
        LOG("564"),
        SYSLOG("797564"),
        MAXLOG("629564"),
        NOLOG("66564"),
        SWATCH("792824"),

        BENCH("23624"),
        BENCH2("236242");

        private String value;
        ECrashCode(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }
}
