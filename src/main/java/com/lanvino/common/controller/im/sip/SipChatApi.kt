/*
 * Bridges the SIP SDK's instant-message callbacks to the app's IM store, and sends outgoing SIP IM
 * and SMS messages. For an incoming message, the code filters by MIME type, finds the local
 * account and checks the IM/SMS settings. It then normalizes the sender address, finds or creates
 * the conversation, skips a repeat of the last stored message and stores the rest. For an outgoing
 * message, resolveSender picks a transport from the account's registration state, and the work is
 * posted to imExecutor. There each chunk is stored as a message row before sending, then its
 * status is updated from the send result. Delivery failures reported by the SIP sender are relayed
 * to this class's observers, and typing indicators flow both ways through isComposingSource and
 * the SDK API.
 */
package com.lanvino.common.controller.im.sip

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannel
import com.lanvino.common.controller.contacts.buddy.Buddy
import com.lanvino.common.controller.im.BuddyKeyUtils
import com.lanvino.common.controller.im.ConversationId
import com.lanvino.common.controller.im.ImData
import com.lanvino.common.controller.im.ImpsUtils
import com.lanvino.common.controller.im.IsComposingSource
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.controller.im.storiodb.entities.ImConversationData
import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData
import com.lanvino.common.controller.im.util.ImHelper
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.messagingandpresence.ChatParserResult
import com.lanvino.common.messagingandpresence.SendSipImOverHttp
import com.lanvino.common.messagingandpresence.SendSipMessageOverSip
import com.lanvino.common.messagingandpresence.SipMessageType
import com.lanvino.common.messagingandpresence.getUserAtDomain
import com.lanvino.common.sip.SipResponseCode
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.IObservable
import com.lanvino.common.util.Log
import com.lanvino.common.util.SipAddressUtils
import com.lanvino.common.util.SyncObservableDelegate
import com.lanvino.common.util.genband.FriendUtils
import com.lanvino.common.util.im.Participant
import com.lanvino.common.util.im.ParticipantsSet
import com.lanvino.common.util.im.SdkStringCutter
import com.rendator.sdk.SipInstantMessage
import com.rendator.sdk.SipInstantMessageApi
import com.rendator.sdk.handler.SipInstantMessageHandler
import com.rendator.sdk.pb.Account.SipHeader
import com.rendator.sdk.pb.Im.ImEvents.IncomingInstantMessageEvent
import com.rendator.sdk.pb.Im.ImEvents.IsComposingMessageEvent
import com.rendator.sdk.pb.Im.ImEvents.IsComposingMessageFailureEvent
import com.rendator.sdk.pb.Im.ImEvents.IsComposingMessageSuccessEvent
import com.rendator.sdk.pb.Im.ImEvents.OutgoingInstantMessageFailureEvent
import com.rendator.sdk.pb.Im.ImEvents.OutgoingInstantMessageSuccessEvent
import java.util.Date
import java.util.UUID
import java.util.concurrent.Executor

/**
 * Implements the SDK's handler interface; resolveIncomingSipMessageType decides from the account,
 * the event's message type string and its non-standard headers whether an incoming message belongs
 * in an IM or an SMS conversation.
 */
class SipChatApi(
    private val mSettingsCtrl: ISettingsReader<ESetting>,
    private val accounts: IAccounts,
    private val imData: ImData,
    private val imExecutor: Executor,
    private val resolveIncomingSipMessageType: Function3<Account, String, List<SipHeader>, SipMessageType>,
    private val sendSipMessageOverSip: SendSipMessageOverSip,
    private val sendSipImOverHttp: SendSipImOverHttp,
    private val isComposingSource: IsComposingSource
) : SipInstantMessageHandler {

    companion object {
        /**
         * Used only as the maximum size passed to SdkStringCutter when an SMS is split; it is
         * public so other code can read the same limit.
         */
        const val SMS_MAX_MESSAGE = 160
        private const val TAG = "SipChatApi"
    }

    /**
     * Holds the delivery-failure listeners; outside code reaches it only through the observable
     * property as IObservable.
     */
    private val observers = SyncObservableDelegate<IObserver>()

    /**
     * Forwards the SIP sender's failure callback to every observer of this class with the same
     * code, text and conversation id, so listeners need not attach to the sender directly.
     */
    private val sendSipMessageOverSipObserver = object : SendSipMessageOverSip.IObserver {
        override fun onMessageDeliveryFailed(errorCode: SipResponseCode, errorMessage: String, conversationId: Long) {
            observers.notifyObservers(
                SipChatApiFireOnMessageDeliveryFailed(
                    errorCode,
                    errorMessage,
                    conversationId
                )
            )
        }
    }

    init {
        // The listener lives in a field, so this object holds a reference to it for as long as the
        // object itself exists.
        sendSipMessageOverSip.observable.attachWeakObserver(sendSipMessageOverSipObserver)
    }

    private fun isImPresenceEnabled(acc: Account): Boolean {
        // Both the global setting and the account's own flag must be on; either one off disables
        // IM presence for that account.
        return mSettingsCtrl.getBool(ESetting.ImPresence) && acc.getBool(EAccountSetting.IsIMPresence)
    }

    private fun isSmsEnabled(acc: Account): Boolean {
        return mSettingsCtrl.getBool(ESetting.Sms) && acc.getBool(EAccountSetting.IsSMS)
    }

    /**
     * Unlike the outgoing and composing callbacks, this one does its work on the calling thread,
     * including the blocking database add.
     */
    override fun onIncomingInstantMessageEvent(im: SipInstantMessage, evt: IncomingInstantMessageEvent) {
        Log.i(TAG, "onIncomingInstantMessageEvent " + evt.messageType)
        // Any other MIME type returns before acceptIncoming, so such messages are neither accepted
        // nor stored.
        if ("text/plain" != evt.mimeType && "text/html" != evt.mimeType) {
            return
        }
        val account = accounts.getAccount(AccountsFilter.FROM_SDK_SIP_ACCOUNT(im.api.account))
        if (account == null) {
            Log.e(TAG, "onIncomingInstantMessageEvent error, account is null!")
            return
        }
        // The message is dropped when both features are off; having either one enabled is enough
        // to continue, whatever type is resolved below.
        if (!isImPresenceEnabled(account) && !isSmsEnabled(account)) {
            Log.e(TAG, "Neither IMPS nor SMS is enabled.")
            return
        }
        val type = resolveIncomingSipMessageType(
            account,
            evt.messageType,
            evt.nonStandardHeaders
        )
        val remoteAddress = parseRemoteAddress(evt.from.address, account)
        // Accepting happens after the account and feature checks but before the duplicate check,
        // so a skipped duplicate has still been accepted.
        im.acceptIncoming()
        val buddyKey = BuddyKeyUtils.getNewBuddyKey(
            EAccountType.Sip,
            account.getUserAtDomain(),
            remoteAddress
        )
        val participant = Participant(buddyKey)
        val participantsSet = ParticipantsSet(listOf(participant))
        // Passing true lets an incoming SMS reuse an existing SMS conversation whose number
        // matches, instead of opening a second one.
        val item = getOrPutConversation(account, participantsSet, evt.from.displayName, type, true)

        // process the message before comparing it with the last added one
        val message = ImHelper.processIncomingMessage(evt.content, evt.mimeType)
        // The stored time is the local receipt time, not a sender timestamp, and it is used for
        // both time and modTime.
        val messageTime = Date().time
        val instantMessageData = InstantMessageData.InstantMessageDataBuilder()
            .setConversationId(item.id)
            .setRemoteAddress(remoteAddress)
            .setStatus(10)
            .setMessage(message)
            .setExternalId(UUID.randomUUID().toString())
            .setTime(messageTime)
            .setModTime(messageTime)
            .createInstantMessageData()
        // Only the most recently added message is compared, so a repeat arriving after some other
        // message is stored again.
        if (ImHelper.isDuplicate(instantMessageData, imData.getLastAddedMessage())) {
            Log.d(TAG, "Skipping duplicate message.")
            return
        }
        imData.addMessageBlocking(instantMessageData)
    }

    /**
     * Strips the SIP scheme, then either applies the friend-style IP-to-domain replacement when
     * that feature setting is on, or removes extra address text and the port; the non-null
     * assertion throws if removeExtraStrFromAddress returns null.
     */
    private fun parseRemoteAddress(rawAddress: String, account: Account): String {
        val unsipedAddress = SipAddressUtils.unSipify(rawAddress)
        return if (mSettingsCtrl.getBool(ESetting.FeatureGenband)) {
            FriendUtils.replaceIpWithDomain(unsipedAddress, account)
        } else {
            val fixedStr = ImpsUtils.removeExtraStrFromAddress(unsipedAddress)!!
            ImpsUtils.removePortFromDomain(fixedStr)
        }
    }

    override fun onOutgoingInstantMessageSuccessEvent(
        im: SipInstantMessage,
        evt: OutgoingInstantMessageSuccessEvent
    ) {
        Log.i(
            TAG, "onOutgoingInstantMessageSuccessEvent " +
                    "responseText: " + evt.signalingResponseText +
                    ", statusCode: " + evt.signalingStatusCode
        )
        // Handling is handed to imExecutor, the same executor that runs sendMessage's queued work.
        imExecutor.execute {
            sendSipMessageOverSip.onOutgoingInstantMessageSuccessEvent(im, evt)
        }
    }

    override fun onOutgoingInstantMessageFailureEvent(
        im: SipInstantMessage,
        evt: OutgoingInstantMessageFailureEvent
    ) {
        Log.i(
            TAG, "onOutgoingInstantMessageFailureEvent code: " +
                    evt.signalingStatusCode + " text: " + evt.signalingResponseText
        )
        imExecutor.execute {
            sendSipMessageOverSip.onOutgoingInstantMessageFailureEvent(im, evt)
        }
    }

    /**
     * Everything runs on imExecutor. Only SIP-type conversations are looked up, and none is
     * created, so a typing event for an unknown or SMS conversation is ignored; the address is
     * cleaned with cleanupUri rather than parseRemoteAddress.
     */
    override fun onIsComposingMessageEvent(im: SipInstantMessage, evt: IsComposingMessageEvent) {
        imExecutor.execute {
            Log.d(TAG, "Composing: " + evt.isComposingMessageState)
            val account = accounts.getAccount(AccountsFilter.FROM_SDK_SIP_ACCOUNT(im.api.account))
            if (account == null) {
                Log.w(TAG, "Account not found: " + im.api.account.handle())
                return@execute
            }
            val userAtDomain = account.getUserAtDomain()
            if (isImPresenceEnabled(account)) {
                val remoteAddress = ImpsUtils.cleanupUri(evt.from.address)
                val buddyKey = BuddyKeyUtils.getNewBuddyKey(
                    EAccountType.Sip,
                    userAtDomain,
                    remoteAddress
                )
                val conversation = imData.getConversationByRemoteKeyAndType(
                    buddyKey, ChatType.SIP.typeId
                )
                val conversationId =
                    if (conversation == null) null else conversation.id
                if (conversationId != null) {
                    isComposingSource.setIsComposing(
                        ConversationId.OneOnOneId(conversationId),
                        // 2: actively composing a new message
                        evt.isComposingMessageState == 2
                    )
                }
            }
        }
    }

    override fun onIsComposingMessageSuccessEvent(
        sipInstantMessage: SipInstantMessage,
        event: IsComposingMessageSuccessEvent
    ) {
        Log.d(TAG, "onIsComposingMessageSuccessEvent: " + sipInstantMessage.handle())
    }

    override fun onIsComposingMessageFailureEvent(
        sipInstantMessage: SipInstantMessage,
        event: IsComposingMessageFailureEvent
    ) {
        Log.d(TAG, "onIsComposingMessageFailureEvent: " + sipInstantMessage.handle())
    }

    /**
     * Lookup order: exact key and type first, with a deleted match revived; then, only for
     * incoming SMS, a number match among SMS conversations; otherwise a new conversation is
     * created. isIncomingMessage defaults to false, so sendMessage and startNewConversation never
     * do the number matching.
     */
    private fun getOrPutConversation(
        account: Account,
        participantsSet: ParticipantsSet,
        displayName: String?,
        sipMessageType: SipMessageType,
        isIncomingMessage: Boolean = false
    ): ImConversationData {
        val participants = participantsSet.serializedParticipantKeys

        val chatType = when (sipMessageType) {
            SipMessageType.IM -> ChatType.SIP
            SipMessageType.Sms -> ChatType.SMS
        }
        val isIncomingSms = isIncomingMessage && chatType == ChatType.SMS
        var item = imData.getConversationByRemoteKeyAndType(participants, chatType.typeId)
        // A deleted conversation is undeleted and reused rather than duplicated by a new row.
        if (item != null && item.isDeleted) {
            item.isDeleted = false
            imData.updateConversation(item)
        }
        val firstParticipant = participantsSet.first
        var buddy: Buddy? = null
        // Runs only when the exact-key lookup found nothing; the first SMS conversation whose
        // number isSameSMSNumber accepts wins, and the loop stops there.
        if (isIncomingSms && item == null) {
            // before creating a new conversation, look for an existing SMS conversation
            // with a matching number
            val firstParticipantSmsNumber = ImpsUtils.getUsernameFromAddress(firstParticipant?.remoteAddress)
            val conversations = imData.getAllConversationsByType(ChatType.SMS)
            for (conversation in conversations) {
                val participant = Participant(conversation.remoteKey)
                val conversationParticipantSmsNumber = ImpsUtils.getUsernameFromAddress(participant.remoteAddress)

                val numbersMatch = ImpsUtils.isSameSMSNumber(
                    conversationParticipantSmsNumber,
                    firstParticipantSmsNumber
                )
                if (numbersMatch) {
                    Log.d(
                        TAG,
                        "SMS number '$firstParticipantSmsNumber'" + " matches with '$participant'"
                    )
                    // Rewriting remoteKey and participants to the new key lets later exact-key
                    // lookups from this sender find the conversation directly, without scanning
                    // again.
                    item = conversation
                    // adjust the matching conversation to the new key
                    item!!.remoteKey = participants
                    item!!.participants = participants
                    imData.updateConversation(item!!)
                    return item!!
                }
            }
        }
        // A buddy's nameForDisplay overrides the passed displayName; with neither, the name is an
        // empty string, as it always is for outgoing calls that pass "".
        if (item == null) {
            val userAtDomain = account.getUserAtDomain()
            val firstParticipantOrNull = participantsSet.list.firstOrNull()
            // prefer the buddy's display name if there is one
            var conversationDisplayName = displayName

            buddy = firstParticipantOrNull?.buddy

            val builder = ImConversationData
                .ImConversationDataBuilder()
                .setAccountId(userAtDomain)

            val nameForDisplay = buddy?.formattedNames?.nameForDisplay

            if (nameForDisplay != null) {
                conversationDisplayName = nameForDisplay
            }

            item = builder
                .setDisplayName(conversationDisplayName ?: "")
                .setModTime(Date().time)
                .setType(chatType.typeId)
                .setParticipants(participants)
                .setRemoteKey(participants)
                .createImConversationData()

            imData.addConversationBlocking(item!!)
        }
        return item!!
    }

    /**
     * Queued means the work was posted to imExecutor, not that it was sent; the send result shows
     * up only in the stored status.
     */
    enum class SendMessageResult {
        AccountNotActive,
        Queued
    }

    /**
     * With externalId, an existing stored message is reused instead of a new row being created;
     * isReadyToSend false stores the message without calling the sender.
     */
    fun sendMessage(
        participants: ParticipantsSet,
        account: Account,
        message: String,
        sipMessageType: SipMessageType,
        isReadyToSend: Boolean = true,
        externalId: String? = null
    ): SendMessageResult {
        // The transport is chosen once, before queueing, and is not re-checked when the executor
        // later runs the work.
        val sender = resolveSender(account)
        if (sender == null) {
            Log.e(TAG, "Can't send.")
            return SendMessageResult.AccountNotActive
        }

        imExecutor.execute {
            // Splitting happens only for SMS on accounts with SplitSMS on; IM and unsplit SMS go
            // as one item.
            val chunks = if (sipMessageType == SipMessageType.Sms && account.getBool(
                    EAccountSetting.SplitSMS)) {
                SdkStringCutter.splitWithMaxSize(message, SMS_MAX_MESSAGE)
            } else {
                listOf(message) // one item
            }
            for (part in chunks) {
                // Reset for each chunk. Without externalId it starts null, so each chunk gets its
                // own row, created at the first participant with a usable address.
                var instantMessageData = externalId?.let { imData.getMessageByExternalId(it) }

                // send message to list of numbers
                for (participant in participants) {
                    val remoteAddress = participant.remoteAddress
                    if (remoteAddress.isNullOrEmpty()) {
                        CrashInDebug.with(TAG, "Empty remote address for $participant")
                        continue
                    }

                    // use a full address: if there is no "@", add the domain
                    val newRemoteAddress = if (remoteAddress.contains("@")) {
                        remoteAddress
                    } else {
                        remoteAddress + "@" + ImpsUtils.removePortFromDomain(account.getStr(EAccountSetting.Domain))
                    }
                    if (instantMessageData == null) {
                        val currentDate = Date()
                        // Uses the whole participant set as the conversation key, so a
                        // multi-number SMS gets one shared conversation.
                        val imConversationData = getOrPutConversation(account, participants, "", sipMessageType)

                        instantMessageData = InstantMessageData.InstantMessageDataBuilder()
                            .setMessage(part)
                            .setConversationId(imConversationData.id)
                            .setStatus(if (isReadyToSend) 1 else 3)
                            .setTime(currentDate.time)
                            .setModTime(currentDate.time)
                            .setRemoteAddress(newRemoteAddress)
                            .setExternalId(UUID.randomUUID().toString())
                            .createInstantMessageData()

                        imData.addMessageBlocking(instantMessageData!!)
                    }

                    Log.d(
                        TAG,
                        "Sending message... readyToSend: $isReadyToSend sending for a first time: ${externalId == null}"
                    )
                    var isSent = false

                    // get display name from the participant's buddy
                    val displayName = participant.buddy?.formattedNames?.nameForDisplay ?: newRemoteAddress

                    if (isReadyToSend) {
                        if (sender.send(
                                account,
                                newRemoteAddress,
                                displayName,
                                sipMessageType,
                                instantMessageData!!.id,
                                part
                            )) {
                            isSent = true
                        }
                    }
                    // Messages not ready to send are marked 3, the same as a failed send.
                    if (!isSent) {
                        Log.e(TAG, "Message sending failed")
                        instantMessageData!!.status = 3
                    } else {
                        Log.d(TAG, "Message sent.")
                        instantMessageData!!.status = 1
                    }
                    // Written after every participant's attempt, so the stored status follows the
                    // latest result.
                    imData.updateMessageNotSyncedSynchronously(instantMessageData!!)
                }
            }
        }
        return SendMessageResult.Queued
    }

    /**
     * Creates or revives the conversation without sending anything; the first field of the result
     * is always null here.
     */
    fun startNewConversation(participantsSet: ParticipantsSet, account: Account, sipMessageType: SipMessageType)
            : ChatParserResult {
        val imConversationData = getOrPutConversation(account, participantsSet, "", sipMessageType)
        return ChatParserResult(null, imConversationData)
    }

    /**
     * Runs on the caller's thread; the account is found by the conversation's accountId among SIP
     * accounts, and each missing piece ends the call early.
     */
    fun setComposingMessage(imConversationData: ImConversationData, isTyping: Boolean) {
        val account = accounts.getAccount(
            AccountsFilter.USER_AT_DOMAIN(
                imConversationData.accountId,
                EAccountType.Sip
            )
        )
        if (account == null) {
            Log.e(TAG, "Could not find account for " + imConversationData.accountId)
            return
        }
        val sdkAccount = account.sdkSipAccount
        if (sdkAccount == null) {
            Log.e(TAG, "No SDK account")
            return
        }
        val api = SipInstantMessageApi.get(sdkAccount)

        val recipient = imConversationData.participants

        // The address comes from the conversation's participants key, so it works only for keys
        // that getImAdressFromNewBuddyKey can decode.
        val address = BuddyKeyUtils.getImAdressFromNewBuddyKey(recipient)

        if (address == null) {
            CrashInDebug.with(TAG, "Could not calculate address from " + recipient)
            return
        }

        // The address is put back into SIP URI form; the numeric arguments are passed as given,
        // and the last two depend only on isTyping.
        api.sendComposingMessage(
            SipAddressUtils.sipify(address),
            1,
            if (isTyping) 15 else 0,
            if (isTyping) 15 else 0
        )
    }

    interface IObserver {
        fun onMessageDeliveryFailed(
            errorCode: SipResponseCode,
            errorMessage: String,
            conversationId: Long
        )
    }

    /**
     * Read-only view of the observers, for attaching delivery-failure listeners.
     */
    val observable: IObservable<IObserver>
        get() {
            return observers
        }

    /**
     * SIP registration takes precedence; if SIP is not registered but the PublicPush channel is,
     * the HTTP sender is used; with neither, null makes sendMessage return AccountNotActive.
     */
    private fun resolveSender(account: Account): ISender? {
        val state = account.getChannelState(ERegistrationChannel.Sip)
        return when {
            state.state == ERegistrationState.Registered -> sendSipMessageOverSip
            account.getChannelState(ERegistrationChannel.PublicPush).state == ERegistrationState.Registered -> sendSipImOverHttp
            else -> null
        }
    }

    /**
     * The transport contract used by sendMessage, which sets status 1 when send returns true and 3
     * otherwise; it receives the stored row's id along with the text of one chunk.
     */
    interface ISender {
        fun send(
            account: Account,
            remoteAddress: String,
            remoteDisplayName: String,
            sipMessageType: SipMessageType,
            messageIdInTheDatabase: Long,
            text: String
        ): Boolean
    }
}
