/*
 * Models a DTMF request: a dtmf root holding one required tone element, whose digit attribute
 * names the key and whose text says whether the tone starts or stops.
 */
package com.lanvino.common.briaapi.handlers.call.dtos

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root
import org.simpleframework.xml.Text

/**
 *<dtmf>
 *    <tone digit="#">start</tone>
 *</dtmf>
 */
@Root(name = "dtmf")
data class DtmfRequest(@field:Element(name = "tone", required = true)
                       @param:Element(name = "tone", required = true)
                       var tone: Tone) {
    @Root(name = "tone")
    data class Tone(
            @field:Attribute(name = "digit", required = true)
            @param:Attribute(name = "digit", required = true)
            var digit: String,
            @field:Text
            @param:Text
            var control: ToneControl) {
        /**
         * Lowercase names equal the element text exactly, so <tone digit="#">start</tone> reads as
         * start.
         */
        enum class ToneControl {
            start, stop
        }
    }
}
