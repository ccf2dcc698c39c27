/*
 * Accepts the login and logout broadcasts and passes them to the graph's third-party launcher
 * support. Logging and entry tracking run immediately in onReceive, while checking the action and
 * handling it run later in work scheduled through ThreadExecutors.
 */
package com.lanvino.voip.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.modules.android.EntryPointTracker
import com.lanvino.common.util.Log
import com.lanvino.common.util.ThreadExecutors

class ExportedReceiver : BroadcastReceiver() {

    /**
     * Read from BriaGraph on each access, not cached by the receiver.
     */
    private val thirdPartyLauncherSupport
        get() = BriaGraph.thirdPartyLauncherSupport

    override fun onReceive(context: Context, intent: Intent) {
        Log.d(TAG, "$intent")
        EntryPointTracker.track(TAG)
        ThreadExecutors.scheduleWork {
            // Any other action, including a null one, is only logged as a warning and otherwise
            // ignored.
            when (intent.action) {
                ACTION_LOGIN, ACTION_LOGOUT -> thirdPartyLauncherSupport.handleIntent(intent)
                else -> Log.w(TAG, "Unknown action: ${intent.action}")
            }
        }
    }

    private companion object {
        private const val TAG = "ExportedReceiver"

        private const val ACTION_LOGIN = "custom.intent.action.LOGIN"
        private const val ACTION_LOGOUT = "custom.intent.action.LOGOUT"
    }
}
