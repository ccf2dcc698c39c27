/*
 * Renaming an entry changes the value that API clients see.
 */
package com.lanvino.common.briaapi.handlers.instantmessages.dtos

/**
 * Kind of chat to start (SIP or XMPP instant messages).
 */
@Suppress("EnumEntryName")
enum class ImType {
    sip,
    xmpp
}
