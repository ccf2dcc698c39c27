/*
 * Pairs the filtered items from a chat room read with MESSAGES_UPDATED_EVENT, the tag the chat
 * room update and messages-read mappers also produce, so subscribers see these sources as one
 * event kind.
 */
package com.lanvino.common.controller.im.dataprovider

import com.lanvino.common.uireusable.datatypes.MessageListItemData
import io.reactivex.functions.Function

/**
 * A chat room read is reported as an updated event, not as a separate read event.
 */
internal object InstantMessageDataProviderChatRoomReadAsUpdatedEventMapper : Function<List<MessageListItemData>, Pair<InstantMessageDataProvider.Event, List<MessageListItemData>>> {
    override fun apply(filteredMessages: List<MessageListItemData>): Pair<InstantMessageDataProvider.Event, List<MessageListItemData>> {
        return Pair(InstantMessageDataProvider.Event.MESSAGES_UPDATED_EVENT, filteredMessages)
    }
}
