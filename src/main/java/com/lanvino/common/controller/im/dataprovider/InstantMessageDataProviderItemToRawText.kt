/*
 * Function object that maps each list item to its rawText, with a type that fits as a joinToString
 * transform.
 */
package com.lanvino.common.controller.im.dataprovider

import com.lanvino.common.uireusable.datatypes.MessageListItemData

/**
 * Maps a list item to rawText rather than any formatted text.
 */
internal object InstantMessageDataProviderItemToRawText : (MessageListItemData) -> CharSequence {
    override fun invoke(it: MessageListItemData): CharSequence = it.rawText
}
