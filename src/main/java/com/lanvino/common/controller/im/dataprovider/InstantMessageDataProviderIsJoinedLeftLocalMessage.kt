/*
 * Function form of isJoinedLeavedLocalMessage on a list item, for use with Kotlin collection
 * operations such as filter or any.
 */
package com.lanvino.common.controller.im.dataprovider

import com.lanvino.common.uireusable.datatypes.MessageListItemData

/**
 * Predicate matching list items that are local joined/left notices rather than real messages.
 */
internal object InstantMessageDataProviderIsJoinedLeftLocalMessage : (MessageListItemData) -> Boolean {
    override fun invoke(it: MessageListItemData): Boolean = it.isJoinedLeavedLocalMessage()
}
