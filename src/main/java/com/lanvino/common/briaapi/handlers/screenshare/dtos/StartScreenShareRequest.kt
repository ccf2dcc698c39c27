/*
 * Parses an invitees root whose invitee children sit directly inside it, because the list is
 * inline and has no wrapper element.
 */
package com.lanvino.common.briaapi.handlers.screenshare.dtos

import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "invitees")
data class StartScreenShareRequest (
        @param:ElementList(entry = "invitee", inline = true, required = true)
        @field:ElementList(entry = "invitee", inline = true, required = true)
		var invites: List<Invitee>
)
