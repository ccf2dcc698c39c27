package com.lanvino.common.controller.collaboration.rx.impl

import com.rendator.sdk.pb.VccsConference.OnMuteParticipantFailure

object SipVccsConferenceApiImplMuteParticipantCompletableListenerOnMuteParticipantFailureClosure1x1 : (OnMuteParticipantFailure)-> String{
    /**
     * Formats a mute failure as "Error [code]: reason".
     */
    override fun invoke(error : OnMuteParticipantFailure ): String {
        return "Error [${error.onMuteParticipantFailureErrorCode}]: ${ error.onMuteParticipantFailureReason}"
    }
}
