/*
 * Per-id loader for a flatMapMaybe step: each Long becomes a Maybe that reads the message through
 * provider.imData.chatRepo only when subscribed. The provider is held by reference, so the lookup
 * uses whatever repository imData holds at subscription time, not at construction.
 */
package com.lanvino.common.controller.im.dataprovider

import com.lanvino.common.controller.im.roomdb.entities.Message
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.functions.Function

/**
 * Loads a chat room message by id from the chat repository for each id in the stream.
 */
internal class InstantMessageDataProviderChatRoomMessageLoader(private val provider: InstantMessageDataProvider) : Function<Long, MaybeSource<out Message>> {

    override fun apply(id: Long): MaybeSource<out Message> {
        // Runs the lookup lazily on subscribe; if the callable returns null, the Maybe completes
        // empty and that id is skipped.
        return Maybe.fromCallable<Message> {
            provider.imData.chatRepo.getMessageByIdSynchronously(id)
        }
    }
}
