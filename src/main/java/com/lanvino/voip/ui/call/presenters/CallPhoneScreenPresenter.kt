/*
 * Decides the visibility of the recording icons and of the incoming-call answer panel on the call
 * screen, and exposes a call-time text stream that ticks each second. View ids it does not handle
 * go to AbstractCallPresenter.
 */
package com.lanvino.voip.ui.call.presenters

import android.view.View
import com.lanvino.common.controller.phone.callsapi.CallInfo
import com.lanvino.voip.R
import io.reactivex.Flowable

open class CallPhoneScreenPresenter : AbstractCallPresenter() {

    public override fun updateViewProperties(viewId: Int) {
        val viewProperties = getViewProperties(viewId)
        when (viewId) {
            R.id.call_screen_recording_icon, R.id.call_screen_recording_icon_layout -> {
                // Shows when recording can be stopped, or when a moderator of a collaboration call
                // with network recording could start it.
                val recordingActive = super.getActiveCall() != null && canStopRecording()
                val recordingStartViaButton = super.getActiveCall() != null && isCollabCall && isNetworkRecording && isCurrentUserModerator

                val makeVisible = recordingActive || recordingStartViaButton
                viewProperties.visibility = if (makeVisible) View.VISIBLE else View.GONE
            }
            R.id.call_screen_recording_icon_outer -> {
                // The outer ring appears only in the moderator network-recording case.
                val makeVisible = super.getActiveCall() != null && isCollabCall && isNetworkRecording && isCurrentUserModerator
                viewProperties.visibility = if (makeVisible) View.VISIBLE else View.GONE
            }
            R.id.call_screen_answer_view -> {
                val incomingCall = getIncomingCall()
                viewProperties.visibility = if (incomingCall != null) View.VISIBLE else View.GONE
                if (viewProperties.visibility == View.VISIBLE) {
                    // The buddy check uses the most important call from getActiveCall, not the
                    // incoming call read above.
                    val callContactBuddy = isCallContactBuddy(getActiveCall())
                    // Enabled needs chat accounts, while visible needs chat enabled, so the option
                    // can show yet be disabled.
                    viewProperties.setDeclineWithMessageEnabled(callContactBuddy && hasChatAccounts())
                    viewProperties.setDeclineWithMessageVisibility(if (callContactBuddy && isChatEnabled) View.VISIBLE else View.GONE)
                }
            }
            else -> super.updateViewProperties(viewId)
        }
    }

    override fun getActiveCall(): CallInfo? {
        return super.getMostImportantCall()
    }

    /**
     * Each read builds a new Flowable through getCallTimeFlowable.
     */
    val callTimeFlowable: Flowable<String>
        get() = getCallTimeFlowable(callsApi)
}
