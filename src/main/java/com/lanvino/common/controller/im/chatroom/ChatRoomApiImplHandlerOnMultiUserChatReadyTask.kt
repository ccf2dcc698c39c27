/*
 * Finishes a room this client created once the SDK reports it ready. This happens when the chat's
 * cached key is still an InvalidJid and the cache item is JOINED_WAITING_FOR_SYNC with an unsaved
 * room. The room then gets the reported jid and is marked ACTIVE, invitations go out, its subject
 * is set, and it is added to the joined-room sync store. It is then saved, published on
 * roomSavedSubject and has its member list requested. Every ready event then marks the reported
 * jid ready in the cache.
 */
package com.lanvino.common.controller.im.chatroom

import com.lanvino.common.controller.im.chatroom.joinedroom.JoinedRoomData
import com.lanvino.common.controller.im.roomdb.entities.ChatRoomState
import com.lanvino.common.controller.im.v2.InvalidJid
import com.lanvino.common.controller.im.v2.Jid
import com.lanvino.common.util.Log
import com.rendator.sdk.XmppMultiUserChat
import com.rendator.sdk.pb.Xmppmultiuserchat

internal class ChatRoomApiImplHandlerOnMultiUserChatReadyTask(
    private val chatRoomApi: ChatRoomApiImpl,
    private val msg: Xmppmultiuserchat.XmppMultiUserChatEvents.MultiUserChatReadyEvent,
    private val chat: XmppMultiUserChat
) : Runnable {

    override fun run() {
        Log.d("ChatRoomApi", "onMultiUserChatReady: isNewRoom: ${msg.isNewRoom} ; room: ${msg.roomJid}")

        // The jid reported by the event, not the key cached for the chat, is used both for the new
        // room and for setReady.
        val key = Jid.fromString(msg.roomJid)

        // Only a room whose chat has no valid key yet, that is one this client created and has not
        // saved, is finished here.
        if (chatRoomApi.cache.getChatKeyByChat(chat) is InvalidJid) {
            val chatCache = chatRoomApi.cache.getChatRoomCacheItem(chat)

            if (chatCache != null && chatCache.state == ChatRoomCacheState.JOINED_WAITING_FOR_SYNC) {
                val chatRoom = chatCache.notSavedchatRoom

                if (chatRoom != null) {
                    // The key must be set before inviting and saving, since both use the room's
                    // key.
                    chatRoom.chatKey = key
                    chatRoom.state = ChatRoomState.ACTIVE

                    chatRoomApi.inviteToNewRoom(chatRoom, chat)

                    chat.changeSubject(chatRoom.topic)
                    chatRoomApi.joinedRoomSyncApis[chat.api.account]?.apply {
                        // The creator is the first owner's address, or an empty string when the
                        // room has no owners.
                        this.addJoinedRoom(
                            JoinedRoomData(
                                roomJid = key,
                                roomCreator = chatRoom.owners.getFirst()?.remoteAddress ?: "",
                                joinTime = chatRoom.joinTimeInSec,
                                roomName = chatRoom.name,
                                isGroupChat = chatRoom.isGroupChat
                            )
                        )
                    }

                    // The saved id is assigned before the room is published so subscribers see the
                    // stored id.
                    chatRoom.id = chatRoomApi.chatRepo.addChatRoomSynchronously(chatRoom)
                    chatRoomApi.roomSavedSubject.onNext(chatRoom)
                    // Because the cache item is rekeyed after the save, the chat only stops
                    // resolving to InvalidJid once the room is stored.
                    chatCache.chatKey = key
                    // Clearing the pending room keeps a repeated ready event from saving it again.
                    chatCache.notSavedchatRoom = null
                    chatRoomApi.requestMemberList(chat, chatRoom.chatKey)
                }
            }
        }

        // Runs for every ready event, including rooms that needed no setup above.
        chatRoomApi.cache.setReady(key)


    }
}
