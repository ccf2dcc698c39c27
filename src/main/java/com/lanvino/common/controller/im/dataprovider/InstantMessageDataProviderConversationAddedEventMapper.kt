/*
 * Pairs a one-to-one conversation's filtered items with MESSAGES_ADDED_EVENT; the chat room added
 * mapper emits the same tag, so both sources merge into one event shape.
 */
package com.lanvino.common.controller.im.dataprovider

import com.lanvino.common.uireusable.datatypes.MessageListItemData
import io.reactivex.functions.Function

/**
 * Tags the filtered list as an added event for the combined event stream.
 */
internal object InstantMessageDataProviderConversationAddedEventMapper : Function<List<MessageListItemData>, Pair<InstantMessageDataProvider.Event, List<MessageListItemData>>> {
    override fun apply(filteredMessages: List<MessageListItemData>): Pair<InstantMessageDataProvider.Event, List<MessageListItemData>> {
        return Pair(InstantMessageDataProvider.Event.MESSAGES_ADDED_EVENT, filteredMessages)
    }
}
