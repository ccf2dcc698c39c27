/*
 * Writes a status element whose call entries sit directly under the root, one per list item, with
 * no wrapping list element.
 */
package com.lanvino.common.briaapi.handlers.call.dtos

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "status")
data class StatusCallResponse(
        @field:ElementList(entry = "call", inline = true, required = true)
        @param:ElementList(entry = "call", inline = true, required = true) var calls: MutableList<Call>
) {
    /**
     * This is not a constructor parameter, so every instance writes type="call".
     */
    @field:Attribute(name = "type")
    private var type = "call"
}
