/*
 * Applies one room-state event from the SDK to the chat's cached and stored room. An empty
 * creation value means the user left: a room not active locally gets a single local left message
 * and goes OFFLINE. Otherwise the room info is refreshed. The stored room, or the cache item's
 * unsaved copy for a room not yet joined, takes the event's name, description, visibility,
 * anonymity, topic and flags. The cache state then picks the next step: save an ACTIVE synced
 * room, rejoin a room from sync, or join or accept a pending one and batch it for the joined-room
 * sync API.
 */
package com.lanvino.common.controller.im.chatroom

import com.lanvino.common.controller.im.chatroom.ChatRoomCacheState.INVITED
import com.lanvino.common.controller.im.chatroom.ChatRoomCacheState.JOINED_NOT_SYNCABLE
import com.lanvino.common.controller.im.chatroom.ChatRoomCacheState.JOINED_SYNCED
import com.lanvino.common.controller.im.chatroom.ChatRoomCacheState.JOINED_WAITING_FOR_SYNC
import com.lanvino.common.controller.im.chatroom.ChatRoomCacheState.WAITING_TO_JOIN
import com.lanvino.common.controller.im.chatroom.ChatRoomCacheState.WAITING_TO_JOIN_FROM_SYNC
import com.lanvino.common.controller.im.chatroom.joinedroom.JoinRoomStorageField
import com.lanvino.common.controller.im.chatroom.joinedroom.JoinedRoomData
import com.lanvino.common.controller.im.roomdb.entities.ChatRoomAnonymousMode
import com.lanvino.common.controller.im.roomdb.entities.ChatRoomState
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.controller.im.roomdb.entities.Message
import com.lanvino.common.controller.im.roomdb.entities.MessageReadState
import com.lanvino.common.util.Log
import com.rendator.sdk.XmppMultiUserChat
import com.rendator.sdk.pb.Xmppmultiuserchat

/**
 * Runnable that applies one room-state event from the SDK to the cached and stored chat room; each
 * instance handles a single event.
 */
internal class ChatRoomApiImplHandlerOnMultiUserChatRoomStateChangedTask(
        private val chatRoomApi: ChatRoomApiImpl,
        private val chat: XmppMultiUserChat,
        private val msg: Xmppmultiuserchat.XmppMultiUserChatEvents.MultiUserChatRoomStateChangedEvent): Runnable {

    override fun run() {
        // The chat is resolved through the cache first; every stored and cached lookup below uses
        // this key.
        val key = chatRoomApi.cache.getChatKeyByChat(chat)
        val state = msg.state
        Log.d("ChatRoomApi", "onMultiUserChatRoomStateChanged: name ${state.name} | is ready ${state.isReady} | creation ${state.creation} " +
                "| description: ${state.description} | isCreatedBySelf ${state.isCreatedBySelf} | isPersistent ${state.isPersistent} | public ${state.isPublic} | anonymousMode ${state.anonymousMode}| key: $key")
        // A chat with no cached key cannot be matched to a stored room, so the event is dropped.
        if(key == null) {
            Log.w("ChatRoomApi", "Jid not found for chat ${chat.handle()}")
            return
        }

        // Read before the leave check; the leave path and the update path both work on this stored
        // room.
        var chatRoom = chatRoomApi.chatRepo.getChatRoomByJid(key)
        // An empty creation value is treated as the user having left; the room info update below
        // is skipped entirely.
        if(msg.state.creation.isEmpty()) { // user left the room
            // Rooms still active locally are left untouched, so a rejoin in progress is not marked
            // offline.
            if(chatRoom != null && !chatRoomApi.isChatRoomActive(key)) {
                // The local "left" message is added only on the first transition, so repeated
                // leave events do not stack duplicate entries.
                if(chatRoom.state != ChatRoomState.OFFLINE) {
                    Log.d("ChatRoomApi", "onMultiUserChatRoomStateChanged: Local message added (left room): ${chatRoom.name} public: ${chatRoom.publicRoom}")
                    // The local left message text is 'LOCAL_LEFT|' plus the account id, with
                    // status 20 and the current time as both timestamps and as external id.
                    val localId = "LOCAL_LEFT|${chatRoom.accountId}"
                    val ts = System.currentTimeMillis()
                    val currenttime = Message(
                        0, chatRoom.id, ChatType.typeFromInt(chatRoom.type.toInt()), 20, ts, ts,
                        localId, ts.toString(), false, null, MessageReadState.UNREAD_NOT_SWIPED
                    )
                    chatRoomApi.chatRepo.addMessage(currenttime)
                }

                Log.d("ChatRoomApi", "onMultiUserChatRoomStateChanged: User left -> [${chatRoom.name}] goes OFFLINE")
                // OFFLINE is saved even when the state was already OFFLINE.
                chatRoom.state = ChatRoomState.OFFLINE
                chatRoomApi.chatRepo.updateChatRoom(chatRoom)
            }
            return
        }

        // Runs for every non-leave event, even when no stored or cached room exists yet.
        chatRoomApi.updateLocalRoomInfo(key, state)

        // Taken before chatRoom may be replaced by the unsaved copy, so it records whether the
        // room was stored when the event arrived.
        val chatRoomIdPresent = chatRoom != null
        val cacheItem: ChatRoomCacheItem? = chatRoomApi.cache.getChatRoomCacheItem(key)
        // The cache item's public flag follows every non-leave event, even when no room is found
        // for it.
        cacheItem?.isPublic = msg.state.isPublic

        // Rooms not yet joined exist only as the unsaved copy on the cache item, so that copy
        // receives the updates and is persisted below.
        if(chatRoom == null && cacheItem?.state in listOf(INVITED, WAITING_TO_JOIN, WAITING_TO_JOIN_FROM_SYNC)) {
            chatRoom = cacheItem?.notSavedchatRoom
        }
        // For a room that is neither stored nor in a waiting state, chatRoom stays null and only
        // the cache flag and room info change.
        if(chatRoom != null) {
            Log.d("ChatRoomApi", "Room Info name| old ${chatRoom.name} | new ${state.name}")
            // An empty name keeps the existing one rather than blanking it.
            if(state.name.isNotEmpty()) {
                chatRoom.name = state.name

                // Only rooms already tracked by the joined-room sync get their name pushed to it.
                if(cacheItem?.state in listOf(JOINED_SYNCED, JOINED_WAITING_FOR_SYNC)) {
                    // The name is pushed under the room's own key to the sync API of the chat's
                    // account.
                    chatRoomApi.joinedRoomSyncApis[chat.api.account]?.updateField(Pair(chatRoom.chatKey,
                        Pair(JoinRoomStorageField.ROOM_NAME, state.name)
                    ))
                }
            }
            // Unlike the name, the description and the fields below are overwritten even when
            // empty.
            chatRoom.description = state.description
            chatRoom.publicRoom = state.isPublic
            // Values outside 0..2 fall back to non-anonymous.
            chatRoom.anonymousMode = when (state.anonymousMode) {
                // Mapped by raw value: 0, 1 and 2 select the three modes in that order.
                0 -> ChatRoomAnonymousMode.NON_ANONYMOUS
                1 -> ChatRoomAnonymousMode.SEMI_ANONYMOUS
                2 -> ChatRoomAnonymousMode.FULL_ANONYMOUS
                else -> ChatRoomAnonymousMode.NON_ANONYMOUS
            }
            // A subject of a single space is stored as an empty topic.
            chatRoom.topic = if(state.subject == " ") "" else state.subject
            chatRoom.open = state.isOpen
            chatRoom.moderated = state.isModerated

            // Private, closed, non-persistent rooms are group chats; with the feature off the
            // whole update is abandoned, so nothing below is saved.
            if(!state.isPublic && !state.isOpen && !state.isPersistent) {
                // When the feature is disabled, the fields set above stay on the in-memory room
                // object but this event saves nothing.
                if(chatRoomApi.groupChat.isEnabled()) {
                    chatRoom.type = ChatType.PCR_GROUPCHAT.typeId.toLong()
                } else {
                    Log.w("ChatRoomApi", "Chat room identified as group chat, but feature is not enabled on this account. ${chatRoom.chatKey} ${chatRoom.name}")
                    return
                }
            }

            Log.d("ChatRoomApi", "onMultiUserChatRoomStateChanged [${state.name}] -> ${cacheItem?.state}")

            // A null cache item or an unlisted state saves nothing here.
            when (cacheItem?.state) {
                JOINED_SYNCED -> {
                    // A synced room is marked ACTIVE and saved on every such event.
                    chatRoom.state = ChatRoomState.ACTIVE
                    chatRoomApi.chatRepo.updateChatRoom(chatRoom)
                    // Members are requested only while no owners are known, to fill them in once.
                    if(chatRoom.owners.isEmpty())
                        // Requested after the save, using the cached key rather than the room's
                        // own key.
                        chatRoomApi.requestMemberList(chat, key)
                }
                WAITING_TO_JOIN_FROM_SYNC -> {
                    chat.join(false, true, chat.api.account.settings.username, "",
                            chatRoomApi.getLastMessageDateString(chatRoom), mutableListOf<String>())
                    // Read again by the room's own key so the last viewed position from the
                    // unsaved copy survives the save.
                    val syncCacheItem = chatRoomApi.cache.getChatRoomCacheItem(chatRoom.chatKey)
                    // Without an item under the room's own key, the room is still stored, but its
                    // cache state and ACTIVE marking do not change.
                    if(syncCacheItem != null) {
                        syncCacheItem.notSavedchatRoom?.let {
                            chatRoom.lastViewedMessage = it.lastViewedMessage
                        }
                        syncCacheItem.notSavedchatRoom = null
                        chatRoomApi.setChatRoomState(syncCacheItem.chatKey, JOINED_SYNCED)
                        chatRoom.state = ChatRoomState.ACTIVE
                    }
                    // Insert or update depending on whether the room was already stored when the
                    // event arrived.
                    if(chatRoomIdPresent) {
                        chatRoomApi.chatRepo.updateChatRoom(chatRoom)
                    } else {
                        chatRoomApi.chatRepo.addChatRoomSynchronously(chatRoom)
                    }
                }
                INVITED, WAITING_TO_JOIN ->
                {
                    // Collected here and handed to the sync API in one batch below.
                    chatRoomApi.joinedRoomsToSync.add(JoinedRoomData(chatRoom.chatKey, chatRoom.roomCreator, chatRoom.joinTimeInSec, chatRoom.joinTimeInSec))
                    // A WAITING_TO_JOIN room is joined directly, while an INVITED room accepts the
                    // invitation; both pass the room's last message date string.
                    if(cacheItem?.state == WAITING_TO_JOIN) {
                        Log.d("ChatRoomApi", "Joining room ${chatRoom.chatKey} with string: ${chatRoomApi.getLastMessageDateString(chatRoom)}")
                        chat.join(false, true, chat.api.account.settings.username, "", chatRoomApi.getLastMessageDateString(chatRoom), mutableListOf<String>())
                    } else {
                        Log.d("ChatRoomApi", "Accepting join: ${chatRoom.name}")
                        chat.accept(chat.api.account.settings.username, chatRoomApi.getLastMessageDateString(chatRoom), mutableListOf<String>())
                    }
                    // Saved before the unsaved copy is cleared and the state moves to
                    // JOINED_SYNCED, so the room is never left in neither place.
                    chatRoomApi.chatRepo.addChatRoomSynchronously(chatRoom)
                    chatRoomApi.cache.getChatRoomCacheItem(chatRoom.chatKey)?.notSavedchatRoom = null
                    // The state moves to JOINED_SYNCED before the pending check below runs.
                    chatRoomApi.setChatRoomState(chatRoom.chatKey, JOINED_SYNCED)
                    // Hand the collected rooms over to the sync API once no more rooms are pending a join
                    if(!chatRoomApi.cache.hasWaitingToJoinChats()) {
                        // As in the error handler, the pending list is cleared even when the
                        // account has no sync API.
                        chatRoomApi.joinedRoomSyncApis[chat.api.account]?.addJoinedRooms(chatRoomApi.joinedRoomsToSync)
                        chatRoomApi.joinedRoomsToSync.clear()
                    }
                }
                JOINED_NOT_SYNCABLE -> {
                    throw NotImplementedError()
                }
                else -> {}
            }

            Log.d("ChatRoomApi", "room info updating chat room| name: ${chatRoom.name} jid:${chatRoom.chatKey} desc:${chatRoom.description}")
            Log.d("ChatRoomApi", "room info 2 room| time string: ${state.creation} time: ${chatRoom.creationTime}")
            // Uses the state read before the when block, so a room that just moved to
            // JOINED_SYNCED there does not also request members here.
            if (cacheItem?.state == JOINED_SYNCED)
            {
                if (msg.state.isReady && !msg.state.isPublic)
                {
                    chatRoomApi.requestMemberList(chat, chatRoom.chatKey)
                }
            }
        }
    }
}
