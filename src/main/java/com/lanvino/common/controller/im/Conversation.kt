/*
 * Wraps the two stored conversation entities, one-on-one and chat room, behind one sealed type.
 * Callers therefore read an id, a modification time and a chat type the same way for both. Each
 * property is computed from the entity on every read, not cached.
 */
package com.lanvino.common.controller.im

import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.controller.im.storiodb.entities.ImConversationData

sealed class Conversation {
    abstract val id: ConversationId
    abstract val modTime: Long
    abstract val chatType: ChatType

    class OneOnOne(val entity: ImConversationData) : Conversation() {
        override val id: ConversationId
            get() = ConversationId.OneOnOneId(entity.id)

        override val modTime: Long
            get() = entity.modTime

        override val chatType: ChatType
            get() = ChatType.typeFromInt(entity.type)
    }

    class ChatRoom(val entity: com.lanvino.common.controller.im.roomdb.entities.ChatRoom) : Conversation() {
        override val id: ConversationId
            get() = ConversationId.ChatRoomId(entity.id)

        override val modTime: Long
            get() = entity.modTime

        override val chatType: ChatType
            get() = ChatType.typeFromInt(entity.type.toInt())
    }
}
