package com.lanvino.common.push.heartbeat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.util.Log

/**
 * Receives the heartbeat alarm HeartbeatUtils sets (and its immediate requests): the device is
 * kept awake for a short while, so the network stack can refresh its connections and
 * registrations while in doze, and the next alarm is scheduled for the current network type.
 */
class HeartbeatReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val appContext = context.applicationContext
        if (!Settings.get(appContext).getBool(ESetting.PushHeartbeatEnabled)) {
            Log.d(TAG, "onReceive - heartbeat disabled")
            return
        }
        Log.d(TAG, "onReceive - heartbeat")
        val powerManager = appContext.getSystemService(Context.POWER_SERVICE) as PowerManager?
        powerManager?.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "$TAG:heartbeat")?.acquire(WAKE_MILLIS)
        HeartbeatUtils.updateHeartbeatAlarm(appContext)
    }

    private companion object {
        const val TAG = "HeartbeatReceiver"
        const val WAKE_MILLIS = 10_000L
    }
}
