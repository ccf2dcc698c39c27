package com.lanvino.voip.ui.main.im.chatroom.mentions

import com.lanvino.common.controller.im.roomdb.entities.ChatRoom

import io.reactivex.functions.Function

/**
 * A transform function that simply takes a list of [ChatRoom] and returns its [Iterable] interface.
 *
 * [io.reactivex.Flowable.flatMapIterable], which allows the elements to be processed one by one, needs something
 * implementing [Iterable]. A [ChatRoom] list implements [Iterable] already, so it can be returned as is.
 *
 * This is a singleton, so it doesn't get instantiated all the time.
 */
internal object ChatRoomMentionsAdapterRoomsToIterable : Function<List<ChatRoom>, Iterable<ChatRoom>> {
    /**
     * The same list instance is handed back, so each emitted list is iterated in place rather than
     * copied.
     */
    override fun apply(it: List<ChatRoom>): Iterable<ChatRoom> = it
}
