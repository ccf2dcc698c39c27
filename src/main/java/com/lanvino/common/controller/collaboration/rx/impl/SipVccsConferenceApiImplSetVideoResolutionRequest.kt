/*
 * Holds the resolution together with the account and the conference, logs the requested value, and
 * hands it to setVideoResolution. Unlike the other request objects here, the constructor takes
 * resolution first.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.util.Log
import com.rendator.sdk.SipVccsConferenceApi

/**
 * Function object that forwards the resolution to the SDK and returns the SDK's result code
 * unchanged.
 */
internal class SipVccsConferenceApiImplSetVideoResolutionRequest(private val resolution: Int, private val accountId: Int, private val conferenceId: Int)
    : (SipVccsConferenceApi) -> Int {

    override fun invoke(lib: SipVccsConferenceApi): Int {
        Log.d("SipVccsConferenceApiImpl", "set meeting video resolution : $resolution")
        return lib.setVideoResolution(accountId, conferenceId, resolution)
    }
}
