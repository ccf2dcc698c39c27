/*
 * Wraps one required address element inside an XML invitee element.
 */
package com.lanvino.common.briaapi.handlers.screenshare.dtos

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "invitee")
data class Invitee (
        @param:Element(name = "address", required = true)
        @field:Element(name = "address", required = true)
		var address: Address
)
