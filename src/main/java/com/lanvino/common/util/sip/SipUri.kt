/*
 * Splits one contact header value into user name, domain and display name, taking the address part
 * from Validator.cleanSipUri.
 */
package com.lanvino.common.util.sip

import com.lanvino.common.util.Validator

/**
 * Parts of a SIP contact as it appears in SIP headers: `"Display Name" <sip:user@domain;params>`.
 */
object SipUri {

    /** User name, domain (with any port) and display name; empty where a part is missing. */
    data class SipContact(val userName: String, val domain: String, val displayName: String)

    @JvmStatic
    fun parseSipContact(contact: String?): SipContact {
        if (contact.isNullOrBlank()) return SipContact("", "", "")
        val text = contact.trim()
        val bracket = text.indexOf('<')
        /**
         * A display name is taken only when text comes before '<': for "Front Desk"
         * <sip:desk@host> it is Front Desk, with quotes and spaces removed.
         */
        val displayName = if (bracket > 0) text.substring(0, bracket).trim().trim('"').trim() else ""
        val address = Validator.cleanSipUri(text) ?: ""
        /**
         * The last '@' splits user from domain; with no '@', the whole address becomes the user
         * name.
         */
        val at = address.lastIndexOf('@')
        return if (at >= 0) SipContact(address.substring(0, at), address.substring(at + 1), displayName)
        else SipContact(address, "", displayName)
    }
}
