package com.lanvino.common.pushtotalk

import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager

import com.lanvino.common.util.Log

/**
 * Holds the registrar only to reach its conversations when a native call starts ringing.
 */
internal class NativeCallStateListener(
    private val registrar: NativeCallListenerRegistrar
) : PhoneStateListener() {

    override fun onCallStateChanged(state: Int, incomingNumber: String?) {
        super.onCallStateChanged(state, incomingNumber)
        Log.d("PttConversations", "Native call state change: $state")
        // Only RINGING ends the session; IDLE and OFFHOOK changes are just logged.
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            Log.d("PttConversations","New native call, ptt session will be ended.")
            // Checks for incoming native calls and ends
            // the active ptt session in case of one.
            registrar.conversations.terminateSession()
        }
    }
}
