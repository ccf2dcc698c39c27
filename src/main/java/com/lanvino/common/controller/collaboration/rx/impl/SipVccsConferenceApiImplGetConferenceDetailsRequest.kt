/*
 * Request step given the SDK api: it logs the conference id, then passes account and conference
 * ids to queryConferenceDetails and returns the status code as is.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.util.Log
import com.rendator.sdk.SipVccsConferenceApi

/**
 * Asks the SDK for the details of one conference.
 */
internal class SipVccsConferenceApiImplGetConferenceDetailsRequest(private val accountId: Int, private val conferenceId: Int) : (SipVccsConferenceApi) -> Int {
    override fun invoke(api: SipVccsConferenceApi): Int {
        Log.d("SipVccsConferenceApiImpl", "Query conference details: $conferenceId")
        return api.queryConferenceDetails(accountId, conferenceId)
    }
}
