/*
 * Predicate bound at construction to one ChatRoom, so a filter step lets through only that room;
 * the held room never changes.
 */
package com.lanvino.common.controller.im.chatroom

import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import io.reactivex.functions.Predicate

/**
 * Matches only the very same ChatRoom instance, by reference; an equal but different object fails
 * the test.
 */
internal class ChatRoomApiImplStartNewGroupChatSameRoomFilter(private val chatRoom: ChatRoom) : Predicate<ChatRoom> {
    override fun test(it: ChatRoom): Boolean {
        return it === chatRoom
    }
}
