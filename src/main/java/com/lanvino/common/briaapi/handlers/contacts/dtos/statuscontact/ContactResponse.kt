/*
 * Models the XML reply carrying one contact's status: a status element with a type attribute that
 * wraps a single contact element. The nested contact holds repeated address lists per kind, a jid
 * value, and the presence status, text, address and type. Each property is mapped by matching
 * field and constructor-parameter annotations, so Simple XML can build instances through the
 * constructor when reading and use the fields when writing.
 */
package com.lanvino.common.briaapi.handlers.contacts.dtos.statuscontact

import com.lanvino.common.briaapi.handlers.contacts.dtos.PresenceStatus
import com.lanvino.common.briaapi.handlers.contacts.dtos.PresenceType
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * The contact element is required, so reading a status element without it fails.
 */
@Root(name = "status")
data class ContactResponse(
    @field:Element(name = "contact", required = true)
    @param:Element(name = "contact", required = true)
    private var contact: ContactXml
) {

    /**
     * This is not a constructor parameter, so each instance built through the constructor starts
     * with the value contact and writes it as the type attribute of status.
     */
    @field:Attribute(name = "type")
    private var type = "contact"

    /**
     * Inline lists write one sibling element per item, named by entry, with no wrapping element.
     * For example, two emails give two email elements directly inside contact. The optional lists
     * default to null and the presence text and address default to empty strings. presenceStatus
     * and presenceType have no defaults, so every constructor call must supply them.
     */
    @Root(name = "contact")
    data class ContactXml(
        @field:ElementList(entry = "email", inline = true, required = true)
        @param:ElementList(entry = "email", inline = true, required = true)
        var email: List<String>? = null,

        @field:ElementList(entry = "fax", inline = true, required = false)
        @param:ElementList(entry = "fax", inline = true, required = false)
        var faxAddresses: List<String>? = null,

        @field:ElementList(entry = "home", inline = true, required = false)
        @param:ElementList(entry = "home", inline = true, required = false)
        var homeAddresses: List<String>? = null,

        @field:Element(name = "jid", required = false)
        @param:Element(name = "jid", required = false)
        var jidAddresses: String = "",

        @field:ElementList(entry = "mobile", inline = true, required = false)
        @param:ElementList(entry = "mobile", inline = true, required = false)
        var mobileAddresses: List<String>? = null,

        @field:ElementList(entry = "other", inline = true, required = false)
        @param:ElementList(entry = "other", inline = true, required = false)
        var otherAddresses: List<String>? = null,

        @field:ElementList(entry = "softphone", inline = true, required = false)
        @param:ElementList(entry = "softphone", inline = true, required = false)
        var softphoneAddresses: List<String>? = null,

        @field:ElementList(entry = "website", inline = true, required = false)
        @param:ElementList(entry = "website", inline = true, required = false)
        var websiteAddresses: List<String>? = null,

        @field:ElementList(entry = "work", inline = true, required = false)
        @param:ElementList(entry = "work", inline = true, required = false)
        var workAddresses: List<String>? = null,

        @field:ElementList(entry = "pager", inline = true, required = false)
        @param:ElementList(entry = "pager", inline = true, required = false)
        var pager: List<String>? = null,

        @field:Element(name = "presenceStatus", required = true)
        @param:Element(name = "presenceStatus", required = true)
        var presenceStatus: PresenceStatus,

        @field:Element(name = "presenceText", required = true)
        @param:Element(name = "presenceText", required = true)
        var presenceText: String = "",

        @field:Element(name = "presenceAddress", required = true)
        @param:Element(name = "presenceAddress", required = true)
        var presenceAddress: String = "",

        @field:Element(name = "presenceType", required = true)
        @param:Element(name = "presenceType", required = true)
        var presenceType: PresenceType
    )
}
