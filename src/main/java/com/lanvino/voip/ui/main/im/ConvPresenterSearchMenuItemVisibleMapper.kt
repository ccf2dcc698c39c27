/*
 * An expression-bodied when over the conversation type. For chat rooms it is a membership test on
 * the kind, so Collab rooms are left out. Unlike the members item, an offline room still shows
 * search.
 */
package com.lanvino.voip.ui.main.im

import com.lanvino.common.controller.im.Conversation
import com.lanvino.common.controller.im.roomdb.entities.ChatRoom

import io.reactivex.functions.Function

/**
 * True only for chat-room conversations whose kind is ChatRoom or GroupChat; one-on-one
 * conversations never show search.
 */
internal object ConvPresenterSearchMenuItemVisibleMapper : Function<Conversation, Boolean> {
    override fun apply(it: Conversation): Boolean = when (it) {
        is Conversation.ChatRoom -> it.entity.kind in setOf(ChatRoom.Kind.ChatRoom, ChatRoom.Kind.GroupChat)
        else -> false
    }
}
