/*
 * Maps each conversation to whether the participants container is visible. It matches first on the
 * conversation type, then on its kind. The when expressions are exhaustive, so any new kind has to
 * be handled here before the code compiles.
 */
package com.lanvino.voip.ui.main.im

import com.lanvino.common.controller.im.Conversation
import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import com.lanvino.common.controller.im.storiodb.entities.ImConversationData
import com.lanvino.common.util.im.ParticipantsSet
import io.reactivex.functions.Function

/**
 * Shows the participants container only for SMS conversations with more than one participant, and
 * for group chats.
 */
internal object ConvPresenterParticipantsContainerVisibleMapper : Function<Conversation, Boolean>{
    override fun apply(it: Conversation): Boolean {
        return when (it) {
            is Conversation.OneOnOne -> when (it.entity.kind) {
                // The count comes from a ParticipantsSet built from the participants, not from the
                // raw value.
                ImConversationData.Kind.Sms -> ParticipantsSet(it.entity.participants).size > 1
                // Every one-on-one kind other than Sms stays hidden, whatever its participant
                // count.
                ImConversationData.Kind.Sip -> false
                ImConversationData.Kind.Xmpp -> false
                ImConversationData.Kind.SmsApi -> false
            }
            is Conversation.ChatRoom -> when (it.entity.kind) {
                // Among rooms, only GroupChat shows the container; ChatRoom and Collab rooms are
                // hidden, even with many members.
                ChatRoom.Kind.ChatRoom -> false
                ChatRoom.Kind.GroupChat -> true
                ChatRoom.Kind.Collab -> false
            }
        }
    }
}
