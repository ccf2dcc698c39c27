/*
 * Registers a receiver through start that listens for screen and unlock broadcasts. On screen-off,
 * it stops camera capture for each call that is sending video and records the call's id. A later
 * screen-on or unlock starts capture again for the recorded calls that are still going on. The set
 * of blocked ids is the only state the two paths share.
 */
package com.lanvino.common.videocall

import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.util.Log

private const val TAG = "BlockSendingOfVideo"

/**
 * Stops sending the camera picture of video calls while the screen is off, so the user is not
 * filmed unawares from a pocket, and sends it again once the user unlocks the device (or the
 * screen comes on without a lock).
 */
class BlockSendingOfVideoWhenScreenIsOff(
    private val settings: ISettingsReader<ESetting>,
    private val keyguardManager: KeyguardManager?
) {
    /** Calls whose video this class stopped, to be resumed. */
    private val blockedCallIds = mutableSetOf<Int>()

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_SCREEN_OFF -> blockVideo()
                Intent.ACTION_USER_PRESENT -> unblockVideo()
                // While the keyguard is locked, the camera waits for USER_PRESENT; a null
                // keyguardManager counts as unlocked.
                Intent.ACTION_SCREEN_ON -> if (keyguardManager?.isKeyguardLocked != true) unblockVideo()
            }
        }
    }

    fun start() {
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_USER_PRESENT)
        }
        BriaGraph.application.registerReceiver(receiver, filter)
    }

    private fun blockVideo() {
        // With the video feature off nothing is stopped, so the set stays empty and unblockVideo
        // does nothing.
        if (!settings.getBool(ESetting.FeatureVideo)) return
        val calls = BriaGraph.phoneCtrl.callsApi.calls
        calls.filter { it.isVideo && it.isSendingVideo }.forEach {
            Log.d(TAG, "Screen off: stop sending video of call ${it.callId}")
            BriaGraph.videoController.stopCapturing(it.callId)
            blockedCallIds.add(it.callId)
        }
    }

    private fun unblockVideo() {
        val ongoing = BriaGraph.phoneCtrl.callsApi.calls.map { it.callId }.toSet()
        // Calls that ended while the screen was off are skipped. Clearing the set afterwards means
        // a USER_PRESENT that follows SCREEN_ON finds nothing to start twice.
        blockedCallIds.filter { it in ongoing }.forEach {
            Log.d(TAG, "Screen on: send video of call $it again")
            BriaGraph.videoController.startCapturing(it)
        }
        blockedCallIds.clear()
    }
}
