/*
 * Entry names go into API messages exactly as written, including their mixed case.
 */
package com.lanvino.common.briaapi.handlers.contacts.dtos

/**
 * Presence status in API messages; the names are the XML values.
 */
@Suppress("EnumEntryName")
enum class PresenceStatus {
    available,
    away,
    busy,
    doNotDisturb,
    idle,
    offline,
    onThePhone
}
