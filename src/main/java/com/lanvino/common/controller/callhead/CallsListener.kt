/*
 * Bridges calls API callbacks to CallHeadController: each callback posts its work to the main
 * looper, where mCallHeads is searched by callId. A new call gets a head only once, and an update
 * for an unknown call creates its head.
 */
package com.lanvino.common.controller.callhead

import android.os.Handler
import android.os.Looper
import com.lanvino.common.controller.phone.callsapi.CallInfo
import com.lanvino.common.controller.phone.callsapi.CallsApiAdapter

/**
 * Keeps one call head per call: adds a head for a new call, refreshes it when the call changes and
 * removes it when the call ends. Window changes are made on the main thread.
 */
internal class CallsListener(private val controller: CallHeadController) : CallsApiAdapter() {

    private val mainHandler = Handler(Looper.getMainLooper())

    private fun findHead(callId: Int) = controller.mCallHeads.firstOrNull { it.callId == callId }

    override fun onNewCall(call: CallInfo, wasOnline: Boolean) {
        mainHandler.post {
            // onCallUpdated may already have added a head for this call.
            if (findHead(call.callId) == null) {
                controller.addCallHead(call)
            }
        }
    }

    override fun onCallUpdated(call: CallInfo) {
        mainHandler.post {
            val holder = findHead(call.callId)
            if (holder == null) {
                controller.addCallHead(call)
            } else {
                controller.updateCallHeadView(holder, call)
            }
        }
    }

    override fun onCallEnded(endedCall: CallInfo, wasLastCall: Boolean) {
        mainHandler.post {
            // A call without a head ends the runnable with nothing changed.
            val holder = findHead(endedCall.callId) ?: return@post
            controller.cancelAsyncOperation(endedCall.callId)
            controller.mCallHeads.remove(holder)
            // removeView on a view not attached to the window throws, so only an attached
            // container is removed.
            if (holder.container.isAttachedToWindow) {
                controller.mWindowManager.removeView(holder.container)
            }
            // The hangup view stays while other calls continue.
            if (wasLastCall) {
                controller.hideHangupView()
            }
        }
    }
}
