/*
 * Returns the very list it receives, with no copy, so any later change to that list shows through
 * the Iterable.
 */
package com.lanvino.voip.ui.main.im

import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import io.reactivex.functions.Function

/**
 * Widens the list to an Iterable so a stream can emit the rooms one at a time.
 */
internal object ConvPresenterRoomsToIterable : Function<List<ChatRoom>, Iterable<ChatRoom>> {
    override fun apply(it: List<ChatRoom>): Iterable<ChatRoom> {
        return it
    }
}
