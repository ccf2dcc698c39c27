package com.lanvino.common.controller.im.roomdb

import com.lanvino.common.rx.GenericSignal

import io.reactivex.functions.Function

import org.reactivestreams.Publisher

/**
 * [Function] which gets the [ChatRoomDao.trackAllRoomChanges] function to be tracked.
 */
internal object TrackAllRoomChangesMapper : Function<ImProviderDb, Publisher<out GenericSignal>> {
    override fun apply(it: ImProviderDb) = it.chatRoomDao.trackAllRoomChanges().map(RoomChangeSignalMapper)
}
