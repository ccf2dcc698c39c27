/*
 * Single-result listener for a conference config query: the success callback completes the Single
 * with the config event in an EventHolder, and the failure callback fails it with a message
 * holding the SDK's error code and reason. Both hand their SDK event to the
 * ConferenceListenerSingle helpers, the success one along with the text to use when the payload is
 * missing.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.controller.collaboration.rx.entities.EventHolder
import com.lanvino.common.controller.collaboration.rx.rxlisteners.ConferenceListenerSingle
import com.rendator.sdk.SipVccsConferenceApi
import com.rendator.sdk.pb.VccsConference

/**
 * successErrorCode and trueErrorCode are only forwarded to ConferenceListenerSingle.
 */
internal class SipVccsConferenceApiImplGetConferenceConfigResultListener(
    accountId: Int,
    conferenceId: Int,
    successErrorCode: Int,
    trueErrorCode: Int
) : ConferenceListenerSingle<EventHolder<VccsConference.ConferenceConfigEvent>>(successErrorCode, trueErrorCode) {
    /**
     * Success wraps the config event with the account and conference ids that this listener was
     * built with, not with ids taken from the event.
     */
    override fun onQueryConferenceConfig(api: SipVccsConferenceApi?, event: VccsConference.OnQueryConferenceConfig): Int {
        reactToSingleSuccess(
            event,
            "Fetch conference config event is missing",
            { EventHolder(accountId, conferenceId, it.conferenceConfigEvent) })
        // The callback always returns 0, whatever reactToSingleSuccess did.
        return 0
    }

    override fun onQueryConferenceConfigFailure(api: SipVccsConferenceApi?,
                                                error: VccsConference.OnQueryConferenceConfigFailure): Int {
        // The message is built lazily from the failure code and reason.
        reactToSingleError(error,
            { "Error [${it.onQueryConferenceConfigFailureErrorCode}]: " +
                    it.onQueryConferenceConfigFailureReason })
        // Like the success callback, this answers the SDK with 0 whatever happened to the Single.
        return 0
    }
}
