package com.lanvino.common.util

import android.content.Context
import com.lanvino.common.BuildConfig
import com.lanvino.common.crashlytics.ICrashlytics

/**
 * Reports a condition that should never happen: always logged as an error and sent to the crash
 * reporter as a non-fatal issue; in debug builds it also throws, so the fault is seen at once.
 */
object CrashInDebug {

    private var crashlytics: ICrashlytics? = null

    /** Attaches the crash reporter that receives the reports from now on. */
    fun init(context: Context, crashlytics: ICrashlytics) {
        this.crashlytics = crashlytics
    }

    @JvmStatic
    fun with(tag: String?, message: String?) {
        report(tag, message ?: "", null)
    }

    @JvmStatic
    fun with(tag: String?, throwable: Throwable?) {
        report(tag, throwable?.message ?: "", throwable)
    }

    @JvmStatic
    fun with(tag: String?, message: String?, throwable: Throwable?) {
        report(tag, message ?: "", throwable)
    }

    private fun report(tag: String?, message: String, throwable: Throwable?) {
        val error = throwable ?: IllegalStateException(message)
        Log.e(tag, "CrashInDebug: $message", error)
        crashlytics?.let {
            if (throwable != null) it.logNonFatalException(throwable) else it.logNonFatalIssue(tag ?: "", message)
        }
        if (BuildConfig.DEBUG) {
            throw if (error is RuntimeException) error else RuntimeException("$tag: $message", error)
        }
    }
}
