/*
 * Request step given the SDK api: it logs, then calls getConferenceConnectionInfo with the account
 * id and subscription code, returning the status code as is; no conference id is needed at this
 * stage.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.util.Log
import com.rendator.sdk.SipVccsConferenceApi

/**
 * Asks the SDK for the connection info of the conference with the subscription code; the answer comes to the listener.
 */
internal class SipVccsConferenceApiImplGetConferenceConnectionInfoRequest(private val accountId: Int, private val subscriptionCode: String) : (SipVccsConferenceApi) -> Int {
    override fun invoke(api: SipVccsConferenceApi): Int {
        Log.d("SipVccsConferenceApiImpl", "Query conference connection info")
        return api.getConferenceConnectionInfo(accountId, subscriptionCode)
    }
}
