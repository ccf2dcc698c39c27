/*
 * Binds an element whose type attribute names the device and whose text holds the integer volume.
 */
package com.lanvino.common.briaapi.handlers.audiodevices.dtos

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Text

data class Volume(
    @field:Attribute(name = "type")
    @param:Attribute(name = "type")
    var type: Device,

    @field:Text()
    @param:Text()
    var value: Int) {

    /**
     * Simple matches these constants to the attribute text by exact, case-sensitive name.
     */
    enum class Device{
        speaker,
        microphone
    }

}
