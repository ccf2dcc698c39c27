/*
 * Wraps one subscription request as a function of the conference API, so the caller decides which
 * API instance runs it and gets back the SDK's integer result.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.controller.collaboration.rx.entities.SubscriptionRequest
import com.lanvino.common.util.Log
import com.rendator.sdk.SipVccsConferenceApi

/**
 * Subscribes the account to a conference with the request's data; the answer comes to the listener.
 */
internal class SipVccsConferenceApiImplSubscribeRequest(private val request: SubscriptionRequest) : (SipVccsConferenceApi) -> Int {
    override fun invoke(api: SipVccsConferenceApi): Int {
        Log.d("SipVccsConferenceApiImpl", "Subscribe to ${request.bridgeSip}")
        return with(request) {
            // A null bridgeSip is sent as the empty string, while every other field of the request
            // goes through unchanged.
            api.subscribe(accountId, sipAor, capabilities, appId, pinCode, bridgeSip ?: "", subscriptionCode,
                sipAddress, participantType, currentLocale)
        }
    }
}
