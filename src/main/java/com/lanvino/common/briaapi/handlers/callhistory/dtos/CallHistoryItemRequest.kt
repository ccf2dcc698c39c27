/*
 * Builds a status element that asks for one call-history entry by id. The type element defaults to
 * callHistoryItem, so callers supply only the id.
 */
package com.lanvino.common.briaapi.handlers.callhistory.dtos

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "status")
data class CallHistoryItemRequest(
    @field:Element(name = "type", required = true)
    @param:Element(name = "type", required = true)
    private var type: String = "callHistoryItem",
    @field:Element(name = "id", required = true)
    @param:Element(name = "id", required = true)
    var id: String
)
