/*
 * Maps an XML address element, whose required type attribute holds an AddressType and whose text
 * holds the address value.
 */
package com.lanvino.common.briaapi.handlers.screenshare.dtos

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root
import org.simpleframework.xml.Text

@Root(name = "address")
data class Address(
	    @param:Attribute(name = "type", required = true)
	    @field:Attribute(name = "type", required = true)
	    var type: AddressType,
	    @param:Text(required = true)
	    @field:Text(required = true)
	    var value: String
) {

	/**
	 * Simple XML writes these constants by name, so the attribute text is exactly simple or xmpp.
	 */
	enum class AddressType {
		simple,
		xmpp
	}

}
