/*
 * Request step given the SDK api: it logs the participant handle, then asks KickParticipant to
 * remove that participant from the account's conference.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.util.Log
import com.rendator.sdk.SipVccsConferenceApi

/**
 * Callable handed an SDK api to issue the kick; the result comes back through a separate listener.
 */
class SipVccsConferenceApiImplKickParticipantRequest(
    private val participantHandle: Int,
    private val accountId: Int,
    private val conferenceId: Int
) : (SipVccsConferenceApi) -> Int {
    /**
     * Arguments reach the SDK in the order account, conference, participant, which differs from
     * the constructor's order.
     */
    override fun invoke(api: SipVccsConferenceApi): Int {
        Log.d("SipVccsConferenceApiImpl", "Kicking participant: $participantHandle")
        // The returned SDK status is passed back unchanged to the caller.
        return api.KickParticipant(accountId, conferenceId, participantHandle)
    }
}
