/*
 * Builds the call that applies new settings to one conference, as a function object that takes the
 * SDK API and returns its result code. Each of the ten values is passed only when its matching
 * flag is set, and null otherwise, so one flags object decides which settings the call carries.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.controller.collaboration.rx.entities.ConferenceConfigFlags
import com.lanvino.common.controller.collaboration.rx.entities.ConferenceConfigValues
import com.lanvino.common.util.Log
import com.rendator.sdk.SipVccsConferenceApi

/**
 * Sends new configuration values of a conference; only the values whose flag is set are applied.
 */
internal class SipVccsConferenceApiImplSetConferenceConfigRequest(
    private val accountId: Int,
    private val conferenceId: Int,
    private val values: ConferenceConfigValues,
    private val flags: ConferenceConfigFlags
) : (SipVccsConferenceApi) -> Int {
    override fun invoke(api: SipVccsConferenceApi): Int {
        Log.d("SipVccsConferenceApiImpl", "Set conference config: $flags")
        // The arguments must follow setConferenceConfig's parameter order exactly when a setting
        // is added or moved. For example, with flags.frameRate false the frame-rate argument is
        // null, whatever values.frameRate holds.
        return api.setConferenceConfig(accountId, conferenceId,
            if (flags.participantPin) values.participantPin else null,
            if (flags.moderatorPin) values.moderatorPin else null,
            if (flags.videoLayout) values.videoLayout else null,
            if (flags.frameRate) values.frameRate else null,
            if (flags.isModerated) values.isModerated else null,
            if (flags.overrunMinutes) values.overrunMinutes else null,
            if (flags.dropBoxToken) values.dropBoxToken else null,
            if (flags.sendSummaryEmail) values.sendSummaryEmail else null,
            if (flags.recordAudioOnly) values.recordAudioOnly else null,
            if (flags.autoRecord) values.autoRecord else null)
    }
}
