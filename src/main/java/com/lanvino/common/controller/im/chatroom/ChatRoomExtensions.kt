package com.lanvino.common.controller.im.chatroom

import com.lanvino.common.controller.im.roomdb.entities.ChatRoom

/**
 * The avatar colour depends only on the room name, so renaming the room changes the colour.
 */
fun ChatRoom.getAvatarColor(): Int {
    return ChatRoomColorBuilder.getColorFromString(name)
}

val ChatRoom.avatarColor: Int
    @JvmName("avatarColor") get() = getAvatarColor()
