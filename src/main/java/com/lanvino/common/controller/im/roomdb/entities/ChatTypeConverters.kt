package com.lanvino.common.controller.im.roomdb.entities

import androidx.room.TypeConverter
import com.lanvino.common.controller.im.v2.Jid

class ChatTypeConverters {

    @TypeConverter
    fun toChatType(typeId: Int): ChatType {
        // Same lookup as ChatType.typeFromInt, so an unknown id becomes INVALID.
        return ChatType.values().find { it.typeId == typeId } ?: ChatType.INVALID
    }
    @TypeConverter
    fun toChatTypeId(chatType: ChatType): Int {
        return chatType.typeId
    }

    @TypeConverter
    fun toJidSet(serialized: String): HashSet<Jid> {
        // Splitting an empty string yields one empty element, which is skipped so an empty set
        // reads back empty. A JID containing "||" would split apart.
        return serialized.split("||").filter { it.isNotEmpty() }.map { Jid.fromString(it) }.toHashSet()
    }

    @TypeConverter
    fun toString(set: HashSet<Jid>): String {
        return set.map{ jid -> jid.fullJid }.joinToString("||")
    }

}
