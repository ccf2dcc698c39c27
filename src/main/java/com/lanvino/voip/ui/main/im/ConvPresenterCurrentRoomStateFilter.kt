/*
 * Predicate that narrows the shared chat-room state stream to the presenter's current room by
 * comparing each event key with a Jid parsed from the room's address.
 */
package com.lanvino.voip.ui.main.im

import com.lanvino.common.controller.im.chatroom.ChatRoomStateEvent
import com.lanvino.common.controller.im.v2.Jid

import io.reactivex.functions.Predicate

/**
 * Lets through only state events for the room this conversation is showing.
 */
internal class ConvPresenterCurrentRoomStateFilter(
        private val setup: ConversationSetup
) : Predicate<ChatRoomStateEvent> {

    override fun test(it: ChatRoomStateEvent): Boolean {
        val key = it.key
        // With no room or key, the key is compared against a Jid built from an empty string.
        val userAtDomain = setup.presenter.chatRoom?.chatKey?.userAtDomain ?: ""

        // The room is reread on every event, so a room set after subscription is still matched.
        return key == Jid.fromString(userAtDomain)
    }
}
