/*
 * Deserializes one call entry: a required id, hold and recording states, a start time and a
 * participant list, plus an optional recording file path. Field and constructor-parameter
 * annotations carry identical names so that Simple can build the immutable data class through its
 * constructor.
 */
package com.lanvino.common.briaapi.handlers.call.dtos

import java.util.ArrayList

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "call")
data class Call(

    @field:Element(name = "id", required = true)
    @param:Element(name = "id", required = true)
    val id: String,

    @field:Element(name = "holdStatus", required = true)
    @param:Element(name = "holdStatus", required = true)
    val holdStatus: HoldStatus,

    @field:Element(name = "recordingStatus", required = true)
    @param:Element(name = "recordingStatus", required = true)
    val recordingStatus: RecordingStatus,

    @field:Element(name = "recordingFile", required = false)
    @param:Element(name = "recordingFile", required = false)
    val recordingFile: String?,

    @field:Element(name = "timeInitiated", required = true)
    @param:Element(name = "timeInitiated", required = true)
    val timeInitiated: Long,

    @field:ElementList(entry = "participant", name = "participants")
    @param:ElementList(entry = "participant", name = "participants")
    val participants: ArrayList<Participant>) {

    /**
     * Simple matches the element text against these constant names exactly, including case.
     */
    enum class HoldStatus {

        offHold,

        localHold,

        remoteHold
    }

    enum class RecordingStatus {

        notRecording,

        recordingInProgress
    }

}
