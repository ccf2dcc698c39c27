/*
 * Completable listener for a video resolution change. A conference list update is checked against
 * the account handle, then the conference's videoResolution() is compared with the requested
 * resolution. A match is logged and a mismatch raises CrashInDebug. A mixer-options failure fails
 * the request with the subscribe code and reason.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.controller.collaboration.rx.rxlisteners.ConferenceListenerCompletable
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.rendator.sdk.SipVccsConferenceApi
import com.rendator.sdk.pb.VccsConference

/**
 * Listener that confirms a video resolution change from a conference list update.
 */
class SipVccsConferenceApiImplSetVideoResolutionResultListener internal constructor(private val impl: SipVccsConferenceApiImpl,
                                                    accountId: Int,
                                                    conferenceId: Int,
                                                    private val resolution: Int,
                                                    failEvent: Int,
                                                    successEvent: Int)
    : ConferenceListenerCompletable(failEvent, successEvent) {

    override fun onConferenceListUpdated(
        sipVccsConferenceApi: SipVccsConferenceApi?,
        event: VccsConference.OnConferenceListUpdated?): Int
    {
        reactToCompletableSuccess(event, "Video resolution change event is missing") { updatedEvent ->
            if (accountId != event?.vccsAccountHandle) CrashInDebug.with("SipVccsConferenceApiImpl", "Invalid account ID")
            // Example: with resolution 720 and details whose videoResolution() is 720, the result
            // is true and the log line is written. If it is 480, the result is false and the debug
            // crash fires.
            val result = impl.withDetails(conferenceId, updatedEvent) { conference -> conference.videoResolution() == resolution }
            // Only an explicit true passes. A null result from withDetails, for example when there
            // are no details for this conference, is treated as a failure.
            if (result == true) {
                Log.d("SipVccsConferenceApiImpl", "on conference updated event meeting video resolution is set to: $resolution")
            } else {
                CrashInDebug.with("SipVccsConferenceApiImpl", "Video resolution hasn't changed!")
            }
        }
        // The outcome of the check does not change the 0 returned to the SDK.
        return 0
    }

    override fun onMixerOptionsCommandFailure(
        sipVccsConferenceApi: SipVccsConferenceApi?,
        error: VccsConference.OnMixerOptionsCommandFailure): Int {
        // Failures are reported with the subscribe error code and reason, as in the layout
        // listener.
        reactToCompletableError(error) { "Error [${it.subscribeFailureErrorCode}]: ${it.subscribeFailureReason}" }
        // Returns 0 after the error has been reported.
        return 0
    }

}
