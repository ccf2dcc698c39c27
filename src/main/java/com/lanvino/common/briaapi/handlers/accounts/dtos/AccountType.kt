/*
 * Renaming an entry changes the value that API clients see.
 */
package com.lanvino.common.briaapi.handlers.accounts.dtos

/**
 * Account kind in API requests and responses; the names are the XML values.
 */
@Suppress("EnumEntryName")
enum class AccountType {
    sip,
    xmpp
}
