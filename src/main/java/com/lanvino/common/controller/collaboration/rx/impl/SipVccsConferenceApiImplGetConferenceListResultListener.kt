/*
 * Single-result listener for an account's conference list: a list update completes the Single with
 * the update's non-null conference details wrapped in an EventHolder, and a query failure fails it
 * with the reason text. An empty list is still emitted as a success, so consumers that read the
 * first entry have to drop empty results first, as
 * ReactiveCollabApiImplNonEmptyConferenceListFilter does.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.controller.collaboration.rx.entities.EventHolder
import com.lanvino.common.controller.collaboration.rx.rxlisteners.ConferenceListenerSingle
import com.rendator.sdk.SipVccsConferenceApi
import com.rendator.sdk.pb.VccsConference.ConferenceDetails
import com.rendator.sdk.pb.VccsConference.OnConferenceListUpdated
import com.rendator.sdk.pb.VccsConference.OnQueryConferenceListFailure

/**
 * Listener that resolves a single with the account's conference list, tagged with accountId and
 * conferenceId.
 */
class SipVccsConferenceApiImplGetConferenceListResultListener(
    accountId: Int,
    conferenceId: Int,
    timeout: Int
): ConferenceListenerSingle<EventHolder<List<ConferenceDetails>>>(conferenceId, timeout){
    /**
     * The event parameter is nullable here and is handed to reactToSingleSuccess together with the
     * missing-event text.
     */
    override fun onConferenceListUpdated(api: SipVccsConferenceApi?, event: OnConferenceListUpdated?): Int {
        reactToSingleSuccess(event, "Query list event is missing") {
            // Entries whose conferenceDetails is null are dropped before mapping, so the emitted
            // list never holds nulls; an update with no usable entries yields an empty list.
            EventHolder(accountId, conferenceId, it.conferenceListUpdatedEvent.conferenceListChange.filter { it.conferenceDetails != null }.map { it.conferenceDetails })
        }
        // 0 is returned to the SDK from both callbacks.
        return 0
    }

    override fun onQueryConferenceListFailure(api: SipVccsConferenceApi?, event: OnQueryConferenceListFailure?): Int {
        // The failure reason alone becomes the error text, unlike the other failures here that
        // also carry an error code.
        reactToSingleError(event) { it.onQueryConferenceListFailureReason }
        return 0
    }
}
