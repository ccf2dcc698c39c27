/*
 * When run, creates a call-state listener, stores it on the conversations object, and registers it
 * with the telephony manager for call-state changes.
 */
package com.lanvino.common.pushtotalk

import android.telephony.PhoneStateListener

internal class NativeCallListenerRegistrar(
    val conversations: PttConversations
) : Runnable {
    override fun run() {
        // The listener is stored before it is registered, and it reaches conversations back
        // through this registrar.
        conversations.phoneStateListener = NativeCallStateListener(this)
        conversations.systemServices.telephonyManager.listen(
            conversations.phoneStateListener,
            PhoneStateListener.LISTEN_CALL_STATE
        )
    }
}
