/*
 * An entry's name is the exact text used in API messages.
 */
package com.lanvino.common.briaapi.handlers.audiodevices.dtos

/**
 * Kind of audio device in API messages; the names are the XML values.
 */
@Suppress("EnumEntryName")
enum class DeviceType {
    microphone,
    output
}
