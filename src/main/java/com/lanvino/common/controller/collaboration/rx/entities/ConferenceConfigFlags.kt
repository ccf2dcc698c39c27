/*
 * Marks, with one Boolean per conference setting, which values in a paired ConferenceConfigValues
 * apply; every flag defaults to false.
 */
package com.lanvino.common.controller.collaboration.rx.entities

data class ConferenceConfigFlags(
    var participantPin: Boolean = false,
    var moderatorPin: Boolean = false,
    var videoLayout: Boolean = false,
    var frameRate: Boolean = false,
    var isModerated: Boolean = false,
    var overrunMinutes: Boolean = false,
    var dropBoxToken: Boolean = false,
    var sendSummaryEmail: Boolean = false,
    var recordAudioOnly: Boolean = false,
    var autoRecord: Boolean = false
)
