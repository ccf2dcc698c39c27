package com.lanvino.common.controller.im.roomdb

import io.reactivex.functions.Function

import org.reactivestreams.Publisher

/**
 * [Function] which gets the [ChatRoomDao.getRoomExistsFlowable] and maps it to a boolean which
 * indicates whether the room in question exists.
 */
internal class RoomExistsFlowableMapper(private val chatRoomId: Long) :
    Function<ImProviderDb, Publisher<out Boolean>> {
    override fun apply(it: ImProviderDb) = it.chatRoomDao.getRoomExistsFlowable(chatRoomId).map(RoomExistsMapper)
}
