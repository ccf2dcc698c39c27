/*
 * Completable listener for a mute-others request. A participant list update completes it, after
 * checking that each relevant participant now has isMuted equal to the requested mute. A set-mode
 * failure fails it with the error code and the reason. A mismatch only feeds CrashInDebug.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.controller.collaboration.rx.rxlisteners.ConferenceListenerCompletable
import com.lanvino.common.util.CrashInDebug
import com.rendator.sdk.SipVccsConferenceApi
import com.rendator.sdk.pb.VccsConference.OnParticipantListUpdated
import com.rendator.sdk.pb.VccsConference.OnSetConferenceModeFailure

/**
 * Listener for muting or unmuting the other participants; success is read from the participant
 * list update.
 */
class SipVccsConferenceApiImplSetMuteOthersResultListener(
        private val mute: Boolean,
        accountId: Int,
        conferenceId: Int,
        sid: Int,
        requestId: Int
) : ConferenceListenerCompletable(sid, requestId) {

    /**
     * Returns 0 to the SDK on every path.
     */
    override fun onParticipantListUpdated(api: SipVccsConferenceApi?, event: OnParticipantListUpdated?) = 0.also {
        // Example: with mute true, a non-moderator entry with changeType 1, callStatus 0 and
        // isMuted false makes any() true and raises CrashInDebug. A moderator in the same state is
        // ignored.
        reactToCompletableSuccess(event, "Mute others event is missing") {

            // Only entries with a status and change type 1 are checked; moderators and those whose
            // callStatus is not 0 are skipped, since the mute is not expected to reach them.
            if (it.participantListUpdatedEvent.participantListUpdatedEvent
                            .filter { it.participantStatus != null }
                            .filter { it.changeType == 1 }
                            .map { it.participantStatus }
                            .filter { !it.isModerator && it.callStatus == 0 }
                            .any { it.isMuted != mute }) {

                // A lagging participant is reported only through the debug crash; the completable
                // still succeeds.
                CrashInDebug.with("SipVccsConferenceApiImpl", "There are participants who haven't changed state!")
            }
        }
    }

    /**
     * The failure text is "Error [code]: reason", taken from the set-mode failure.
     */
    override fun onSetConferenceModeFailure(api: SipVccsConferenceApi?, error: OnSetConferenceModeFailure?) = 0.also {
        reactToCompletableError(error) {
            "Error [${it.onSetConferenceModeFailureErrorCode}]: ${it.onSetConferenceModeFailureReason}"
        }
    }
}
