/*
 * Maps a conversation to whether the SMS character counter shows. One-on-one conversations are
 * matched on their kind, and chat rooms always give false.
 */
package com.lanvino.voip.ui.main.im

import com.lanvino.common.controller.im.Conversation
import com.lanvino.common.controller.im.storiodb.entities.ImConversationData

import io.reactivex.functions.Function

/**
 * Stateless object, so any subscription can reuse the same instance.
 */
internal object ConvPresenterSmsCharacterCounterVisibleMapper : Function<Conversation, Boolean> {
    /**
     * Exhaustive when without else, so adding a Kind or Conversation subtype fails compilation
     * here.
     */
    override fun apply(it: Conversation): Boolean = when (it) {
        is Conversation.OneOnOne -> when (it.entity.kind) {
            // Only plain Sms shows the character counter; SmsApi, Xmpp and Sip do not.
            ImConversationData.Kind.Sms -> true
            ImConversationData.Kind.SmsApi -> false
            ImConversationData.Kind.Xmpp -> false
            ImConversationData.Kind.Sip -> false
        }
        is Conversation.ChatRoom -> false
    }
}
