package com.lanvino.common.controller.im.roomdb

import com.lanvino.common.rx.GenericSignal

import io.reactivex.functions.Function

/**
 * [Function] which maps the [ChatRoomDao.trackAllRoomChanges] to a [GenericSignal].
 */
internal object RoomChangeSignalMapper : Function<Int, GenericSignal> {
    override fun apply(it: Int) = GenericSignal
}
