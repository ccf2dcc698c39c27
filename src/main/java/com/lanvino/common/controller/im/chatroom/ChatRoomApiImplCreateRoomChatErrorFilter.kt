/*
 * Predicate bound to one create-room result that keeps only the error events for that result's
 * chat.
 */
package com.lanvino.common.controller.im.chatroom

import io.reactivex.functions.Predicate

/**
 * Matches only errors for the chat being created; the cast throws if the result is not Success.
 */
internal class ChatRoomApiImplCreateRoomChatErrorFilter(private val result: ChatRoomApiImpl.CreateRoomResultPrivate): Predicate<ChatRoomErrorEvent> {
    override fun test(error: ChatRoomErrorEvent): Boolean {
        // Uses == (equals) on the chat objects, and the cast runs again for every event.
        return error.xmppMultiUserChat == (result as ChatRoomApiImpl.CreateRoomResultPrivate.Success).xmppMultiUserChat
    }
}
