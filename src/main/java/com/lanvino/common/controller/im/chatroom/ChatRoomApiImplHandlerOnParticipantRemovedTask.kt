/*
 * Handles a participant-removed event on the IM executor, mirroring the added handler. For public
 * or unknown rooms it rebuilds the departed participant's address, deletes every entry with that
 * address from all affiliation groups of the room in mapOfParticipantsPerRoom, and then signals 0
 * on participantChangedObservable. Private rooms instead get a member list request when the chat
 * is ready.
 */
package com.lanvino.common.controller.im.chatroom

import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.util.Log
import com.lanvino.common.util.im.Participant
import com.lanvino.common.util.im.ParticipantsSet
import com.rendator.sdk.XmppMultiUserChat
import com.rendator.sdk.pb.Xmppmultiuserchat

/**
 * Runnable that removes one departed participant from every affiliation group of the room.
 */
internal class ChatRoomApiImplHandlerOnParticipantRemovedTask(private val handler: ChatRoomApiImplHandler,
                             private val msg: Xmppmultiuserchat.XmppMultiUserChatEvents.ParticipantRemovedEvent,
                             private val chat: XmppMultiUserChat) : Runnable {
    override fun run() {
        Log.d("ChatRoomApi", "onParticipantRemoved" + msg.nickname + " jid: " + msg.jid)
        val chatKey = handler.impl.cache.getChatKeyByChat(chat)
        if (chatKey != null) {
            // Same public test as for added participants: null from both cache and store is
            // handled as public.
            val isPublic = handler.impl.cache.isPublic(chatKey) ?: handler.impl.chatRepo.getChatRoomByJid(chatKey)?.publicRoom
            if (isPublic != false) {
                // The address is the real jid when the event carries one, otherwise it is built
                // from nickname and domain.
                val remoteAddress = msg.jid.takeIf { !it.isNullOrEmpty() } ?: "${msg.nickname}@${chat.api.account.settings.domain}"
                val participantToRemove = Participant(remoteAddress, EAccountType.Xmpp, chat.api.account.userAtDomain)
                // Because of getOrPut, a removal for a room with no list yet leaves an empty map
                // for that room, and the loop below then does nothing.
                val partRole = handler.impl.mapOfParticipantsPerRoom.getOrPut(chatKey) {
                    mutableMapOf<Int, MutableSet<Participant>>()
                }
                // Removal scans all affiliation groups because the event does not say which group
                // held the participant.
                partRole.forEach { entry ->
                    entry.value.removeAll { it.remoteAddress == participantToRemove.remoteAddress }
                }
                // The 0 is sent even when no entry matched the address.
                handler.impl.participantChangedObservable.onNext(0)
            } else {
                if (handler.impl.cache.isReady(chat)) {
                    // For private rooms a member list reload takes the place of incremental
                    // removal; if the chat is not ready, the event is dropped.
                    handler.impl.requestMemberList(chat, chatKey)
                }
            }
        }
    }
}
