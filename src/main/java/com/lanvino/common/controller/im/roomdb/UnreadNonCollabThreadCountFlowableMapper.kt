/*
 * Maps a database to a stream of thread counts for CHAT_ROOM messages whose read state is in
 * readStates, via MessageDao.getThreadCountBy.
 */
package com.lanvino.common.controller.im.roomdb

import com.lanvino.common.controller.im.roomdb.entities.ChatType

import io.reactivex.functions.Function

import org.reactivestreams.Publisher

/**
 * Gets all unread threads count belonging to [ChatType.CHAT_ROOM] chats.
 */
internal class UnreadNonCollabThreadCountFlowableMapper(
    private val readStates: List<Int>
) : Function<ImProviderDb, Publisher<out Int>> {
    /**
     * This is the same query as the group chat mapper, with only the chat type id differing.
     */
    override fun apply(it: ImProviderDb) =
        it.messageDao.getThreadCountBy(ChatType.CHAT_ROOM.typeId, readStates)
}
