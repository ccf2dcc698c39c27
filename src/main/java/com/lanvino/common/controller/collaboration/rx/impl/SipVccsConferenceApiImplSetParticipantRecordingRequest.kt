/*
 * Function object that logs the participant and the record flag, then calls the SDK's
 * setIsRecording with the account, conference, participant and flag. It returns the SDK's result
 * code unchanged.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.util.Log
import com.rendator.sdk.SipVccsConferenceApi

/**
 * Starts or stops recording one participant.
 */
internal class SipVccsConferenceApiImplSetParticipantRecordingRequest(private val accountId: Int, private val conferenceId: Int, private val participantId: Int, private val record: Boolean) : (SipVccsConferenceApi) -> Int {
    override fun invoke(api: SipVccsConferenceApi): Int {
        Log.d("SipVccsConferenceApiImpl", "Set participant $participantId recording: $record")
        return api.setIsRecording(accountId, conferenceId, participantId, record)
    }
}
