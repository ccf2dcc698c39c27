/*
 * Reads the most recent process exit record, available on Android 11 and later, and reports it as
 * a process_exit_reason event. The event carries the reason constant's name and the description,
 * truncated to 100 characters. The whole body runs inside catch_, and on older versions nothing is
 * sent.
 */
package com.lanvino.common.analytics

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.os.Build
import androidx.annotation.RequiresApi

import com.lanvino.common.kotlin.catch_
import com.lanvino.common.util.Log
import com.lanvino.common.util.StringUtils

fun reportHistoricalProcessExitReasons(activityManager: ActivityManager) {
    catch_ {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // A null package name selects this app, pid 0 covers all of its processes, and maxNum
            // 1 keeps only the newest record.
            val reasonDecoded = activityManager.getHistoricalProcessExitReasons(null, 0, 1)
                    .firstOrNull()
                    ?.let { exitReason ->
                        decodeReason(exitReason.reason) + " " + exitReason.description
                    }
            if (reasonDecoded == null) {
                Log.d("HistoricalProcessExitReason", "No exit reason available.")
            } else {
                // A null description is joined in as the text "null", so such a record reads as
                // the constant name followed by " null".
                StringUtils.run { reasonDecoded.truncateToLength(100) }
                .orEmpty()
                .also {
                    Log.d("HistoricalProcessExitReason", it)
                    Analytics.send("process_exit_reason","item_id", it)
                }
            }
        }
    }
}

// Maps an exit reason code to the name of the matching REASON_ constant, or the number itself.
@RequiresApi(Build.VERSION_CODES.R)
private fun decodeReason(value: Int): String =
        ApplicationExitInfo::class.java
        .declaredFields
        .filter { it.name.startsWith("REASON_") }
        .find { it.getInt(null) == value }
        ?.name ?: value.toString()
