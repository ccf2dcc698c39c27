/*
 * Wraps an unsubscribe from one bridge as a function of the conference API, so the caller picks
 * the API instance and receives the SDK's integer result.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.util.Log
import com.rendator.sdk.SipVccsConferenceApi

/**
 * Unsubscribes the account from the conference bridge.
 */
internal class SipVccsConferenceApiImplUnsubscribeRequest(private val accountId: Int, private val bridgeNumber: String) : (SipVccsConferenceApi) -> Int {
    override fun invoke(api: SipVccsConferenceApi): Int {
        Log.d("SipVccsConferenceApiImpl", "Unsubscribe from $bridgeNumber")
        return api.unsubscribe(accountId, bridgeNumber)
    }
}
