/*
 * Represents the XML reply to a presence query: a status root holding a required presenceStatus
 * element and a presenceText element. Each property is annotated on both field and constructor
 * parameter so that Simple XML can build the object through the constructor.
 */
package com.lanvino.common.briaapi.handlers.contacts.dtos.statuspresance

import com.lanvino.common.briaapi.handlers.contacts.dtos.PresenceStatus
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "status")
data class PresenceResponse(
    @field:Element(name = "presenceStatus", required = true)
    @param:Element(name = "presenceStatus", required = true)
    var presenceStatus: PresenceStatus,
    @field:Element(name = "presenceText", required = true)
    @param:Element(name = "presenceText", required = true)
    var presenceText: String
) {
    /**
     * The fixed type attribute marks this status element as a presence reply.
     */
    @field:Attribute(name = "type")
    private var type: String = "presence"
}
