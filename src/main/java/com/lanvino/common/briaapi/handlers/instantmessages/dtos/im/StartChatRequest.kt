/*
 * Describes the incoming im XML request: a required type attribute choosing SIP or XMPP handling
 * and a required address element naming the chat partner, both read through the constructor.
 */
package com.lanvino.common.briaapi.handlers.instantmessages.dtos.im

import com.lanvino.common.briaapi.handlers.instantmessages.dtos.ImType
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "im")
data class StartChatRequest(
    @field:Attribute(name = "type", required = true)
    @param:Attribute(name = "type", required = true)
    var type: ImType,
    @field:Element(name = "address", required = true)
    @param:Element(name = "address", required = true)
    var address: String
)
