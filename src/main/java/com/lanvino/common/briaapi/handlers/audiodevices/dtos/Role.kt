/*
 * Entry names go into API messages exactly as written, including the capital in speakPhone.
 */
package com.lanvino.common.briaapi.handlers.audiodevices.dtos

/**
 * What an audio device is used for in API messages; the names are the XML values.
 */
@Suppress("EnumEntryName")
enum class Role {
    communication,
    multimedia,
    headset,
    speakPhone
}
