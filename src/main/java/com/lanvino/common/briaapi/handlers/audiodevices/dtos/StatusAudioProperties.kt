/*
 * Maps the status reply to an audioProperties query. It has the same mute, speaker mute, speaker
 * and volume fields as AudioProperties, under a status root whose type attribute is fixed to
 * audioProperties. Its volume list is declared required, unlike the optional one in
 * AudioProperties. Simple XML fills instances through the no-argument constructor, or the
 * secondary constructor builds one directly.
 */
package com.lanvino.common.briaapi.handlers.audiodevices.dtos

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/*
<?xml version="1.0" encoding="utf-8"?>
<!--Get method response for audioProperties -->
<status type="audioProperties">
	<mute>disabled</mute>
	<speakerMute>disabled</speakerMute>
	<speaker>disabled</speaker>
	<volume type="speaker">50</volume>
	<volume type="microphone">50</volume>
</status>
 */
// <status type="audioProperties">
@Root(name = "status")
class StatusAudioProperties() {
    // <status>
    @field:Attribute(name = "type")
    private var type = "audioProperties"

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
    @field:ElementList(entry = "volume", inline = true)
    private var volumes: MutableList<Volume> = mutableListOf()

    /**
     * Returns the value of the first speaker entry, or null if no speaker volume was parsed.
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
        // Exactly one entry per device is added, so each lookup method finds the value passed
        // here.
        volumes.add(Volume(Volume.Device.speaker, speakerVolume))
        volumes.add(Volume(Volume.Device.microphone, microphoneVolume))
    }
}
