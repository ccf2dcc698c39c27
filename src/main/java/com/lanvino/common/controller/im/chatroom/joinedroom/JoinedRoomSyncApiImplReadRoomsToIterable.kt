/*
 * Identity function from a list of ChatRoom to Iterable; no copy is made, so the rooms emitted
 * downstream are the list's own elements.
 */
package com.lanvino.common.controller.im.chatroom.joinedroom

import com.lanvino.common.controller.im.roomdb.entities.ChatRoom

import io.reactivex.functions.Function

/**
 * Passes the list through unchanged as an Iterable, letting a flatMapIterable emit each room
 * separately.
 */
internal object JoinedRoomSyncApiImplReadRoomsToIterable : Function<List<ChatRoom>, Iterable<ChatRoom>> {
    override fun apply(it: List<ChatRoom>): Iterable<ChatRoom> = it
}
