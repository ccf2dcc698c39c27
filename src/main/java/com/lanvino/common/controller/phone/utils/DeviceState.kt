/*
 * Reports whether Do Not Disturb is on by reading the current interruption filter from the system
 * NotificationManager, and logs which filter it saw.
 */
package com.lanvino.common.controller.phone.utils

import android.app.NotificationManager
import android.content.Context

import com.lanvino.common.util.Log

object DeviceState {
    private const val LOG_TAG = "DeviceState"

    fun isDNDEnabled(context: Context): Boolean {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val filter =  manager.currentInterruptionFilter
        // The result starts as false, so a filter value that matches none of the five branches
        // returns false and logs nothing.
        var result = false
        when(filter) {
            NotificationManager.INTERRUPTION_FILTER_UNKNOWN -> {
                result = false
                Log.d(LOG_TAG, "DND interruption filter: Unknown")
            }
            NotificationManager.INTERRUPTION_FILTER_ALL -> {
                result = false
                Log.d(LOG_TAG, "DND interruption filter: All (OFF)")
            }
            // Priority, alarms-only and none all count as Do Not Disturb being on, because each
            // one limits what can interrupt. Unknown and all count as off.
            NotificationManager.INTERRUPTION_FILTER_PRIORITY -> {
                result = true
                Log.d(LOG_TAG, "DND interruption filter: Priority (ON)")
            }
            NotificationManager.INTERRUPTION_FILTER_ALARMS -> {
                result = true
                Log.d(LOG_TAG, "DND interruption filter: Alarms (ON)")
            }
            NotificationManager.INTERRUPTION_FILTER_NONE -> {
                result = true
                Log.d(LOG_TAG, "DND interruption filter: None (ON)")
            }
        }
        return result
    }
}
