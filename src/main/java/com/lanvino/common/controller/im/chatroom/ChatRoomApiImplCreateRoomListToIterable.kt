/*
 * Stateless mapper that returns the same list, typed as Iterable, for flattening; no copy is made,
 * and an empty list yields nothing.
 */
package com.lanvino.common.controller.im.chatroom

import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import io.reactivex.functions.Function

/**
 * Turns the room list into an Iterable so each existing room can be emitted separately.
 */
internal object ChatRoomApiImplCreateRoomListToIterable : Function<List<ChatRoom>, Iterable<ChatRoom>> {
    override fun apply(it: List<ChatRoom>): Iterable<ChatRoom> {
        return it
    }
}
