/*
 * Request step given the SDK api: it logs the guest flag, then passes account id, conference id
 * and guestMode to queryXMPPAccountInfo and returns the status code unchanged.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.util.Log
import com.rendator.sdk.SipVccsConferenceApi

/**
 * Asks the SDK for the chat (XMPP) account of the conference.
 */
internal class SipVccsConferenceApiImplGetXmppAccountInfoRequest(private val accountId: Int, private val conferenceId: Int, private val guestMode: Boolean) : (SipVccsConferenceApi) -> Int {
    override fun invoke(api: SipVccsConferenceApi): Int {
        Log.d("SipVccsConferenceApiImpl", "Query XMPP account info, guest: $guestMode")
        return api.queryXMPPAccountInfo(accountId, conferenceId, guestMode)
    }
}
