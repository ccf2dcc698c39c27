/*
 * Takes notification action broadcasts, logs and tracks the entry at once, then hands the intent
 * to the graph's notification action dispatcher inside work scheduled through ThreadExecutors
 * rather than inline in onReceive.
 */
package com.lanvino.voip.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.modules.android.EntryPointTracker
import com.lanvino.common.util.Log
import com.lanvino.common.util.ThreadExecutors

class NotificationActionReceiver : BroadcastReceiver() {

    /**
     * The getter yields a property reference, so the dispatcher is read from BriaGraph only when
     * the scheduled work invokes it.
     */
    private val notificationActionDispatcher
        get() = BriaGraph::notificationActionDispatcher

    override fun onReceive(context: Context?, intent: Intent) {
        Log.d(TAG, "$intent")
        EntryPointTracker.track(TAG)
        ThreadExecutors.scheduleWork {
            notificationActionDispatcher().dispatchNotificationAction(intent)
        }
    }

    private companion object {
        private const val TAG = "NotificationActionReceiver"
    }
}
