/*
 * Identifies a conversation by its kind and numeric id. It round-trips through a Bundle that
 * stores the subclass's Class object and the Long id under two private keys.
 */
package com.lanvino.common.controller.im

import android.os.Bundle

sealed class ConversationId {
    data class OneOnOneId(val id: Long) : ConversationId()
    data class ChatRoomId(val id: Long) : ConversationId()

    fun toBundle(): Bundle {
        val bundle = Bundle()

        bundle.putSerializable(CONVERSATION_ID_CLASS, javaClass)

        val id = when (this) {
            is OneOnOneId -> this.id
            is ChatRoomId -> this.id
        }
        bundle.putLong(CONVERSATION_ID_VALUE, id)
        return bundle
    }

    companion object {
        private const val CONVERSATION_ID_CLASS = "CONVERSATION_ID_CLASS"
        private const val CONVERSATION_ID_VALUE = "CONVERSATION_ID_VALUE"

        fun fromBundle(bundle: Bundle): ConversationId {
            val value = bundle.getLong(CONVERSATION_ID_VALUE)
            val clazz = bundle.getSerializable(CONVERSATION_ID_CLASS)

            // Any class other than OneOnOneId, including a missing entry, decodes as ChatRoomId,
            // and a missing value reads as 0.
            return if (clazz == OneOnOneId::class.java) {
                OneOnOneId(value)
            } else { ChatRoomId(value)
            }
        }
    }
}
