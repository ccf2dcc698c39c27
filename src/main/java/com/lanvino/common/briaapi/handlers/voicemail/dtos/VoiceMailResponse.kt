/*
 * Wraps voicemail entries in a status element, and each entry is written as a sibling voiceMail
 * element with no enclosing list element.
 */
package com.lanvino.common.briaapi.handlers.voicemail.dtos

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "status")
data class VoiceMailResponse(@field:ElementList(inline = true, name = "voiceMail", required = true) @param:ElementList(inline = true, name = "voiceMail", required = true) var voiceMail: List<VoiceMail>) {
    /**
     * Always serialized as type="voiceMail".
     */
    @field:Attribute(name = "type") private var type = "voiceMail"
}
