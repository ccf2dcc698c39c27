/*
 * Request step given the SDK api: it logs, then passes the account and conference ids to
 * queryConferenceConfig and returns its status code as is.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.util.Log
import com.rendator.sdk.SipVccsConferenceApi

/**
 * Asks the SDK for the configuration of the conference.
 */
internal class SipVccsConferenceApiImplGetConferenceConfigRequest(private val accountId: Int, private val conferenceId: Int) : (SipVccsConferenceApi) -> Int {
    override fun invoke(api: SipVccsConferenceApi): Int {
        Log.d("SipVccsConferenceApiImpl", "Query conference config")
        return api.queryConferenceConfig(accountId, conferenceId)
    }
}
