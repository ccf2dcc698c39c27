package com.lanvino.common.controller.im.roomdb

import io.reactivex.functions.Function

/**
 * [Function] which maps a [List] of room ids to a [Set] of room ids.
 */
internal object RoomIdsToSetMapper : Function<List<Long>, Set<Long>> {
    override fun apply(it: List<Long>) = it.toSet()
}
