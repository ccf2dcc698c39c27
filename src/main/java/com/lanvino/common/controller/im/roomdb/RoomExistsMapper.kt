package com.lanvino.common.controller.im.roomdb

import io.reactivex.functions.Function

/**
 * [Function] which maps the result of [ChatRoomDao.getRoomExistsFlowable] to a boolean which indicates
 * whether the room in question exists.
 */
internal object RoomExistsMapper : Function<Int, Boolean> {
    override fun apply(it: Int) = it > 0
}
