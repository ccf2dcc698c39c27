/*
 * Hosts the call screens. It picks its coordinator descriptor from the window state, checking
 * picture-in-picture first, then phone versus tablet. While alive, it listens on the in-process
 * LocalBroadcastManager for the kill action and finishes when that arrives. A change in
 * picture-in-picture mode recreates the activity, which runs the descriptor choice again.
 */
package com.lanvino.voip.ui.call

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.activities.AbstractActivity
import com.lanvino.common.uiframework.screens.IScreenBranding
import com.lanvino.common.uiframework.screens.IScreenEnum
import com.lanvino.common.util.AndroidUtils
import com.lanvino.common.util.Log
import com.lanvino.voip.R
import com.lanvino.voip.ui.call.helpers.ECallScreenList
import com.lanvino.voip.ui.main.misc.ScreenBrandingImpl

/**
 * Activity of the call UI: started for incoming, outgoing and collaboration calls (intent action
 * VIEW with CALL_ACTIVITY_ORIGIN; the coordinator's intent handler reads it). Its coordinator is
 * the phone or tablet call coordinator, or the picture-in-picture one while in PiP mode. A call
 * presenter closes it with the local broadcast ACTION_KILL_CALL_ACTIVITY.
 */
class CallActivity : AbstractActivity() {

    /**
     * A getter, not a stored value, so every use reads BriaGraph.settings afresh.
     */
    private val settings get() = BriaGraph.settings

    private val killReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d(TAG, "Kill request received, finishing")
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered after super.onCreate and removed in onDestroy, so the receiver is live for
        // the activity's whole life. A kill sent before creation or after destruction is not
        // delivered.
        LocalBroadcastManager.getInstance(this).registerReceiver(killReceiver, IntentFilter(ACTION_KILL_CALL_ACTIVITY))
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy, matching the registration in onCreate; otherwise
        // the manager would keep a reference to this activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(killReceiver)
        super.onDestroy()
    }

    override fun getLayoutResourceId(): Int = R.layout.activity_layout_wrapper_v2

    override fun getScreenBranding(): IScreenBranding = ScreenBrandingImpl(this, settings)

    override fun determineCoordinatorDescriptor(): IScreenEnum = when {
        // Checked first, so a phone in picture-in-picture gets the PiP coordinator rather than the
        // phone one.
        AndroidUtils.isInPictureInPictureMode(this) -> ECallScreenList.CALL_COORDINATOR_PIP
        AndroidUtils.Screen.isPhone(this) -> ECallScreenList.CALL_COORDINATOR_PHONE
        else -> ECallScreenList.CALL_COORDINATOR_TABLET
    }

    /**
     * Entering or leaving picture-in-picture needs the other coordinator, so the activity is
     * rebuilt and picks it in determineCoordinatorDescriptor.
     */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        // No recreate while finishing, so a call activity closing as the mode changes is not
        // rebuilt.
        if (!isFinishing) recreate()
    }

    companion object {
        private const val TAG = "CallActivity"
        const val ACTION_KILL_CALL_ACTIVITY = "ACTION_KILL_CALL_ACTIVITY"
    }
}
