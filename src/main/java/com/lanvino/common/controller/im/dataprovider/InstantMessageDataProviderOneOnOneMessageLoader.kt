/*
 * Turns a message id into a Maybe that fetches that single message from the provider's message
 * data.
 */
package com.lanvino.common.controller.im.dataprovider

import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData

import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.functions.Function

internal class InstantMessageDataProviderOneOnOneMessageLoader(
        private val provider: InstantMessageDataProvider
) : Function<Long, MaybeSource<out InstantMessageData?>> {
    /**
     * The lookup runs only on subscription. A null result completes the Maybe empty, and a thrown
     * exception becomes an error.
     */
    override fun apply(id: Long): MaybeSource<out InstantMessageData?> =
            Maybe.fromCallable { provider.imData.getMessageById(id) }
}
