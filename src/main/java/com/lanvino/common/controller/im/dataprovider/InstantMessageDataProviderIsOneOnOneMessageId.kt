/*
 * Predicate that is true only for OneOnOneId, so chat room ids are filtered out of the one-on-one
 * branch before any cast.
 */
package com.lanvino.common.controller.im.dataprovider

import com.lanvino.common.controller.im.ConversationMessageId

import io.reactivex.functions.Predicate

/**
 * Keeps only one-on-one ids so the following cast to OneOnOneId succeeds.
 */
internal object InstantMessageDataProviderIsOneOnOneMessageId : Predicate<ConversationMessageId> {
    override fun test(id: ConversationMessageId): Boolean = id is ConversationMessageId.OneOnOneId
}
