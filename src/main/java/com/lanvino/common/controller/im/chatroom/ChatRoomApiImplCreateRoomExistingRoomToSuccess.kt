/*
 * Stateless mapper used when the room already exists; each ChatRoom is wrapped in a new Success,
 * so several rooms give several results.
 */
package com.lanvino.common.controller.im.chatroom

import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import io.reactivex.functions.Function

/**
 * Each existing room found is reported as a successful create result carrying that room.
 */
internal object ChatRoomApiImplCreateRoomExistingRoomToSuccess : Function<ChatRoom, ChatRoomApiImpl.CreateRoomResultPublic> {
    override fun apply(it: ChatRoom): ChatRoomApiImpl.CreateRoomResultPublic {
        return ChatRoomApiImpl.CreateRoomResultPublic.Success(it)
    }
}
