/*
 * Applies a room subject change on the IM executor. The SDK chat is mapped to its cache key, the
 * key finds the stored room, and the room's topic is overwritten and saved. Both lookups must
 * succeed before anything is written.
 */
package com.lanvino.common.controller.im.chatroom

import com.lanvino.common.util.Log
import com.rendator.sdk.XmppMultiUserChat
import com.rendator.sdk.pb.Xmppmultiuserchat

/**
 * Runnable that copies a room's new subject into its stored topic.
 */
internal class ChatRoomApiImplHandlerOnMultiUserChatSubjectChangedTask(private val chatRoomApi: ChatRoomApiImpl, private val msg: Xmppmultiuserchat.XmppMultiUserChatEvents.MultiUserChatSubjectChangedEvent, private val chat: XmppMultiUserChat): Runnable {
    override fun run() {
        Log.d("ChatRoomApi", "onMultiUserChatSubjectChanged type: ${msg.subject}")
        // The cache maps the SDK chat object to the key that stored rooms are looked up by.
        val chatKey = chatRoomApi.cache.getChatKeyByChat(chat)
        // Unknown chats and rooms not yet stored are ignored, so the subject is not kept for them.
        if(chatKey != null) {
            val chatRoom = chatRoomApi.chatRepo.getChatRoomByJid(chatKey)
            if(chatRoom != null) {
                // Same rule as room-state events: a single-space subject becomes an empty topic.
                chatRoom.topic = if (msg.subject == " ") "" else msg.subject
                chatRoomApi.chatRepo.updateChatRoom(chatRoom)
            }
        }
    }
}
