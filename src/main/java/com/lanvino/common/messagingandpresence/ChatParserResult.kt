/*
 * Holds what ChatInitializer.parse found; parsed is true when either a chat room or a conversation
 * is present.
 */
package com.lanvino.common.messagingandpresence

import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import com.lanvino.common.controller.im.storiodb.entities.ImConversationData

data class ChatParserResult(
        val chatRoom: ChatRoom? = null,
        val imConversationData: ImConversationData? = null) {
    val parsed get() = (chatRoom != null || imConversationData != null)
}
