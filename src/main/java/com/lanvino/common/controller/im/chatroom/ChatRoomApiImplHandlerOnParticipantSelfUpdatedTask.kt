/*
 * Reacts on the IM executor to an update of the local user's own membership in a room. The chat is
 * resolved to its cache key and stored room, and only bans or a dropped affiliation on non-collab
 * rooms go further. For a private room whose account has a service entry, it may add a local
 * notice message, then removes the chat from the cache and stores the room as OFFLINE. Public
 * rooms are not changed here.
 */
package com.lanvino.common.controller.im.chatroom

import com.lanvino.common.controller.im.roomdb.entities.ChatRoomState
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.controller.im.roomdb.entities.Message
import com.lanvino.common.controller.im.roomdb.entities.MessageReadState
import com.lanvino.common.util.Log
import com.rendator.sdk.XmppMultiUserChat
import com.rendator.sdk.pb.Xmppmultiuserchat

/**
 * Runnable that handles changes to our own membership; it may mark a private room offline and
 * leave a local notice message.
 */
internal class ChatRoomApiImplHandlerOnParticipantSelfUpdatedTask(private val handler: ChatRoomApiImplHandler,
                                 private val chat: XmppMultiUserChat,
                                 private val msg: Xmppmultiuserchat.XmppMultiUserChatEvents.ParticipantSelfUpdatedEvent) : Runnable {
    override fun run() {
        val chatKey = handler.impl.cache.getChatKeyByChat(chat)
        if (chatKey == null) {
            Log.w(TAG, "Chat key not found for chat " + chat.handle())
            return
        }
        // If either lookup fails, a warning is logged and nothing changes.
        val room = handler.impl.chatRepo.getChatRoomByJid(chatKey)
        if (room == null) {
            Log.w(TAG, "Chat room not found for $chatKey")
            return
        }
        // Only go on when we were banned or our affiliation was dropped
        if (!msg.state.isBanned && msg.state.affiliation != 0) {
            return
        }
        // Collab rooms return before the log line, so this task never takes them offline.
        if (room.isCollab) {
            return
        }
        Log.d(TAG, "onParticipantSelfUpdated [" + room.name + "] " + room.state + " Owners: [" + room.owners.size + "]")
        if (room.publicRoom) {
            // Public rooms never reach the offline path below, whatever their owner count.
            if (room.owners.size > 0 && chat.api?.account != null) {
                chat.api.roomList
            }
        } else {
            // Only rooms whose account still has a service entry are taken offline.
            if (handler.impl.serviceForAccount.containsKey(room.accountId)) {
                // The notice is skipped for owners and for rooms already offline, so repeated
                // events add at most one message while the room stays offline.
                if (!room.isUserOwner && !room.isCollab && room.state != ChatRoomState.OFFLINE) {
                    Log.d(TAG, "Local message added (left room): " + room.name + " public: " + room.publicRoom)
                    // The message text is "REMOVED" for group chats or "LOCAL_LEFT" otherwise,
                    // followed by "|" and the account id.
                    val stat = (if (room.isGroupChat) "REMOVED" else "LOCAL_LEFT") + "|" + room.accountId
                    val now = System.currentTimeMillis()
                    // Both time arguments and the text argument after stat come from the same now
                    // value, so a time of 1000 passes 1000, 1000 and "1000".
                    val m = Message(0, room.id, ChatType.typeFromInt(room.type.toInt()), 20, now, now,
                            stat, now.toString(), false, readState = MessageReadState.UNREAD_NOT_SWIPED)
                    handler.impl.chatRepo.addMessage(m)
                }
                // The chat is removed from the cache before the room is saved as offline.
                handler.impl.cache.remove(chat)
                Log.d(TAG, "onParticipantSelfUpdated: [" + room.name + "] goes OFFLINE")
                // Setting OFFLINE is what stops a second notice, since the check above skips rooms
                // that are already offline.
                room.state = ChatRoomState.OFFLINE
                handler.impl.chatRepo.updateChatRoom(room)
            }
        }
    }

    companion object {
        private val TAG = "ChatRoomApi"
    }
}
