/*
 * Generic comparator that casts both arguments to MessageListItemData and compares their time
 * values with compareValues, so earlier items sort first; equal times compare as 0.
 */
package com.lanvino.common.controller.im.dataprovider

import com.lanvino.common.uireusable.datatypes.MessageListItemData

import java.util.Comparator

/**
 * Orders MessageListItemData by time ascending; any other T throws ClassCastException on the cast.
 */
class InstantMessageDataProviderItemTimeComparator<T> : Comparator<T> {
    override fun compare(left: T, right: T): Int =
        compareValues((left as MessageListItemData).time, (right as MessageListItemData).time)
}
