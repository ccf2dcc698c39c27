/*
 * Holds one cache entry: the SDK chat handle, its room Jid, and readiness, join state and flags
 * that ChatRoomCache updates in place.
 */
package com.lanvino.common.controller.im.chatroom

import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import com.lanvino.common.controller.im.v2.Jid
import com.rendator.sdk.XmppMultiUserChat

/**
 * Every field is var, so data-class equality and hashCode change whenever the cache mutates an
 * item.
 */
data class ChatRoomCacheItem(var xmppChat: XmppMultiUserChat,
                             var chatKey: Jid,
                             var notSavedchatRoom: ChatRoom? = null,
                             var ready: Boolean = false,
                             var state: ChatRoomCacheState = ChatRoomCacheState.NOT_IN_CHAT_ROOM,
                             var isPublic: Boolean? = null,
                             var isCollab: Boolean = false
)
