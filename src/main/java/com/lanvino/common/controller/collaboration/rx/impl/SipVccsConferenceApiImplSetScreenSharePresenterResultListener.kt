/*
 * Single listener for a presenter change. A presenter confirmation emits an EventHolder that
 * carries accountId, conferenceId and the event. A screen-share command failure fails the Single
 * with the failure reason.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.controller.collaboration.rx.entities.EventHolder
import com.lanvino.common.controller.collaboration.rx.rxlisteners.ConferenceListenerSingle
import com.lanvino.common.util.CrashInDebug
import com.rendator.sdk.SipVccsConferenceApi
import com.rendator.sdk.pb.VccsConference

/**
 * Single listener for a presenter change. It emits the event wrapped together with accountId and
 * conferenceId.
 */
class SipVccsConferenceApiImplSetScreenSharePresenterResultListener internal constructor(private val participantId: Int,
                                                                 accountId: Int,
                                                                 conferenceId: Int,
                                                                 reactOn: Int,
                                                                 reactOnError: Int) : ConferenceListenerSingle<EventHolder<VccsConference.OnSetScreenSharePresenter>>(reactOn, reactOnError) {

    override fun onSetScreenSharePresenter(conference: SipVccsConferenceApi?,
                                           event: VccsConference.OnSetScreenSharePresenter?): Int {
        // The block's return value becomes the Single's value.
        reactToSingleSuccess(event, "Screenshare presenter event is missing") {
            // A different presenter handle is only reported in debug. The Single still succeeds
            // with that event.
            when (it.vccsConferenceParticipantHandle != participantId) {
                // Example: participantId is 4 but the event names handle 9, so CrashInDebug fires.
                true -> CrashInDebug.with("SipVccsConferenceApiImpl", "Screenshare presenter wasn't changed!")
                false -> {}
            }
            // accountId and conferenceId come from this listener's own fields, not from the event.
            return@reactToSingleSuccess EventHolder(accountId, conferenceId, it)
        }
        // Returns 0 to the SDK on both paths.
        return 0
    }

    override fun onScreenShareCommandFailure(api: SipVccsConferenceApi?, event: VccsConference.OnScreenShareCommandFailure?): Int {
        // The failure reason alone becomes the error message, with no error code.
        reactToSingleError(event) {
            it.vccsConferenceParticipantFailureReason
        }
        // Returns 0 after the failure has been handed on.
        return 0
    }
}
