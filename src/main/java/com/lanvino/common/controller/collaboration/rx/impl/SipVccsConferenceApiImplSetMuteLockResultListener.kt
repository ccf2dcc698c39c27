/*
 * Completable listener for a mute-lock request. Success arrives as a conference list update, and
 * the conference details found through impl.withDetails are compared with the requested lock.
 * Failure arrives as a set-mode failure and becomes an error built from the code and the reason. A
 * failed check only raises CrashInDebug and does not turn success into an error.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.controller.collaboration.rx.rxlisteners.ConferenceListenerCompletable
import com.lanvino.common.util.CrashInDebug
import com.rendator.sdk.SipVccsConferenceApi
import com.rendator.sdk.pb.VccsConference.OnConferenceListUpdated
import com.rendator.sdk.pb.VccsConference.OnSetConferenceModeFailure

/**
 * Listener for a mute-lock change on one conference; success comes as a conference list update,
 * failure as a set-mode failure, each reported once to the completable.
 */
internal class SipVccsConferenceApiImplSetMuteLockResultListener(
        private val impl: SipVccsConferenceApiImpl,
        accountId: Int,
        conferenceId: Int,
        private val lock: Boolean,
        sid: Int,
        requestId: Int
) : ConferenceListenerCompletable(sid, requestId) {

    /**
     * The expression body with 0.also runs the check and still returns 0 to the SDK.
     */
    override fun onConferenceListUpdated(api: SipVccsConferenceApi?, event: OnConferenceListUpdated?) = 0.also {
        // Example: with lock true and the listed conference showing muteLocked false, withDetails
        // yields false and CrashInDebug fires.
        reactToCompletableSuccess(event, "Mute lock event is missing") { listEvent ->
            if (accountId != event?.vccsAccountHandle) CrashInDebug.with("SipVccsConferenceApiImpl", "Invalid account ID")

            // Null when the conference is absent from the list, so only a confirmed matching
            // muteLocked passes the check below.
            val lockOk = impl.withDetails(conferenceId, listEvent) { it.muteLocked == lock }

            // Mismatches only raise the debug crash; reactToCompletableSuccess still gets the
            // event.
            if (lockOk != true) CrashInDebug.with("SipVccsConferenceApiImpl", "Mute lock hasn't changed state!")
        }
    }

    /**
     * Uses the same 0.also form, and the error text is "Error [code]: reason" from the set-mode
     * failure fields.
     */
    override fun onSetConferenceModeFailure(api: SipVccsConferenceApi?, error: OnSetConferenceModeFailure?) = 0.also {
        reactToCompletableError(error) {
            "Error [${it.onSetConferenceModeFailureErrorCode}]: ${it.onSetConferenceModeFailureReason}"
        }
    }
}
