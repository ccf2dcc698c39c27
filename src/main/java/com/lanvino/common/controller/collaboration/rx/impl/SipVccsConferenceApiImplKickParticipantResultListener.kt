/*
 * Completable listener for a participant kick: it completes on the next participant list update
 * and fails on a kick failure with error code and reason. The update is checked but never used to
 * fail the Completable: statuses are gathered from it, narrowed to the kicked participant's handle
 * and callStatus 3, and their count decides between a CrashInDebug report and a debug log of the
 * whole event.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.controller.collaboration.rx.rxlisteners.ConferenceListenerCompletable
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.dumpToString
import com.rendator.sdk.SipVccsConferenceApi
import com.rendator.sdk.pb.VccsConference.OnKickParticipantFailure
import com.rendator.sdk.pb.VccsConference.OnParticipantListUpdated

/**
 * Listener completing once the participant list update arrives after a kick.
 */
class SipVccsConferenceApiImplKickParticipantResultListener(
    private val participantHandle: Int,
    accountId: Int,
    private val targetConferenceId: Int,
    conferenceId: Int,
    timeout: Int
): ConferenceListenerCompletable(conferenceId, timeout) {
    override fun onParticipantListUpdated(api: SipVccsConferenceApi?, event: OnParticipantListUpdated): Int {
        reactToCompletableSuccess(event, "Participant kick event is missing") {
            // Entries without a participantStatus are skipped before matching.
            val participantStatuses =
                it.participantListUpdatedEvent.participantListUpdatedEvent
                .filter{ it.participantStatus != null }
                .map{ it.participantStatus }

            // Example: an update with statuses for handles 7 and 9, both at callStatus 3, and
            // participantHandle 7 leaves one entry, so the log branch runs.
            val kickedParticipants = participantStatuses
                .filter{it.participantNumber == participantHandle}
                .filter{ it.callStatus == 3 }

            // Exactly one matching entry with callStatus 3 counts as a kicked participant; none or
            // duplicates go to CrashInDebug, but the completable still follows the success path.
            if (kickedParticipants.size != 1)
                CrashInDebug.with("SipVccsConferenceApiImpl", "Participant wasn't kicked")
            else
                Log.d("SipVccsConferenceApiImpl", "Participant kicked: ${it.dumpToString()}")
        }
        return 0
    }

    /**
     * Example error text: code 4 with reason r gives "Error [4]: r".
     */
    override fun onKickParticipantFailure(api: SipVccsConferenceApi?, event: OnKickParticipantFailure?): Int {
        reactToCompletableError(event) { "Error [${it.onKickParticipantFailureErrorCode}]: ${it.onKickParticipantFailureReason}" }
        return 0
    }
}
