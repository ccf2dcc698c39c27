/*
 * Maps one call-history record to a callHistory XML element with six required children, and the
 * response types in this package embed it. Each property has matching field and param annotations,
 * so the serializer writes from the fields and reads values back through the constructor.
 */
package com.lanvino.common.briaapi.handlers.callhistory.dtos

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "callHistory")
data class CallHistory(
    @field:Element(name = "type", required = true)
    @param:Element(name = "type", required = true)
    var type: RecordType,
    @field:Element(name = "number", required = true)
    @param:Element(name = "number", required = true)
    var number: String,
    @field:Element(name = "displayName", required = true)
    @param:Element(name = "displayName", required = true)
    var displayName: String,
    @field:Element(name = "duration", required = true)
    @param:Element(name = "duration", required = true)
    var duration: Int,
    @field:Element(name = "timeInitiated", required = true)
    @param:Element(name = "timeInitiated", required = true)
    var timeInitiated: Long,
    @field:Element(name = "id", required = true)
    @param:Element(name = "id", required = true)
    var id: String
) {
    /**
     * Each value goes to and from XML by its constant name, so this lowercase spelling is the
     * exact text on the wire.
     */
    enum class RecordType {
        missed, received, dialed
    }
}
