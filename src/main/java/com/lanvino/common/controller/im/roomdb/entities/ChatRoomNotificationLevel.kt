/*
 * Is saved as text in notificationsLevel, so renaming a constant breaks stored rows.
 */
package com.lanvino.common.controller.im.roomdb.entities

/**
 * Which new messages of a chat room notify the user; stored by name.
 */
enum class ChatRoomNotificationLevel {
    ALL,
    MENTIONS,
    MUTE
}
