/*
 * Shared function object that turns a set-is-recording failure into error text. For example, code
 * 5 with reason "busy" gives "Error [5]: busy".
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.rendator.sdk.pb.VccsConference.OnSetIsRecordingFailure

/**
 * Formats a recording failure as "Error [code]: reason" for the completable error.
 */
internal object SipVccsConferenceApiImplSetParticipantRecordingFailureFormatter : (OnSetIsRecordingFailure) -> String {
    override fun invoke(it: OnSetIsRecordingFailure) = "Error [${it.onSetIsRecordingFailureErrorCode}]: ${it.onSetIsRecordingFailureReason}"
}
