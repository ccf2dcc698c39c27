/*
 * Reads a status reply that holds at most one callHistory entry. The element is optional, so item
 * is null when the reply does not include it.
 */
package com.lanvino.common.briaapi.handlers.callhistory.dtos

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "status")
data class CallHistoryItemResponse(
    @field:Element(name = "callHistory", required = false)
    @param:Element(name = "callHistory", required = false)
    var item: CallHistory?
) {
    /**
     * This is written as the type attribute, and it stays at this default.
     */
    @field:Attribute(name = "type")
    private var type: String = "callHistory"
}
