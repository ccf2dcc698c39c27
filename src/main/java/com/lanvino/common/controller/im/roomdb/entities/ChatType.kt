/*
 * Chat kinds, each with the integer id used to store it; ids with no matching constant map to
 * INVALID.
 */
package com.lanvino.common.controller.im.roomdb.entities

enum class ChatType(val typeId: Int) {
    XMPP(1),
    SIP(2),
    SMS(3),
    SMS_API(4),
    GROUPCHAT_COLLAB(14),
    PCR_GROUPCHAT(15),
    CHAT_ROOM(-10),
    INVALID(-1);

    fun isIm(): Boolean {
        return this == ChatType.XMPP
                || this == ChatType.SIP
                || this == ChatType.GROUPCHAT_COLLAB
    }

    fun isSMS(): Boolean {
        return this == ChatType.SMS || this == ChatType.SMS_API
    }

    companion object {
        fun typeFromInt(typeId: Int): ChatType {
            // Searches every constant for the id; for example, 7 matches none and yields INVALID.
            return values().find { it.typeId == typeId } ?: INVALID
        }
    }
}
