/*
 * Turns a conversation message id into the Long row id carried by its one-on-one form, for lookups
 * by database id.
 */
package com.lanvino.common.controller.im.dataprovider

import com.lanvino.common.controller.im.ConversationMessageId

import io.reactivex.functions.Function

/**
 * Cast assumes the OneOnOneId filter ran first; otherwise ClassCastException is thrown.
 */
internal object InstantMessageDataProviderOneOnOneMessageIdToDbId : Function<ConversationMessageId, Long> {
    override fun apply(id: ConversationMessageId): Long = (id as ConversationMessageId.OneOnOneId).id
}
