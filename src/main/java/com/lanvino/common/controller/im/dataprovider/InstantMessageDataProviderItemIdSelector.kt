/*
 * Stateless function object that returns a list item's id, for use as a key selector such as in
 * distinctBy or sortedBy.
 */
package com.lanvino.common.controller.im.dataprovider

import com.lanvino.common.uireusable.datatypes.MessageListItemData

/**
 * Key selector returning the item id, usable for ordering or de-duplicating list items.
 */
internal object InstantMessageDataProviderItemIdSelector : (MessageListItemData) -> Long {
    override fun invoke(it: MessageListItemData): Long = it.id
}
