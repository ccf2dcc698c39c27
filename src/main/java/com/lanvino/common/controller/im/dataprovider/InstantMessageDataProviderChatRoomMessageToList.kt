/*
 * Wraps one Message in an immutable single-element list, so single-message results can join
 * streams that carry lists of messages.
 */
package com.lanvino.common.controller.im.dataprovider

import com.lanvino.common.controller.im.roomdb.entities.Message
import io.reactivex.functions.Function

/**
 * Wraps a single loaded message in a one-element list so it matches the list-based update stream.
 */
internal object InstantMessageDataProviderChatRoomMessageToList : Function<Message, List<Message>> {
    override fun apply(message: Message): List<Message> = listOf(message)
}
