/*
 * Maps an audioProperties XML element to an object through Simple XML annotations on its fields.
 * The no-argument constructor lets the library create an instance and fill those fields, and the
 * secondary constructor builds one directly. Both volumes live in one list of inline volume
 * entries, which the two lookup methods search by device type.
 */
package com.lanvino.common.briaapi.handlers.audiodevices.dtos

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/*
<?xml version="1.0" encoding="utf-8"?>
<!--Method request-->
<audioProperties>
	<mute>disabled</mute>
	<speakerMute>disabled</speakerMute>
	<speaker>disabled</speaker>
	<volume type="speaker">50</volume>
	<volume type="microphone">50</volume>
</audioProperties>
 */
// <audioProperties>
@Root(name = "audioProperties")
class AudioProperties() {
    // <mute>
    @field:Element(name = "mute")
    var mute = Status.enabled

    // <speakerMute>
    @field:Element(name = "speakerMute")
    var speakerMute = Status.enabled

    // <speaker>
    @field:Element(name = "speaker")
    var speaker = Status.enabled

    // <volume>
    @field:ElementList(entry = "volume", inline = true, required = false)
    private var volumes: MutableList<Volume> = mutableListOf()

    /**
     * Takes the first entry whose type matches, so a duplicate is ignored, and returns null when
     * no such entry was parsed, since the list is optional.
     */
    fun speakerVolume(): Int? = volumes.firstOrNull { it.type == Volume.Device.speaker }?.value
    fun microphoneVolume(): Int? = volumes.firstOrNull { it.type == Volume.Device.microphone }?.value

    constructor(
        mute: Status,
        speakerMute: Status,
        speaker: Status,
        speakerVolume: Int,
        microphoneVolume: Int
    ) : this() {
        this.mute = mute
        this.speakerMute = speakerMute
        this.speaker = speaker
        // Speaker is added before microphone, which fixes the order in which the volume elements
        // are written.
        volumes.add(Volume(Volume.Device.speaker, speakerVolume))
        volumes.add(Volume(Volume.Device.microphone, microphoneVolume))
    }
}
