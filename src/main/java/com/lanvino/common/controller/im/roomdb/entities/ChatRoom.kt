/*
 * Holds one chat room's settings and membership as a mutable data record. The numeric type field
 * decides the room's Kind, and that Kind in turn decides how isUserOwner checks ownership. Each
 * computed property has a @JvmName getter that calls a matching function, so Java callers get
 * plain names such as kind() and offline().
 */
package com.lanvino.common.controller.im.roomdb.entities

import com.lanvino.common.controller.im.util.getInitials
import com.lanvino.common.controller.im.v2.InvalidJid
import com.lanvino.common.controller.im.v2.Jid
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.im.ParticipantsSet

data class ChatRoom(
    var id: Long = 0,
    var type: Long = ChatType.CHAT_ROOM.typeId.toLong(),
    var chatKey: Jid = InvalidJid(),
    var jid: Jid = InvalidJid(),
    var name: String = "",
    var description: String = "",
    var owners: ParticipantsSet = ParticipantsSet(),
    var members: ParticipantsSet = ParticipantsSet(),
    var invited: ParticipantsSet = ParticipantsSet(),
    var password: ChatRoomPassword = ChatRoomPassword(""),
    var color: Int = -1,
    var accountId: String = "",
    var publicRoom: Boolean = false,
    var modTime: Long = 0,
    var creationTime: Long = 0,
    var state: ChatRoomState = ChatRoomState.ACTIVE,
    var joinTime: Long = 0,
    var topic: String = "",
    var notificationsLevel: ChatRoomNotificationLevel = ChatRoomNotificationLevel.ALL,
    var open: Boolean = true,
    var moderated: Boolean = false,
    var persistent: Boolean = true,
    var roomCreator: String = "",
    var anonymousMode: ChatRoomAnonymousMode = ChatRoomAnonymousMode.NON_ANONYMOUS
    ){
    /**
     * Because this is declared in the body, it is left out of the data class's equals, hashCode,
     * copy and toString.
     */
    var lastViewedMessage: Long = 0


    val joinTimeInSec: Long
        @JvmName("joinTimeInSec") get() = getJoinTimeInSec()

    /**
     * Integer division truncates, so a joinTime of 1999 gives 1.
     */
    fun getJoinTimeInSec(): Long {
        return joinTime / 1000
    }

    /**
     * Compares the raw type directly instead of going through getKind, so no unknown-type
     * reporting happens here.
     */
    val isCollab: Boolean
        get() = type == ChatType.GROUPCHAT_COLLAB.typeId.toLong()

    val isGroupChat: Boolean
        @JvmName("groupChat") get() = isGroupChat()

    fun isGroupChat() : Boolean {
        return type == ChatType.PCR_GROUPCHAT.typeId.toLong()
    }

    val isOffline: Boolean
        @JvmName("offline") get() = isOffline()

    fun isOffline(): Boolean {
        return state == ChatRoomState.OFFLINE
    }

    fun describe() = "$id $chatKey $name $description"

    fun getInitials() = name.getInitials()

    // Group chats identify the owner by the room creator; other kinds use the owners list.
    val isUserOwner: Boolean
        get() = when (getKind()) {
            // The creator and account strings are compared ignoring case.
            Kind.GroupChat -> roomCreator.equals(accountId, ignoreCase = true)
            else -> owners.containsRemoteAddress(accountId)
        }

    enum class Kind {
        ChatRoom,
        Collab,
        GroupChat,
    }

    val kind: Kind
        @JvmName("kind") get() = getKind()

    fun getKind(): Kind {
        // Type is stored as a Long but matched after toInt. Any other value is reported through
        // CrashInDebug and treated as ChatRoom, so callers always receive a Kind.
        return when (type.toInt()) {
            ChatType.CHAT_ROOM.typeId -> Kind.ChatRoom
            ChatType.GROUPCHAT_COLLAB.typeId -> Kind.Collab
            ChatType.PCR_GROUPCHAT.typeId -> Kind.GroupChat
            else -> {
                CrashInDebug.with("ChatRoom", "Unexpected type: $type")
                Kind.ChatRoom
            }
        }
    }

}
