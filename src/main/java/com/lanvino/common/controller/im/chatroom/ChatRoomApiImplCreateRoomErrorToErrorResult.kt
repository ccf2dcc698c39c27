/*
 * Stateless mapper from a room error event to a create-room result; every event gives the same
 * Error value, whatever it carried.
 */
package com.lanvino.common.controller.im.chatroom

import io.reactivex.functions.Function

/**
 * Any matching error event becomes the generic Error result, with event details dropped.
 */
internal object ChatRoomApiImplCreateRoomErrorToErrorResult : Function<ChatRoomErrorEvent, ChatRoomApiImpl.CreateRoomResultPublic> {
    override fun apply(it: ChatRoomErrorEvent): ChatRoomApiImpl.CreateRoomResultPublic {
        return ChatRoomApiImpl.CreateRoomResultPublic.Error
    }
}
