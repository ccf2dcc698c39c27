/*
 * Contract for reporting non-fatal issues, exceptions and context log lines to a crash reporter,
 * and for flushing pending reports.
 */
package com.lanvino.common.crashlytics

interface ICrashlytics {
    fun logNonFatalIssue(tag: String, message: String)
    fun logNonFatalException(throwable: Throwable)
    fun logContextInfo(tag: String, message: String)
    fun sendPendingReports()
}
