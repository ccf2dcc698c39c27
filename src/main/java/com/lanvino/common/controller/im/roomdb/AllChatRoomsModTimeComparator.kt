/*
 * Orders elements by ChatRoom.modTime, newest first; an element that is not a ChatRoom throws
 * ClassCastException when compared.
 */
package com.lanvino.common.controller.im.roomdb

import com.lanvino.common.controller.im.roomdb.entities.ChatRoom

/**
 * Sorts [ChatRoom] by [ChatRoom.modTime] DESC
 */
internal class AllChatRoomsModTimeComparator<T> : Comparator<T> {
    /**
     * The arguments are passed in swapped order to get descending order.
     */
    override fun compare(o: T, o1: T) = compareValues(((o1 as ChatRoom).modTime), ((o as ChatRoom).modTime))
}
