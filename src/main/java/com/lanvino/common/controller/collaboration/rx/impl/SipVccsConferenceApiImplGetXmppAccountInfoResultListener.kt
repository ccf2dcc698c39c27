/*
 * Single-result listener for an XMPP account info query: the success callback completes the Single
 * with the XMPPAccountInfoEvent in an EventHolder, and the failure callback fails it with error
 * code and reason. Two conference ids come in: conferenceId only goes to ConferenceListenerSingle,
 * while targetConferenceId tags the emitted result.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.controller.collaboration.rx.entities.EventHolder
import com.lanvino.common.controller.collaboration.rx.rxlisteners.ConferenceListenerSingle
import com.rendator.sdk.SipVccsConferenceApi
import com.rendator.sdk.pb.VccsConference.OnXMPPAccountInfo
import com.rendator.sdk.pb.VccsConference.OnXMPPAccountInfoFailure
import com.rendator.sdk.pb.VccsConference.XMPPAccountInfoEvent

/**
 * Listener that resolves a single with the XMPP account info for one conference, or fails it with
 * a formatted error.
 */
class SipVccsConferenceApiImplGetXmppAccountInfoResultListener (
    accountId: Int,
    private val targetConferenceId: Int,
    conferenceId: Int,
    timeout: Int
): ConferenceListenerSingle<EventHolder<XMPPAccountInfoEvent>>(conferenceId, timeout) {

    /**
     * A null event is handed on to reactToSingleSuccess together with the missing-event text.
     */
    override fun onXMPPAccountInfo(api: SipVccsConferenceApi?, event: OnXMPPAccountInfo?): Int {
        reactToSingleSuccess(event, "XMPP account info event is missing") {
            // The holder carries targetConferenceId, not the conferenceId the listener was built
            // with, so results are tagged with the conference they were requested for.
            EventHolder(accountId, targetConferenceId, it.xmppAccountInfoEvent)
        }
        // Both callbacks answer the SDK with 0; success or failure travels only through the
        // Single.
        return 0
    }

    override fun onXMPPAccountInfoFailure(api: SipVccsConferenceApi?, event: OnXMPPAccountInfoFailure?): Int {
        // Error text combines code and reason, for example "Error [5]: reason".
        reactToSingleError(event) { "Error [${it.onXMPPAccountInfoFailureErrorCode}]: ${it.onXMPPAccountInfoFailureReason}" }
        return 0
    }
}
