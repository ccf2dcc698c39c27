/*
 * Stateless mapping step that turns a saved ChatRoom into
 * ChatRoomApiImpl.StartNewGroupChatResult.Success carrying that same room, so a stream of saved
 * rooms becomes a stream of results.
 */
package com.lanvino.common.controller.im.chatroom

import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import io.reactivex.functions.Function

/**
 * Wraps any ChatRoom it is given as a successful StartNewGroupChatResult; it never produces a
 * failure result.
 */
internal object ChatRoomApiImplStartNewGroupChatSavedRoomToSuccess : Function<ChatRoom, ChatRoomApiImpl.StartNewGroupChatResult> {
    override fun apply(it: ChatRoom): ChatRoomApiImpl.StartNewGroupChatResult {
        return ChatRoomApiImpl.StartNewGroupChatResult.Success(it)
    }
}
