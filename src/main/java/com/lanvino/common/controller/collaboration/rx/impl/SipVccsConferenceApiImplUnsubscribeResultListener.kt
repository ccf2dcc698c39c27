/*
 * Turns the SDK's unsubscribe callbacks into the outcome of an Rx Completable for one account and
 * conference. The success callback completes it, and the failure callback errors it with a message
 * built from the SDK code and reason. Both callbacks return 0 to the SDK.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.controller.collaboration.rx.rxlisteners.ConferenceListenerCompletable
import com.rendator.sdk.SipVccsConferenceApi
import com.rendator.sdk.pb.VccsConference

class SipVccsConferenceApiImplUnsubscribeResultListener internal constructor(
        private val capturedAccountId: Int,
        accountId: Int, conferenceId: Int)
    : ConferenceListenerCompletable(accountId, conferenceId) {

    /**
     * Completes only when the event is non-null; a null event fails with the given message.
     */
    override fun onUnsubscribe(api: SipVccsConferenceApi, event: VccsConference.OnUnsubscribe): Int {
        reactToCompletableSuccess(event, "Unsubscription event is missing")
        // The 0 is the callback's answer to the SDK; subscribers learn the result only through the
        // Completable.
        return 0
    }

    override fun onUnsubscribeFailure(api: SipVccsConferenceApi, error: VccsConference.OnUnsubscribeFailure): Int {
        // The message shows the SDK error code in brackets and then the reason, e.g. "Error [3]:
        // timeout".
        reactToCompletableError(error) {
            "Error [${it.unsubscribeFailureErrorCode}]: ${it.unsubscribeFailureReason}"
        }
        return 0
    }
}
