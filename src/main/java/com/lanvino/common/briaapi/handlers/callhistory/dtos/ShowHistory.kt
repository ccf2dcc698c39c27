/*
 * Maps a filter element that has a required type of all or missed and an optional text value,
 * which is null when its element is missing.
 */
package com.lanvino.common.briaapi.handlers.callhistory.dtos

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "filter")
data class ShowHistory(
    @field:Element(name = "type", required = true)
    @param:Element(name = "type", required = true)
    var type: Type,
    @field:Element(name = "text", required = false)
    @param:Element(name = "text", required = false)
    var text: String?
) {
    /**
     * CallHistoryRequest.entryType also uses this type.
     */
    enum class Type {
        all, missed
    }
}
