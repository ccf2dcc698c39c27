/*
 * Connects the XMPP chat SDK to the app's message store: it sends one-to-one messages, handles the
 * SDK's chat callbacks and writes conversations and messages into ImData. Open SDK chats are
 * cached in xmppChatInfos together with their conversation. A chat is created on first send or
 * composing update, or accepted when the remote side opens one, and it is dropped when the chat
 * ends, its conversation is removed or its account's cache is cleared. An outgoing message is
 * first stored under a temporary external id built from the SDK's integer message id. The
 * send-success callback replaces that id and records the pair in mTemporaryOutgoingIds, so the
 * later delivery-error and displayed callbacks, which carry only the integer id, can still find
 * the row. Callbacks that change state do their store work on the injected executor, except the
 * composing callback, and destroy() ends the conversation-removed subscription.
 */
package com.lanvino.common.controller.im.xmpp

import android.text.TextUtils
import android.util.SparseArray

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.contacts.buddy.Buddies
import com.lanvino.common.controller.im.BuddyKeyUtils
import com.lanvino.common.controller.im.ConversationId
import com.lanvino.common.controller.im.ImData
import com.lanvino.common.controller.im.IsComposingSource
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.controller.im.storiodb.entities.ImConversationData
import com.lanvino.common.controller.im.storiodb.entities.ImConversationData.ImConversationDataBuilder
import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData.InstantMessageDataBuilder
import com.lanvino.common.controller.im.util.getObfuscatedText
import com.lanvino.common.controller.im.v2.Jid
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.im.Participant
import com.rendator.sdk.XmppAccount
import com.rendator.sdk.XmppApiChat
import com.rendator.sdk.XmppChat
import com.rendator.sdk.handler.XmppChatHandler
import com.rendator.sdk.pb.Xmppchat.XmppChatEvents
import com.rendator.sdk.pb.Xmppchat.XmppChatEvents.IsComposingMessageEvent
import com.rendator.sdk.pb.Xmppchat.XmppChatEvents.MessageDeliveredEvent
import com.rendator.sdk.pb.Xmppchat.XmppChatEvents.MessageDeliveryErrorEvent
import com.rendator.sdk.pb.Xmppchat.XmppChatEvents.MessageDisplayedEvent
import com.rendator.sdk.pb.Xmppchat.XmppChatEvents.NewChatEvent
import com.rendator.sdk.pb.Xmppchat.XmppChatEvents.NewMessageEvent
import com.rendator.sdk.pb.Xmppchat.XmppChatEvents.NotifyMessageDeliveredSuccessEvent
import com.rendator.sdk.pb.Xmppchat.XmppChatEvents.NotifyMessageDisplayedSuccessEvent
import com.rendator.sdk.pb.Xmppchat.XmppChatEvents.SendMessageFailureEvent
import com.rendator.sdk.pb.Xmppchat.XmppChatEvents.SendMessageSuccessEvent
import com.rendator.sdk.pb.Xmppchat.XmppChatEvents.ValidateChatHandleResultEvent

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo

import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

/**
 * Store writes triggered by SDK callbacks are queued on executor, so their order relative to each
 * other follows that executor's ordering.
 */
class XmppChatApi constructor(
    private val executor: Executor,
    private val accounts: IAccounts,
    private val imData: ImData,
    private val buddies: Buddies,
    private val isComposingSource: IsComposingSource,
) : XmppChatHandler {

    /**
     * Holds only the conversation-removed subscription from init; destroy() clears it.
     */
    private val disposables = CompositeDisposable()
    // Open SDK chats together with their conversations
    private val xmppChatInfos = CopyOnWriteArrayList<XmppChatInfo>()
    // Mapping of the external ids used for the temporary messages.
    // key is the message id returned by the send message event. value the equivalent of InstantMessageData::external_id. This entry is removed
    // once we get a displayed event.
    private val mTemporaryOutgoingIds: SparseArray<String> = SparseArray<String>()

    /**
     * When a conversation is deleted from ImData, its cached SDK chat is ended and forgotten, so a
     * later send or composing call opens a fresh chat.
     */
    init {
        imData.conversationRemoved.subscribe(Consumer { data: ImConversationData ->
            xmppChatInfos.firstOrNull { it.imConversationData.id == data.id }?.let {
                it.xmppChat.end()
                xmppChatInfos.remove(it)
            }
        }, XmppChatApiConversationRemovedErrorHandler).addTo(disposables)
    }

    /**
     * Only stops the subscription; chats still in xmppChatInfos are neither ended nor removed.
     */
    fun destroy() {
        disposables.clear()
    }

    /**
     * Does nothing unless the account is Registered and has an SDK account. The chat is looked up
     * by conversation id, or started from the address held in the conversation's remote key.
     */
    fun setComposingMessage(conversation: ImConversationData, account: Account, isTyping: Boolean) {
        if (account.state != ERegistrationState.Registered) {
            Log.d(TAG, "Account not registered.")
            return
        }
        val sdkXmppAccount = account.sdkXmppAccount
        if (sdkXmppAccount == null) {
            Log.d(TAG, "No SDK account.")
            return
        }
        val xmppChat = xmppChatInfos.firstOrNull { it.imConversationData.id == conversation.id }?.xmppChat
            ?: run {
                val imAddress = BuddyKeyUtils.getImAdressFromNewBuddyKey(conversation.remoteKey)
                // The return inside run leaves setComposingMessage itself, so no chat is created
                // and no composing state is sent.
                if (imAddress.isNullOrEmpty()) {
                    CrashInDebug.with(TAG, "No im address for ${conversation.remoteKey}.")
                    return
                }
                val buddyJid = Jid.fromString(imAddress)
                createSdkChatObjectAndStartChat(conversation, buddyJid, sdkXmppAccount).xmppChat
            }
        xmppChat.setComposingMessage(
            if (isTyping) 15 else 0,
            if (isTyping) 15 else 0
        )
    }

    /**
     * Returns false when the remote address or text is null, or when a not-ready retry reuses an
     * externalId that is already stored; otherwise returns true. The conversation is fetched or
     * created, and a deleted one is restored, before either branch runs.
     */
    fun sendMessage(
        participant: Participant,
        xmppAccount: XmppAccount,
        message: String?,
        externalId: String? = null,
        isMessageReadyToSend: Boolean = true
    ): Boolean {
        if (participant.remoteAddress == null || message == null) {
            Log.d(TAG, "sendMessage: unable to send message")
            return false
        }
        val accountUserAtDomain = getAccountUserAtDomain(xmppAccount)
        val remoteAddress = participant.remoteAddress
        val imConversationData = getOrPutConversation(accountUserAtDomain, remoteAddress)
        val currentTime = Date().time
        // A non-null result means this is a resend of a row saved earlier with this externalId; a
        // null externalId always produces a new row.
        var storedMessage = externalId?.let { imData.getMessageByExternalId(it) }
        Log.d(TAG, "sendMessage: Account connected [$isMessageReadyToSend] - Sending message for the first time [${storedMessage == null}]")
        if (isMessageReadyToSend) {
            //Try to find a chat object for this buddy. If one is not found, create a new chat object.
            val xmppChat = xmppChatInfos.firstOrNull { it.xmppAccount == xmppAccount && it.remoteAddress == participant.remoteAddress }?.xmppChat
                ?: run {
                    Log.d(TAG, "sendMessage: -> creating chat")
                    createSdkChatObjectAndStartChat(imConversationData, Jid.fromString(participant.remoteAddress), xmppAccount).xmppChat
                }

            Log.d(TAG, "Sending message...")
            val outgoingXmppChatMessageId = xmppChat.sendMessage(message)
            // For example, SDK id 42 becomes PENDING-42, the key that onSendMessageSuccess and
            // onSendMessageFailure later use to find this row.
            val tempExternalId = getTemporaryId(outgoingXmppChatMessageId)
            Log.d(TAG, "Temporary external id is $tempExternalId")
            if (storedMessage == null) {
                storedMessage = InstantMessageDataBuilder()
                    .setMessage(message)
                    .setConversationId(imConversationData.id)
                    .setStatus(1)
                    .setTime(currentTime)
                    .setModTime(currentTime)
                    .setRemoteAddress(participant.remoteAddress)
                    .setExternalId(tempExternalId)
                    .createInstantMessageData()
                    imData.addMessageBlocking(storedMessage)
                } else {
                // A resent row keeps its database identity and text, but its external id is
                // repointed to the new temporary id so the success or failure callback can find
                // it.
                storedMessage.externalId = tempExternalId
                storedMessage.status = 1
                imData.updateMessageSynced(storedMessage)
            }
        } else {
            //Check if we are trying to send the same message for the second time since we don't have a connection
            //and do not store the same message twice.
            if (storedMessage != null) {
                Log.e(TAG, "sendMessage: error try to send message for a second time without internet connection")
                return false
            }
            //No internet connection so we didn't send this message, let's save it to store it to the db
            storedMessage = InstantMessageDataBuilder()
                .setMessage(message)
                .setConversationId(imConversationData.id)
                .setStatus(3)
                .setTime(currentTime)
                .setModTime(currentTime)
                .setRemoteAddress(participant.remoteAddress)
                .setExternalId(currentTime.toString()) //fake external id which will be used as an unique id until we get the pending response
                .createInstantMessageData()
            // The row gets status 3, the same status onSendMessageFailure sets. Its external id is
            // the current time in milliseconds as text, for example 5000 gives "5000". A later
            // call that passes that id with isMessageReadyToSend true finds this row and sends it.
            imData.addMessageBlocking(storedMessage)
        }
        Log.d(TAG, "sendMessage: return id " + storedMessage?.externalId)
        return true
    }

    /**
     * The template places the prefix first and the format fills in the id, giving "PENDING-<id>".
     * The send, success and failure paths all build ids through this method, so they match.
     */
    private fun getTemporaryId(messageId: Int): String {
        return String.format("$EXTERNAL_ID_PREFIX-%s", messageId)
    }

    /**
     * The chat is cached before start(). If the SDK then reports this same chat object, callbacks
     * that check the cache by chat object find it and do not accept or add it again. The
     * participant is the bare user@domain of the JID.
     */
    private fun createSdkChatObjectAndStartChat(
        imConversationData: ImConversationData,
        remoteJid: Jid,
        xmppAccount: XmppAccount
    ): XmppChatInfo {
        val xmppChat = XmppApiChat.get(xmppAccount).newChat()
        Log.d(TAG, "Created SDK XMPP chat ${xmppChat.handle()} '${remoteJid.userAtDomain}'")
        xmppChat.addParticipant(remoteJid.userAtDomain)
        val xmppChatInfo = XmppChatInfo(xmppChat, remoteJid.userAtDomain, xmppAccount, imConversationData)
        xmppChatInfos.add(xmppChatInfo)
        Log.d(TAG, "Starting chat ${xmppChat.handle()} '${remoteJid.userAtDomain}'")
        xmppChat.start()
        return xmppChatInfo
    }

    /**
     * The method checks if there is a conversation where the ContactInfo matches the address passed as parameter.
     * If there is a match, it retrieves the chat object and ends it. It also removes the
     * chat object from the saved chat objects.
     *
     * @param buddy     The remote address.
     * @param account   The account used.
     */
    fun endConversation(buddy: String, account: XmppAccount) {
        // The stored conversation in ImData is left untouched; if no entry matches, nothing
        // happens.
        xmppChatInfos.firstOrNull { it.xmppAccount == account && it.remoteAddress == buddy }?.also {
            it.xmppChat.end()
            xmppChatInfos.remove(it)
        }
    }

    /**
     * The conversation is created or restored even when the chat is already cached. Only a chat
     * not yet cached is accepted and added, keyed by the event's remote address.
     */
    override fun onNewChat(xmppChat: XmppChat, newChatEvent: NewChatEvent) {
        Log.d(TAG, "onNewChat handle: ${xmppChat.handle()}")
        executor.execute {
            val accountUserAtDomain = getAccountUserAtDomain(xmppChat)
            val conversation = getOrPutConversation(accountUserAtDomain, newChatEvent.getRemote())
            if (xmppChatInfos.none { it.xmppChat == xmppChat }) {
                xmppChat.accept()
                xmppChatInfos.add(XmppChatInfo(xmppChat, newChatEvent.remote, xmppChat.api.account, conversation))
            }
        }
    }

    /**
     * Unlike endConversation, end() is not called; the entry is only removed from the cache.
     */
    override fun onChatEnded(xmppChat: XmppChat, chatEndedEvent: XmppChatEvents.ChatEndedEvent) {
        Log.d(TAG, "ChatEnded " + chatEndedEvent.getXmppChatHandle())
        executor.execute {
            xmppChatInfos.firstOrNull { it.xmppChat == xmppChat }?.let {
                xmppChatInfos.remove(it)
            }
        }
    }

    override fun onNewMessage(xmppChat: XmppChat, newMessageEvent: NewMessageEvent) {
        executor.execute {
            // Seconds are scaled and the millisecond part is added: 1234 s and 567 ms give
            // 1234567.
            val timestamp = newMessageEvent.getTimestamp() * 1000L + newMessageEvent.getMillisecond()
            Log.d(TAG, "OnNewMessage:" + newMessageEvent.getMessageId() + " time: " + timestamp)
            if (TextUtils.isEmpty(newMessageEvent.getMessageId())) {
                CrashInDebug.with(TAG, "Message id is empty!")
                return@execute
            }
            // A message whose id is already stored is skipped before any conversation work, so a
            // repeated event neither inserts a second row nor restores a deleted conversation.
            if (imData.getMessageByExternalId(newMessageEvent.getMessageId()) != null) {
                Log.d(TAG, "OnNewMessage: message already stored to db! Skipping insert.")
                return@execute
            }
            val accountUserAtDomain = getAccountUserAtDomain(xmppChat)
            val imConversationData = getOrPutConversation(accountUserAtDomain, newMessageEvent.getFrom())
            if (xmppChatInfos.none { it.xmppChat == xmppChat }) {
                xmppChat.accept()
                xmppChatInfos.add(XmppChatInfo(xmppChat, newMessageEvent.from, xmppChat.api.account, imConversationData))
            }
            // Incoming rows get status 10 and keep the sender's message id as external id, which
            // is what the duplicate check above relies on.
            val storedMessage = InstantMessageDataBuilder()
                .setConversationId(imConversationData.id)
                .setRemoteAddress(newMessageEvent.getFrom())
                .setStatus(10)
                .setMessage(newMessageEvent.getMessageContent())
                .setExternalId(newMessageEvent.getMessageId())
                .setTime(timestamp)
                .setModTime(timestamp)
                .setXmppThreadId(newMessageEvent.getThreadId())
                .createInstantMessageData()
            storedMessage.uniqueID = xmppChat.GetRemoteSyncUniqueID2(newMessageEvent.getMessageId(), newMessageEvent.getThreadId())
            Log.d(TAG, "Incoming message: ${storedMessage.getObfuscatedText()} extId: ${storedMessage.externalId}")
            imData.addMessageBlocking(storedMessage)
        }
    }

    /**
     * Runs on the SDK's calling thread without the executor. Chats not in the cache are ignored,
     * and only state 2 counts as composing.
     */
    override fun onIsComposingMessage(xmppChat: XmppChat, isComposingMessageEvent: IsComposingMessageEvent) {
        Log.d(TAG, "onComposing")
        xmppChatInfos.firstOrNull { it.xmppChat == xmppChat }?.also {
            isComposingSource.setIsComposing(ConversationId.OneOnOneId(it.imConversationData.id), isComposingMessageEvent.getState() == 2)
        }
    }

    override fun onSendMessageSuccess(xmppChat: XmppChat, sendMessageSuccessEvent: SendMessageSuccessEvent) {
        Log.d(TAG, "onSendMessageSuccess: id" + sendMessageSuccessEvent.getMessageId() + " Handle id: " + sendMessageSuccessEvent.getMessage())
        executor.execute {
            // getMessage() is the same integer that sendMessage got back from
            // xmppChat.sendMessage, so this rebuilds the row's temporary key.
            val temporaryId = getTemporaryId(sendMessageSuccessEvent.getMessage())
            // Store the external id string so we can retrieve xmpp message id because onMessageDisplay provides it only
            mTemporaryOutgoingIds.put(sendMessageSuccessEvent.getMessage(), sendMessageSuccessEvent.getMessageId())
            imData.getMessageByExternalId(temporaryId)?.also {
                it.status = 2
                // After this the row can no longer be found under PENDING-n, so a later failure
                // event for the same integer would match nothing.
                it.externalId = sendMessageSuccessEvent.getMessageId()
                it.xmppThreadId = sendMessageSuccessEvent.getThreadId()
                it.uniqueID = xmppChat.GetRemoteSyncUniqueID2(sendMessageSuccessEvent.getMessageId(), sendMessageSuccessEvent.getThreadId())
                imData.updateMessageSynced(it)
                Log.d(TAG, "onSendMessageSuccess: ${it.getObfuscatedText()} extId: ${it.externalId}")
            }
        }
    }

    override fun onSendMessageFailure(xmppChat: XmppChat, sendMessageFailureEvent: SendMessageFailureEvent) {
        Log.d(TAG, "onSendMessageFailure: " + sendMessageFailureEvent.getMessage())
        executor.execute {
            // No mapping is added here, so delivery-error and displayed events for this integer
            // will find nothing.
            val temporaryId = getTemporaryId(sendMessageFailureEvent.getMessage())
            imData.getMessageByExternalId(temporaryId)?.also {
                it.status = 3
                imData.updateMessageSynced(it)
            }
        }
    }

    /**
     * Callback received from xmpp sdk. Indicates that the message was delivered to the receiver.
     */
    override fun onMessageDelivered(xmppChat: XmppChat, messageDeliveredEvent: MessageDeliveredEvent) {
        // Only logs; the stored status is not changed.
        Log.d(TAG, "onMessageDelivered: status " + messageDeliveredEvent.getMessageDeliveryStatus() + " Handle id: " + messageDeliveredEvent.getMessage())
    }

    override fun onMessageDeliveryError(xmppChat: XmppChat, messageDeliveryErrorEvent: MessageDeliveryErrorEvent) {
        Log.d(TAG, "onMessageDeliveryError: " + messageDeliveryErrorEvent.getMessageDeliveryStatus())
        executor.execute {
            // Works only after onSendMessageSuccess has recorded the mapping. The entry is kept,
            // so a displayed event for the same message can still follow.
            mTemporaryOutgoingIds[messageDeliveryErrorEvent.getMessage()]?.also { externalId ->
                imData.getMessageByExternalId(externalId)?.also {
                    Log.d(TAG, "onMessageDeliveryError: ${it.getObfuscatedText()} extId: ${it.externalId}")
                    it.status = 5
                    imData.updateMessageSynced(it)
                }
            }
        }
    }

    /**
     * Callback received from xmpp sdk. Indicates that the message was displayed to the receiver.
     */
    override fun onMessageDisplayed(xmppChat: XmppChat, messageDisplayedEvent: MessageDisplayedEvent) {
        Log.d(TAG, "onMessageDisplayed: ")
        executor.execute {
            mTemporaryOutgoingIds[messageDisplayedEvent.getMessage()]?.also { externalId ->
                imData.getMessageByExternalId(externalId)?.also {
                    it.status = 6
                    imData.updateMessageSynced(it)
                }
                // The mapping is removed whether or not a row was found, so a repeated displayed
                // event for this integer is ignored.
                mTemporaryOutgoingIds.remove(messageDisplayedEvent.getMessage())
            }
        }
    }

    /**
     * This and the following callbacks only log and change no state.
     */
    override fun onNotifyMessageDeliveredSuccess(xmppChat: XmppChat, notifyMessageDeliveredSuccessEvent: NotifyMessageDeliveredSuccessEvent) {
        Log.d(TAG, "onNotifyMessageDeliveredSuccess: ")
    }

    override fun onNotifyMessageDisplayedSuccess(xmppChat: XmppChat, notifyMessageDisplayedSuccessEvent: NotifyMessageDisplayedSuccessEvent) {
        Log.d(TAG, "onNotifyMessageDisplayedSuccess: ")
    }

    override fun onValidateChatHandleResult(xmppChat: XmppChat, validateChatHandleResultEvent: ValidateChatHandleResultEvent) {
        Log.d(TAG, "onValidateChatHandleResult: ")
    }

    override fun onError(xmppChat: XmppChat, errorEvent: XmppChatEvents.ErrorEvent) {
        Log.d(TAG, "onError: " + errorEvent.getErrorText())
    }

    /**
     * Builds the buddy key from the account and the bare jid and returns the stored XMPP conversation for it.
     * If there is none, a new conversation is created, named after the matching buddy if one exists.
     * A conversation marked as deleted is restored.
     *
     * @param accountUserAtDomain The current account user at domain.
     * @param bareJid                The bare jid of the remote party.
     * @return The conversation for these two buddies.
     */
    fun getOrPutConversation(accountUserAtDomain: String, bareJid: String): ImConversationData {
        val buddyKey = BuddyKeyUtils.getNewBuddyKey(EAccountType.Xmpp, accountUserAtDomain, bareJid)
        val existingConversation = imData.getConversationByRemoteKeyAndType(buddyKey, ChatType.XMPP.typeId)
        return if (existingConversation == null) {
            val buddy = buddies.getBuddyByNewKey(buddyKey)
            // With no matching buddy the conversation gets an empty display name.
            val displayName = buddy?.formattedNames?.nameForDisplay ?: ""
            val newConversation = ImConversationDataBuilder()
                .setAccountId(accountUserAtDomain)
                .setDisplayName(displayName)
                .setModTime(Date().time)
                .setType(ChatType.XMPP.typeId)
                .setParticipants(buddyKey)
                .setRemoteKey(buddyKey)
                .createImConversationData()
            imData.addConversationBlocking(newConversation)
            newConversation
        } else {
            // Any send, incoming chat or incoming message that reaches a deleted conversation
            // clears its deleted flag here.
            if (existingConversation.isDeleted) {
                existingConversation.isDeleted = false
                imData.updateConversation(existingConversation)
            }
            existingConversation
        }
    }

    /**
     * Entries are dropped without calling end() on their chats, unlike endConversation.
     */
    fun clearCacheForAccount(xmppAccount: XmppAccount) {
        val toRemove = xmppChatInfos.filter {
            it.xmppAccount == xmppAccount
        }
        xmppChatInfos.removeAll(toRemove)
    }

    companion object {
        private const val TAG = "XmppChatApi"
        private const val EXTERNAL_ID_PREFIX = "PENDING"
    }
}

private const val TAG = "XmppChatApi"

internal fun getAccountUserAtDomain(xmppChat: XmppChat): String {
    return getAccountUserAtDomain(xmppChat.api.account)
}

internal fun getAccountUserAtDomain(xmppAccount: XmppAccount): String {
    // For username "u" and domain "d" this gives "u@d", which becomes the conversation's account
    // id and part of the buddy key.
    return xmppAccount.settings.username + "@" + xmppAccount.settings.domain
}
