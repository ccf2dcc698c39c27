/*
 * Mapping step that pairs a chat room's filtered list items with MESSAGES_ADDED_EVENT, giving the
 * (event, items) shape the provider's other event mappers also emit; the list is passed through
 * untouched, even when empty.
 */
package com.lanvino.common.controller.im.dataprovider

import com.lanvino.common.uireusable.datatypes.MessageListItemData
import io.reactivex.functions.Function

/**
 * Tags filtered chat room additions with the same added event as one-to-one messages.
 */
internal object InstantMessageDataProviderChatRoomAddedEventMapper : Function<List<MessageListItemData>, Pair<InstantMessageDataProvider.Event, List<MessageListItemData>>> {
    override fun apply(filteredMessages: List<MessageListItemData>): Pair<InstantMessageDataProvider.Event, List<MessageListItemData>> {
        return Pair(InstantMessageDataProvider.Event.MESSAGES_ADDED_EVENT, filteredMessages)
    }
}
