/*
 * Models the XML reply listing presence statuses: a status root with one inline presenceStatus
 * element per entry and no wrapping list element.
 */
package com.lanvino.common.briaapi.handlers.contacts.dtos.statussupportedpresence

import com.lanvino.common.briaapi.handlers.contacts.dtos.PresenceStatus
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "status")
data class SupportedPresenceResponse(
    @field:ElementList(entry = "presenceStatus", inline = true, required = true)
    @param:ElementList(entry = "presenceStatus", inline = true, required = true)
    val availableStatuses: List<PresenceStatus>
) {
    /**
     * Marks this status element as the supported-presence variant, since PresenceResponse uses the
     * same root name.
     */
    @field:Attribute(name = "type")
    var type: String = "supportedPresence"
}
