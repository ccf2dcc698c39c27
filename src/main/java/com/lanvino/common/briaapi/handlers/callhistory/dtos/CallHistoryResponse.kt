package com.lanvino.common.briaapi.handlers.callhistory.dtos

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Inline list: each record appears as a repeated callHistory child directly under status, with no
 * wrapping element.
 */
@Root(name = "status")
data class CallHistoryResponse(
    @field:ElementList(entry = "callHistory", inline = true, required = true)
    @param:ElementList(entry = "callHistory", inline = true, required = true)
    var items: List<CallHistory>
) {
    @field:Attribute(name = "type")
    private var type: String = "callHistory"
}
