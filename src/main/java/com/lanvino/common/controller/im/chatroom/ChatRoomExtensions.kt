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

/**
 * The link an invitation message carries: an XMPP URI that joins the room (XEP-0147 "join").
 */
fun getChatRoomInviteLink(chatRoom: ChatRoom): String = "xmpp:${chatRoom.chatKey.userAtDomain}?join"
