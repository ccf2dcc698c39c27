/*
 * Lifecycle states of a chat room; isOffline checks for OFFLINE.
 */
package com.lanvino.common.controller.im.roomdb.entities

enum class ChatRoomState {
    ACTIVE,
    LEFT,
    OFFLINE
}
