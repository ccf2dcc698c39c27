package com.lanvino.common.crashlytics

import android.app.Application
import com.lanvino.common.util.Utils
import com.google.firebase.crashlytics.FirebaseCrashlytics

class CrashlyticsImpl(application: Application) : ICrashlytics {
    init {
        // Crash collection is switched on each time an instance is created.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        FirebaseCrashlytics.getInstance()
                .setCustomKey("revision", Utils.Build.getRevision(application))
    }

    override fun logNonFatalIssue(tag: String, message: String) {
        try {
            // The exception is created here so its stack trace starts inside this method, with the
            // reporting helpers on top.
            val e = RuntimeException("$tag $message")
            var stackTrace = e.stackTrace
            val methodsToCrop = listOf("logNonFatalIssue", "CrashInDebug", "fail")
            // Only the top frame is checked on each pass, so at most three leading frames are
            // dropped, and only while they match. The match is a case-insensitive substring test,
            // so any method whose name contains "fail" is also dropped.
            for (i in 1..methodsToCrop.size) {
                // drop the reporting helpers from the top of the stack, so the trace starts at the caller
                if (stackTrace[0].methodName.run { methodsToCrop.map { contains(it, true) } }.any { it }) {
                    stackTrace = stackTrace.drop(1).toTypedArray()
                }
            }
            e.stackTrace = stackTrace.toList().toTypedArray()
            logNonFatalException(e)
        } catch (t: Throwable) { // do not crash the App
        }
    }

    override fun logNonFatalException(throwable: Throwable) {
        try {
            FirebaseCrashlytics.getInstance().recordException(throwable)
        } catch (t: Throwable) { // do not crash the App
        }
    }

    override fun logContextInfo(tag: String, message: String) {
        try {
            FirebaseCrashlytics.getInstance().log("$tag $message")
        } catch (t: Throwable) { // do not crash the App
        }
    }

    override fun sendPendingReports() {}
}
