package com.lanvino.common.controller.im.dataprovider

import com.lanvino.common.controller.im.ConversationId
import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import com.lanvino.common.controller.im.storiodb.entities.ImConversationData

private const val TAG = "InstantMessageDataProvider"

/**
 * Returns the ConversationId of the one-on-one conversation if given, otherwise of the chat room,
 * or null if neither is given.
 */
internal fun getConversationId(imConversationData: ImConversationData?, chatRoom: ChatRoom?): ConversationId? {
    // The one-on-one data wins when both are given, so a chat room passed alongside it is ignored.
    return if (imConversationData != null) {
        ConversationId.OneOnOneId(imConversationData.id)
    } else if (chatRoom != null) {
        ConversationId.ChatRoomId(chatRoom.id)
    } else null
}
