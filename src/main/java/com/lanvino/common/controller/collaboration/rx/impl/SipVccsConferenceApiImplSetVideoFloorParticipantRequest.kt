/*
 * Function object that logs the participant and calls the SDK's setVideoFloorParticipant with the
 * account, conference and participant. It returns the SDK's result code unchanged. The result
 * listener treats -1 as no floor holder.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.util.Log
import com.rendator.sdk.SipVccsConferenceApi

/**
 * Gives the video floor to a participant.
 */
internal class SipVccsConferenceApiImplSetVideoFloorParticipantRequest(private val accountId: Int, private val conferenceId: Int, private val participantId: Int) : (SipVccsConferenceApi) -> Int {
    override fun invoke(api: SipVccsConferenceApi): Int {
        Log.d("SipVccsConferenceApiImpl", "Set video floor participant: $participantId")
        return api.setVideoFloorParticipant(accountId, conferenceId, participantId)
    }
}
