package com.lanvino.common.controller.im.roomdb

import io.reactivex.functions.Function

import org.reactivestreams.Publisher

/**
 * [Function] which gets the [ChatRoomDao.getRoomIds] function to be tracked.
 */
internal object RoomIdsSource : Function<ImProviderDb, Publisher<out List<Long>>> {
    override fun apply(it: ImProviderDb) = it.chatRoomDao.roomIds
}
