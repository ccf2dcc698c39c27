/*
 * Function object that logs the record flag and calls the SDK's setNetworkRecording for the given
 * account and conference. It returns the SDK's result code unchanged to the caller.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.util.Log
import com.rendator.sdk.SipVccsConferenceApi

/**
 * Starts or stops recording the conference on the server.
 */
internal class SipVccsConferenceApiImplSetNetworkRecordingRequest(private val accountId: Int, private val conferenceId: Int, private val record: Boolean) : (SipVccsConferenceApi) -> Int {
    override fun invoke(api: SipVccsConferenceApi): Int {
        Log.d("SipVccsConferenceApiImpl", "Set network recording: $record")
        return api.setNetworkRecording(accountId, conferenceId, record)
    }
}
