/*
 * Reads a status reply that lists call-history entries. The list is inline, so the callHistory
 * elements sit directly under status with no wrapper, and the list stays empty when there are
 * none.
 */
package com.lanvino.common.briaapi.handlers.callhistory.dtos

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "status")
data class CallHistoryResponse(
    @field:ElementList(entry = "callHistory", inline = true, required = false)
    @param:ElementList(entry = "callHistory", inline = true, required = false)
    var items: List<CallHistory> = emptyList()
) {
    /**
     * This attribute is not a constructor parameter, so it keeps this default.
     */
    @field:Attribute(name = "type")
    private var type: String = "callHistory"
}
