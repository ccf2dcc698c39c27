/*
 * Single-result listener for a conference invite query: the success callback completes the Single
 * with the full invite event in an EventHolder tagged with the constructor's ids, and the failure
 * callback fails it with a text read from the failure event. Both callbacks go through the
 * ConferenceListenerSingle helpers and answer the SDK with 0.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.controller.collaboration.rx.entities.EventHolder
import com.lanvino.common.controller.collaboration.rx.rxlisteners.ConferenceListenerSingle
import com.rendator.sdk.SipVccsConferenceApi
import com.rendator.sdk.pb.VccsConference

/**
 * The two error code parameters are only passed on to ConferenceListenerSingle.
 */
internal class SipVccsConferenceApiImplGetConferenceInviteResultListener(
    accountId: Int,
    conferenceId: Int,
    successErrorCode: Int,
    trueErrorCode: Int
) : ConferenceListenerSingle<EventHolder<VccsConference.OnQueryConferenceInvite>>(successErrorCode, trueErrorCode) {
    override fun onQueryConferenceInvite(api: SipVccsConferenceApi?,
                                         event: VccsConference.OnQueryConferenceInvite): Int {

        // The whole invite event is emitted, not a sub-field, paired with the constructor's
        // account and conference ids.
        reactToSingleSuccess(
            event,
            "Conference invite event is missing",
            { EventHolder(accountId, conferenceId, it) })
        return 0
    }

    override fun onQueryConferenceInviteFailure(api: SipVccsConferenceApi?,
                                                error: VccsConference.OnQueryConferenceInviteFailure): Int {
        // The failure message uses onXMPPAccountInfoFailureReason as it stands.
        reactToSingleError(error, { it.onXMPPAccountInfoFailureReason })
        return 0
    }
}
