/*
 * Pairs read items with MESSAGES_UPDATED_EVENT, the tag the conversation updated mapper also uses,
 * so a read and an update reach subscribers as the same kind of event.
 */
package com.lanvino.common.controller.im.dataprovider

import com.lanvino.common.uireusable.datatypes.MessageListItemData
import io.reactivex.functions.Function

/**
 * Read one-to-one messages are reported as an updated event so the list redraws them.
 */
internal object InstantMessageDataProviderConversationReadAsUpdatedEventMapper : Function<List<MessageListItemData>, Pair<InstantMessageDataProvider.Event, List<MessageListItemData>>> {
    override fun apply(filteredMessages: List<MessageListItemData>): Pair<InstantMessageDataProvider.Event, List<MessageListItemData>> {
        return Pair(InstantMessageDataProvider.Event.MESSAGES_UPDATED_EVENT, filteredMessages)
    }
}
