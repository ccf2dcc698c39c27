/*
 * Serializes a status root element that wraps a required session element.
 */
package com.lanvino.common.briaapi.handlers.screenshare.dtos

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "status")
data class ScreenShareResponse (
		@param:Element(name = "session", required = true)
		@field:Element(name = "session", required = true)
		var session: Session
){
		/**
		 * This is always written as type="screenShare", and because it is outside the constructor
		 * it takes no part in equals or copy.
		 */
		@field:Attribute(name = "type")
		private var type: String = "screenShare"
}
