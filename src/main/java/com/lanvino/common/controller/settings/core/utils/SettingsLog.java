/*
 * Thin wrapper over the app's Log class that prefixes every tag with SettingsLog and can append a
 * stack trace to the message. The overloads that take a Throwable differ only in that appended
 * trace. It also formats owner names for log lines.
 */
package com.lanvino.common.controller.settings.core.utils;

import android.text.TextUtils;

import com.lanvino.common.util.Log;

/**
 * Log of the settings component; every message is tagged "SettingsLog:<tag>".
 */
public class SettingsLog {
    private static final String TAG = "SettingsLog";

    /**
     * Verbose messages (dv) are printed only when this is set.
     */
    private static final boolean VERBOSE = true;

    public static void d(String tag, String msg) {
        Log.println(android.util.Log.DEBUG, TAG + ":" + tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        // The trace follows a line break inside the same message, so message and trace are logged
        // as one entry at one level.
        Log.println(android.util.Log.DEBUG, TAG + ":" + tag, msg + "\n" + android.util.Log.getStackTraceString(tr));
    }

    public static void dv(String tag, String msg) {
        // With VERBOSE set to true, dv logs exactly like d.
        if (VERBOSE) {
            Log.println(android.util.Log.DEBUG, TAG + ":" + tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        Log.println(android.util.Log.INFO, TAG + ":" + tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.println(android.util.Log.WARN, TAG + ":" + tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.println(android.util.Log.WARN, TAG + ":" + tag, msg + "\n" + android.util.Log.getStackTraceString(tr));
    }

    public static void e(String tag, String msg) {
        Log.println(android.util.Log.ERROR, TAG + ":" + tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.println(android.util.Log.ERROR, TAG + ":" + tag, msg + "\n" + android.util.Log.getStackTraceString(tr));
    }

    /**
     * The owner as shown in the log; the empty owner is the common (application) owner.
     */
    public static String getOwnerDisplayStr(String owner) {
        // Null and empty both print as <common>; any other owner is single-quoted, so u1 prints as
        // 'u1'.
        return TextUtils.isEmpty(owner) ? "<common>" : "'" + owner + "'";
    }
}
