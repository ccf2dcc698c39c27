/*
 * Completable listener for a chime change request. A set conference mode failure fails it with
 * error code and reason, while a conference mode update is compared with the requested
 * chimeEnabled value and a mismatch is only reported. The constructor takes accountId and
 * conferenceId, but only the base ids reach ConferenceListenerCompletable.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.controller.collaboration.rx.rxlisteners.ConferenceListenerCompletable
import com.lanvino.common.util.CrashInDebug
import com.rendator.sdk.SipVccsConferenceApi
import com.rendator.sdk.pb.VccsConference

/**
 * Completes on the first conference mode update, even one that does not touch the entry/exit
 * tones; a wrong tone state only triggers CrashInDebug.
 */
internal class SipVccsConferenceApiImplSetChimeStatusResultListener(
    private val chimeEnabled: Boolean, accountId: Int,
    conferenceId: Int, baseAccountId: Int,
    baseConferenceId: Int
) : ConferenceListenerCompletable( baseAccountId, baseConferenceId) {

    // region Methods to override
    override fun onConferenceModeUpdated(api: SipVccsConferenceApi?, event: VccsConference.OnConferenceModeUpdated?): Int {
        // Example: chimeEnabled true and an update with entryExitTonesEnabledChanged true but
        // entryExitTonesEnabled false fails the check and calls CrashInDebug.
        reactToCompletableSuccess(event, "Chime change event is missing") {
            // The check needs both the changed flag and the requested value; a mode update about
            // other settings leaves the flag false and triggers CrashInDebug.
            if (!(it.entryExitTonesEnabledChanged && it.entryExitTonesEnabled == chimeEnabled)) {
                CrashInDebug.with("SipVccsConferenceApiImpl", "Chime enabled status hasn't changed!")
            }
        }
        // Both callbacks answer the SDK with 0.
        return 0
    }

    /**
     * Failure code and reason go into the error message, e.g. "Error [5]: reason".
     */
    override fun onSetConferenceModeFailure(
        api: SipVccsConferenceApi?,
        error: VccsConference.OnSetConferenceModeFailure?
    ): Int {
        reactToCompletableError(error) {
            "Error [${it.onSetConferenceModeFailureErrorCode}]: ${it.onSetConferenceModeFailureReason}"
        }
        return 0
    }
    // endregion
}
