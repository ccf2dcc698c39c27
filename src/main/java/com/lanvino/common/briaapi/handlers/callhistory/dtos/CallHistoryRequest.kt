/*
 * Builds a status request whose type element defaults to callHistory. Both count and entryType are
 * required children. Because entryType uses ShowHistory.Type, it is written as all or missed.
 */
package com.lanvino.common.briaapi.handlers.callhistory.dtos

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "status")
data class CallHistoryRequest(
    @field:Element(name = "type", required = true)
    @param:Element(name = "type", required = true)
    private var type: String = "callHistory",
    @field:Element(name = "count", required = true)
    @param:Element(name = "count", required = true)
    var count: Int,
    @field:Element(name = "entryType", required = true)
    @param:Element(name = "entryType", required = true)
    var entryType: ShowHistory.Type
)
