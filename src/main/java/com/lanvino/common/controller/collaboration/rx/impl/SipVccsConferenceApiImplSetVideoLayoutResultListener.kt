/*
 * Completable listener for a video layout change. A conference list update is checked first for
 * the account handle. It is then checked, through impl.withDetails, for currentVideoLayout
 * matching the requested layout's value. A mixer-options failure fails the request with the
 * subscribe code and reason.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.controller.collaboration.rx.rxlisteners.ConferenceListenerCompletable
import com.lanvino.common.util.CrashInDebug
import com.rendator.sdk.SipVccsConferenceApi
import com.rendator.sdk.pb.VccsConference

/**
 * Listener that confirms a layout change by reading the conference details back from the update
 * event.
 */
class SipVccsConferenceApiImplSetVideoLayoutResultListener internal constructor(private val impl: SipVccsConferenceApiImpl,
                                                accountId: Int,
                                                conferenceId: Int,
                                                private val layout: VccsConference.VideoLayout,
                                                failEvent: Int, successEvent: Int)
    : ConferenceListenerCompletable(failEvent, successEvent) {

    override fun onConferenceListUpdated(
        sipVccsConferenceApi: SipVccsConferenceApi?,
        event: VccsConference.OnConferenceListUpdated?): Int {
        reactToCompletableSuccess(event, "Video layout change event is missing") { updatedEvent ->
            if (accountId != event?.vccsAccountHandle) CrashInDebug.with("SipVccsConferenceApiImpl", "Invalid account ID")
            // The enum is compared through its value, because currentVideoLayout is compared with
            // layout.value. For example, a layout whose value is 2 passes only when
            // currentVideoLayout is 2.
            val result = impl.withDetails(conferenceId, updatedEvent) { conference ->
                conference.currentVideoLayout == layout.value }
            // A null result from withDetails counts as no change, the same as false.
            if (result != true) CrashInDebug.with("SipVccsConferenceApiImpl", "Video layout hasn't changed!")
        }
        // Returns 0 to the SDK whether or not the layout matched.
        return 0
    }

    override fun onMixerOptionsCommandFailure(
        sipVccsConferenceApi: SipVccsConferenceApi?,
        error: VccsConference.OnMixerOptionsCommandFailure): Int {
        // The message is built from the failure's subscribe error code and reason fields.
        reactToCompletableError(error) { "Error [${it.subscribeFailureErrorCode}]: ${it.subscribeFailureReason}" }
        // Returns 0 after the error has been reported.
        return 0
    }
}
