/*
 * Renaming an entry changes the value that API clients see.
 */
package com.lanvino.common.briaapi.handlers.call.dtos

/**
 * On/off state of a call option in API messages.
 */
@Suppress("EnumEntryName")
enum class StateType {
    enabled,
    disabled
}
