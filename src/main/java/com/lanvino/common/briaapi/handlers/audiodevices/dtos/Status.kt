/*
 * Renaming an entry changes the value that API clients see.
 */
package com.lanvino.common.briaapi.handlers.audiodevices.dtos

/**
 * On/off state of an audio property (mute, speaker) in API messages.
 */
@Suppress("EnumEntryName")
enum class Status {
    enabled,
    disabled
}
