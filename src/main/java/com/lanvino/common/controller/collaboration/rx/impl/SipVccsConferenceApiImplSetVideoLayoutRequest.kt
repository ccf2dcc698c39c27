/*
 * Function object that logs the requested layout and passes the VideoLayout enum as it is to the
 * SDK's setVideoLayout for the account and the conference. It returns the SDK's result code.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.util.Log
import com.rendator.sdk.SipVccsConferenceApi
import com.rendator.sdk.pb.VccsConference

/**
 * Sets the video layout of the conference.
 */
internal class SipVccsConferenceApiImplSetVideoLayoutRequest(private val accountId: Int, private val conferenceId: Int, private val layout: VccsConference.VideoLayout) : (SipVccsConferenceApi) -> Int {
    override fun invoke(api: SipVccsConferenceApi): Int {
        Log.d("SipVccsConferenceApiImpl", "Set video layout: $layout")
        return api.setVideoLayout(accountId, conferenceId, layout)
    }
}
