/*
 * Models the XML body that sets the user's presence: a presence element holding a status and free
 * text.
 */
package com.lanvino.common.briaapi.handlers.contacts.dtos.setpresance

import com.lanvino.common.briaapi.handlers.contacts.dtos.PresenceStatus
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Both elements are required, so reading XML that lacks either one fails instead of leaving a
 * default.
 */
@Root(name = "presence")
data class SetPresenceRequest(
    @field:Element(name = "presenceStatus", required = true)
    @param:Element(name = "presenceStatus", required = true)
    var presenceStatus: PresenceStatus,

    @field:Element(name = "presenceText", required = true)
    @param:Element(name = "presenceText", required = true)
    var presenceText: String
)
