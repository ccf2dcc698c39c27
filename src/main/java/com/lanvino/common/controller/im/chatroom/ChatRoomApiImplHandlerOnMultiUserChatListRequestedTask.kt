/*
 * Applies a room list returned by the SDK to the stored room. The chat is resolved to its cached
 * key, and the key to the stored ChatRoom. Each listed jid is turned into a buddy-key Participant
 * on the room's account. List type 2 or 4 then decides whether members are extended, or members or
 * owners are replaced, before the room is saved.
 */
package com.lanvino.common.controller.im.chatroom

import com.lanvino.common.controller.im.BuddyKeyUtils
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.im.Participant
import com.lanvino.common.util.im.ParticipantsSet
import com.rendator.sdk.XmppMultiUserChat
import com.rendator.sdk.pb.Xmppmultiuserchat

/**
 * Runnable that applies a requested member or owner list to the stored room; it changes only the
 * database and notifies no listener.
 */
internal class ChatRoomApiImplHandlerOnMultiUserChatListRequestedTask(
    private val impl: ChatRoomApiImpl,
    private val args: Xmppmultiuserchat.XmppMultiUserChatEvents.MultiUserChatListRequestedEvent,
    private val chat: XmppMultiUserChat
) : Runnable {

    /**
     * If either lookup fails, the method returns before any save; once both succeed, the room is
     * written back whatever the list type.
     */
    override fun run() {
        Log.d("ChatRoomApi", "onMultiUserChatListRequested type: ${args.xmppMultiUserChatListType}")
        val chatKey = impl.cache.getChatKeyByChat(chat)
        // A chat with no cache entry, or a key with no stored room, ends the handler without any
        // change.
        if (chatKey == null) {
            Log.w("ChatRoomApi", "Chat key not found for handle ${chat.handle()}")
            return
        }

        Log.d("ChatRoomApi", "Room: $chatKey; type: ${args.xmppMultiUserChatListType}, jids: ${
        args.configurationsListItemsList.map { it.jid }.joinToString()}")

        //This handler changes only our db, no need to notify listener.
        val chatRoom = impl.chatRepo.getChatRoomByJid(chatKey) ?: run {
            Log.w("ChatRoomApi", "Chat room not found for chat key $chatKey")
            return
        }

        // Each listed jid becomes a buddy key on the room's account; an empty list gives an empty
        // set.
        val participants = ParticipantsSet()
        // Buddy keys use the stored room's accountId, not the chat's account.
        args.configurationsListItemsList.forEach { item ->
            val buddyKey = BuddyKeyUtils.getNewBuddyKey(EAccountType.Xmpp,
                chatRoom.accountId, item.jid)
            participants.add(Participant(buddyKey))
        }

        // Only types 2 and 4 change the room; any other value is reported through CrashInDebug.
        when (args.xmppMultiUserChatListType) {
            // List type 2 adds to the members of a non-public room and leaves public rooms
            // unchanged.
            2 -> {
                // add to the list
                if (! chatRoom.publicRoom)
                    chatRoom.members.addAll(participants)
            }
            // List type 4 replaces the whole list: members for a non-public room, owners for a
            // public one. An empty list clears it.
            4 -> {
                // For a non-public room, type 4 sets the members to exactly the listed jids and
                // leaves the owners as they were.
                if (! chatRoom.publicRoom) {
                    chatRoom.members.clear()
                    chatRoom.members.addAll(participants)
                } else {
                    // For a public room, the list replaces the owners and the members stay
                    // unchanged.
                    chatRoom.owners.clear()
                    chatRoom.owners.addAll(participants)
                }
            }
            else ->
                CrashInDebug.with("ChatRoomApi", "Unexpected list type: ${args.xmppMultiUserChatListType}")
        }

        // The room is saved even for an unexpected list type, when nothing in it changed.
        impl.chatRepo.updateChatRoom(chatRoom)
    }
}
