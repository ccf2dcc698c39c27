/*
 * Maps the dial XML message shown below onto a Kotlin object using Simple XML. Each property
 * carries both field and constructor-parameter annotations, so the same XML names apply when the
 * object is written out and when it is built from parsed XML. Only displayName and accountId may
 * be absent from the message.
 */
package com.lanvino.common.briaapi.handlers.call.dtos

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 *<dial type="audio">
 *   <number>sip:4947</number>
 *   <displayName>sample sip client</displayName>
 *   <suppressMainWindow>false</suppressMainWindow>
 *   <accountId />
 *</dial>
 */

@Root(name = "dial")
data class CallRequest(
    @field:Attribute(name = "type")
    @param:Attribute(name = "type")
    var dialType: DialType,
    @field:Element(name = "number", required = true)
    @param:Element(name = "number", required = true)
    var number: String,
    @field:Element(name = "displayName", required = false)
    @param:Element(name = "displayName", required = false)
    var displayName: String?,
    @field:Element(name = "suppressMainWindow", required = true)
    @param:Element(name = "suppressMainWindow", required = true)
    var suppressMainWindow: Boolean,
    @field:Element(name = "accountId", required = false)
    @param:Element(name = "accountId", required = false)
    var accountId: String?
) {
    /**
     * The constants are lowercase because Simple XML reads and writes enums by constant name, so
     * type="audio" maps to audio; renaming a constant changes the attribute value that is
     * accepted.
     */
    enum class DialType {
        audio, video
    }
}
