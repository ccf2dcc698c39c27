/*
 * Installs a process-wide uncaught-exception handler that writes a crash flag to a small file in
 * the app's files directory, logs the throwable with general and memory info, then passes the
 * exception on to the handler that was the default before it. On a later start,
 * checkIfCrashedAndResetStatus reads that flag and, if it is "yes", rewrites it to "no", so each
 * crash is reported once. register must run before a crash for the flag to be written, and it does
 * nothing if a CpcExceptionHandler is already the default.
 */
package com.lanvino.common.util;

import android.content.Context;

import com.lanvino.common.mdm.Factories;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;

public class CpcExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CpcExceptionHandler";
    private static final String FILE_NAME = "sendLogs";
    private static final int BUFFER_SIZE = 8;
    private static final String VALUE_YES = "yes";
    private static final String VALUE_NO = "no";

    /**
     * This is the handler that was default when this object was built, and it is called after
     * logging so the earlier crash handling still runs.
     */
    private Thread.UncaughtExceptionHandler defaultUEH;
    /**
     * The context is held weakly so this handler, which lives for the whole process, does not keep
     * it alive; if it has been collected, setCrashed only logs an error and logException receives
     * null.
     */
    private WeakReference<Context> mContextRef;

    public CpcExceptionHandler(Context c) {
        mContextRef = new WeakReference<Context>(c);
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        Log.d(TAG, "Default exception handler: " + defaultUEH);
    }

    public void uncaughtException(Thread t, Throwable e) {
        // here we set the exception in a file to know if the application
        // crashed or not. If it crashed, we do not send the message at
        // first. We will send it at next start.
        setCrashed(mContextRef.get(), true);

        logException(mContextRef.get(), e);

        try {
            // If there was no earlier default handler, this call throws a NullPointerException
            // that the catch below absorbs, so the crash is then only logged.
            defaultUEH.uncaughtException(t, e);
        } catch (Throwable ue) {
            Log.e(TAG, "Default exception handler not invoked", ue);
        }
    }

    public static void logException(Context context, Throwable e) {
        Log.e(TAG, "########## Cpc unexpected exception ##########");
        Log.e(TAG, e.toString(), e);

        LogUtils.logGeneralInfo(context);
        LogUtils.logMemoryInfo(context);
    }

    public static void register(Context context) {
        if (!isRegistered()) {
            // The constructor captures the current default handler, so the new handler must be
            // created before setDefaultUncaughtExceptionHandler replaces it, and this expression
            // evaluates it first.
            Thread.setDefaultUncaughtExceptionHandler(new CpcExceptionHandler(context));
            Log.d(TAG, "Registered new exception handler: " + Thread.getDefaultUncaughtExceptionHandler());
        }
    }

    public static boolean isRegistered() {
        return Thread.getDefaultUncaughtExceptionHandler() instanceof CpcExceptionHandler;
    }

    private static void setCrashed(Context context, boolean crashed) {
        if (context == null) {
            Log.e(TAG, "setCrashed: context is NULL!");
            return;
        }

        String filesPath = Utils.getFilesDirectory(context);
        String filePath = filesPath + "/" + FILE_NAME;
        try {
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(Factories.getIOFactory().newFileOutputStream(filePath)), BUFFER_SIZE);
            bw.write(crashed ? VALUE_YES : VALUE_NO);
            bw.flush();
            bw.close();
            if (crashed) {
                Log.d(TAG, "User will be asked to send logs on next application start");
            }
        } catch (IOException e) {
            Log.e(TAG, "Unable to write settings to file: " + FILE_NAME, e);
        }
    }

    public static boolean checkIfCrashed(Context context) {
        boolean crashed = false;

        if (context == null) {
            Log.e(TAG, "checkIfCrashed: context is NULL!");
            return crashed;
        }

        String filesPath = Utils.getFilesDirectory(context);
        String filePath = filesPath + "/" + FILE_NAME;

        if (Utils.fileExists(filePath)) {
            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(Factories.getIOFactory().newFileInputStream(filePath)), BUFFER_SIZE);
                String strValue = br.readLine();
                // A missing file, an empty file, a read error, or any first line other than
                // exactly "yes" all count as not crashed.
                boolean readValue = strValue != null && strValue.contentEquals(VALUE_YES);
                br.close();
                crashed = readValue;
            } catch (IOException e) {
                Log.w(TAG, "Unable to read settings file: " + FILE_NAME);
            }
        }

        Log.d(TAG, "checkIfCrashed: " + crashed);
        return crashed;
    }

    public static boolean checkIfCrashedAndResetStatus(Context context) {
        if (context == null) {
            Log.e(TAG, "checkIfCrashedAndResetStatus: context is NULL!");
            return false;
        }

        Log.d(TAG, "Checking for crashes and resetting status");
        boolean crashed = checkIfCrashed(context);

        if (crashed) {
            setCrashed(context, false);
        }
        return crashed;
    }
}
