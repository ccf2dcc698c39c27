/*
 * Maps a database to a stream of thread counts for PCR_GROUPCHAT messages whose read state is in
 * the given list, via MessageDao.getThreadCountBy.
 */
package com.lanvino.common.controller.im.roomdb

import com.lanvino.common.controller.im.roomdb.entities.ChatType

import io.reactivex.functions.Function

import org.reactivestreams.Publisher

/**
 * Gets all unread group chat threads count.
 */
internal class UnreadGroupChatThreadCountFlowableMapper(
    private val readStates: List<Int>
) : Function<ImProviderDb, Publisher<out Int>> {
    /**
     * The type id and readStates are passed unchanged to the query.
     */
    override fun apply(it: ImProviderDb) =
        it.messageDao.getThreadCountBy(ChatType.PCR_GROUPCHAT.typeId, readStates)
}
