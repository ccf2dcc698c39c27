/*
 * Function object that logs the mute flag and calls the SDK's setMuteOthers for the account and
 * the conference. It returns the SDK's result code unchanged.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.util.Log
import com.rendator.sdk.SipVccsConferenceApi

/**
 * Mutes or unmutes every other participant.
 */
internal class SipVccsConferenceApiImplSetMuteOthersRequest(private val accountId: Int, private val conferenceId: Int, private val mute: Boolean) : (SipVccsConferenceApi) -> Int {
    override fun invoke(api: SipVccsConferenceApi): Int {
        Log.d("SipVccsConferenceApiImpl", "Set mute others: $mute")
        return api.setMuteOthers(accountId, conferenceId, mute)
    }
}
