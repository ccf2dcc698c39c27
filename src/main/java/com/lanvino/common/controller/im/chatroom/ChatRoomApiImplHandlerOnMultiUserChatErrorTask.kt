/*
 * Handles one multi-user-chat error that the SDK reports for a single room. The SDK error type is
 * mapped to ChatRoomErrorType, and the room's cache item is looked up by the chat object. For
 * RoomNotFound and NotAMember, the cache state decides the cleanup: the room is removed from the
 * cache or the joined-room sync store, or marked OFFLINE in the repository. Every path ends by
 * publishing a ChatRoomErrorEvent on impl.errorEventObservable, after the cache and database
 * changes. The task shares impl's cache, joinedRoomsToSync list and per-account joinedRoomSyncApis
 * with the other handler tasks.
 */
package com.lanvino.common.controller.im.chatroom

import com.lanvino.common.controller.im.chatroom.joinedroom.JoinedRoomData
import com.lanvino.common.controller.im.roomdb.entities.ChatRoomState
import com.lanvino.common.util.Log
import com.rendator.sdk.XmppMultiUserChat
import com.rendator.sdk.pb.Xmppmultiuserchat

/**
 * Runnable that handles one multi-user-chat error event for one room, updating cache, sync list
 * and database before the error is published.
 */
internal class ChatRoomApiImplHandlerOnMultiUserChatErrorTask(
    private val impl: ChatRoomApiImpl,
    private val msg: Xmppmultiuserchat.XmppMultiUserChatEvents.MultiUserChatErrorEvent,
    private val chat: XmppMultiUserChat
    ) : Runnable {

    /**
     * The cache item decides both whether any cleanup happens and whether the published event
     * carries a chat key.
     */
    override fun run() {
        // We'll need to do finish joining and removal of room first, before posting the event.
        val errorType: ChatRoomErrorType = ChatRoomErrorType.fromSdkValue(msg.type)
        // Looked up by the SDK chat object, so a chat that was never cached, or was already
        // removed by an earlier event, takes the final else branch and gets no cleanup.
        val chatCacheItem = impl.cache.getChatRoomCacheItem(chat)
        if (chatCacheItem != null) {
            Log.e("ChatRoomApi", "On onMultiUserChatError " + msg.error + " type: '" + errorType + "' state: " + chatCacheItem.state + " room: " + chatCacheItem.chatKey)
            when (errorType) {
                ChatRoomErrorType.ReservedNicknameRequired,
                ChatRoomErrorType.NoError,
                ChatRoomErrorType.PasswordRequired,
                ChatRoomErrorType.UserBanned,
                ChatRoomErrorType.CreationRestricted,
                ChatRoomErrorType.NicknameConflict,
                ChatRoomErrorType.MaximumUsersReached,
                ChatRoomErrorType.OtherError -> {
                    // Not yet handling these.
                    Log.d("ChatRoomApi", "Not handling ${errorType}.")
                }
                // What happens to a missing room depends on how it entered the cache: as a pending
                // invite, an explicit join, or a rejoin started by sync; any other state only
                // publishes the event.
                ChatRoomErrorType.RoomNotFound -> {
                    when (chatCacheItem.state) {
                        ChatRoomCacheState.INVITED -> {
                            // Remove from cache if we were invited to a room that doesn't exist.
                            chat.decline("") // Just in case.
                            // With the item gone, a later invite for this chat is seen by the
                            // invitation handler as a new invitation with a null state.
                            impl.cache.remove(chat)
                        }
                        ChatRoomCacheState.WAITING_TO_JOIN -> {
                            // In this state the error event is published here and again after the
                            // switch, so listeners get it twice for a room that was waiting to
                            // join.
                            impl.errorEventObservable.onNext(ChatRoomErrorEvent(chat, chatCacheItem.chatKey, errorType, msg.error))
                            // Removed before the check below, so this room no longer counts as
                            // waiting to join when that check runs.
                            impl.cache.remove(chatCacheItem.xmppChat)
                            // The sync of joined rooms waits until no room is still waiting to
                            // join, then the pending list is handed over once and cleared so it is
                            // not added again.
                            if (! impl.cache.hasWaitingToJoinChats()) {
                                // If that was the last room to finish joining, then sync JoinedRoomSyncApi old joined rooms.
                                impl.joinedRoomSyncApis[chat.api.account]?.addJoinedRooms(impl.joinedRoomsToSync)
                                // The list is filled by the room-state handler for INVITED and
                                // WAITING_TO_JOIN rooms; it is cleared even when the account has
                                // no sync API, so its entries are then handed nowhere.
                                impl.joinedRoomsToSync.clear()
                            }
                        }
                        ChatRoomCacheState.WAITING_TO_JOIN_FROM_SYNC -> {
                            // We now need to check to see if we now goes to OFFLINE.
                            val chatRoom = impl.chatRepo.getChatRoomByJid(chatCacheItem.chatKey)
                            // A missing, public or still active room keeps its stored state; only
                            // the other rooms are marked OFFLINE.
                            if (chatRoom != null &&
                                !chatRoom.publicRoom &&  // public room should always be active
                                ! impl.isChatRoomActive(chatRoom.chatKey)) {
                                    // In this case, let's put the room offline.
                                    Log.d("ChatRoomApi", "onMultiUserChatError: WAITING_TO_JOIN_FROM_SYNC [${chatRoom.name}] goes OFFLINE")
                                    chatRoom.state = ChatRoomState.OFFLINE
                                    impl.chatRepo.updateChatRoom(chatRoom)
                            }
                            // Let's remove the room from the join list.
                            impl.joinedRoomSyncApis[chat.api.account]?.removeJoinedRoom(JoinedRoomData(chatCacheItem.chatKey))
                            // Unlike the WAITING_TO_JOIN case, the room is taken out of the sync
                            // store rather than handed to it, so the pending list is not touched.
                            impl.cache.remove(chat)
                        }
                        else -> {

                        }
                    }
                }
                // Collab rooms stay cached and in the sync store; for them only the error event
                // below reaches listeners.
                ChatRoomErrorType.NotAMember -> {
                    // Don't do anything for collab rooms.
                    if (! chatCacheItem.isCollab) {
                        // Let's remove the room from the join list.
                        impl.joinedRoomSyncApis[chat.api.account]?.removeJoinedRoom(JoinedRoomData((chatCacheItem.chatKey)))
                        impl.cache.remove(chat)
                    }
                }
            }
            // Every error with a known cache item reaches listeners with its chat key, including
            // the types that are not handled above.
            impl.errorEventObservable.onNext(ChatRoomErrorEvent(chat, chatCacheItem.chatKey, errorType, msg.error))
        }
        else {
            // Without a cache item there is no chat key, so the event carries null.
            impl.errorEventObservable.onNext(ChatRoomErrorEvent(chat, null, errorType, msg.error))
        }


    }
}
