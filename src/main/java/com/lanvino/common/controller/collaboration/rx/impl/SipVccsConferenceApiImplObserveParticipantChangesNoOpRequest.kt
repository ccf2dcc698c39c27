/*
 * Request step for observing participant changes: it never touches the api and returns 0, which
 * the subscribe adapter never treats as a failure.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.rendator.sdk.SipVccsConferenceApi

/**
 * Observing needs no request: the events come to the listener registered for the account, so this
 * issues nothing and reports success.
 */
internal object SipVccsConferenceApiImplObserveParticipantChangesNoOpRequest : (SipVccsConferenceApi) -> Int {
    override fun invoke(api: SipVccsConferenceApi): Int = 0
}
