package com.lanvino.common.uireusable.datatypes

import com.lanvino.common.controller.im.ConversationMessage

/**
 * The conversation message behind a list item: its one-on-one message or its chat room message,
 * or none for items that are not messages (dividers, bars).
 */
internal class MessageListItemDataConversationMessageInitializer(
    private val item: MessageListItemData
) : () -> ConversationMessage? {
    override fun invoke(): ConversationMessage? =
        item.instantMessageData?.let { ConversationMessage.OneOnOne(it) }
            ?: item.message?.let { ConversationMessage.ChatRoom(it) }
}
