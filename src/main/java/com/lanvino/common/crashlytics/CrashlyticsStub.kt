/*
 * Crash reporter that writes issues to the local log under the Crashlytics tag instead of sending
 * them anywhere.
 */
package com.lanvino.common.crashlytics

import com.lanvino.common.util.Log

/**
 * The crash reporter used when crash reporting is off (feature disabled or a debug build): issues
 * go to the app's own log only.
 */
class CrashlyticsStub : ICrashlytics {
    override fun logNonFatalIssue(tag: String, message: String) {
        Log.w(TAG, "Non-fatal issue: $tag $message")
    }

    override fun logNonFatalException(throwable: Throwable) {
        Log.w(TAG, "Non-fatal exception", throwable)
    }

    override fun logContextInfo(tag: String, message: String) {
        Log.d(TAG, "$tag $message")
    }

    /**
     * This implementation never queues anything, so there is nothing to send.
     */
    override fun sendPendingReports() {
    }

    private companion object {
        const val TAG = "Crashlytics"
    }
}
