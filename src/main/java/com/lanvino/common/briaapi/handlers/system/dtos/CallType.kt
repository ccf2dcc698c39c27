/*
 * Renaming an entry changes the value that API clients see.
 */
package com.lanvino.common.briaapi.handlers.system.dtos

/**
 * Default call type in the API's system settings.
 */
@Suppress("EnumEntryName")
enum class CallType {
    audio,
    video
}
