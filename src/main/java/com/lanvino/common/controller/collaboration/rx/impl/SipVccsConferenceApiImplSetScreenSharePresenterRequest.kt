/*
 * Function object that logs the participant and calls the SDK's setScreenSharePresenter with the
 * account, conference and participant. It returns the SDK's result code unchanged.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.util.Log
import com.rendator.sdk.SipVccsConferenceApi

/**
 * Makes a participant the screen share presenter.
 */
internal class SipVccsConferenceApiImplSetScreenSharePresenterRequest(private val accountId: Int, private val conferenceId: Int, private val participantId: Int) : (SipVccsConferenceApi) -> Int {
    override fun invoke(api: SipVccsConferenceApi): Int {
        Log.d("SipVccsConferenceApiImpl", "Set screen share presenter: $participantId")
        return api.setScreenSharePresenter(accountId, conferenceId, participantId)
    }
}
