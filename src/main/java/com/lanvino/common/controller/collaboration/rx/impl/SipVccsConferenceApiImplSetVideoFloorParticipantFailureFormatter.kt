/*
 * Function object that formats a mixer-options failure for the video floor listener. It reads the
 * subscribe-failure code and reason fields, not fields named for mixer options.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.rendator.sdk.pb.VccsConference

/**
 * The message is built from the subscribe-failure fields of a mixer-options failure, giving for
 * example "Error [5]: reason".
 */
internal object SipVccsConferenceApiImplSetVideoFloorParticipantFailureFormatter : (VccsConference.OnMixerOptionsCommandFailure) -> String {
    override fun invoke(event: VccsConference.OnMixerOptionsCommandFailure): String =
            "Error [${event.subscribeFailureErrorCode}]: ${event.subscribeFailureReason}"
}
