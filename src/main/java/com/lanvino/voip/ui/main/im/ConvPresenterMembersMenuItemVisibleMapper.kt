/*
 * Works out, for each conversation emitted, whether the members menu item shows; one-on-one
 * conversations and Collab rooms always give false.
 */
package com.lanvino.voip.ui.main.im

import com.lanvino.common.controller.im.Conversation
import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import io.reactivex.functions.Function

/**
 * Members item shows only for ChatRoom and GroupChat rooms that are online; all other
 * conversations hide it.
 */
internal object ConvPresenterMembersMenuItemVisibleMapper : Function<Conversation, Boolean> {
    override fun apply(it: Conversation): Boolean {
        // The kind test is a set lookup, so Collab is the only chat room kind turned away here.
        return if (it is Conversation.ChatRoom
            && setOf(ChatRoom.Kind.ChatRoom, ChatRoom.Kind.GroupChat).contains(it.entity.kind)
        ) {
            !it.entity.isOffline()
        } else {
            false
        }
    }
}
