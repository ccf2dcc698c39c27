/*
 * Turns participant-list update callbacks into EventHolder values carrying a list of participant
 * statuses. The base ids go to the superclass, while accountId and conferenceId are stamped onto
 * each holder the lambda builds.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.controller.collaboration.rx.entities.EventHolder
import com.lanvino.common.controller.collaboration.rx.rxlisteners.ConferenceListenerObservable
import com.rendator.sdk.SipVccsConferenceApi
import com.rendator.sdk.pb.VccsConference

internal class SipVccsConferenceApiImplObserveParticipantChangesListener(
    accountId: Int,
    conferenceId: Int,
    baseAccountId: Int,
    baseConferenceId: Int
) : ConferenceListenerObservable<EventHolder<List<VccsConference.ParticipantStatus>>>(baseAccountId, baseConferenceId) {

    // region Methods to override
    override fun onParticipantListUpdated(api: SipVccsConferenceApi?, event: VccsConference.OnParticipantListUpdated?) =
        reactToObservableEvent(event, "Participant list change event is missing") {
            // The inner it is each list entry, shadowing the event; entries without a status are
            // dropped, so three entries with one null status give two statuses, and an all-null
            // list gives an empty one.
            EventHolder(accountId, conferenceId, it.participantListUpdatedEvent.participantListUpdatedEvent
                .filter { it.participantStatus != null }
                .map { it.participantStatus })
        }
    // endregion
}
