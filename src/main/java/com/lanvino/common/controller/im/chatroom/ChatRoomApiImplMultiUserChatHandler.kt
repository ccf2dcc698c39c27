/*
 * Entry point for every multi-user chat callback the SDK sends for this API. Almost every callback
 * builds one task object from its event and hands it to impl.imExecutorService, and that task does
 * the real work against impl's cache, chatRepo and observables. A few events are only logged, and
 * chat-state updates are handled inline. The tasks get the same ChatRoomApiImpl either directly or
 * through this handler, whose getImpl returns it.
 */
package com.lanvino.common.controller.im.chatroom

import com.lanvino.common.controller.im.ConversationId
import com.lanvino.common.util.Log
import com.rendator.sdk.XmppAccount
import com.rendator.sdk.XmppMultiUserChat
import com.rendator.sdk.handler.XmppMultiUserChatHandler
import com.rendator.sdk.pb.Xmppmultiuserchat.XmppMultiUserChatEvents

private const val TAG = "ChatRoomApi"

/**
 * Receives multi-user chat callbacks from the SDK and forwards most of them to the IM executor as
 * closure objects, so the handling runs off the SDK callback thread and in submission order.
 */
class ChatRoomApiImplMultiUserChatHandler(internal val impl: ChatRoomApiImpl) : ChatRoomApiImplHandler(), XmppMultiUserChatHandler {

    /**
     * Tasks that take the handler reach impl through this method, so both routes share one
     * ChatRoomApiImpl.
     */
    override fun getImpl(): ChatRoomApiImpl = impl

    /**
     * This is the only synchronized callback here; it only logs, so bookmarks are not acted on.
     */
    @Synchronized
    override fun onRoomBookmarksReceived(chat: XmppMultiUserChat,
                                evt: XmppMultiUserChatEvents.RoomBookmarksReceivedEvent) {
        Log.d(TAG, "onRoomBookmarksReceived")
    }

    override fun onServiceAvailability(chat: XmppMultiUserChat,
                              evt: XmppMultiUserChatEvents.ServiceAvailabilityEvent) {
        // The task gets this handler rather than impl and reads impl through getImpl.
        impl.imExecutorService.execute(ChatRoomApiImplHandlerOnServiceAvailabilityTask(this, evt, chat))
    }

    override fun onMultiUserChatConfigurationRequested(chat: XmppMultiUserChat,
                                              evt: XmppMultiUserChatEvents.MultiUserChatConfigurationRequestedEvent) {
        Log.d(TAG, "onMultiUserChatConfigurationRequested")
        impl.imExecutorService.execute(ChatRoomApiImplHandlerOnMultiUserChatConfigurationRequestedTask(impl, chat, evt))
    }

    override fun onMultiUserChatRoomStateChanged(chat: XmppMultiUserChat,
                                        msg: XmppMultiUserChatEvents.MultiUserChatRoomStateChangedEvent) {
        // Room state, ready, invitation, list, subject and configuration tasks receive impl
        // directly rather than this handler.
        impl.imExecutorService.execute(ChatRoomApiImplHandlerOnMultiUserChatRoomStateChangedTask(impl, chat, msg))
    }

    override fun onRoomListRetrieved(account: XmppAccount,
                            msg: XmppMultiUserChatEvents.RoomListRetrievedEvent) {
        // Room lists arrive per account, not per chat, so the task is built with the XmppAccount.
        impl.imExecutorService.execute(ChatRoomApiImplHandlerOnRoomListRetrievedTask(this, msg, account))
    }

    override fun onMultiUserChatReady(chat: XmppMultiUserChat,
                             msg: XmppMultiUserChatEvents.MultiUserChatReadyEvent) {
        // The ready task is queued like the rest, so it runs on the executor, not on the SDK
        // callback thread.
        impl.imExecutorService.execute(ChatRoomApiImplHandlerOnMultiUserChatReadyTask(impl, msg, chat))
    }

    override fun onSendMessageSuccess(chat: XmppMultiUserChat?,
                                      evt: XmppMultiUserChatEvents.SendMessageSuccessEvent) {
        // chat may be null here; the success task uses it only when it reroutes the event as a
        // failure.
        impl.imExecutorService.execute(ChatRoomApiImplHandlerOnSendMessageSuccessTask(this, evt, chat))
    }

    override fun onSendMessageFailure(chat: XmppMultiUserChat?,
                             evt: XmppMultiUserChatEvents.SendMessageFailureEvent) {
        // The failure task needs no chat; it works only from the message ID in the event.
        impl.imExecutorService.execute(ChatRoomApiImplHandlerOnSendMessageFailureTask(this, evt))
    }

    override fun onMultiUserChatNewMessage(chat: XmppMultiUserChat,
                                  msg: XmppMultiUserChatEvents.MultiUserChatNewMessageEvent) {
        // The event carries whole seconds and a separate millisecond part; 12 seconds and 345 ms
        // log as 12345.
        Log.d(TAG, "onMultiUserChatNewMessage: message received: ${msg.messageId} time ${msg.timestamp * 1000L + msg.millisecond}")

        // Only the log line runs on the callback thread; the message itself is handled by the
        // queued task.
        impl.imExecutorService.execute(ChatRoomApiImplHandlerOnMultiUserChatNewMessageTask(impl, msg, chat))
    }

    override fun onMultiUserChatError(chat: XmppMultiUserChat,
                             msg: XmppMultiUserChatEvents.MultiUserChatErrorEvent) {
        Log.e(TAG, "On onMultiUserChatError h:" + chat.handle() + ", type:" +
                msg.type + ", message:" + msg.error)
        // The error is logged here, on the callback thread, before the task that handles it is
        // queued.
        impl.imExecutorService.execute(ChatRoomApiImplHandlerOnMultiUserChatErrorTask(impl, msg, chat))
    }

    override fun onMultiUserChatInvitationReceived(chat: XmppMultiUserChat,
                                          msg: XmppMultiUserChatEvents.MultiUserChatInvitationReceivedEvent) {
        impl.imExecutorService.execute(ChatRoomApiImplHandlerOnMultiUserChatInvitationReceivedTask(impl, chat, msg))
    }

    override fun onParticipantAdded(chat: XmppMultiUserChat,
                           msg: XmppMultiUserChatEvents.ParticipantAddedEvent) {
        // The participant tasks receive this handler and reach the shared participant map through
        // impl.
        impl.imExecutorService.execute(ChatRoomApiImplHandlerOnParticipantAddedTask(this, msg, chat))
    }

    override fun onParticipantRemoved(chat: XmppMultiUserChat,
                             msg: XmppMultiUserChatEvents.ParticipantRemovedEvent) {
        impl.imExecutorService.execute(ChatRoomApiImplHandlerOnParticipantRemovedTask(this, msg, chat))
    }

    override fun onParticipantUpdated(chat: XmppMultiUserChat,
                             msg: XmppMultiUserChatEvents.ParticipantUpdatedEvent) {
        impl.imExecutorService.execute(ChatRoomApiImplHandlerOnParticipantUpdatedTask(this, msg, chat))
    }

    override fun onMultiUserChatListRequested(chat: XmppMultiUserChat,
                                     args: XmppMultiUserChatEvents.MultiUserChatListRequestedEvent) {
        impl.imExecutorService.execute(ChatRoomApiImplHandlerOnMultiUserChatListRequestedTask(impl, args, chat))
    }

    /**
     * A local user leaving is only logged; no closure is queued, so cache and repository are not
     * updated from this event.
     */
    override fun onLocalUserLeft(chat: XmppMultiUserChat,
                        msg: XmppMultiUserChatEvents.LocalUserLeftEvent) {
        Log.d(TAG, "OnLocalUserLeft " + msg.reason)
    }

    override fun onMultiUserChatSubjectChanged(chat: XmppMultiUserChat,
                                      msg: XmppMultiUserChatEvents.MultiUserChatSubjectChangedEvent) {
        impl.imExecutorService.execute(ChatRoomApiImplHandlerOnMultiUserChatSubjectChangedTask(impl, msg, chat))
    }

    /**
     * Declined invitations are only logged; both arguments may be null and neither is read.
     */
    override fun onMultiUserChatInvitationDeclined(chat: XmppMultiUserChat?,
                                          msg: XmppMultiUserChatEvents.MultiUserChatInvitationDeclinedEvent?) {
        Log.d(TAG, "onMultiUserChatInvitationDeclined")
    }

    /**
     * The ban, kick and removal flags are logged here on the callback thread before the update is
     * queued.
     */
    override fun onParticipantSelfUpdated(chat: XmppMultiUserChat,
                                 msg: XmppMultiUserChatEvents.ParticipantSelfUpdatedEvent) {
        // The flags are read into locals only to build the log line below.
        val sChat = chat.toString()
        val sIsBanned = msg.state.isBanned
        val sIsKicked = msg.state.isKicked
        val sIsRemoved = msg.state.isRemoved

        Log.d(
            TAG, "onParticipantSelfUpdated Chat: " + sChat +
                    " IsBanned: " + sIsBanned +
                    " IsKicked: " + sIsKicked +
                    " IsRemoved: " + sIsRemoved +
                    " affiliation: " + msg.state.affiliation
        )
        // The queued task reads the same event again for its own ban and affiliation checks.
        impl.imExecutorService.execute(ChatRoomApiImplHandlerOnParticipantSelfUpdatedTask(this, chat, msg))
    }

    /**
     * Unlike the other events, typing state is handled directly on the callback thread rather than
     * on the executor.
     */
    override fun onParticipantChatStateReceived(chat: XmppMultiUserChat?,
                                       msg: XmppMultiUserChatEvents.ParticipantChatStateEvent?) {
        // Both arguments are nullable, so the log uses safe calls and prints null for a missing
        // message.
        Log.d(TAG, "onParticipantChatStateReceived: ${msg?.jid} [${msg?.nickname}] : ${msg?.state}")

        // Null chat or message, or a room not in one of the three joined states, ends handling
        // with no change to the typing state.
        chat ?: return
        // A null cache item and an item in any other state both reach the elvis return.
        val chatRoomCacheItem = (impl.cache.getChatRoomCacheItem(chat))
            .let {
                it?.takeIf { listOf(ChatRoomCacheState.JOINED_NOT_SYNCABLE, ChatRoomCacheState.JOINED_SYNCED, ChatRoomCacheState.JOINED_WAITING_FOR_SYNC).contains(it.state) }
            }
            ?: return

        msg ?: return
        // The participant's nickname is compared with the account username, ignoring case and
        // anything from '@' on, so the local user's own typing notices are ignored.
        val username: String? = chat.api?.account?.username
        // Only the part before '@' is kept, so nickname bob@host is stored and compared as bob; a
        // nickname without '@' stays whole.
        val composingParticipant = msg.nickname.substringBefore('@')
        // A null username never equals the nickname, so without a username every notice is
        // handled; with username bob, nickname Bob@host is ignored but bobby is not.
        if(!username.equals(composingParticipant, true)) {
            // chat state 2 means the participant is typing
            val isComposing = msg.state == 2
            // Offline rooms are skipped, and so are rooms the repository does not find.
            impl.chatRepo.getChatRoomByJid(chatRoomCacheItem.chatKey)
                ?.takeIf { it.isOffline() == false }
                ?.let { chatRoom ->
                    Log.d(TAG, "onParticipantChatStateReceived: '$composingParticipant' isTyping: [$isComposing]")
                    // Each room gets its own insertion-ordered map of nickname to typing flag,
                    // created on first use.
                    if(impl.composingCacheData[chatRoomCacheItem.chatKey] == null) {
                        impl.composingCacheData[chatRoomCacheItem.chatKey] = LinkedHashMap()
                    }
                    impl.composingCacheData[chatRoomCacheItem.chatKey]!!
                        .let {
                            it[composingParticipant] = isComposing
                            // The room counts as composing while any participant's flag is true;
                            // once none is, the map is emptied so stale nicknames do not build up.
                            val anyoneComposing = it.containsValue(true)
                            // For example, alice true and then bob false leaves {alice=true,
                            // bob=false}, so the room stays composing; alice false then makes
                            // every value false, the room id is reported as not composing, and
                            // both names are cleared.
                            impl.isComposingSource.setIsComposing(ConversationId.ChatRoomId(chatRoom.id), anyoneComposing)
                            if(!anyoneComposing) {
                                it.clear()
                            }
                        }
                }
        }
    }
}
