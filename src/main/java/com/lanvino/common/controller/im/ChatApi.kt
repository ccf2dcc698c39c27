/*
 * Routes outgoing chat traffic to back ends for XMPP, SIP IM and SMS, the SMS API and chat rooms,
 * choosing one by conversation kind, participant type or account type. The send methods check
 * global settings, the account and its registration first, and report failures as result values
 * that carry string resource ids. Registration callbacks from the accounts layer attach the SIP,
 * XMPP and group chat handlers to an SDK account when a channel registers. They remove those
 * handlers when it unregisters, fails, is disabled or the account is removed. The constructor
 * registers those observers and destroy() detaches them.
 */
package com.lanvino.common.controller.im

import android.text.TextUtils
import com.lanvino.common.R
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.AccountsChangeInfo
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.IAccountsChangeObserver
import com.lanvino.common.controller.accounts.core.IAccountsStateObserver
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter
import com.lanvino.common.controller.accounts.core.registration.AbstractRegistrationManager
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannel
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState
import com.lanvino.common.controller.contacts.buddy.Buddies
import com.lanvino.common.controller.im.chatroom.ChatRoomApiImpl
import com.lanvino.common.controller.im.filetransfer.FileTransferApi
import com.lanvino.common.controller.im.filetransfer.FileUpload
import com.lanvino.common.controller.im.push.PushChatApi
import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.controller.im.sip.SipChatApi
import com.lanvino.common.controller.im.smsapi.SmsApi
import com.lanvino.common.controller.im.storiodb.entities.ImConversationData
import com.lanvino.common.controller.im.v2.Jid
import com.lanvino.common.controller.im.xmpp.XmppChatApi
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.messagingandpresence.ChatParserResult
import com.lanvino.common.messagingandpresence.SipMessageType
import com.lanvino.common.messagingandpresence.getUserAtDomain
import com.lanvino.common.modules.PushMessageDispatcher
import com.lanvino.common.network.NetworkStateReceiver
import com.lanvino.common.rx.Optional
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.SyncObservableDelegate
import com.lanvino.common.util.im.Participant
import com.lanvino.common.util.im.ParticipantsSet
import com.rendator.sdk.SipInstantMessageApi
import com.rendator.sdk.XmppApiChat
import com.rendator.sdk.XmppApiMultiUserChat
import com.rendator.sdk.pb.Account.SipHeader
import io.reactivex.Single
import java.util.concurrent.ScheduledExecutorService

/**
 * Facade over the protocol chat back ends. It also acts as an accounts observer, so it can attach
 * and detach SDK message handlers as registration changes.
 */
class ChatApi(
    private val settings: Settings,
    private val accounts: IAccounts,
    private val imExecutorService: ScheduledExecutorService,
    private val imData: ImData,
    private val buddies: Buddies,
    private val groupChat: GroupChat,
    private val getString: (Int) -> String,
    private val networkStateReceiver: NetworkStateReceiver,
    private val fileTransfer: FileTransferApi,
    private val fileUpload: FileUpload,
    private val sipChatApi: SipChatApi,
    private val resolveIncomingSipMessageType: (Account, String, List<SipHeader>) -> SipMessageType,
    private val isComposingSource: IsComposingSource,
) :
    IAccountsChangeObserver, IAccountsStateObserver {
    /**
     * Built from the shared push dispatcher stream, the accounts, the IM storage and the injected
     * resolver that classifies incoming SIP messages.
     */
    private val pushChatApi = PushChatApi(
        PushMessageDispatcher.observable, accounts, imData, resolveIncomingSipMessageType
    )
    /**
     * Handles one-to-one XMPP messages and typing state; accountConnected adds this same instance
     * as the SDK chat handler.
     */
    private val xmppChatApi = XmppChatApi(imExecutorService, accounts, imData, buddies, isComposingSource)
    /**
     * Receives this ChatApi itself, so the chat room side can call back into it; it is public so
     * callers can reach chat room features directly.
     */
    val chatRoomApi =
        ChatRoomApiImpl(this, this.imData.chatRepo, accounts, groupChat, getString, isComposingSource, imExecutorService)

    /**
     * SMS API back end; it is used whenever the account type is SmsApi, whatever conversation kind
     * was requested.
     */
    private val mSmsApi = SmsApi(this.imData)

    /**
     * Kept in a field so destroy() can pass the same instance to detachObserver, and so it stays
     * referenced while attached through attachWeakObserver.
     */
    private val sipChatApiObserver = ChatApiSipChatApiObserver()

    /**
     * Observers are attached at construction, so account events can reach accountConnected and
     * accountDisconnected as soon as the object exists.
     */
    init {
        accounts.attachChangeObserver(this)
        accounts.attachStateObserver(this)
        sipChatApi.observable.attachWeakObserver(sipChatApiObserver)
    }

    /**
     * Fire-and-forget send that gives no result: each failed precondition only logs and returns.
     * The first participant alone decides the account, and that account must be Registered. The
     * XMPP and SMS API paths send only to that first participant, while the SIP path receives the
     * whole participant set.
     */
    fun sendMessage(participants: ParticipantsSet, message: String, kind: ImConversationData.Kind) {
        val buddy = participants.firstOrNull()
        if (buddy == null) {
            Log.e("ChatApi", "Send message Empty buddy list, buddy key is not provided.")
            return
        }
        val account = buddy.getAccount(accounts)
        if (account == null) {
            Log.e("ChatApi", "Could not find account for $buddy.")
            return
        }
        if (account.state != ERegistrationState.Registered) {
            Log.w("ChatApi", "Account not registered. State: " + account.state)
            return
        }
        // The account type overrides the requested kind. For example, kind Sip on an SmsApi
        // account is sent as SmsApi.
        val kind1: ImConversationData.Kind = if (account.getType() == EAccountType.SmsApi)
            ImConversationData.Kind.SmsApi
        else
            kind
        Log.d("ChatApi", "Conversation type: $kind1")
        when (kind1) {
            ImConversationData.Kind.Xmpp -> {
                val xmppAccount = account.sdkXmppAccount
                if (xmppAccount != null) {
                    xmppChatApi.sendMessage(buddy, xmppAccount, message)
                } else {
                    Log.w("ChatApi", "SDK account unavailable")
                }
            }
            ImConversationData.Kind.SmsApi -> mSmsApi.sendMessage(buddy, account, message)
            ImConversationData.Kind.Sms, ImConversationData.Kind.Sip -> {
                Log.d("ChatApi", "SIP chat")
                // The outer branch only admits Sip or Sms here, so Sip maps to IM and Sms maps to
                // Sms.
                val sipMessageType: SipMessageType = when (kind1) {
                    ImConversationData.Kind.Sip -> SipMessageType.IM
                    else -> SipMessageType.Sms
                }
                sipChatApi.sendMessage(participants, account, message, sipMessageType)
            }
        }
    }

    /**
     * One-to-one send with ordered checks: Wi-Fi-only mode first, then the global IM and SMS
     * feature flags, then the account, then per-kind dispatch. Unlike the participant overload, an
     * unregistered account is not rejected here. The registration state is passed on as
     * isRegistered, and the back end decides what to do with it.
     */
    fun sendMessage(imConversationData: ImConversationData, message: String, externalId: String? = null): SendMessageResultOneOnOne {
        Log.d("ChatApi", "Sending message...")
        // When Wi-Fi-only registration is on, any active network that is not WIFI rejects the send
        // before anything else is checked.
        if (settings.getBool(ESetting.FeatureWifiOnlyRegistration) && networkStateReceiver.activeNetworkEvent.networkType != NetworkStateReceiver.ENetworkType.WIFI) {
            return SendMessageResultOneOnOne.Error(R.string.tNotConnectedToWiFi)
        }
        // A disabled feature flag should never reach this point, so it is reported through
        // CrashInDebug as well as returned as a generic error.
        if (imConversationData.isImType() && !settings.getBool(ESetting.ImPresence)) {
            CrashInDebug.with("ChatApi", "In send message but ImPresence off.")
            return SendMessageResultOneOnOne.Error(R.string.tSomethingWrongTryAgain)
        }
        if (imConversationData.isSMSType() && !settings.getBool(ESetting.Sms)) {
            CrashInDebug.with("ChatApi", "In send message but Sms off.")
            return SendMessageResultOneOnOne.Error(R.string.tSomethingWrongTryAgain)
        }
        val account = imConversationData.getAccount(accounts)
        if (account == null) {
            Log.w("ChatApi", "No account found for " + imConversationData.accountId)
            return SendMessageResultOneOnOne.Error(R.string.tNoAccountActive)
        }
        Log.d("ChatApi", "Conversation type: " + imConversationData.kind)
        val isRegistered = account.state == ERegistrationState.Registered
        val sendMessageResult = when (imConversationData.kind) {
            ImConversationData.Kind.Xmpp -> {
                Log.d("ChatApi", "XMPP")
                val xmppAccount = account.sdkXmppAccount
                if (xmppAccount != null) {
                    // Only the first buddy key parsed from the participants string is used for
                    // XMPP.
                    val buddyKey = BuddyKeyUtils.getBuddyKeysFromString(imConversationData.getParticipants()).iterator().next()
                    if (!TextUtils.isEmpty(buddyKey)) {
                        xmppChatApi.sendMessage(Participant(buddyKey), xmppAccount, message, externalId, isRegistered)
                        SendMessageResultOneOnOne.Ok
                    } else {
                        CrashInDebug.with("ChatApi", "Message not sent. Buddy key is empty. Participants: " + imConversationData.getParticipants())
                        SendMessageResultOneOnOne.Error(R.string.tSomethingWrongTryAgain)
                    }
                } else {
                    SendMessageResultOneOnOne.Error(R.string.tNoAccountActive)
                }
            }
            ImConversationData.Kind.Sms, ImConversationData.Kind.Sip -> {
                Log.d("ChatApi", "IM or SMS")
                // The per-account IM and SMS switches are checked only after the global settings
                // have passed.
                if (imConversationData.kind == ImConversationData.Kind.Sip && !account.getBool(EAccountSetting.IsIMPresence)) {
                    Log.w("ChatApi", "Sip IM message, but IsIMPresence is off.")
                    SendMessageResultOneOnOne.Error(R.string.tSMSandIMDisabled)
                } else if (imConversationData.kind == ImConversationData.Kind.Sms && !account.getBool(EAccountSetting.IsSMS)) {
                    Log.w("ChatApi", "SMS message, but IsSMS is off.")
                    SendMessageResultOneOnOne.Error(R.string.tSMSandIMDisabled)
                } else {
                    val participantSet = ParticipantsSet(imConversationData.getParticipants())
                    if (!participantSet.isEmpty()) {
                        // The SIP message type comes from the stored chat type id rather than from
                        // the kind. A Sip-kind conversation whose type is not ChatType.SIP is
                        // therefore sent as Sms.
                        val sipMessageType = if (imConversationData.type == ChatType.SIP.typeId) SipMessageType.IM else SipMessageType.Sms
                        val smsResult = sipChatApi.sendMessage(participantSet, account, message, sipMessageType, isRegistered, externalId)
                        // The SIP back end reports AccountNotActive or Queued; only Queued maps to
                        // Ok.
                        when (smsResult) {
                            SipChatApi.SendMessageResult.AccountNotActive -> SendMessageResultOneOnOne.Error(R.string.tNoAccountActive)
                            SipChatApi.SendMessageResult.Queued -> SendMessageResultOneOnOne.Ok
                        }
                    } else {
                        Log.w("ChatApi", "Message not sent. Buddy key is empty.")
                        SendMessageResultOneOnOne.Error(R.string.tSomethingWrongTryAgain)
                    }
                }
            }
            ImConversationData.Kind.SmsApi -> {
                // Like the XMPP branch, only the first parsed buddy key is addressed. This branch
                // returns Ok without waiting for any outcome from the back end.
                val buddyKey = BuddyKeyUtils.getBuddyKeysFromString(imConversationData.getParticipants()).iterator().next()
                mSmsApi.sendMessage(Participant(buddyKey), account, message, isRegistered, externalId)
                SendMessageResultOneOnOne.Ok
            }
        }
        return sendMessageResult
    }

    /* CHAT ROOMS */
    fun sendMessage(chatRoom: ChatRoom, message: String, externalId: String? = null): SendMessageResultChatRoom {
        val canSendMessage = canSendMessages(chatRoom)
        if (!canSendMessage.isAbleToSent) {
            Log.w("ChatApi", "Unable to send message: $canSendMessage")
            return canSendMessage
        }
        // The account is looked up again, restricted to the Xmpp type and matched by user@domain,
        // independently of the chatRoom.getAccount lookup inside canSendMessages.
        val account = accounts.getAccount(AccountsFilter.ALL_USER_AT_DOMAIN(chatRoom.accountId, EAccountType.Xmpp))
        if (account == null) {
            Log.w("ChatApi", "Account not found.")
            return SendMessageResultChatRoom.ERROR_ACCOUNT_IS_NOT_ACTIVE
        }
        if (account.getSdkXmppAccount() == null) {
            Log.w("ChatApi", "SDK Account not found.")
            return SendMessageResultChatRoom.ERROR_ACCOUNT_IS_NOT_ACTIVE
        }
        Log.d("ChatApi", "Sending message...")
        // The flag tells chatRoomApi whether the precheck fully succeeded, as opposed to merely
        // allowing the send.
        chatRoomApi.sendMessage(chatRoom, message, canSendMessage == SendMessageResultChatRoom.SUCCEEDED, externalId)
        return canSendMessage
    }

    /**
     * Checks run in order. Global IM presence off gives ERROR_IMPS_DISABLED, a missing account
     * gives ERROR_ACCOUNT_IS_NOT_ACTIVE, and an account that is not Registered gives
     * ERROR_NO_ACCOUNT_FOR_IM.
     */
    private fun canSendMessages(chatRoom: ChatRoom): SendMessageResultChatRoom {
        if (!settings.getBool(ESetting.ImPresence)) {
            return SendMessageResultChatRoom.ERROR_IMPS_DISABLED
        }
        val account = chatRoom.getAccount(accounts)
                ?: return SendMessageResultChatRoom.ERROR_ACCOUNT_IS_NOT_ACTIVE
        return if (account.state != ERegistrationState.Registered) {
            SendMessageResultChatRoom.ERROR_NO_ACCOUNT_FOR_IM
        } else {
            SendMessageResultChatRoom.SUCCEEDED
        }
    }

    /**
     * Resolves a stored conversation by id and reuses the full one-to-one path, with no external
     * id.
     */
    fun sendMessage(conversationId: Long, message: String): SendMessageResultOneOnOne {
        val imConversationData = imData.getConversationById(conversationId)
        if (imConversationData == null) {
            Log.e("ChatApi", "No conversation found for $conversationId")
            return SendMessageResultOneOnOne.Error(R.string.tSomethingWrongTryAgain)
        }
        return sendMessage(imConversationData, message)
    }

    /* UTILS */
    fun initImConversation(participant: Participant): ChatParserResult {
        val remoteAddress = participant.remoteAddress
        if (remoteAddress.isBlank()) {
            return ChatParserResult()
        }
        val account = accounts.getAccount(AccountsFilter.ALL_USER_AT_DOMAIN(participant.getAccount(), participant.getType()))
        if (account == null) {
            Log.e("ChatApi", "Account not found for $participant")
            return ChatParserResult()
        }
        // A null participant type is reported through CrashInDebug, where the also block runs only
        // for null, and it falls through to an empty result.
        return when (participant.getType() ?: null.also { CrashInDebug.with("ChatApi", "Participant type is null.") }) {
            EAccountType.Xmpp -> {
                val userAtDomain = account.getUserAtDomain()
                // The XMPP conversation is keyed by the local account's user@domain plus the
                // remote address; the first field of the result is left null.
                ChatParserResult(null, xmppChatApi.getOrPutConversation(userAtDomain, participant.remoteAddress))
            }
            EAccountType.Sip -> {
                sipChatApi.startNewConversation(ParticipantsSet(setOf(participant)), account, SipMessageType.IM)
            }
            EAccountType.SmsApi -> {
                mSmsApi.startNewConversation(participant.remoteAddress, account)
            }
            null -> ChatParserResult()
        }
    }

    /**
     * Starts an SMS conversation addressed to the first buddy in the set. If that buddy's own
     * account is missing or not Registered, the primary account is tried instead. For example, an
     * unregistered SIP buddy account with a registered primary SmsApi account leads to the SMS API
     * path. Any other outcome returns an empty result.
     */
    fun initSMSConversation(buddyKeySet: ParticipantsSet): ChatParserResult {
        val buddy = buddyKeySet.iterator().next()
        val account = buddy.account
        var outgoingAccount = accounts.getAccount(AccountsFilter.ALL_USER_AT_DOMAIN(account, BuddyKeyUtils.getAccountTypeFromBuddyKey(buddy.key)))
        if (outgoingAccount == null || outgoingAccount.state != ERegistrationState.Registered) {
            outgoingAccount = accounts.primaryAccount
        }
        if (outgoingAccount != null && outgoingAccount.state == ERegistrationState.Registered) {
            if (outgoingAccount.type == EAccountType.SmsApi) {
                return mSmsApi.startNewConversation(buddy.remoteAddress, outgoingAccount)
            } else if (outgoingAccount.sdkSipAccount != null) {
                return sipChatApi.startNewConversation(buddyKeySet, outgoingAccount, SipMessageType.Sms)
            }
        }
        return ChatParserResult()
    }

    /**
     * The work runs asynchronously on the IM executor, so the caller never blocks on the SDK. The
     * Sms and SmsApi kinds send no typing state.
     */
    fun setComposingMessage(conversation: Conversation, account: Account, isTyping: Boolean) {
        imExecutorService.execute {
            when (conversation) {
                is Conversation.OneOnOne -> {
                    when (conversation.entity.kind) {
                        ImConversationData.Kind.Xmpp -> xmppChatApi.setComposingMessage(conversation.entity, account, isTyping)
                        ImConversationData.Kind.Sip -> sipChatApi.setComposingMessage(conversation.entity, isTyping)
                        ImConversationData.Kind.Sms -> { /*NOP*/
                        }
                        ImConversationData.Kind.SmsApi -> { /*NOP*/
                        }
                    }
                }
                is Conversation.ChatRoom -> {
                    // Typing state for a room is sent only when the same precheck used for sending
                    // returns SUCCEEDED.
                    if (canSendMessages(conversation.entity) != SendMessageResultChatRoom.SUCCEEDED) {
                        // This returns from the executor lambda only, not from
                        // setComposingMessage.
                        return@execute
                    }
                    chatRoomApi.setComposingMessage(conversation.entity.chatKey, isTyping)
                }
            }
        }
    }

    /* OBSERVERS */
    fun attachObserver(observer: IChatApiObserver) {
        // The observer list lives in the companion object, so every ChatApi instance shares the
        // same observers.
        mObservers.attachWeakObserver(observer)
    }

    fun detachObserver(observer: IChatApiObserver) {
        mObservers.detachObserver(observer)
    }

    /**
     * This undoes the constructor's registrations and shuts down the XMPP back end. Handlers
     * already added to SDK accounts are not removed here.
     */
    fun destroy() {
        sipChatApi.observable.detachObserver(sipChatApiObserver)
        accounts.detachStateObserver(this)
        accounts.detachChangeObserver(this)
        xmppChatApi.destroy()
    }


    /* ACCOUNT LISTENERS */
    override fun onChannelStateChanged(account: Account, channel: AbstractRegistrationManager.RegistrationChannelId, state: IRegistrationChannelState) {
        Log.d("ChatApi", "onChannelStateChanged Account state: " + account.state + " Account type: " + account.type)
        if (channel.channel == ERegistrationChannel.Sip || channel.channel == ERegistrationChannel.Xmpp || channel.channel == ERegistrationChannel.XmppProxy) {
            if (state.state == ERegistrationState.Registered) {
                accountConnected(account)
            } else if (state.state == ERegistrationState.Unregistering || state.state == ERegistrationState.RegistrationFailed || !account.getBool(EAccountSetting.Enabled)) {
                accountDisconnected(account)
            }
        }
    }

    /**
     * Intentionally empty; all handling is driven by the per-channel callback above.
     */
    override fun onStateChanged(account: Account, state: ERegistrationState) {
    }

    /* ACCOUNT HANDLERS */
    private fun accountConnected(account: Account) {
        if (account.type == EAccountType.Sip) {
            val sdkSipAccount = account.sdkSipAccount
            if (sdkSipAccount != null) {
                val sipIm = SipInstantMessageApi.get(sdkSipAccount)
                if (sipIm != null) {
                    // A channel can report Registered more than once, so any earlier registration
                    // of the handler is removed first to avoid delivering each message twice.
                    sipIm.removeHandler(sipChatApi)
                    sipIm.addHandler(sipChatApi)
                    sipIm.acceptMimeType(1)
                    sipIm.acceptMimeType(2)
                    // Together with the two numeric types above, the standard isComposing content
                    // type is accepted, so typing notifications reach sipChatApi.
                    sipIm.acceptMimeType("application/im-iscomposing+xml")
                }
            } else {
                CrashInDebug.with("ChatApi", "SDK account missing, even though account is connected.")
            }
        } else if (account.type == EAccountType.Xmpp) {
            val sdkXmppAccount = account.sdkXmppAccount
            if (sdkXmppAccount != null) {
                chatRoomApi.accountConnected(sdkXmppAccount)
                // These locals shadow the fields of the same names. Here xmppChatApi and groupChat
                // are SDK objects, while this.xmppChatApi and this.groupChat are the class's own
                // collaborators.
                val xmppChatApi = XmppApiChat.get(sdkXmppAccount)
                val groupChat = XmppApiMultiUserChat.get(sdkXmppAccount)
                // XMPP avoids duplicate handlers with a contains check, whereas the SIP branch
                // removes the handler and then adds it.
                if (!xmppChatApi.handlers.contains(this.xmppChatApi)) {
                    Log.d("ChatApi", "accountConnected adding handler")
                    xmppChatApi.addHandler(this.xmppChatApi)
                }
                // The multi-user chat handler is added only when persistent chat rooms are on or
                // group chat is enabled.
                if (this.settings.getBool(ESetting.FeaturePersistentChatRooms) || this.groupChat.isEnabled) {
                    if (!groupChat.handlers.contains(chatRoomApi.chatHandler)) {
                        groupChat.addHandler(chatRoomApi.chatHandler)
                    }
                }
            }
        }
    }

    /**
     * Mirrors accountConnected. For XMPP, chatRoomApi is notified first, then the per-account
     * caches of both back ends are cleared, then the SDK handlers are removed. The safe-call
     * removals tolerate SDK objects that no longer exist.
     */
    private fun accountDisconnected(account: Account) {
        if (account.type == EAccountType.Sip) {
            val sdkSipAccount = account.sdkSipAccount
            if (sdkSipAccount != null) {
                val sipIm = SipInstantMessageApi.get(sdkSipAccount)
                sipIm?.removeHandler(sipChatApi)
            }
        } else if (account.type == EAccountType.Xmpp) {
            val sdkXmppAccount = account.sdkXmppAccount
            if (sdkXmppAccount != null) {
                Log.d("ChatApi", "accountDisconnected XMPP")

                chatRoomApi.accountDisconnected(sdkXmppAccount)
                xmppChatApi.clearCacheForAccount(sdkXmppAccount)
                chatRoomApi.clearCacheForAccount(sdkXmppAccount)

                val xmppChat = XmppApiChat.get(sdkXmppAccount)
                // This uses the xmppChatApi field, because the local here is named xmppChat.
                xmppChat?.removeHandler(xmppChatApi)

                val groupChat = XmppApiMultiUserChat.get(sdkXmppAccount)
                groupChat?.removeHandler(chatRoomApi.chatHandler)
            }
        }
    }

    /**
     * Only removed accounts are handled here; added and changed accounts are picked up when their
     * channels report Registered.
     */
    override fun onAccountsChanged(changes: AccountsChangeInfo) {
        for (account in changes.removedAccounts) {
            accountDisconnected(account)
        }
    }

    /* CHAT ROOMS */
    /**
     * @param buddyKey BuddyKey
     * When Settings has groupChat enabled == false, always return false
     */
    fun isGroupChatCapable(buddyKey: String): Boolean {
        if (!groupChat.isEnabled) return false
        return chatRoomApi.isGroupChatCapable(buddyKey)
    }
    /* COLLABORATION */
    /**
     * When Settings has feature @ESetting.FeaturePersistentChatRooms disabled, always returns true,
     * otherwise asks the chat room api.
     */
    fun isServiceAvailable(userAtDomain: String): Boolean {
        return if (!settings.getBool(ESetting.FeaturePersistentChatRooms)) {
            true
        } else chatRoomApi.isServiceAvailable(userAtDomain)
    }
    /* COLLABORATION */
    fun initCollabChat(roomId: String, userName: String, password: String, account: Account): Single<Optional<Long>> {
        // The missing XMPP account is reported as an error Single rather than thrown, so
        // subscribers receive it through onError.
        if (account.getSdkXmppAccount() == null) {
            Log.w("ChatApi", "initCollabChat: xmppAccount = null, no registered xmpp account")
            return Single.error(ChatApiInitCollabChatErrorSupplier("initCollabChat: xmppAccount = null, no registered xmpp account"))
        }
        // The room id string is parsed into a Jid before being passed to the chat room side.
        val roomJid = Jid.fromString(roomId)
        val xmppAccount = account.getSdkXmppAccount()!!
        return chatRoomApi.initCollabChat(roomJid, userName, password, xmppAccount)
    }

    fun updateRoomList() = chatRoomApi.updateRoomList()


    /**
     * All three flags must be true: IM presence, the persistent chat rooms feature, and the user
     * setting enabling persistent chat rooms.
     */
    fun chatRoomsEnabled(): Boolean =
        settings.getBool(ESetting.ImPresence)
                && settings.getBool(ESetting.FeaturePersistentChatRooms)
                && settings.getBool(ESetting.PersistentChatRoomsEnabled)


    /**
     * Uses file upload when it is enabled, otherwise file transfer, to check if a file can be sent to given conversation
     */
    fun canSendAFile(conversation: Conversation): Boolean {
        // File upload takes precedence. If it is enabled but refuses this conversation, file
        // transfer is not consulted, and the result is false.
        return if (fileUpload.enabled) {
            fileUpload.canSendAFile(conversation)
        } else if (fileTransfer.enabled) {
            fileTransfer.canSendAFile(conversation)
        } else false
    }

    /**
     * Sends the stored text again together with its stored external id. The message is cast to the
     * subtype matching the conversation, so a mismatched pair throws ClassCastException. The send
     * result is discarded.
     */
    fun resendMessage(conversation: Conversation, conversationMessage: ConversationMessage) {
        when (conversation) {
            is Conversation.OneOnOne -> {
                val imConversationData = conversation.entity
                val imConversationDataMessage = (conversationMessage as ConversationMessage.OneOnOne).entity
                sendMessage(imConversationData, imConversationDataMessage.message, imConversationDataMessage.externalId)
            }
            is Conversation.ChatRoom -> {
                val chatRoom = conversation.entity
                val imMessageData = (conversationMessage as ConversationMessage.ChatRoom).entity
                sendMessage(chatRoom, imMessageData.text, imMessageData.externalId)
            }
        }
    }

    /* LOCAL MESSAGES */
    object LocalMessages {

        /**
         * String constants for locally generated chat events and the separator between their
         * parts.
         */
        const val LOCAL_MESSAGE_SEPARATOR = "|"

        const val PARTICIPANT_JOINED_EVENT_ID = "JOINED"
        const val PARTICIPANT_LEFT_EVENT_ID = "LEFT"

        const val PARTICIPANT_ADDED = "ADDED"
        const val PARTICIPANT_REMOVED = "REMOVED"

        const val PARTICIPANT_LOCAL_JOINED_EVENT_ID = "LOCAL_JOINED"
        const val PARTICIPANT_LOCAL_LEFT_EVENT_ID = "LOCAL_LEFT"

        const val PARTICIPANT_LOCAL_INVITED_EVENT_ID = "LOCAL_INVITED"
    }

    /**
     * The two interval constants carry no unit in this code.
     */
    companion object {
        /**
         * The interval of time to wait before clearing all previous recipients of 'IsComposing' messages.
         */
        const val COMPOSING_IDLE_INTERVAL = 15
        /**
         * The interval of time to wait before sending out another 'IsComposing' message (refresh).
         */
        const val COMPOSING_REFRESH_INTERVAL = 15

        /**
         * This delegate is internal and shared across instances, so other classes in the module
         * can notify the observers registered through attachObserver.
         */
        internal val mObservers = SyncObservableDelegate<IChatApiObserver>()
    }

}
