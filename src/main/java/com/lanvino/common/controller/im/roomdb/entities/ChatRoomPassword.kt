/*
 * Holds a room password as one plain-text string.
 */
package com.lanvino.common.controller.im.roomdb.entities

data class ChatRoomPassword(
    val plainPassword: String
)
