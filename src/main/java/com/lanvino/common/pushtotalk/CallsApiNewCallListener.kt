package com.lanvino.common.pushtotalk

import com.lanvino.common.controller.phone.callsapi.CallInfo
import com.lanvino.common.controller.phone.callsapi.CallsApiAdapter
import com.lanvino.common.util.Log

internal class CallsApiNewCallListener(
    private val conversations: PttConversations
) : CallsApiAdapter() {

    override fun onNewCall(newCall: CallInfo, first: Boolean) {
        // Checks for incoming sip calls and ends
        // the active ptt session in case of one.
        Log.d("PttConversations", "New sip call with id: ${newCall.callId}, any active PTT session will be ended.")
        // Termination is posted to the single thread executor instead of running on the callback
        // thread, so session changes stay on one thread.
        conversations.singleThreadExecutor.execute(conversations::terminateSession)
    }
}
