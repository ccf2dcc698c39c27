/*
 * Completable listener for a network recording change. Any conference list update completes it
 * once the account handle has been compared. A set-mode failure fails it with the error code and
 * the reason.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.controller.collaboration.rx.rxlisteners.ConferenceListenerCompletable
import com.lanvino.common.util.CrashInDebug
import com.rendator.sdk.SipVccsConferenceApi
import com.rendator.sdk.pb.VccsConference.OnConferenceListUpdated
import com.rendator.sdk.pb.VccsConference.OnSetConferenceModeFailure

/**
 * Listener for a network recording change; conferenceId is kept but the success path checks the
 * account only.
 */
class SipVccsConferenceApiImplSetNetworkRecordingResultListener(
        accountId: Int,
        conferenceId: Int,
        sid : Int,
        requestId: Int
) : ConferenceListenerCompletable(sid, requestId) {

    /**
     * No recording field in the update is compared, so an update that does not show the new
     * recording state still completes. The callback returns 0 either way.
     */
    override fun onConferenceListUpdated(api: SipVccsConferenceApi?, event: OnConferenceListUpdated?) = 0.also {
        reactToCompletableSuccess(event, "Network recording event is missing") {
            // A mismatched account is flagged in debug builds and still counted as success.
            if (accountId != event?.vccsAccountHandle) CrashInDebug.with("SipVccsConferenceApiImpl", "Invalid account ID")
        }
    }

    /**
     * The error text is "Error [code]: reason", taken from the set-mode failure fields.
     */
    override fun onSetConferenceModeFailure(api: SipVccsConferenceApi?, error: OnSetConferenceModeFailure?) = 0.also {
        reactToCompletableError(error) {
            "Error [${it.onSetConferenceModeFailureErrorCode}]: ${it.onSetConferenceModeFailureReason}"
        }
    }
}
