/*
 * Stores one incoming room message. The chat is resolved to its cached key and the sender is
 * completed with the account domain. A message already stored under the same external id is
 * refreshed at most once. Otherwise the stored room decides the chat type and whether the message
 * is discarded. Read state comes from the account's joined-room sync API, where matching the last
 * viewed message also marks everything up to it as read; messages from the user's own account are
 * stored as read.
 */
package com.lanvino.common.controller.im.chatroom

import android.text.TextUtils
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.controller.im.roomdb.entities.Message
import com.lanvino.common.controller.im.roomdb.entities.MessageReadState
import com.lanvino.common.util.Log
import com.rendator.sdk.XmppMultiUserChat
import com.rendator.sdk.pb.Xmppmultiuserchat

internal class ChatRoomApiImplHandlerOnMultiUserChatNewMessageTask(
    private val chatRoomApi: ChatRoomApiImpl,
    private val msg: Xmppmultiuserchat.XmppMultiUserChatEvents.MultiUserChatNewMessageEvent,
    private val chat: XmppMultiUserChat
) : Runnable {

    override fun run() {
        // Timestamp arrives in whole seconds plus a millisecond part; e.g. 1700000000 s and 250 ms
        // give 1700000000250.
        val timeStamp = msg.timestamp * 1000L + msg.millisecond

        // The key is needed for the room lookup and for the sync read state.
        val chatKey = chatRoomApi.cache.getChatKeyByChat(chat)

        // Messages for a chat that has no key in the cache are dropped without being stored.
        if (chatKey == null) return

        val username = chat.api.account.settings.username
        val domain = chat.api.account.settings.domain
        // A nickname such as 'bob' on domain D becomes 'bob@D'; one that already contains '@' is
        // kept as is.
        val from =
            if (msg.nickname.contains("@")) msg.nickname else msg.nickname + "@" + domain

        Log.d("ChatRoomApi", "onMultiUserChatNewMessage: chatKey: $chatKey remoteAddress: $from")

        // The duplicate check uses only the message id and runs before the room lookup, so a
        // duplicate is handled even when its room is no longer stored.
        val existingMessage = chatRoomApi.chatRepo.getMessageByExternalId(msg.messageId)
        // A message id already in the repository is never added twice; only its modification time
        // may change.
        if (existingMessage != null) {
            // Ids in alreadySavedMessages get one timestamp refresh, then are removed so a later
            // duplicate is ignored.
            if (chatRoomApi.alreadySavedMessages.contains(msg.messageId)){
                // The refreshed modification time is the new event's timestamp.
                existingMessage.modificationTime = timeStamp
                chatRoomApi.chatRepo.updateMessages(listOf(existingMessage))
                chatRoomApi.alreadySavedMessages.remove(msg.messageId)
            }
            return
        }

        val chatRoom = chatRoomApi.chatRepo.getChatRoomByJid(chatKey)
        if (chatRoom != null) {
            // Group chat messages are discarded while group chat is disabled, before anything is
            // logged or stored.
            if (chatRoom.type == ChatType.PCR_GROUPCHAT.typeId.toLong() && !chatRoomApi.groupChat.isEnabled) {
                Log.w("ChatRoomApi", "Incoming group chat message, but group chat not enabled.")
                return
            }
            Log.d(
                "ChatRoomApi",
                "onMultiUserChatNewMessage: Plain text -> '${msg.plain.firstOrNull()}*' adding message..."
            )

            // Collab status comes from the cache by chat key, not from the stored room.
            val isCollab = chatRoomApi.cache.isCollab(chatKey)

            // Looked up by the chat's SDK account, not by the room's accountId.
            val sync = chatRoomApi.joinedRoomSyncApis[chat.api.account]
            // Without a sync api for this account the message counts as unseen.
            val alreadySeen = sync?.let {
                // previousMessage is the id of the last viewed message that the sync API holds for
                // this room.
                val previousMessage = sync.getMessageIdOfLastViewedMessage(chatKey)
                // Any message other than the last viewed one is judged read by comparing its
                // timestamp with the sync state.
                if (previousMessage != msg.messageId)
                    it.isAlreadyRead(chatKey, timeStamp)
                else {
                    // this is the last viewed message, so everything up to it is read
                    chatRoomApi.markMessagesReadUpToTimeForChatRoom(
                        chatRoom.id,
                        timeStamp
                    )
                    // Returning true stores this message itself as read too.
                    true
                }

            } ?: false

            // Collab is checked first, so a collab room that is also a group chat stores
            // GROUPCHAT_COLLAB.
            val messageType =
                when {
                    isCollab -> ChatType.GROUPCHAT_COLLAB
                    chatRoom.isGroupChat -> ChatType.PCR_GROUPCHAT
                    else -> ChatType.CHAT_ROOM
                }

            // messages from our own account are stored as sent (2), others as received (10, 11 or 12)
            val message =
                if (TextUtils.equals(from, username) || TextUtils.equals(from, "$username@$domain"))
                    // Own messages match either the bare username or username@domain, and are
                    // stored READ whatever alreadySeen says.
                    Message(
                        0,
                        chatRoom.id,
                        messageType,
                        2,
                        timeStamp,
                        timeStamp,
                        msg.plain,
                        msg.messageId,
                        false, null,
                        MessageReadState.READ,
                        from
                    )
                else
                    Message(
                        0,
                        chatRoom.id,
                        messageType,
                        when {
                            // Read state outranks collab, so a seen collab message gets 11, not
                            // 12.
                            alreadySeen -> 11
                            isCollab -> 12
                            else -> 10
                        },
                        timeStamp,
                        timeStamp,
                        msg.plain,
                        msg.messageId,
                        false, null,
                        if (alreadySeen) MessageReadState.READ else MessageReadState.UNREAD_NOT_SWIPED,
                        from
                    )

            // Nothing is stored when the room is not found by its key.
            chatRoomApi.chatRepo.addMessage(message)

            Log.d(
                "ChatRoomApi",
                "onMultiUserChatNewMessage: Plain text -> '${msg.plain.firstOrNull()}*' added!"
            )
        }
    }

}
