package com.lanvino.common.controller.im.roomdb

import com.lanvino.common.controller.im.roomdb.entities.ChatRoom

import io.reactivex.functions.Function

import org.reactivestreams.Publisher

/**
 * [Function] which gets the chat rooms matching the given name.
 */
internal class RoomsByNameFlowableMapper(private val name: String) : Function<ImProviderDb,
        Publisher<out List<ChatRoom>>> {
    override fun apply(it: ImProviderDb) = it.chatRoomDao.getRoomsByName(name)
}
