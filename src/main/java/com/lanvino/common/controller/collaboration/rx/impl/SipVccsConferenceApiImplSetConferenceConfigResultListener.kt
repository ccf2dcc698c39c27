/*
 * Completable listener for a conference config change. A confirmation event completes it, and a
 * config failure event fails it with a message made of the error code and the reason. Only
 * baseAccountId and baseConferenceId are passed on to ConferenceListenerCompletable.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.controller.collaboration.rx.rxlisteners.ConferenceListenerCompletable
import com.rendator.sdk.SipVccsConferenceApi
import com.rendator.sdk.pb.VccsConference

/**
 * Completes as soon as the config confirmation arrives; the event's contents are not checked.
 */
internal class SipVccsConferenceApiImplSetConferenceConfigResultListener(
    accountId: Int, conferenceId: Int,
    baseAccountId: Int,
    baseConferenceId: Int) :
    ConferenceListenerCompletable( baseAccountId, baseConferenceId) {

    // region Methods to override
    override fun onSetConferenceConfig(
        api: SipVccsConferenceApi?,
        event: VccsConference.OnSetConferenceConfig?
    ): Int {
        // With no block given, only a missing event is handled specially.
        reactToCompletableSuccess(event, "Set conference config event is missing")
        // Returns 0 to the SDK whether or not the event was present.
        return 0
    }

    override fun onSetConferenceConfigFailure(
        api: SipVccsConferenceApi?,
        error: VccsConference.OnSetConferenceConfigFailure?
    ): Int {
        // The failure becomes an error holding both the code and the reason.
        reactToCompletableError(error) {
            "Error [${it.onSetConferenceConfigFailureErrorCode}]: ${it.onSetConferenceConfigFailureReason}"
        }
        // Returns 0 after the error has been handed to the completable.
        return 0
    }
    // endregion
}
