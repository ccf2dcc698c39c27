/*
 * Completable listener for recording one participant. A participant list update is narrowed to the
 * active entries for participantId, and their isRecording is compared with record. A
 * set-is-recording failure becomes an error through the shared formatter object. The comparison
 * only feeds CrashInDebug, so the arrival of the update completes the request, not its contents.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.controller.collaboration.rx.rxlisteners.ConferenceListenerCompletable
import com.lanvino.common.util.CrashInDebug
import com.rendator.sdk.SipVccsConferenceApi
import com.rendator.sdk.pb.VccsConference

/**
 * Listener for a set-recording request on one participant. It completes on a participant list
 * update or fails on a set-is-recording failure; reactOn and reactOnError go straight to
 * ConferenceListenerCompletable.
 */
class SipVccsConferenceApiImplSetParticipantRecordingResultListener internal constructor(private val participantId: Int,
                                                                      private val record: Boolean,
                                                                      accountId: Int,
                                                                      conferenceId: Int,
                                                                      reactOn: Int,
                                                                      reactOnError: Int) : ConferenceListenerCompletable(reactOn, reactOnError) {

    /**
     * Example: participantId 7 and record true, and the update lists participant 7 with changeType
     * 1, callStatus 0 and isRecording false. The filters keep that entry, takeIf returns the list,
     * and also raises CrashInDebug. An entry whose changeType is not 1, or whose callStatus is not
     * 0, is dropped before the comparison.
     */
    override fun onParticipantListUpdated(conference: SipVccsConferenceApi?,
                                          event: VccsConference.OnParticipantListUpdated?): Int {
        // The check below only reports through CrashInDebug and never decides success. Success is
        // left to reactToCompletableSuccess, which also supplies the missing-event message.
        reactToCompletableSuccess(event, "Participant recording event is missing") {
            // Complain when any matching active participant's recording flag differs from the requested one
            it.participantListUpdatedEvent.participantListUpdatedEvent
                    .filter { change -> change.participantStatus != null }
                    .filter { change -> change.changeType == 1 }
                    .map { change -> change.participantStatus }
                    .filter { participant -> participant.callStatus == 0 }
                    .filter { participant -> participant.participantNumber == participantId }
                    .takeIf { pp -> pp.any { participant -> participant.isRecording != record } }
                    ?.also {
                        // This fires when any matching entry disagrees with record. An empty match
                        // list raises nothing, so an update that doesn't mention the participant
                        // still completes.
                        CrashInDebug.with("SipVccsConferenceApiImpl", "Participant wasn't flagged for recording")
                    }
        }
        // Returns 0 on every path, including the mismatch path above.
        return 0
    }

    override fun onSetIsRecordingFailure(apiImpl: SipVccsConferenceApi?, event: VccsConference.OnSetIsRecordingFailure?): Int {
        // The error text comes from a shared function object, which keeps the message format in
        // one place.
        reactToCompletableError(event, SipVccsConferenceApiImplSetParticipantRecordingFailureFormatter)
        // Returns 0 after the failure has been passed to the completable.
        return 0
    }
}
