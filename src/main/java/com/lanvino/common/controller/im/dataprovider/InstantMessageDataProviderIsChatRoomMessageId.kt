/*
 * Type-check predicate over ConversationMessageId that returns true only for ChatRoomId, so
 * OneOnOneId and any other subtype are dropped from the chat room branch.
 */
package com.lanvino.common.controller.im.dataprovider

import com.lanvino.common.controller.im.ConversationMessageId
import io.reactivex.functions.Predicate

/**
 * Keeps only chat room message ids; the next step casts to ChatRoomId, so it must run after this
 * filter.
 */
internal object InstantMessageDataProviderIsChatRoomMessageId : Predicate<ConversationMessageId> {
    override fun test(messageId: ConversationMessageId): Boolean {
        return messageId is ConversationMessageId.ChatRoomId
    }
}
