/*
 * Models a status request for one contact: a status element with a required email and an optional
 * type.
 */
package com.lanvino.common.briaapi.handlers.contacts.dtos.statuscontact

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * type defaults to null, so a request may leave it out.
 */
@Root(name = "status")
data class ContactRequest(
    @field:Element(name = "type", required = false)
    @param:Element(name = "type", required = false)
    private var type: String? = null,

    @field:Element(name = "email", required = true)
    @param:Element(name = "email", required = true)
    val email: String
)
