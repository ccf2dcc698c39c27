/*
 * Pairs the filtered items of a conversation with MESSAGES_REMOVED_EVENT; the list is forwarded as
 * given, even when empty, and no item is looked up or checked here.
 */
package com.lanvino.common.controller.im.dataprovider

import com.lanvino.common.uireusable.datatypes.MessageListItemData
import io.reactivex.functions.Function

/**
 * Tags the filtered messages as a removed event for the combined event stream.
 */
internal object InstantMessageDataProviderConversationRemovedEventMapper : Function<List<MessageListItemData>, Pair<InstantMessageDataProvider.Event, List<MessageListItemData>>> {
    override fun apply(filteredMessages: List<MessageListItemData>): Pair<InstantMessageDataProvider.Event, List<MessageListItemData>> {
        return Pair(InstantMessageDataProvider.Event.MESSAGES_REMOVED_EVENT, filteredMessages)
    }
}
