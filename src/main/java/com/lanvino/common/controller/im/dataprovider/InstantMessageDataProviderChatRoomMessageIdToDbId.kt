/*
 * Turns a ConversationMessageId into its chat room database id;
 * InstantMessageDataProviderIsChatRoomMessageId must run before it so that the cast holds.
 */
package com.lanvino.common.controller.im.dataprovider

import com.lanvino.common.controller.im.ConversationMessageId
import io.reactivex.functions.Function

internal object InstantMessageDataProviderChatRoomMessageIdToDbId: Function<ConversationMessageId, Long> {
    /**
     * The unchecked cast relies on the preceding filter having passed only ChatRoomId values.
     */
    override fun apply(messageId: ConversationMessageId): Long = (messageId as ConversationMessageId.ChatRoomId).id
}
