/*
 * A shared Rx Function that lets a stream of room lists be flattened into single rooms, without
 * copying any list.
 */
package com.lanvino.voip.ui.main.im.chatroom.members

import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import io.reactivex.functions.Function

/**
 * Returns the list unchanged, so a later step can emit each chat room as a separate item.
 */
object ChatRoomMembersPresenterRoomsToIterable : Function<List<ChatRoom>, Iterable<ChatRoom>> {
    override fun apply(it: List<ChatRoom>): Iterable<ChatRoom> = it
}
