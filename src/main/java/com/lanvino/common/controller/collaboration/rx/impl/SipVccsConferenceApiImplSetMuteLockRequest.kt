/*
 * Function object that logs the requested lock value and passes it, with the account and the
 * conference, to the SDK's setMuteLock. It returns the SDK's result code unchanged.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.util.Log
import com.rendator.sdk.SipVccsConferenceApi

/**
 * Locks or unlocks the participants' mute state.
 */
internal class SipVccsConferenceApiImplSetMuteLockRequest(private val accountId: Int, private val conferenceId: Int, private val lock: Boolean) : (SipVccsConferenceApi) -> Int {
    override fun invoke(api: SipVccsConferenceApi): Int {
        Log.d("SipVccsConferenceApiImpl", "Set mute lock: $lock")
        return api.setMuteLock(accountId, conferenceId, lock)
    }
}
