/*
 * The XML body of the phone status reply: Simple XML writes a status root with five required child
 * elements.
 */
package com.lanvino.common.briaapi.handlers.phone.dtos

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "status")
data class PhoneStatusResponse(

    @field:Element(name = "state",  required = true)
    var state: String = "",

    @field:Element(name = "call", required = true)
    var call: String = "",

    @field:Element(name = "maxLines", required = true)
    var maxLines: Int = 0,

    @field:Element(name = "accountStatus", required = true)
    var accountStatus: String = "",

    @field:Element(name = "accountFailureCode", required = true)
    var accountFailureCode: Int = 0,

    ) {

    /**
     * Declared outside the constructor, so this fixed type="phone" attribute is left out of
     * equals, hashCode, toString and copy.
     */
    @field:Attribute(name = "type")
    private var type: String = "phone"
}
