/*
 * Reads a status reply whose required count element is passed into the constructor.
 */
package com.lanvino.common.briaapi.handlers.callhistory.dtos

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "status")
data class MissedCallsResponse(
    @field:Element(name = "count", required = true)
    @param:Element(name = "count", required = true)
    var count: Int
) {
    /**
     * This is written as the type attribute, and since the constructor does not set it, it stays
     * missedCall.
     */
    @field:Attribute(name = "type")
    private var type: String = "missedCall"
}
