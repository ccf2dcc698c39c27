/*
 * Request step given the SDK api: it logs the requested chime state, then passes account id,
 * conference id and chimeEnabled to setChimeStatus, returning the status code unchanged.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.util.Log
import com.rendator.sdk.SipVccsConferenceApi

/**
 * Turns the entry and exit chime on or off.
 */
internal class SipVccsConferenceApiImplSetChimeStatusRequest(private val accountId: Int, private val conferenceId: Int, private val chimeEnabled: Boolean) : (SipVccsConferenceApi) -> Int {
    override fun invoke(api: SipVccsConferenceApi): Int {
        Log.d("SipVccsConferenceApiImpl", "Set chime: $chimeEnabled")
        return api.setChimeStatus(accountId, conferenceId, chimeEnabled)
    }
}
