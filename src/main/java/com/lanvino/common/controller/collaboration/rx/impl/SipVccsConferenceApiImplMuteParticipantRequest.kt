/*
 * Request step given the SDK api: it logs the handle and requested state, then passes account,
 * conference, participant handle and mute flag to muteParticipant, returning the status code as
 * is.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.util.Log
import com.rendator.sdk.SipVccsConferenceApi

/**
 * Mutes or unmutes one participant.
 */
internal class SipVccsConferenceApiImplMuteParticipantRequest(private val accountId: Int, private val conferenceId: Int, private val participantHandle: Int, private val mute: Boolean) : (SipVccsConferenceApi) -> Int {
    override fun invoke(api: SipVccsConferenceApi): Int {
        Log.d("SipVccsConferenceApiImpl", "Mute participant $participantHandle: $mute")
        return api.muteParticipant(accountId, conferenceId, participantHandle, mute)
    }
}
