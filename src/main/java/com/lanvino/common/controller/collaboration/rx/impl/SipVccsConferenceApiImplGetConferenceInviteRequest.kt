/*
 * Request step given the SDK api: it logs, then passes account and conference ids to
 * queryConferenceInvite and returns the SDK's status code unchanged.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.util.Log
import com.rendator.sdk.SipVccsConferenceApi

/**
 * Asks the SDK for the invitation to the conference.
 */
internal class SipVccsConferenceApiImplGetConferenceInviteRequest(private val accountId: Int, private val conferenceId: Int) : (SipVccsConferenceApi) -> Int {
    override fun invoke(api: SipVccsConferenceApi): Int {
        Log.d("SipVccsConferenceApiImpl", "Query conference invite")
        return api.queryConferenceInvite(accountId, conferenceId)
    }
}
