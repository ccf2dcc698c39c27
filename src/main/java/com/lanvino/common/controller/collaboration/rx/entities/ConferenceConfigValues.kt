/*
 * Holds one conference's settings in a mutable data class; every field has a default, so an empty
 * constructor gives usable values.
 */
package com.lanvino.common.controller.collaboration.rx.entities

import com.rendator.sdk.pb.VccsConference

data class ConferenceConfigValues(
    var participantPin: String = "",
    var moderatorPin: String = "",
    var videoLayout: VccsConference.VideoLayout = VccsConference.VideoLayout.Focus,
    var frameRate: Int = 10,
    var isModerated: Boolean = false,
    var overrunMinutes: Int = 0,
    var dropBoxToken: String = "",
    var sendSummaryEmail: Boolean = true,
    var recordAudioOnly: Boolean = false,
    var autoRecord: Boolean = false
)
