/*
 * Returns a new one-element list holding the message, so a single lookup result fits a stream
 * whose items are lists.
 */
package com.lanvino.common.controller.im.dataprovider

import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData

import io.reactivex.functions.Function

/**
 * Wraps a single message in a list so results match list-based consumers.
 */
internal object InstantMessageDataProviderOneOnOneMessageToList : Function<InstantMessageData, List<InstantMessageData>> {
    override fun apply(t: InstantMessageData): List<InstantMessageData> = listOf(t)
}
