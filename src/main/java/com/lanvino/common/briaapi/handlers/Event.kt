/*
 * Binds an XML event element and its required type attribute, which is used as the body of a
 * pushed event.
 */
package com.lanvino.common.briaapi.handlers

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

@Root(name = "event")
data class Event(
    @field:Attribute(name = "type", required = true)
    @param:Attribute(name = "type", required = true)
    var type: String
)
