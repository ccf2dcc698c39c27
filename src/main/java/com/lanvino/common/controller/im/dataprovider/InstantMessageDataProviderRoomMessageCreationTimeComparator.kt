/*
 * Compares through compareValues on creationTime, so earlier messages sort first and equal times
 * give 0, which keeps their order in a stable sort.
 */
package com.lanvino.common.controller.im.dataprovider

import com.lanvino.common.controller.im.roomdb.entities.Message

import java.util.Comparator

/**
 * Orders Message values by creationTime ascending; any other T throws ClassCastException.
 */
class InstantMessageDataProviderRoomMessageCreationTimeComparator<T> : Comparator<T> {
    override fun compare(left: T, right: T): Int =
        compareValues((left as Message).creationTime, (right as Message).creationTime)
}
