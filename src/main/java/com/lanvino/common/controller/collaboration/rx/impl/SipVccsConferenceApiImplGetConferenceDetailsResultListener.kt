/*
 * Single-result listener for one conference's details, which the SDK answers with a conference
 * list update rather than a dedicated event. On success the update goes to impl.withDetails
 * together with the requested conference id and a builder that wraps the found details in an
 * EventHolder; a list query failure fails the Single with error code and reason.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.controller.collaboration.rx.entities.EventHolder
import com.lanvino.common.controller.collaboration.rx.rxlisteners.ConferenceListenerSingle
import com.rendator.sdk.SipVccsConferenceApi
import com.rendator.sdk.pb.VccsConference

/**
 * impl is used only to reach withDetails, while the ids are captured by the success callback's
 * lambdas.
 */
internal class SipVccsConferenceApiImplGetConferenceDetailsResultListener(
    private val impl: SipVccsConferenceApiImpl,
    conferenceId: Int,
    accountId: Int,
    successErrorCode: Int,
    trueErrorCode: Int
) : ConferenceListenerSingle<EventHolder<VccsConference.ConferenceDetails>>(successErrorCode, trueErrorCode) {
    /**
     * A conference-list update completes this Single, and the requested conference's details are
     * picked out through impl.withDetails.
     */
    override fun onConferenceListUpdated(api: SipVccsConferenceApi?,
                                         event: VccsConference.OnConferenceListUpdated): Int {

        // What happens when the list lacks the conference depends on withDetails.
        reactToSingleSuccess(
            event,
            "Query conference details event is missing",
            { listEvent -> impl.withDetails(conferenceId, listEvent) { EventHolder(accountId, conferenceId, it) } })
        // 0 goes back to the SDK in every case.
        return 0
    }

    override fun onQueryConferenceListFailure(api: SipVccsConferenceApi?,
                                              error: VccsConference.OnQueryConferenceListFailure): Int {
        // A list-query failure fails the details request, with the code and reason in the message.
        reactToSingleError(error,
            { "Error [${it.onQueryConferenceListFailureErrorCode}]: " +
                    it.onQueryConferenceListFailureReason })

        return 0
    }
}
