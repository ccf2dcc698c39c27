/*
 * Completable listener for a mute or unmute request, paired with the mute request step. A mute
 * failure fails it with error code and reason; a participant list update is checked by narrowing
 * its entries to statuses with changeType 1 and callStatus 0 for the requested handle and
 * comparing their isMuted flags with mute. Only the base ids reach ConferenceListenerCompletable.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.controller.collaboration.rx.rxlisteners.ConferenceListenerCompletable
import com.lanvino.common.util.CrashInDebug
import com.rendator.sdk.SipVccsConferenceApi
import com.rendator.sdk.pb.VccsConference

/**
 * Completes once a participant list update arrives; a mismatch in the reported mute state only
 * triggers CrashInDebug and does not turn the completion into an error.
 */
internal class SipVccsConferenceApiImplMuteParticipantResultListener(
    private val participantHandle: Int,
    private val mute: Boolean,
    accountId: Int,
    conferenceId: Int,
    baseAccountId: Int,
    baseConferenceId: Int
) : ConferenceListenerCompletable( baseAccountId, baseConferenceId) {

    // region Methods to override
    override fun onParticipantListUpdated(
        api: SipVccsConferenceApi?,
        event: VccsConference.OnParticipantListUpdated?
    ): Int {
        // Example: two entries for handle 5 with changeType 1 and callStatus 0, one muted and one
        // not, with mute true give all() false and so CrashInDebug; an entry with any other
        // changeType is ignored.
        reactToCompletableSuccess(event, "Participant mute event is missing") {
            // Participants whose status was updated in this event and match the requested handle
            val mutedParticipants = it.participantListUpdatedEvent.participantListUpdatedEvent
                .filter { it.participantStatus != null }
                .filter { it.changeType == 1 }
                .map { it.participantStatus }
                .filter { it.callStatus == 0 }
                .filter { it.participantNumber == participantHandle }
            // all() is true on an empty list, so an update that does not mention this participant
            // still counts as the requested mute state.
            val mutedStatusChanged = mutedParticipants.all { it.isMuted == mute }
            if (!mutedStatusChanged) {
                CrashInDebug.with("SipVccsConferenceApiImpl", "Participant wasn't ${if (mute) "muted" else "unmuted"}")
            }
        }
        // 0 goes back to the SDK whatever the check found.
        return 0
    }

    /**
     * The error text puts the failure code and reason into one message, e.g. "Error [3]: reason".
     */
    override fun onMuteParticipantFailure(
        api: SipVccsConferenceApi?,
        error: VccsConference.OnMuteParticipantFailure?
    ): Int {
        // SipVccsConferenceApiImplMuteParticipantFailureFormatter builds the same text from the
        // same fields.
        reactToCompletableError(error) {
            "Error [${it.onMuteParticipantFailureErrorCode}]: ${it.onMuteParticipantFailureReason}"
        }
        return 0
    }
    // endregion
}
