/*
 * Function object turning a mute failure event into error text, matching the text the mute result
 * listener builds inline for the same failure event.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.rendator.sdk.pb.VccsConference.OnMuteParticipantFailure

object SipVccsConferenceApiImplMuteParticipantFailureFormatter : (OnMuteParticipantFailure)-> String{
    /**
     * Formats a mute failure as "Error [code]: reason".
     */
    override fun invoke(error : OnMuteParticipantFailure ): String {
        return "Error [${error.onMuteParticipantFailureErrorCode}]: ${ error.onMuteParticipantFailureReason}"
    }
}
