/*
 * Handles an incoming room invitation for one SDK chat. The room name is completed with the
 * account's service domain when it lacks one. The chat's cache state then picks the path: an
 * INVITED room only re-requests room info, and a WAITING_TO_JOIN_FROM_SYNC room is rejoined,
 * marked ACTIVE and given a local join message. Other known states ignore the invite, while a null
 * or NOT_IN_CHAT_ROOM state is treated as a new invitation. A new invitation builds an unsaved
 * ChatRoom with the inviter as owner and creator, records the inviter in
 * impl.mapOfParticipantsPerRoom, and caches the room as INVITED until the room-state handler saves
 * it.
 */
package com.lanvino.common.controller.im.chatroom

import com.lanvino.common.controller.im.ImpsUtils
import com.lanvino.common.controller.im.chatroom.joinedroom.JoinedRoomSyncApiImpl
import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import com.lanvino.common.controller.im.roomdb.entities.ChatRoomState
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.controller.im.roomdb.entities.Message
import com.lanvino.common.controller.im.roomdb.entities.MessageReadState
import com.lanvino.common.controller.im.v2.Jid
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.util.Log
import com.lanvino.common.util.im.Participant
import com.lanvino.common.util.im.ParticipantsSet
import com.rendator.sdk.XmppAccount
import com.rendator.sdk.XmppMultiUserChat
import com.rendator.sdk.pb.Xmppmultiuserchat

/**
 * Runnable that handles one room invitation, either rejoining a room taken from sync or caching a
 * new, not yet saved room as INVITED.
 */
internal class ChatRoomApiImplHandlerOnMultiUserChatInvitationReceivedTask(
    private val impl: ChatRoomApiImpl,
    private val chat: XmppMultiUserChat,
    private val msg: Xmppmultiuserchat.XmppMultiUserChatEvents.MultiUserChatInvitationReceivedEvent) : Runnable
{
    // Only the INVITED path and the new-invitation path end by requesting room info; the sync
    // rejoin and the ignored states return without it.
    override fun run() {
        // The service for the account is looked up by its user@domain; it may be absent, and then
        // the room name is used as received.
        val serviceUrl = impl.serviceForAccount[chat.api.account.getUserAtDomain()]

        //in invite, the room name parameter may not include the complete chat room id
        //example, the full jid in invite could be "roomname@service.example"
        //but the xmpp single item only has "roomname"
        //we have to append the service name to the room name
        var roomName = if (! msg.room.contains('@') && !serviceUrl.isNullOrBlank()) {
            "${msg.room}@$serviceUrl"
        } else
            msg.room

        // A bare name such as 'team' with service S becomes 'team@S' before parsing; a name that
        // already contains '@', or an account with no service, is parsed as received.
        val roomJid = Jid.fromString(roomName)
        // The state is read by the chat object, so the invited room's jid plays no part in
        // choosing the path.
        val status = impl.cache.getChatRoomCacheItem(chat)?.state
        Log.d("ChatRoomApi", "onMultiUserChatInvitationReceived State: ${status?.name} User: ${roomJid.userAtDomain}")
        // Only a null status, NOT_IN_CHAT_ROOM, INVITED and WAITING_TO_JOIN_FROM_SYNC lead
        // anywhere; every other state ignores the invite.
        when (status) {
            null -> {
                // New possible invitation
            }
            ChatRoomCacheState.NOT_IN_CHAT_ROOM -> {
                // Treated as a new invitation.
            }
            ChatRoomCacheState.INVITED -> {
                // Same invite received again; only request the room info.
                chat.roomInfo
                // Returning here keeps the unsaved room and inviter already cached, so a repeated
                // invite does not rebuild them.
                return
            }
            ChatRoomCacheState.WAITING_TO_JOIN_FROM_SYNC -> {
                // User directly joined chatroom previously. During sync, we join the room again.
                val joinedRoomJid = impl.cache.getChatKeyByChat(chat)
                // The key comes from the cache item, not from the invite's room name, so the
                // stored room is found under the key it was cached with.
                if (joinedRoomJid != null) {
                    // A stored room must exist; a key that has only an unsaved cached room skips
                    // the whole rejoin.
                    val joinedRoom = impl.chatRepo.getChatRoomByJid(joinedRoomJid)
                    if (joinedRoom != null) {
                        // Let's re-join. It's OK if the room is offline right now.
                        chat.join(false,
                                true,
                                chat.api.account.settings.username,
                                "",
                                impl.getLastMessageDateString(joinedRoom),
                                ArrayList<com.rendator.sdk.pb.Xmppmultiuserchat.XmppMultiUserChatHistoryItem>())
                        // Restore the last viewed message from the cached, not yet saved room.
                        val chatRoomCacheItem = impl.cache.getChatRoomCacheItem(joinedRoom.chatKey)
                        // Without a cache item under the room's key, the room is still saved and
                        // the local message is still added, but neither the cache state nor the
                        // room state changes.
                        if (chatRoomCacheItem != null) {
                            val savedChatRoom = chatRoomCacheItem.notSavedchatRoom
                            if (savedChatRoom != null) {
                                joinedRoom.lastViewedMessage = savedChatRoom.lastViewedMessage
                            }

                            // The not-yet-saved copy is dropped once the rejoin takes over, so it
                            // cannot be saved a second time later.
                            chatRoomCacheItem.notSavedchatRoom = null

                            // Since user already joined previously, this rejoin would count as directly joining the room.
                            impl.setChatRoomState(chatRoomCacheItem.chatKey, ChatRoomCacheState.JOINED_SYNCED)
                            // The state is set on the cache item before the room is marked ACTIVE,
                            // as the trailing comment requires.
                            joinedRoom.state = ChatRoomState.ACTIVE // Can only do this after the ChatRoomCacheState is set.
                        }

                        // Save the room.
                        impl.chatRepo.updateChatRoom(joinedRoom)

                        // Event indicated:
                        // - If it is a group chat: ADDED
                        // - else if it is public room: LOCAL_JOINED
                        // - else: LOCAL_INVITED
                        val notificationType =
                            when {
                                // The conditions are checked in this order, so a public group chat
                                // still gets ADDED; for account A, a public non-group room gets
                                // 'LOCAL_JOINED|A'.
                                joinedRoom.isGroupChat -> "ADDED|${joinedRoom.accountId}"
                                joinedRoom.publicRoom -> "LOCAL_JOINED|${joinedRoom.accountId}"
                                else -> "LOCAL_INVITED|${joinedRoom.accountId}"
                            }

                        // The rejoin event counts as read if the last viewed message is newer than the join time.
                        var isLastViewedMessageAfterJoin = false
                        // The room's accountId is matched against each active account's
                        // user@domain to reach the sync API; with no match, the flag stays false.
                        val currentUserBuddyKey = joinedRoom.accountId
                        val myXmppAccount: XmppAccount? = impl.activeAccounts.find { it.getUserAtDomain() == currentUserBuddyKey }
                        if (myXmppAccount != null) {
                            val chatRoomSyncApi: JoinedRoomSyncApiImpl? = impl.joinedRoomSyncApis[myXmppAccount]
                            // With no sync API or no stored time, 0 is used, so the event counts
                            // as unread unless the room is public.
                            val lastViewedMessageTime = chatRoomSyncApi?.getLastViewedMessageTimeInMs(joinedRoom.chatKey) ?: 0L
                            val joinTime = joinedRoom.joinTime
                            // A join time of 1000 and a last viewed time of 1500 make the event
                            // read; equal times leave it unread.
                            isLastViewedMessageAfterJoin = joinTime < lastViewedMessageTime
                        }

                        // No rejoin event message for owners and collab rooms.
                        if (!joinedRoom.isUserOwner &&
                            !joinedRoom.isCollab)
                        {
                            // The message uses the current time as both creation and modification
                            // time and as its externalId text, and the notification string as its
                            // text.
                            Log.d("ChatRoomApi", "Local message added (join room): ${joinedRoom.name} public: ${joinedRoom.publicRoom}")
                            val timeNow = System.currentTimeMillis()

                            // Public rooms get the event as read.
                            val newMessage = Message(
                                chatId = joinedRoom.id,
                                creationTime = timeNow,
                                modificationTime = timeNow,
                                text = notificationType,
                                readState = if (joinedRoom.publicRoom || isLastViewedMessageAfterJoin) MessageReadState.READ else MessageReadState.UNREAD_NOT_SWIPED,
                                status = 20,
                                externalId = "$timeNow")
                            // The message's chatId is the id of the room already stored in the
                            // repository.
                            impl.chatRepo.addMessage(newMessage)
                        }
                    }
                }
                // The sync rejoin path never creates a new room or cache entry; it ends here even
                // when the key or stored room is missing.
                return
            }
            // Other enum values not handled.
            else -> {
                // If not in any of the states above, then ignore the invite.
                Log.d("ChatRoomApi", "onMultiUserChatInvitationReceived: Received invite, but status was: ${status}")
                return
            }
        }

        // This user@domain is passed through ImpsUtils.removePortFromDomain before it becomes the
        // room's accountId and the inviter's account.
        val currentUserName = chat.api.account.getUserAtDomain()

        val alreadyHaveSameChatId = impl.chatRepo.getChatRoomByJid(roomJid)
        // An existing stored room with the same jid is only set ACTIVE; a new unsaved room is
        // still built below and cached.
        if (alreadyHaveSameChatId != null) {
            // We simply assume the ChatRoom is ACTIVE.
            alreadyHaveSameChatId.state = ChatRoomState.ACTIVE
            impl.chatRepo.updateChatRoom(alreadyHaveSameChatId)
        }

        val strippedUserName = ImpsUtils.removePortFromDomain(currentUserName)
        // The threshold stored on the room is the event timestamp plus its millisecond field.
        val latestTimestampThreshold = msg.timeStamp + msg.millisecond
        // The same now value is used as modification and join time, while the creation time takes
        // the event threshold above.
        val now = System.currentTimeMillis()

        // Create the room; it is kept in the cache until it gets saved.
        val newGroupRoom: ChatRoom = ChatRoom(
            id = 0L,
            type = ChatType.CHAT_ROOM.typeId.toLong(),
            chatKey = roomJid,
            color = 0,
            accountId = strippedUserName,
            publicRoom = false,
            modTime = now,
            creationTime = latestTimestampThreshold,
            joinTime = now
        )

        // Marked ACTIVE before it is stored; the room-state handler saves this unsaved copy when
        // it accepts the invite.
        newGroupRoom.state = ChatRoomState.ACTIVE

        // The inviter is added as owner and as room creator.
        val participant = Participant(Jid.fromString(msg.jid).userAtDomain, EAccountType.Xmpp, newGroupRoom.accountId)

        // A shared map on impl, keyed by room jid, where each entry maps an integer slot to a
        // participant set; the inviter goes into slot 3.
        val members = impl.mapOfParticipantsPerRoom
        // The per-room map is created on first use so the inviter can be recorded before the room
        // exists in the database.
        val roomMembers =
            members[newGroupRoom.chatKey]
                ?: run {
                    val newMembers = mutableMapOf<Int, MutableSet<Participant>>()
                    members[newGroupRoom.chatKey] = newMembers
                    newMembers
                }

        val setOfParticipants =
            roomMembers.getOrPut(3) {
                ParticipantsSet()
            }

        setOfParticipants.add(participant)
        newGroupRoom.owners.add(participant)
        // roomCreator is later copied into the JoinedRoomData that the room-state handler queues
        // for sync.
        newGroupRoom.roomCreator = participant.remoteAddress

        // Order matters: the cache item has to exist before its state and unsaved room can be set
        // on it.
        impl.cache.add(chat, roomJid)
        impl.cache.setState(chat, ChatRoomCacheState.INVITED)
        // If no item is found after add, the built room is not kept in the cache, though the
        // inviter stays in the participants map.
        impl.cache.getChatRoomCacheItem(chat)?.notSavedchatRoom = newGroupRoom

        // The room info is requested only after the room is cached as INVITED.
        chat.roomInfo
    }
}
