/*
 * Completable listener for locking the conference to new participants. A conference list update is
 * checked in two steps: the account handle against accountId, then this conference's
 * participantLocked against locked. Each mismatch only raises CrashInDebug. A set-mode failure
 * fails the request with the error code and the reason.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.controller.collaboration.rx.rxlisteners.ConferenceListenerCompletable
import com.lanvino.common.util.CrashInDebug
import com.rendator.sdk.SipVccsConferenceApi
import com.rendator.sdk.pb.VccsConference

/**
 * Listener for a lock or unlock request on the participant list. It is checked against a
 * conference list update, not a participant update.
 */
class SipVccsConferenceApiImplSetParticipantsLockResultListener internal constructor(private val api: SipVccsConferenceApiImpl,
                                                                  accountId: Int,
                                                                  conferenceId: Int,
                                                                  val locked: Boolean,
                                                                  reactOn: Int,
                                                                  reactOnError: Int) : ConferenceListenerCompletable(reactOn, reactOnError) {

    override fun onConferenceListUpdated(conference: SipVccsConferenceApi?,
                                         event: VccsConference.OnConferenceListUpdated?): Int {
        reactToCompletableSuccess(event, "Participants lock event is missing") { listEvent ->
            when (accountId == event?.vccsAccountHandle) {
                // A different account handle, or a null event, makes the comparison false.
                false -> CrashInDebug.with("SipVccsConferenceApiImpl", "Invalid account ID")
                // When the account matches, nothing needs to be done.
                true -> {}
            }
            // withDetails may return null, which is treated like false below. So a conference
            // missing from listEvent counts as an unchanged lock.
            val lockStatusChanged = api.withDetails(conferenceId, listEvent) {
                // Example: with locked true and the listed details showing participantLocked true,
                // the block yields true and no crash is raised.
                it.participantLocked == locked
            }
            if (lockStatusChanged != true) {
                CrashInDebug.with("SipVccsConferenceApiImpl", "Participant lock hasn't changed state!")
            }
        }
        // Returns 0 to the SDK whatever the check found.
        return 0
    }

    /**
     * The failure for a lock request arrives as a set-conference-mode failure, so this callback is
     * where the request fails.
     */
    override fun onSetConferenceModeFailure(api: SipVccsConferenceApi?,
                                            event: VccsConference.OnSetConferenceModeFailure?): Int {
        reactToCompletableError(event) {
            "Error [${it.onSetConferenceModeFailureErrorCode}]: ${it.onSetConferenceModeFailureReason}"
        }
        return 0
    }
}
