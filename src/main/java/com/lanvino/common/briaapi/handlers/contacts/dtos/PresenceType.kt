/*
 * Renaming an entry changes the value that API clients see.
 */
package com.lanvino.common.briaapi.handlers.contacts.dtos

/**
 * Where a contact's presence comes from (a SIP or an XMPP buddy).
 */
@Suppress("EnumEntryName")
enum class PresenceType {
    sip,
    xmpp
}
