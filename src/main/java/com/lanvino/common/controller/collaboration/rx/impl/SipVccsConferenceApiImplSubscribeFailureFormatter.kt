/*
 * Turns an SDK subscribe failure into a one-line message for the Rx error, and is passed to the
 * subscribe result listener as its formatter.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.rendator.sdk.pb.VccsConference

/**
 * Formats a subscribe failure as, for example, "Error [5]: reason" when the code is 5.
 */
internal object SipVccsConferenceApiImplSubscribeFailureFormatter : (VccsConference.OnSubscribeFailure) -> String {
    override fun invoke(failure: VccsConference.OnSubscribeFailure): String =
        "Error [${failure.subscribeFailureErrorCode}]: ${failure.subscribeFailureReason}"
}
