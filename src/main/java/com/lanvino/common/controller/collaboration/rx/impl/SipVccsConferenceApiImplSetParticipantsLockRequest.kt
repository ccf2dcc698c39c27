/*
 * Function object that logs the lock flag and calls the SDK's setParticipantLock for the given
 * account and conference. It returns the SDK's result code unchanged.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.util.Log
import com.rendator.sdk.SipVccsConferenceApi

/**
 * Locks or unlocks the conference for new participants.
 */
internal class SipVccsConferenceApiImplSetParticipantsLockRequest(private val accountId: Int, private val conferenceId: Int, private val lock: Boolean) : (SipVccsConferenceApi) -> Int {
    override fun invoke(api: SipVccsConferenceApi): Int {
        Log.d("SipVccsConferenceApiImpl", "Set participants lock: $lock")
        return api.setParticipantLock(accountId, conferenceId, lock)
    }
}
