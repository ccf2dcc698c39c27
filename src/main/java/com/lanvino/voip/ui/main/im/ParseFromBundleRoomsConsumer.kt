/*
 * Takes a list of chat rooms from an Rx stream, keeps those whose chatKey matches the given room,
 * and sets each as the mapper's presenter chat room before emitting its conversation.
 */
package com.lanvino.voip.ui.main.im

import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import com.lanvino.common.util.Log
import io.reactivex.functions.Consumer

internal class ParseFromBundleRoomsConsumer(
    private val room: ChatRoom,
    private val mapper: ConvPresenterParseFromBundleMapper
) : Consumer<List<ChatRoom>> {
    override fun accept(rooms: List<ChatRoom>) {
        // With no match nothing changes; with duplicates each overwrites chatRoom in turn, so the
        // last wins.
        rooms
            .filter { it.chatKey == room.chatKey }
            .forEach {
                Log.d("ConvPresenter", "updated  ${it}")
                mapper.presenter.chatRoom = it
                // A null conversation emits nothing.
                mapper.presenter.getConversation()?.let { mapper.presenter.conversationUpdatedSubject.onNext(it) }
            }
    }
}
