/*
 * Single-result listener for a connection info lookup by subscription code: a connection info
 * callback completes the Single with the event's ConferenceConnectionInfoEvent in an EventHolder,
 * and a failure callback fails it with the bare reason text. Because the request carried only a
 * subscription code, the conference id in the result comes from the SDK event, which is how
 * downstream steps learn which conference the code belongs to.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.controller.collaboration.rx.entities.EventHolder
import com.lanvino.common.controller.collaboration.rx.rxlisteners.ConferenceListenerSingle
import com.rendator.sdk.SipVccsConferenceApi
import com.rendator.sdk.pb.VccsConference

internal class SipVccsConferenceApiImplGetConferenceConnectionInfoResultListener(
    accountId: Int,
    successErrorCode: Int,
    trueErrorCode: Int
) : ConferenceListenerSingle<EventHolder<VccsConference.ConferenceConnectionInfoEvent>>(successErrorCode, trueErrorCode) {
    /**
     * Unlike the other listeners, the conference id here comes from the event's handle, because no
     * conference id is passed in.
     */
    override fun onConferenceConnectionInfo(api: SipVccsConferenceApi?,
                                                   event: VccsConference.OnConferenceConnectionInfo): Int {
        // The string is the error message used when the expected event payload is missing.
        reactToSingleSuccess(
            event,
            "Conference connection event is missing",
            { EventHolder(accountId, it.vccsConferenceHandle, it.conferenceConnectionInfoEvent)})
        // 0 goes back to the SDK in every case; the real outcome travels only through the Single.
        return 0
    }

    override fun onConferenceConnectionInfoFailure(api: SipVccsConferenceApi?,
                                                          error: VccsConference.OnConferenceConnectionInfoFailure): Int {
        // Only the failure reason forms the message; no error code is prefixed.
        reactToSingleError(error, { it.onConferenceConnectionInfoFailureReason })
        return 0
    }
}
