/*
 * Handles participant-updated events on the IM executor, using the new role to move affiliation-0
 * participants into and out of the shared per-room lists. Like the added and removed handlers, it
 * resolves the cache key, treats unknown rooms as public, and keys the participant by jid or by
 * nickname plus account domain. Additions go into the affiliation-0 group and signal 1 on
 * participantChangedObservable only when they are new; removals scan every group and signal 0.
 */
package com.lanvino.common.controller.im.chatroom

import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.util.Log
import com.lanvino.common.util.im.Participant
import com.lanvino.common.util.im.ParticipantsSet
import com.rendator.sdk.XmppMultiUserChat
import com.rendator.sdk.pb.Xmppmultiuserchat

/**
 * Runnable that turns role changes of participants with affiliation 0 into list additions or
 * removals.
 */
internal class ChatRoomApiImplHandlerOnParticipantUpdatedTask(private val handler: ChatRoomApiImplHandler,
                             private val msg: Xmppmultiuserchat.XmppMultiUserChatEvents.ParticipantUpdatedEvent,
                             private val chat: XmppMultiUserChat) : Runnable {
    override fun run() {
        val newAffiliation = msg.state.affiliation
        val newRole = msg.state.role
        Log.d("ChatRoomApi", "onParticipantUpdated " + msg.nickname + " aff: " + newAffiliation + " role: " + newRole)
        // Participants with any other affiliation are ignored, so only role changes of
        // affiliation-0 members reach the list.
        if (newAffiliation != 0) {
            return
        }
        // The affiliation check runs before the cache lookup, so ignored events cost no cache or
        // repository access.
        val chatKey = handler.impl.cache.getChatKeyByChat(chat)
        if (chatKey != null) {
            val isPublic = handler.impl.cache.isPublic(chatKey) ?: handler.impl.chatRepo.getChatRoomByJid(chatKey)?.publicRoom
            // A definite false skips the update entirely; unlike the added and removed handlers,
            // no member list request is made here.
            if (isPublic != false) {

                // Role 2 adds the participant and role 0 removes them; any other role changes
                // nothing.
                when (newRole) {
                    2 -> {
                        val remoteAddress = if (!msg.state.jid.isNullOrEmpty())
                            msg.state.jid
                        else
                            "${msg.state.nickname}@${chat.api.account.settings.domain}"
                        val updatedParticipant = Participant(remoteAddress, EAccountType.Xmpp, chat.api.account.userAtDomain)
                        // The group key used below is always 0, because every other affiliation
                        // returned early.
                        val partRole = handler.impl.mapOfParticipantsPerRoom.getOrPut(chatKey) {
                            mutableMapOf<Int, MutableSet<Participant>>()
                        }
                        // The change is only signalled when add reports a new entry, so a repeated
                        // update does not fire the observable.
                        if (partRole.getOrPut(msg.state.affiliation) { ParticipantsSet() }.add(updatedParticipant)) {
                            Log.d("ChatRoomApi", "onParticipantUpdated " + msg.nickname + " participant added!")
                            handler.impl.participantChangedObservable.onNext(1)
                        }
                    }
                    0 -> {
                        // Removal matches by jid when present, otherwise by nickname plus
                        // domain, like the add branch.
                        val remoteAddress = if (!msg.state.jid.isNullOrEmpty())
                            msg.state.jid
                        else
                            "${msg.nickname}@${chat.api.account.settings.domain}"
                        // Matching is on remoteAddress alone, so the other Participant fields
                        // built here do not affect which entries are removed.
                        val updatedParticipant = Participant(remoteAddress, EAccountType.Xmpp, chat.api.account.userAtDomain)
                        val partRole = handler.impl.mapOfParticipantsPerRoom.getOrPut(chatKey) {
                            mutableMapOf<Int, MutableSet<Participant>>()
                        }
                        // Every group is scanned, so an entry with this address is removed under
                        // whatever affiliation it was filed.
                        partRole.forEach { entry ->
                            entry.value.removeAll { it.remoteAddress == updatedParticipant.remoteAddress }
                        }
                        Log.d("ChatRoomApi", "onParticipantUpdated " + msg.nickname + " participant removed!")
                        // Unlike the add branch, this always signals, even when nothing was
                        // removed.
                        handler.impl.participantChangedObservable.onNext(0)
                    }
                }
            }
        }
    }
}
