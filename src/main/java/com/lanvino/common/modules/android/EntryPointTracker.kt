/*
 * Keeps the first entry point name passed to track and sends it once to analytics; later calls
 * only log it and return No.
 */
package com.lanvino.common.modules.android

import com.lanvino.common.analytics.Analytics
import com.lanvino.common.util.Log

object EntryPointTracker {
    private const val TAG = "EntryPointTracker"
    private var entryPoint = ""

    fun track(entryPointName: String): FirstCall {
        Log.d(TAG, "Tracking: $entryPointName")
        // An empty name leaves entryPoint empty, so the next call is again treated as the first.
        return if (entryPoint.isEmpty()) {
            entryPoint = entryPointName
            Log.d(TAG, "Entry point detected: : $entryPoint")
            // A failing Analytics.send is swallowed, and Yes is still returned because entryPoint
            // is already set.
            try {
                Analytics.send("application_entry_point", "item_id", entryPoint)
            } catch (ignored: Exception) {
            }
            FirstCall.Yes
        } else {
            FirstCall.No
        }
    }

    enum class FirstCall {
        Yes, No
    }
}
