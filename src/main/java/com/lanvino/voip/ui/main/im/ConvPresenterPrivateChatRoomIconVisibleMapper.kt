/*
 * Matches on the conversation type. One-on-one conversations always give false; for chat rooms,
 * the entity's creation time, kind and public flag decide.
 */
package com.lanvino.voip.ui.main.im

import com.lanvino.common.controller.im.Conversation
import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import io.reactivex.functions.Function

/**
 * The lock icon shows only for private ChatRoom rooms with a positive creation time.
 */
internal object ConvPresenterPrivateChatRoomIconVisibleMapper : Function<Conversation, Boolean> {
    override fun apply(it: Conversation): Boolean {
        // The return inside with leaves apply directly, so its Boolean is the result of the chat
        // room branch.
        return when (it) {
            is Conversation.OneOnOne -> false
            is Conversation.ChatRoom -> with(it.entity) {
                // A creation time of zero or less hides the icon, whatever the room's kind.
                return creationTime > 0 && kind == ChatRoom.Kind.ChatRoom && !publicRoom
            }
        }
    }
}
