/*
 * Renaming an entry changes the value that API clients see.
 */
package com.lanvino.common.briaapi.handlers.screenshare.dtos

/**
 * State of a screen-share session in API messages.
 */
@Suppress("EnumEntryName")
enum class StateType {
    active,
    inactive
}
