/*
 * Handles a participant-added event on the IM executor. For public or unknown rooms it builds a
 * Participant from the event, adds it to the room's affiliation group in the shared
 * mapOfParticipantsPerRoom, and signals 1 on participantChangedObservable. For private rooms it
 * asks for the full member list once the chat is ready. The cache key from getChatKeyByChat is the
 * one key used both for the public lookup and for the participant map.
 */
package com.lanvino.common.controller.im.chatroom

import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.util.Log
import com.lanvino.common.util.im.Participant
import com.lanvino.common.util.im.ParticipantsSet
import com.rendator.sdk.XmppMultiUserChat
import com.rendator.sdk.pb.Xmppmultiuserchat

/**
 * Runnable that applies one participant-added event to the cached per-room participant lists; it
 * does nothing when the chat has no key in the cache.
 */
internal class ChatRoomApiImplHandlerOnParticipantAddedTask(private val handler: ChatRoomApiImplHandler,
                           private val msg: Xmppmultiuserchat.XmppMultiUserChatEvents.ParticipantAddedEvent,
                           private val chat: XmppMultiUserChat) : Runnable {
    override fun run() {
        Log.d("ChatRoomApi",
                "onParticipantAdded nickname " + msg.nickname + " state nickname " + msg.state.nickname +
                "jid: " + msg.state.jid + " aff: " + msg.state.affiliation + " role: " + msg.state.role)

        val chatKey = handler.impl.cache.getChatKeyByChat(chat)
        if (chatKey != null) {
            // The cache answer wins; the stored room is only consulted when the cache has none,
            // and a room found in neither stays null.
            val isPublic = handler.impl.cache.isPublic(chatKey) ?: handler.impl.chatRepo.getChatRoomByJid(chatKey)?.publicRoom
            // Null counts as public here, so an unknown room still gets incremental list updates;
            // only a definite false falls through to a member list reload.
            if (isPublic != false) {
                // A missing or empty jid falls back to nickname plus the account domain, so
                // nickname nick on domain dom gives nick@dom.
                val remoteAddress = if (!msg.state.jid.isNullOrEmpty())
                    msg.state.jid
                else
                    "${msg.state.nickname}@${chat.api.account.settings.domain}"
                val newParticipant = Participant(remoteAddress, EAccountType.Xmpp, chat.api.account.userAtDomain)
                // The room's map and its affiliation set are both created on first use, so the
                // first add for a room starts both.
                val participantsByRole = handler.impl.mapOfParticipantsPerRoom.getOrPut(chatKey) {
                    mutableMapOf<Int, MutableSet<Participant>>()
                }
                // Participants are grouped by affiliation, not role, despite the map name.
                participantsByRole.getOrPut(msg.state.affiliation) {
                    ParticipantsSet()
                }.add(newParticipant)
                // The 1 is sent for every added event, whether or not add reported a new entry;
                // removals elsewhere signal 0.
                handler.impl.participantChangedObservable.onNext(1)
            } else {
                // Private rooms reload the full member list instead
                if (handler.impl.cache.isReady(chat)) {
                    // Member lists are only requested for chats the cache marks ready; otherwise
                    // the event is dropped with no change.
                    handler.impl.requestMemberList(chat, chatKey)
                }
            }
        }
    }
}
