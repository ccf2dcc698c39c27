/*
 * Maps an XML session element that holds a join URL and a status.
 */
package com.lanvino.common.briaapi.handlers.screenshare.dtos

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Both values are nested child elements, not attributes.
 */
@Root(name = "session")
data class Session (
		@param:Element(name = "joinUrl", required = true)
		@field:Element(name = "joinUrl", required = true)
		var joinUrl: String,
		@param:Element(name = "status", required = false)
		@field:Element(name = "status", required = false)
		var status: StateType
)
