/*
 * Presents one conversation screen, backed either by a one-on-one or SMS conversation record
 * (imConversationData) or by a chat room entity (chatRoom) of kind ChatRoom, GroupChat or Collab.
 * initConversation parses a launch Bundle through ChatInitializer on the io scheduler after
 * clean() has dropped the previous conversation. The two conversation fields then drive most
 * queries here: menu visibility, titles, whether sending is allowed, calling, saving contacts and
 * forwarding. Results reach the view only as Events or TypedEvent values through
 * firePresenterEvent, plus Rx streams derived from conversationUpdatedSubject and
 * buddiesChangeProcessor. onCreate attaches network, buddy, account and settings observers that
 * onDestroy detaches, while the chat API failure observer lives only between onSubscribe and
 * onUnsubscribe.
 */
package com.lanvino.voip.ui.main.im

import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import com.lanvino.common.analytics.BIAnalytics
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.AccountsChangeInfo
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.IAccountsChangeObserver
import com.lanvino.common.controller.accounts.core.IAccountsStateObserver
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter
import com.lanvino.common.controller.accounts.core.registration.AbstractRegistrationManager
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState
import com.lanvino.common.controller.collaboration.CollaborationController
import com.lanvino.common.controller.collaboration.rx.impl.ParticipantManager
import com.lanvino.common.controller.contacts.buddy.Buddies
import com.lanvino.common.controller.contacts.buddy.Buddy
import com.lanvino.common.controller.contacts.buddy.SipBuddy
import com.lanvino.common.controller.contacts.buddy.SipBuddyAccounts
import com.lanvino.common.controller.contacts.buddy.XmppBuddies
import com.lanvino.common.controller.contacts.buddy.XmppBuddy
import com.lanvino.common.controller.contacts.local.FindContactResult
import com.lanvino.common.controller.contacts.local.data.PhoneNumber
import com.lanvino.common.controller.im.BuddyKeyUtils
import com.lanvino.common.controller.im.ChatApi
import com.lanvino.common.controller.im.Conversation
import com.lanvino.common.controller.im.ConversationId
import com.lanvino.common.controller.im.ConversationMessageId
import com.lanvino.common.controller.im.DraftInstantMessages
import com.lanvino.common.controller.im.IChatApiObserver
import com.lanvino.common.controller.im.ImData
import com.lanvino.common.controller.im.ImpsUtils
import com.lanvino.common.controller.im.IsComposingSource
import com.lanvino.common.controller.im.accountType
import com.lanvino.common.controller.im.adapter.ImListAdapterMentionsHelper
import com.lanvino.common.controller.im.chatroom.ChatRoomApiImpl
import com.lanvino.common.controller.im.chatroom.ChatRoomErrorType
import com.lanvino.common.controller.im.dataprovider.InstantMessageDataProvider
import com.lanvino.common.controller.im.filetransfer.FileDownloads
import com.lanvino.common.controller.im.filetransfer.FileInfo
import com.lanvino.common.controller.im.filetransfer.FileTransferApi
import com.lanvino.common.controller.im.filetransfer.FileUpload
import com.lanvino.common.controller.im.filetransfer.FileUpload.InitiateUploadResult
import com.lanvino.common.controller.im.filetransfer.FileUpload.InitiateUploadResult.FilesFailed.Fail.Reason
import com.lanvino.common.controller.im.roomdb.LocalRoomInfo
import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import com.lanvino.common.controller.im.roomdb.entities.ChatRoomState
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.controller.im.storiodb.entities.ImConversationData
import com.lanvino.common.controller.im.storiodb.entities.ImStatusData
import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData
import com.lanvino.common.controller.im.storiodb.entities.isTransfer
import com.lanvino.common.controller.im.v2.Jid
import com.lanvino.common.controller.phone.PhoneController
import com.lanvino.common.controller.presence.OwnPresenceManager
import com.lanvino.common.controller.provisioning.core.EProvisioningState
import com.lanvino.common.controller.provisioning.core.Provisioning
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.controller.settings.core.ISettingsObserver
import com.lanvino.common.controller.settings.core.ISettingsOwnerObserver
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.mdm.MdmUtils
import com.lanvino.common.messagingandpresence.ChatInitializer
import com.lanvino.common.messagingandpresence.userAtDomain
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.modules.android.SystemServices
import com.lanvino.common.modules.android.Toaster
import com.lanvino.common.network.NetworkStateReceiver
import com.lanvino.common.permission.Permission
import com.lanvino.common.rx.GenericSignal
import com.lanvino.common.rx.Optional
import com.lanvino.common.sdkwrapper.CallData
import com.lanvino.common.sip.SipResponseCode
import com.lanvino.common.threads.SingleThreadScheduledAndLoggedExecutor
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.uireusable.RoundedBackgroundSpan
import com.lanvino.common.uireusable.datatypes.MessageListItemData
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.EmoticonUtils
import com.lanvino.common.util.Log
import com.lanvino.common.util.SipAddressUtils
import com.lanvino.common.util.Utils
import com.lanvino.common.util.im.Participant
import com.lanvino.common.util.im.ParticipantsSet
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.contacts.ChooseNumberOfBuddyPresenter
import com.lanvino.voip.ui.main.contacts.ContactDisplayScreen
import com.lanvino.voip.ui.main.contacts.ContactEditPresenter
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.Calendar
import java.util.EnumSet
import java.util.concurrent.TimeUnit
import kotlin.reflect.KFunction1

/**
 * Declared open, and getPresenceIcon, getSubtitleText, canCall, canSaveBuddy, handleSaveBuddy,
 * callInSipOrSmsConversation, getBundleForContactDisplay and canViewBuddy are open too, so a
 * subclass can change per-conversation decisions without replacing the event flow.
 */
open class ConvPresenter :
        AbstractPresenter() {

    /**
     * Bundle keys and action values shared with whoever builds launch bundles for this presenter;
     * isSameId, forwardSMSTo, addParticipants and userWantsToChatWith read or write some of them
     * here.
     */
    companion object {

        /**
         * isSameId reads this key with getLong, so callers must store the id as a Long for the
         * comparison with id to work.
         */
        const val KEY_CONVERSATION_ID = "CONVERSATION_ID"

        const val KEY_CHAT_ACTION = "ACTION"

        /**
         * Written as an Int holding a ChatType typeId, for example ChatType.SMS_API.typeId in
         * forwardSMSTo and ChatType.XMPP.typeId in userWantsToChatWith.
         */
        const val KEY_CONVERSATION_TYPE = "CONVERSATION_TYPE"

        /**
         * addParticipants puts the newly created group chat's id under this key as a Long in the
         * START_CONVERSATION bundle.
         */
        const val KEY_CHAT_ROOM_ID = "CHAT_ROOM"

        const val KEY_FILES_TO_SEND = "FILES_TO_SEND"

        const val KEY_TEXT_FOR_TEXT_EDIT = "KEY_TEXT_FOR_TEXT_EDIT"

        const val ACCEPT_FILE_TRANSFER_MESSAGE_ID = "ACCEPT_FILE_TRANSFER_MESSAGE_ID"

        const val ACTION_FORWARD_MESSAGES = "FORWARD_MESSAGES"

        const val ACTION_FORWARD_MESSAGE = "FORWARD_MESSAGE"

    }

    /**
     * Every dependency below is a custom getter that reads BriaGraph on each access, so the
     * presenter caches none of them and always sees whatever the graph holds at call time.
     */
    private val settings: Settings
        get() = BriaGraph.settings

    private val accounts: IAccounts
        get() = BriaGraph.accounts

    val networkStateReceiver: NetworkStateReceiver
        get() = BriaGraph.networkStateReceiver

    /**
     * Kept outside disposables so that clean(), which clears disposables when a new conversation
     * is parsed, does not stop menu invalidation on network changes; only onDestroy disposes it.
     */
    private var networkDisposable: Disposable? = null

    /**
     * Like networkDisposable, held apart from disposables so switching conversations through
     * clean() keeps CONVERSATION_UPDATED flowing to the view; disposed in onDestroy.
     */
    private var conversationUpdatedDisposable: Disposable? = null

    internal val imData: ImData
        get() = BriaGraph.imData

    private val imExecutorService: SingleThreadScheduledAndLoggedExecutor
        get() = BriaGraph.imExecutorService

    private val xmppBuddies: XmppBuddies
        get() = BriaGraph.xmppBuddies

    val buddies: Buddies
        get() = BriaGraph.buddies

    val ownPresenceManager: OwnPresenceManager
        get() = BriaGraph.ownPresenceManager

    internal val chatApi: ChatApi
        get() = BriaGraph.chatApi

    private val provisioning: Provisioning
        get() = BriaGraph.provisioning

    private val phoneCtrl: PhoneController
        get() = BriaGraph.phoneCtrl

    private val isComposingSource: IsComposingSource
        get() = BriaGraph.isComposingSource

    /**
     * Each read constructs a new ConvPresenterFindContactByNumberReference over BriaGraph, so
     * loops such as getParticipantsText and getParticipantNames create one per call; the lookup
     * itself is synchronous and is run off the main thread by its callers.
     */
    private val findContactByNumber: (String) -> FindContactResult?
        get() = ConvPresenterFindContactByNumberReference(BriaGraph)

    internal val toaster: Toaster
        get() = BriaGraph.toaster

    private val sipBuddyAccounts: SipBuddyAccounts
        get() = BriaGraph.sipBuddyAccounts

    private val drafts: DraftInstantMessages
        get() = BriaGraph.draftInstantMessages

    private val systemServices: SystemServices
        get() = BriaGraph.systemServices

    private val fileTransfer: FileTransferApi
        get() = BriaGraph.fileTransfer

    private val fileUpload: FileUpload
        get() = BriaGraph.fileUpload

    val collaborationController: CollaborationController
        get() = BriaGraph.collaborationController

    val imListAdapterMentionsHelper: ImListAdapterMentionsHelper
        get() = BriaGraph.imListAdapterMentionsHelper

    val fileDownloads: FileDownloads
        get() = BriaGraph.fileDownloads

    //data
    val disposables = CompositeDisposable()

    /**
     * chatRoom and imConversationData together define the current conversation; clean() nulls
     * both. Members differ on which wins when both are set: type, getAccount, sendMessage and
     * conversationTitle prefer chatRoom, while conversationId, getConversation, participantsSet
     * and id prefer imConversationData.
     */
    var chatRoom: ChatRoom? = null

    var imConversationData: ImConversationData? = null

    /**
     * Derives the ChatType from whichever record exists, checking chatRoom first; the room stores
     * its type as a Long, hence toInt before ChatType.typeFromInt. With neither record set the
     * result is ChatType.INVALID.
     */
    val type: ChatType
        get() {
            val chatRoom = this.chatRoom
            val imConversationData = this.imConversationData

            return when {
                // A room whose stored type does not fit in an Int would be truncated by toInt
                // before lookup.
                chatRoom != null -> ChatType.typeFromInt(chatRoom.type.toInt())
                imConversationData != null -> ChatType.typeFromInt(imConversationData.type)
                else -> ChatType.INVALID
            }
        }

    val isSmsType: Boolean
        get() = type.isSMS()

    val isImType: Boolean
        get() = type.isIm()

    /**
     * True only for Kind.ChatRoom, not for GroupChat or Collab, and false whenever no room is
     * loaded; isGroupChat and isCollabChat follow the same pattern for their kinds.
     */
    val isChatRoom: Boolean
        get() = chatRoom?.let { it.kind == ChatRoom.Kind.ChatRoom } ?: false

    val isGroupChat: Boolean
        get() = chatRoom?.let { it.kind == ChatRoom.Kind.GroupChat } ?: false

    val isCollabChat: Boolean
        get() = chatRoom?.let { it.kind == ChatRoom.Kind.Collab } ?: false

    var forwardToGroupChatDisposable: Disposable? = null

    /**
     * addParticipants disposes the previous value before starting another createGroupChat request,
     * so only the latest request's result reaches the UI; it is not in disposables, so clean()
     * does not cancel it.
     */
    private var addParticipantsDisposable: Disposable? = null

    /**
     * Assigned nowhere in the members here; it only holds a reference slot of type Disposable.
     */
    private var mInviteDisposable: Disposable? = null

    /**
     * settingsObserver is registered with this set in onCreate, so it is only called for changes
     * to ImPresence or Sms.
     */
    private val observedSettings = EnumSet.of(ESetting.ImPresence, ESetting.Sms)

    /**
     * A BehaviorSubject replays its latest Conversation to each new subscriber, so the
     * menu-visibility Flowables below and the onCreate subscription get a value immediately once
     * one has been emitted; toSerialized allows onNext from several threads without breaking Rx
     * ordering rules.
     */
    internal val conversationUpdatedSubject = BehaviorSubject.create<Conversation>().toSerialized()

    /**
     * Built once when the presenter is constructed, capturing the imData, chatApi and accounts
     * that BriaGraph holds at that moment rather than re-reading them per call like the getters
     * above.
     */
    private val chatInitializer: ChatInitializer = ChatInitializer(imData, chatApi, accounts)

    /**
     * Display name found by findContactByNumberAsync; conversationTitle prefers it over the
     * participant string but never over a chat room name. initConversation and cleanAndGoUp reset
     * it to empty.
     */
    private var mConversationTitle = ""

    var lastVisibleItemPosition: Int = 0

    //rx
    private val buddiesChangeProcessor: BehaviorProcessor<GenericSignal> =
            BehaviorProcessor.createDefault(GenericSignal)

    //data provider
    val dataProvider: InstantMessageDataProvider = InstantMessageDataProvider(
            context,
            { getString(it) },
            ::resendMessage,
            ::cancelFileUpload,
            ::retryFileUploadAndToastForError,
            ::cancelDownload,
            ::onListLoaded,
            imExecutorService,
            fileUpload,
            xmppBuddies,
            accounts,
            fileDownloads,
            ::startADownload,
            imData)

    /**
     * Together with lastTimeWhenUserClickResendButton, implements a two-second guard in
     * resendMessage against repeated taps on the same message's resend button.
     */
    private var lastResendMessageExternalId: String = ""

    /**
     * Evaluated once at construction; copying is disallowed when Utils.Build.isGoodDynamicsBuild
     * reports true for the context or MdmUtils reports an enforced data leakage policy, and
     * copySelectedVisibleObservable folds this in.
     */
    val mdmAllowsCopying = !Utils.Build.isGoodDynamicsBuild(context) && !MdmUtils.isDataLeakagePolicyEnforced()

    /**
     * startWith(0) makes the stream emit before any selection happens; the count value itself is
     * ignored and the selected text is re-read on the io scheduler. replay(1).autoConnect(0)
     * connects at construction, so the upstream runs with no subscribers and a late subscriber
     * still gets the last visibility. Example: selecting only a file-transfer message yields blank
     * text, so the result is false.
     */
    val copySelectedVisibleObservable: Observable<Boolean> =
            dataProvider.selectedMessageCountObservable
                    .startWith(0)
                    .observeOn(Schedulers.io())
                    .map { !dataProvider.selectedMessagesAsString.text.isBlank() && mdmAllowsCopying }
                    .replay(1)
                    .autoConnect(0)

    /**
     * Forwarding is offered whenever some selected message contributes text; with no text it is
     * offered only if at least one selected file-transfer message passes
     * isTransferValidForForwarding. Example: only a transfer that fails that check selected gives
     * false. Same replay and immediate-connect behaviour as copySelectedVisibleObservable.
     */
    val forwardSelectedVisibleObservable: Observable<Boolean> =
            dataProvider.selectedMessageCountObservable
                    .startWith(0)
                    .observeOn(Schedulers.io())
                    .map {
                        val noTextSelected = dataProvider.selectedMessagesAsString.text.isBlank()
                        if (noTextSelected) {
                            dataProvider
                                    .selectedFileTransferMessages
                                    .any { it.isTransferValidForForwarding() }
                        } else true
                    }
                    .replay(1)
                    .autoConnect(0)

    /**
     * Milliseconds from Calendar at the last accepted resend tap; updated only when resendMessage
     * gets past its repeat-tap check.
     */
    private var lastTimeWhenUserClickResendButton = 0L

    //observers
    private val settingsOwnerObserver = object : ISettingsOwnerObserver {
        // When the settings owner changes, the current conversation no longer applies, so it is
        // cleared and the view is sent up.
        override fun onOwnerChanged() {
            cleanAndGoUp()
        }
    }

    private val settingsObserver = object : ISettingsObserver {
        override fun onSettingsChanged(changedSettingsActive: Set<ESetting>) {
            // Turning IM presence off closes any chat room, but a one-on-one only if its kind is
            // Xmpp or Sip; SMS conversations stay open. This path only fires GO_UP and does not
            // call clean(), unlike validateConversation.
            if (changedSettingsActive.contains(ESetting.ImPresence) && !settings.getBool(ESetting.ImPresence)) {
                if (chatRoom == null) {
                    val conversation = imConversationData

                    if (conversation != null) {
                        val renderedAsImTypes = setOf(
                                ImConversationData.Kind.Xmpp,
                                ImConversationData.Kind.Sip)

                        if (renderedAsImTypes.contains(conversation.kind)) {
                            firePresenterEvent(Events.GO_UP)
                        }
                    }
                } else {
                    firePresenterEvent(Events.GO_UP)
                }
            }

            // Turning SMS off closes only Sms and SmsApi conversations; chat rooms are never
            // affected by this setting.
            if (changedSettingsActive.contains(ESetting.Sms) && !settings.getBool(ESetting.Sms)) {
                val conversation = imConversationData

                if (conversation != null) {
                    val renderedAsSmsTypes = setOf(
                            ImConversationData.Kind.Sms,
                            ImConversationData.Kind.SmsApi)

                    if (renderedAsSmsTypes.contains(conversation.kind)) {
                        firePresenterEvent(Events.GO_UP)
                    }
                }
            }
        }
    }

    /**
     * Attached in onSubscribe and detached in onUnsubscribe, so delivery failures arriving while
     * the view is not subscribed produce no toast.
     */
    private val mChatApiObserver = object : IChatApiObserver {
        override fun onMessageDeliveryFailed(
                vResponseCode: SipResponseCode,
                msg: String?,
                conversationId: ConversationId.OneOnOneId?) {

            // The callback only carries a one-on-one id, so it can match only when this
            // presenter's conversationId is a OneOnOneId for the same conversation.
            if (conversationId == this@ConvPresenter.conversationId) {
                // The toast reads as the localized failure text, a colon, the SIP code, a dash and
                // msg; for code 403 and msg "Forbidden" it ends ": 403 - Forbidden". A null msg is
                // concatenated as the text null.
                val message =
                        getString(R.string.tMessageDeliveryFailed) +
                                ": " +
                                vResponseCode.code +
                                " - " +
                                msg

                firePresenterEvent(Events.SHOW_TOAST, message)
            }
        }
    }

    private val accountsStateObserver = object : IAccountsStateObserver {
        // getAccount() is re-evaluated on each callback, so the check follows whatever
        // conversation is loaded at that moment; channel-level changes below are ignored.
        override fun onStateChanged(account: Account, state: ERegistrationState) {
            if (getAccount() == account) {
                firePresenterEvent(Events.CHAT_STATE_CHANGED)
            }
        }

        override fun onChannelStateChanged(
                account: Account,
                channel: AbstractRegistrationManager.RegistrationChannelId,
                state: IRegistrationChannelState) = Unit
    }

    /**
     * Removal and list-update events always refresh the action bar and push a signal into
     * buddiesChangeProcessor so the participant text and names Flowables recompute; presence
     * changes are narrowed to participants by handleBuddyPresenceChanged.
     */
    private val mBuddyCtrlObserver = object : Buddies.IObserver {
        override fun onBuddyRemoved(buddy: Buddy) {
            firePresenterEvent(Events.UPDATE_ACTION_BAR)

            buddiesChangeProcessor.onNext(GenericSignal)
        }

        override fun onBuddyPresenceChanged(buddy: Buddy) =
                handleBuddyPresenceChanged(buddy)

        override fun onBuddyListUpdated() {
            buddiesChangeProcessor.onNext(GenericSignal)

            firePresenterEvent(Events.UPDATE_ACTION_BAR)
        }
    }

    private val accountsChangeObserver = object : IAccountsChangeObserver {
        override fun onAccountsChanged(changes: AccountsChangeInfo) {
            // Added, removed and updated accounts are merged so one membership test covers all
            // three change kinds.
            val allChanged = changes.addedAccounts +
                    changes.removedAccounts +
                    changes.updatedAccounts

            val account = getAccount()

            // With no account resolved for the conversation there is nothing to compare, so no
            // event is fired.
            if (account != null) {
                if (account in allChanged) {
                    firePresenterEvent(Events.CHAT_STATE_CHANGED)
                }
            }
        }
    }

    /**
     * Resets the stored title, then parses the bundle with both subscription and observation on
     * the io scheduler, so the handler runs off the main thread. parseFromBundle runs
     * synchronously before subscribe and, for a valid bundle, calls clean(), which clears
     * disposables; the new subscription is added afterwards and so survives that clear. An invalid
     * bundle leaves the current conversation untouched.
     */
    fun initConversation(bundle: Bundle) {
        mConversationTitle = ""

        parseFromBundle(bundle)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(
                        ConvPresenterInitConversationHandler(this, bundle),
                        ConvPresenterInitConversationErrorHandler)
                .addTo(disposables)
    }

    /**
     * Starts from the stored draft of the current conversation and appends non-blank incoming
     * text, separated by one space only when the draft is non-blank. Example: draft "hi" plus
     * incoming "there" gives "hi there"; no draft gives "there". With no draft and blank or null
     * input, SET_INPUT_TEXT is fired with null.
     */
    internal fun prepareInputText(incomingTextForTextEdit: String?) {
        var storedText = conversationId?.let { drafts.retrieve(it) }

        incomingTextForTextEdit?.let {
            if (!it.isBlank()) {
                if (storedText == null) {
                    storedText = SpannableStringBuilder()
                }

                if (!storedText!!.isBlank()) {
                    storedText!!.append(" ")
                }

                storedText!!.append(it)
            }
        }

        firePresenterEvent(Events.SET_INPUT_TEXT, storedText)
    }

    /**
     * Network events each invalidate the options menu on the main thread. The
     * conversationUpdatedSubject subscription replays the latest conversation, so
     * CONVERSATION_UPDATED fires at once if one was already emitted. The buddy, account and
     * settings observers attached here are detached in onDestroy.
     */
    override fun onCreate() {
        super.onCreate()

        networkDisposable = networkStateReceiver
                .getNetworkEventFlowable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onNext = {
                            firePresenterEvent(Events.INVALIDATE_MENU)
                        },
                        onError = ConvPresenterNetworkErrorHandler,
                        onComplete = ConvPresenterNetworkCompleteHandler)

        conversationUpdatedDisposable = conversationUpdatedSubject
                .subscribe({
                    firePresenterEvent(Events.CONVERSATION_UPDATED)
                }, ConvPresenterConversationUpdatedErrorHandler)

        //attachments
        buddies.getObservable().attachWeakObserver(mBuddyCtrlObserver)

        accounts.attachChangeObserver(accountsChangeObserver)

        accounts.attachStateObserver(accountsStateObserver)

        settings.attachWeakObserver(settingsObserver, observedSettings)

        settings.attachWeakOwnerObserver(settingsOwnerObserver)
    }

    override fun onSubscribe() {
        super.onSubscribe()

        chatApi.attachObserver(mChatApiObserver)
    }

    override fun onUnsubscribe() {
        super.onUnsubscribe()

        chatApi.detachObserver(mChatApiObserver)
    }

    /**
     * Observers are detached first so no callback runs against a presenter whose data provider and
     * subscriptions are being torn down; then the data provider is cleaned, disposables cleared,
     * the two standalone subscriptions disposed, and finally the base class finishes.
     */
    override fun onDestroy() {
        buddies.getObservable().detachObserver(mBuddyCtrlObserver)

        accounts.detachChangeObserver(accountsChangeObserver)

        accounts.detachStateObserver(accountsStateObserver)

        settings.detachObserver(settingsObserver)

        dataProvider.clean()

        disposables.clear()

        networkDisposable?.dispose()

        conversationUpdatedDisposable?.dispose()

        super.onDestroy()
    }

    /**
     * Picks the toolbar title: an SMS conversation with more than one participant shows the group
     * SMS label, Collab and GroupChat rooms show the group chat label, and everything else,
     * including Kind.ChatRoom, uses conversationTitle. Example: SMS to three numbers gives
     * tGroupSms.
     */
    val title: String
        get() = when {
            type == ChatType.SMS && participantList.size > 1 -> getString(R.string.tGroupSms)
            chatRoom?.kind ==ChatRoom.Kind.Collab -> getString(R.string.tGroupChat)
            chatRoom?.kind == ChatRoom.Kind.GroupChat -> getString(R.string.tGroupChat)
            else -> conversationTitle
        }

    /**
     * Returns a drawable id or null. Kind.ChatRoom and Collab rooms, and no conversation at all,
     * give null; a GroupChat uses the available or disabled group icon depending on ACTIVE state;
     * Xmpp and Sip use the participant buddy's presence icon or the unknown icon when no buddy
     * matches; SMS kinds use the SMS icon.
     */
    open fun getPresenceIcon(): Int? {
        var res: Int? = null

        if (chatRoom != null) {
            chatRoom
                    ?.let { room ->
                        when (room.kind) {
                            ChatRoom.Kind.ChatRoom, ChatRoom.Kind.Collab -> Unit
                            ChatRoom.Kind.GroupChat -> {
                                res = if (chatRoom?.state == ChatRoomState.ACTIVE) {
                                    R.drawable.icon_group_available
                                } else {
                                    R.drawable.icon_group_disabled
                                }
                            }
                        }
                    }
        } else if (imConversationData != null) {
            res = imConversationData?.kind?.let { kind ->
                when (kind) {
                    ImConversationData.Kind.Xmpp, ImConversationData.Kind.Sip ->
                        buddyIfAvailable?.let {
                            it.presence.status.iconResourceId
                        } ?: R.drawable.new_ic_presence_unknown

                    ImConversationData.Kind.Sms, ImConversationData.Kind.SmsApi ->
                        R.drawable.new_ic_sms
                }
            }
        }

        return res
    }

    /**
     * Builds the subtitle from the conversation: a Kind.ChatRoom shows its topic, GroupChat and
     * Collab show nothing, Xmpp and Sip show the participant buddy's presence note, and SMS kinds
     * show the user part of the address decoded from remoteKey. Any missing piece yields an empty
     * string.
     */
    open fun getSubtitleText(): String {
        var res: String? = null
        val conversation = getConversation()

        if (conversation is Conversation.ChatRoom) {
            res = when(conversation.entity.kind) {
                ChatRoom.Kind.ChatRoom -> conversation.entity.topic
                ChatRoom.Kind.GroupChat, ChatRoom.Kind.Collab -> null
            }
        } else if (conversation is Conversation.OneOnOne) {
            when(conversation.entity.kind) {
                ImConversationData.Kind.Xmpp, ImConversationData.Kind.Sip -> {
                    val participants = conversation.entity.participants

                    if (participants != null) {
                        res = buddies
                                .getBuddyByNewKey(participants)
                                ?.presence
                                ?.getPresenceNote(context)
                    }
                }
                ImConversationData.Kind.Sms, ImConversationData.Kind.SmsApi ->
                    res = SipAddressUtils.getUser(
                            BuddyKeyUtils.getImAdressFromNewBuddyKey(conversation.entity.remoteKey) ?: "")
            }
        }

        return res ?: ""
    }

    //Actions
    fun sendMessage(message: String): Boolean {
        Log.d("ConvPresenter", "Sending message...")

        // Surrounding whitespace is dropped before sending, so "  hi \n" is sent as "hi" and a
        // whitespace-only message returns false with nothing sent.
        val trimmedMessage = message.trim()

        if (trimmedMessage.isEmpty()) {
            Log.w("ConvPresenter", "Blank message."); return false
        } else {
            // Emoticon injection runs on the trimmed text, so the emptiness check above is made
            // before any emoticon conversion.
            val encodedMessage = EmoticonUtils.injectEmoticons(trimmedMessage)

            val chatRoom = this.chatRoom
            val imConversationData = this.imConversationData

            // A chat room takes precedence over a one-on-one record; after a successful hand-off
            // to chatApi the conversation is highlighted in the list. With no conversation loaded
            // the method returns false.
            when {
                chatRoom != null -> {
                    chatApi.sendMessage(chatRoom, encodedMessage)

                    highlightConversation()

                    return true
                }
                imConversationData != null -> {
                    chatApi.sendMessage(imConversationData, encodedMessage)

                    highlightConversation()

                    return true
                }

                else -> return false
            }
        }
    }

    /**
     * Also handed to dataProvider as its resend callback. A null item toasts "message not found".
     * The send reuses the item's rawText and externalId rather than creating a new message.
     */
    fun resendMessage(messageItem: MessageListItemData?) {
        if (messageItem == null) {
            Log.e("ConvPresenter", "resendMessage: item is NULL!")
            firePresenterEvent(Events.SHOW_TOAST, getString(R.string.tMessageNotFound))
            return
        }

        // Repeat-tap guard: the same externalId within 2000 ms of the last accepted tap is
        // ignored. Example: accepted tap at 10000 ms, next at 11500 ms is dropped (1500 < 2000),
        // one at 12100 ms proceeds (2100). The timestamp only moves on accepted taps, so the
        // window is measured from the last accepted one.
        val currentTime = Calendar.getInstance().timeInMillis
        val sameButtonClickInRow = messageItem.externalId == lastResendMessageExternalId && currentTime - lastTimeWhenUserClickResendButton < 2000
        if (sameButtonClickInRow) {
            Log.d("ConvPresenter", "resendMessage: disabling multiple clicks")
            return
        }

        // The toast and guard are updated before the status check below, so a tap rejected for
        // wrong status still starts the two-second window.
        firePresenterEvent(Events.SHOW_TOAST, getString(R.string.tSending))
        lastResendMessageExternalId = messageItem.externalId
        lastTimeWhenUserClickResendButton = currentTime
        Log.d("ConvPresenter", "resendMessage: ${ImpsUtils.privateStringToLogFormat(messageItem.rawText)} with status: ${messageItem.status}")

        // A message found in the database whose status is not in OUTGOING_ERROR_STATE_LIST is not
        // resent; a message not found in the database at all is still resent.
        val imMessageData = imData.getMessageByExternalId(messageItem.externalId)
        if (imMessageData != null && !ImStatusData.OUTGOING_ERROR_STATE_LIST.contains(imMessageData.status)) {
            Log.w("ConvPresenter", "resendMessage: sending message with incorrect status ${messageItem.status}")
            return
        }

        val chatRoom = this.chatRoom
        val imConversationData = this.imConversationData

        if (chatRoom != null) {
            chatApi.sendMessage(chatRoom, messageItem.rawText, messageItem.externalId)
        } else if (imConversationData != null) {
            chatApi.sendMessage(imConversationData, messageItem.rawText, messageItem.externalId)
        }
    }

    /**
     * The toast fires on the calling thread, then the lookup and sends run on imExecutorService.
     * The conversation fields are read when the task runs, so if clean() happened in between
     * nothing is sent. For one-on-ones the record must have a non-null id or the task throws.
     */
    fun resendAllMessages() {
        firePresenterEvent(Events.SHOW_TOAST, getString(R.string.tSending))

        imExecutorService.execute {
            val chatRoom = this.chatRoom
            val imConversationData = this.imConversationData

            if (chatRoom != null) {
                val chatRepo = imData.chatRepo
                // Only text messages in an error status are fetched, so failed file transfers are
                // not resent here.
                val messages = chatRepo.getTextMessagesForChatRoomWithErrorStatus(chatRoom.id)

                for (imdd in messages) {
                    Log.d("ConvPresenter", "resendAllMessages: externalId: [${imdd.externalId}] status: [${imdd.status}]")
                    chatApi.sendMessage(chatRoom, imdd.text, imdd.externalId)
                }
            } else if (imConversationData != null) {
                for (imdd in imData.getAllTextMessagesForConversationWithErrorStatus(imConversationData.id!!)) {
                    Log.d("ConvPresenter", "resendAllMessages: externalId: [${imdd.externalId}] status: [${imdd.status}]")
                    chatApi.sendMessage(imConversationData, imdd.message, imdd.externalId)
                }
            }
        }
    }

    /**
     * Tells the conversation list to select the current conversation; with no conversation loaded
     * the screen carries null, the same as deselectConversation.
     */
    private fun highlightConversation() {
        Log.d("ConvPresenter", "highlightConversation")

        val screen = ConvScreen.SelectConversation(getConversation())

        firePresenterEvent(Events.SELECT_CONVERSATION_IN_LIST, screen)
    }

    private fun deselectConversation() {
        Log.d("ConvPresenter", "deselectConversation")

        val screen = ConvScreen.SelectConversation(null)

        firePresenterEvent(Events.SELECT_CONVERSATION_IN_LIST, screen)
    }

    /**
     * Latest result of findContactByNumberAsync; canSaveContact and getBundleForContactDisplay
     * depend on it, which is why that lookup ends by invalidating the menu.
     */
    private var contact: FindContactResult? = null

    /**
     * Runs the synchronous contact lookup on io and delivers on the main thread. A display name
     * becomes the stored title and is announced with TITLE_UPDATED plus the value 100; the menu is
     * invalidated whether or not a contact was found. The subscription is in disposables, so
     * clean() cancels a pending lookup.
     */
    internal fun findContactByNumberAsync(number: String) {
        Single.fromCallable { Optional.fromNullable(findContactByNumber(number)) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    contact = it.asNullable()

                    contact?.displayName?.let {
                        mConversationTitle = it

                        val time = 100

                        firePresenterEvent(Events.TITLE_UPDATED, it, time)
                    }

                    firePresenterEvent(Events.INVALIDATE_MENU)
                }, ConvPresenterFindContactByNumberErrorHandler)
                .addTo(disposables)
    }

    /**
     * Returns 0 when the user may send, otherwise the string resource explaining why not. Checks
     * run in order and the first match wins: locked keyguard, missing account, SMS or non-XMPP IM
     * on an unregistered account, IM presence or SMS disabled on the account, then chat room
     * conditions. Example: a SIP IM conversation whose account is registered but has IsIMPresence
     * off returns tIMAndPresenceDisabledForThisAccount.
     */
    fun canSendMessages(): Int {
        var msgId = 0

        if (systemServices.keyguardManager.isKeyguardLocked) {
            msgId = R.string.tCallQuickResponsesErrorHint
        } else {
            val account = getAccount()

            // No account with a loaded conversation reports tNoAccountActive; no account and no
            // conversation returns 0, so callers cannot treat 0 alone as proof a conversation
            // exists.
            if (account == null) {
                when (getConversation()) {
                    null -> Unit
                    is Conversation -> {
                        msgId = R.string.tNoAccountActive

                        Log.w("ConvPresenter", "Account is NULL")
                    }
                }
            } else {
                if (account.state != ERegistrationState.Registered &&
                        isSmsType) {
                    msgId = getSMSIMPresenceErrorMsg()
                } else if (
                        account.state != ERegistrationState.Registered &&
                        isImType &&
                        account.type != EAccountType.Xmpp) {
                    msgId = R.string.tIMAccountIsDisabled
                } else if (
                        isImType &&
                        account.type != EAccountType.Xmpp &&
                        !account.getBool(EAccountSetting.IsIMPresence)) {
                    msgId = R.string.tIMAndPresenceDisabledForThisAccount
                } else if (
                        isSmsType &&
                        !account.getBool(EAccountSetting.IsSMS)) {
                    msgId = R.string.tSmsDisabledForThisAccount
                } else if (
                        chatRoom?.run {
                            kind == ChatRoom.Kind.ChatRoom
                                    && state == ChatRoomState.LEFT
                        } == true) {
                    msgId = R.string.tUserLeftChatRoom
                } else if (
                        chatRoom?.run {
                            kind == ChatRoom.Kind.ChatRoom
                                    && isOffline() == true
                        } == true) {
                    msgId = R.string.tUserLeftChatRoom
                } else if (
                        chatRoom?.run {
                            kind == ChatRoom.Kind.GroupChat
                                    && isOffline() == true
                        } == true) {
                    msgId = R.string.tBuddiesGroupChatNotCapable
                } else if (
                        chatRoom?.run {
                            kind == ChatRoom.Kind.ChatRoom
                                && chatApi.isServiceAvailable(account.userAtDomain)
                                && chatApi.chatRoomApi.isChatRoomActive(
                                        Jid.fromString(chatKey?.userAtDomain ?: "")) == false

                        } == true) {
                    msgId = R.string.tWaitingStatus
                }
            }
        }

        return msgId
    }

    /**
     * Returns the room's account id, else the one-on-one record's, else an empty string when
     * neither is loaded.
     */
    fun getAccountUserAtDomain(): String {
        return chatRoom
                ?.accountId
                ?: imConversationData
                ?.accountId
                .orEmpty()
    }

    /**
     * Chat rooms always resolve to an Xmpp account through ALL_USER_AT_DOMAIN, while one-on-ones
     * use USER_AT_DOMAIN with the record's own account type; null when nothing is loaded or
     * nothing matches.
     */
    fun getAccount(): Account? {
        val chatRoom = this.chatRoom
        val imConversationData = this.imConversationData

        return when {
            chatRoom != null ->
                accounts.getAccount(
                        AccountsFilter.ALL_USER_AT_DOMAIN(
                                chatRoom.accountId,
                                EAccountType.Xmpp))

            imConversationData != null ->
                accounts.getAccount(
                        AccountsFilter.USER_AT_DOMAIN(
                                imConversationData.accountId,
                                imConversationData.accountType))

            else -> null
        }
    }

    /**
     * Drafts are keyed by conversationId, so both this and setLastUnsentMessage do nothing while
     * no conversation is loaded; handleDeleteConversation stores null to drop the draft.
     */
    fun getLastUnsentMessage(): Editable? {
        return conversationId?.let { drafts.retrieve(it) }
    }

    fun setLastUnsentMessage(lastUnsentMessage: Editable?) {
        conversationId?.let { drafts.store(it, lastUnsentMessage) }
    }

    /**
     * The composing state is sent only when both a conversation and its account resolve; otherwise
     * the call is silently skipped.
     */
    fun sendTypingNotification(typing: Boolean) {
        getConversation()?.let {
            getAccount()?.let { account -> chatApi.setComposingMessage(it, account, typing) }
        }
    }

    /**
     * True only when the bundle carries the key and its Long equals id; since id is -1 with no
     * conversation, a bundle carrying -1 matches an empty presenter.
     */
    fun isSameId(bundle: Bundle) = bundle.containsKey(KEY_CONVERSATION_ID) &&
                bundle.getLong(KEY_CONVERSATION_ID) == id

    /**
     * Built once at construction, but the filter reads conversationId per event, so it follows
     * conversation switches. distinctUntilChanged runs before the 100 ms debounce: a burst true,
     * false, true within 100 ms passes all three but only the final true is emitted.
     */
    val isTypingVisible: Observable<Boolean> = isComposingSource
            .observable
            .filter { it.conversationId == conversationId }
            .map(ConvPresenterIsComposingMapper)
            .distinctUntilChanged()
            .debounce(100, TimeUnit.MILLISECONDS, Schedulers.computation())

    /**
     * Requires the conversation's account to be Registered. A GroupChat may grow while members,
     * owners and invited together number fewer than 10 and the room is ACTIVE; example: 6 members,
     * 1 owner and 2 invited gives 9, so one more may be added, after which the total reaches 10
     * and the check fails. An Xmpp one-on-one asks chatApi.isGroupChatCapable; Kind.ChatRoom,
     * Collab, Sip and SMS kinds return false.
     */
    fun canAddMoreParticipants(): Boolean {
        return getAccount()
                ?.takeIf { it.state == ERegistrationState.Registered }
                ?.let {
                    when {
                        chatRoom != null -> {
                            chatRoom
                                    ?.let { chatRoom ->
                                        when (chatRoom.kind) {
                                            ChatRoom.Kind.ChatRoom, ChatRoom.Kind.Collab ->
                                                false

                                            ChatRoom.Kind.GroupChat -> {
                                                val participants =
                                                        chatRoom.members +
                                                                chatRoom.owners +
                                                                chatRoom.invited

                                                val participantsCountLessThanLimit =
                                                        participants.size < 10

                                                val chatRoomActive =
                                                        chatRoom.state == ChatRoomState.ACTIVE

                                                participantsCountLessThanLimit &&
                                                        chatRoomActive
                                            }
                                        }
                                    }
                                    ?: false
                        }

                        imConversationData != null -> {
                            imConversationData
                                    ?.let {
                                        when (it.kind) {
                                            ImConversationData.Kind.Xmpp ->
                                                chatApi.isGroupChatCapable(it.participants.orEmpty())
                                            ImConversationData.Kind.Sip,
                                            ImConversationData.Kind.Sms,
                                            ImConversationData.Kind.SmsApi -> false
                                        }
                                    }
                                    ?: false
                        }

                        else -> false
                    }
                }
                ?: false
    }

    /**
     * Needs at least one active SIP account. Chat rooms cannot be called. An Xmpp one-on-one is
     * callable only when the participant buddy's vCard lists a softphone or at least one phone; a
     * missing buddy or vCard gives false. Sip and SmsApi are callable, plain Sms only with exactly
     * one participant.
     */
    open fun canCall(): Boolean {
        val activeSipAccounts = accounts.getAccounts(AccountsFilter.ACTIVE_SIP)

        return if (activeSipAccounts.isNotEmpty()) {
            when {
                chatRoom != null -> false
                imConversationData != null -> {
                    imConversationData?.kind
                            ?.let {
                                when (it) {
                                    ImConversationData.Kind.Xmpp -> {
                                        with(imConversationData?.participants) {
                                            this
                                                    ?.let {
                                                        val xmppBuddyKey = it

                                                        buddies.getBuddyByNewKey(xmppBuddyKey) as XmppBuddy?
                                                    }
                                                    ?.vCard
                                                    ?.let {
                                                        !it.softphone.isNullOrEmpty() ||
                                                                it.phoneList.isNotEmpty()
                                                    }
                                        }
                                    }

                                    ImConversationData.Kind.Sip -> true

                                    ImConversationData.Kind.Sms ->
                                        ParticipantsSet(
                                                imConversationData?.participants)
                                                .size == 1

                                    ImConversationData.Kind.SmsApi -> true
                                }
                            }
                            ?: false
                }
                else -> false
            }
        } else false
    }

    /**
     * chatRoom?.isOffline() != true is also true when no room is loaded, so one-on-ones show this
     * item whenever collaboration is available and a host link is configured.
     */
    val startConferenceMenuItemVisible: Boolean
        get() = collaborationController.isCollabAvailable &&
                !settings.getStr(ESetting.CollabHostConferenceLink).isNullOrEmpty() &&
                chatRoom?.isOffline() != true

    /**
     * Adds to the start-conference conditions that a conference is already live and the current
     * user is its moderator.
     */
    val inviteToCurrentConferenceMenuItemVisible: Boolean
        get() = collaborationController.isCollabAvailable &&
                !settings.getStr(ESetting.CollabHostConferenceLink).isNullOrEmpty() &&
                collaborationController.isConferenceLive &&
                ParticipantManager.isCurrentUserModerator() &&
                chatRoom?.isOffline() != true

    /**
     * Needs a resolved account. ChatRoom and GroupChat rooms show quick responses only while the
     * room is active, Collab rooms never; Xmpp one-on-ones always, Sip ones when the account has
     * IM presence, SMS kinds when the account has SMS enabled.
     */
    fun getQuickResponsesMenuItemVisible(): Boolean {
        val account = getAccount()

        return if (account == null) false
            else when {
                chatRoom != null -> {
                    chatRoom
                            ?.let {
                                when (it.kind) {
                                    ChatRoom.Kind.ChatRoom, ChatRoom.Kind.GroupChat -> {
                                        val chatRoomApi = chatApi.chatRoomApi

                                        chatRoomApi.isChatRoomActive(it.chatKey)
                                    }

                                    ChatRoom.Kind.Collab -> false

                                }
                            }
                            ?: false
                }

                imConversationData != null -> {
                    imConversationData?.kind
                            ?.let {
                                when (it) {
                                    ImConversationData.Kind.Xmpp -> true
                                    ImConversationData.Kind.Sip -> account.getBool(EAccountSetting.IsIMPresence)
                                    ImConversationData.Kind.Sms,
                                    ImConversationData.Kind.SmsApi -> account.getBool(EAccountSetting.IsSMS)
                                }
                            }
                            ?: false
                }

                else -> false
            }
    }

    /**
     * Any one-on-one can be deleted; a room only when its stored Long type equals the
     * PCR_GROUPCHAT type id.
     */
    fun isDeleteConversationMenuItemVisible() =
            imConversationData != null ||
                    chatRoom?.let {
                        it.type == ChatType.PCR_GROUPCHAT.typeId.toLong()
                    } == true

    fun isDeleteSelectedMessagesVisible() = imConversationData != null

    /**
     * Deleting is offered only for an active Kind.ChatRoom owned by the user; leaving is its
     * counterpart for non-owners.
     */
    fun isDeleteChatRoomMenuItemVisible(): Boolean {
        var res = false

        chatRoom?.let { chatRoom ->
            if (chatRoom.kind == ChatRoom.Kind.ChatRoom) {
                val chatRoomApi = chatApi.chatRoomApi

                if (chatRoomApi.isChatRoomActive(chatRoom.chatKey) &&
                        chatRoom.isUserOwner) {
                    res = true
                }
            }
        }

        return res
    }

    fun isLeaveRoomMenuItemVisible(): Boolean {
        var res = false

        chatRoom?.let { chatRoom ->
            if (chatRoom.kind == ChatRoom.Kind.ChatRoom) {
                val chatRoomApi = chatApi.chatRoomApi

                if (chatRoomApi.isChatRoomActive(chatRoom.chatKey) &&
                        !chatRoom.isUserOwner) {
                    res = true
                }
            }
        }

        // An offline Kind.ChatRoom always offers Leave, whoever owns it and whatever the activity
        // check above decided.
        if (chatRoom
                        ?.let {
                            it.kind == ChatRoom.Kind.ChatRoom &&
                            it.isOffline()
                        } == true) {
            res = true
        }

        return res
    }

    /**
     * Offers saving the remote party as a buddy only for one-on-ones with no existing buddy for
     * the participant key and a Registered account of the matching type; Sip additionally needs IM
     * presence on the account. The Xmpp and Sip branches return directly from inside let; rooms,
     * SMS and no conversation end at false.
     */
    open fun canSaveBuddy(): Boolean {
        val chatRoom = this.chatRoom
        val imConversationData = this.imConversationData

        when {
            chatRoom != null -> Unit

            imConversationData != null ->
                imConversationData
                        ?.let { conversation ->
                            return when (conversation.kind) {
                                ImConversationData.Kind.Xmpp -> {
                                    val participants = conversation.participants

                                    val xmppBuddy: Buddy? =
                                            if (participants == null) {
                                                null
                                            } else {
                                                buddies.getBuddyByNewKey(participants)
                                            }

                                    val account = accounts.getAccount(
                                            AccountsFilter.USER_AT_DOMAIN(
                                                    conversation.accountId,
                                                    EAccountType.Xmpp))

                                    xmppBuddy == null &&
                                            account != null &&
                                            account.state == ERegistrationState.Registered
                                }


                                ImConversationData.Kind.Sip -> {
                                    val participants = conversation.participants

                                    val sipBuddy: Buddy? =
                                            if (participants == null)
                                                null
                                            else {
                                                buddies.getBuddyByNewKey(participants)
                                            }

                                    val account = accounts.getAccount(
                                            AccountsFilter.USER_AT_DOMAIN(
                                                    conversation.accountId,
                                                    EAccountType.Sip
                                            )
                                    )

                                    sipBuddy == null &&
                                            account != null &&
                                            account.state == ERegistrationState.Registered &&
                                            account.getBool(EAccountSetting.IsIMPresence)
                                }

                                ImConversationData.Kind.Sms,
                                ImConversationData.Kind.SmsApi -> false
                            }
                        }
        }

        return false
    }

    /**
     * Refuses while own presence is offline on an Xmpp account, and toasts failure when there are
     * no participants. Otherwise only the first participant is used: a Sip participant opens the
     * contact editor in add mode for buddies, an Xmpp one opens the add-Xmpp-buddy screen, and
     * other participant types do nothing.
     */
    open fun handleSaveBuddy() {
        val isPresenceOffline = ownPresenceManager.presence.isStatusOffline

        if (isPresenceOffline && getAccount()?.type == EAccountType.Xmpp) {
            firePresenterEvent(Events.SHOW_TOAST, getString(R.string.tBuddyAddUnabledWhenOffline))
        } else {
            if (participantsSet.isEmpty()) {
                firePresenterEvent(Events.SHOW_TOAST, getString(R.string.tAddXMPPBuddyFailure))
            } else {
                val params = Bundle()
                val participant: Participant? = participantsSet.first()

                participant?.let { participant ->
                    val userAccount = getAccount()

                    userAccount?.let {
                        params.putString(
                                ContactEditPresenter.KEY_ACCOUNT_IDENTIFIER,
                                it.identifier)
                    }

                    with(participant) {
                        if (type == EAccountType.Sip) {
                            params.putSerializable(
                                    ContactEditPresenter.KEY_SCREEN_ACTION,
                                    ContactEditPresenter.ACTION_ADD)
                            params.putSerializable(
                                    "ContactEditPresenter.CONTACT_TYPE",
                                    ContactEditPresenter.ContactType.BUDDIES)

                            params.putString(
                                    ContactEditPresenter.KEY_CONTACT_PHONE_NUMBER,
                                    remoteAddress)

                            // The phone type value is passed through to ContactEditPresenter as
                            // given.
                            params.putInt(
                                    ContactEditPresenter.KEY_PHONE_TYPE,
                                    -999)

                            params.putString(
                                    ContactEditPresenter.KEY_DISPLAY_NAME,
                                    imConversationData?.displayName)

                            firePresenterEvent(Events.GO_TO_CONTACT_EDIT_SCREEN, params)
                        } else if (type == EAccountType.Xmpp) {
                            params.putString("KEY_REMOTE_ADDRESS", remoteAddress)

                            if (userAccount != null) {
                                params.putString("KEY_ACCOUNT_IDENTIFIER", userAccount.identifier)
                            }

                            firePresenterEvent(Events.GO_TO_ADD_XMPP_BUDDY_SCREEN, params)
                        }
                    }
                }
            }
        }
    }

    /**
     * Offers saving a device contact only for SMS conversations with exactly one participant and
     * no contact already found by findContactByNumberAsync.
     */
    fun canSaveContact() = isSmsType && contact == null && participantsSet.size == 1

    /**
     * Adding to an existing contact is limited to SIP conversations, and only when saving as buddy
     * or as contact would also be allowed.
     */
    fun canAddToExisting() = type == ChatType.SIP && (canSaveBuddy() || canSaveContact())

    /**
     * Builds a Participant from the record's raw participants string and, for SMS only, opens the
     * contact editor in add mode with the participant's numberForContact; the Bundle is sized for
     * its four entries.
     */
    fun handleSaveContact() {
        val participant = imConversationData?.participants?.let { Participant(it) }

        participant?.let {
            if (isSmsType) {
                with(Bundle(4)) {
                    putSerializable(
                            ContactEditPresenter.KEY_SCREEN_ACTION,
                            ContactEditPresenter.ACTION_ADD)

                    putSerializable(
                            "ContactEditPresenter.CONTACT_TYPE",
                            ContactEditPresenter.ContactType.CONTACTS)

                    putString(
                            ContactEditPresenter.KEY_CONTACT_PHONE_NUMBER,
                            participant.numberForContact)

                    putInt(
                            ContactEditPresenter.KEY_PHONE_TYPE,
                            2)

                    firePresenterEvent(Events.GO_TO_CONTACT_EDIT_SCREEN, this)
                }
            }
        }
    }

    /**
     * Only Sip participants are handled; the editor opens in edit mode on contactId with the
     * remote address as the number. The account identifier is added only when a Sip account
     * matches the participant's account.
     */
    fun handleAddToExisting(contactId: String) {
        imConversationData?.participants?.let(::Participant)?.let { participant ->
            if (participant.type == EAccountType.Sip) {
                with(Bundle(7)) {
                    accounts
                            .getAccount(AccountsFilter.USER_AT_DOMAIN(
                                    participant.account,
                                    EAccountType.Sip))
                            ?.let {
                                putString(
                                        ContactEditPresenter.KEY_ACCOUNT_IDENTIFIER,
                                        it.identifier)
                            }

                    putSerializable(
                            ContactEditPresenter.KEY_SCREEN_ACTION,
                            ContactEditPresenter.ACTION_EDIT)

                    putString("CONTACT_ID", contactId)

                    putSerializable(
                            "ContactEditPresenter.CONTACT_TYPE",
                            ContactEditPresenter.ContactType.BUDDIES)

                    putString(
                            ContactEditPresenter.KEY_CONTACT_PHONE_NUMBER,
                            participant.remoteAddress)

                    putInt(
                            ContactEditPresenter.KEY_PHONE_TYPE,
                            -999)

                    firePresenterEvent(
                            Events.GO_TO_CONTACT_EDIT_SCREEN,
                            this)
                }
            }
        }
    }

    /**
     * Returns the bundle for opening the remote party's details, or null when there is nothing to
     * show: GroupChat and Kind.ChatRoom rooms, an IM conversation with no matching buddy, or an
     * SMS conversation whose contact lookup found nothing.
     */
    open fun getBundleForContactDisplay(): Bundle? {
        var res: Bundle? = null

        if (chatRoom?.kind == ChatRoom.Kind.GroupChat ||
            isChatRoom) {
            res = null
        } else if (isImType) {
            val buddy = buddyIfAvailable

            if (buddy != null) {
                res = getBundleForContactDisplay(buddy)
            }
        } else {
            contact?.let {
                res = getBundleForContactDisplay(it)
            }
        }

        return res
    }

    /**
     * Unknown buddy subtypes crash in debug builds and otherwise yield an empty, non-null Bundle,
     * which still makes canViewBuddy true.
     */
    private fun getBundleForContactDisplay(buddy: Buddy) =
            when (buddy) {
                is SipBuddy ->
                    ContactDisplayScreen.bundleForAndroidContact(buddy.contact)

                is XmppBuddy -> Bundle().apply {
                    putString(
                            "XmppBuddyDisplayPresenter.KEY_BUDDY_ID",
                            buddy.buddyKey)
                }

                else -> {
                    CrashInDebug.with("ConvPresenter", "Buddy..? $buddy")

                    Bundle()
                }
            }

    /**
     * A voicemail result cannot be displayed: debug builds crash, others get a bundle for an empty
     * Android contact id; a Genband result without an identifier uses an empty string.
     */
    private fun getBundleForContactDisplay(contact: FindContactResult) =
            when (contact) {
                is FindContactResult.Xmpp ->
                    getBundleForContactDisplay(contact.buddy)

                is FindContactResult.VoiceMail -> {
                    CrashInDebug.with("ConvPresenter", "Can't display voice mail.")

                    ContactDisplayScreen.bundleForAndroidContact("")
                }

                is FindContactResult.LocalContact ->
                    ContactDisplayScreen.bundleForAndroidContact(contact.contact)

                is FindContactResult.Ldap ->
                    ContactDisplayScreen.bundleForLdapContact(contact.ldapContact)

                is FindContactResult.Genband ->
                    ContactDisplayScreen
                            .bundleForGenbandContact(
                                    contact
                                            .friendDataObject
                                            .uniqueIdentifier ?: "")
            }

    /**
     * A fresh list of buddy keys on each access, so callers may modify it without affecting
     * participantsSet.
     */
    val participantList: ArrayList<String>
        get() = ArrayList<String>(participantsSet.getSetOfBuddyKeys())

    /**
     * The provisioning login check applies only when FeatureProvisioning is on; canCall then
     * filters out rooms and uncallable participants, and the one-on-one kind decides between
     * dialing an Xmpp buddy's number and dialing the address directly.
     */
    fun call() {
        if (settings.getBool(ESetting.FeatureProvisioning) &&
            provisioning.loginState != EProvisioningState.LoggedIn) {
            Log.w("ConvPresenter", "call - Trying to call when logged out")
        } else if (!canCall()) {
            Log.w("ConvPresenter", "call - Trying to call with no registered accounts")
        } else {
            imConversationData?.kind?.let {
                when (it) {
                    ImConversationData.Kind.Xmpp -> callXmppBuddy()

                    ImConversationData.Kind.Sip,
                    ImConversationData.Kind.Sms,
                    ImConversationData.Kind.SmsApi -> callInSipOrSmsConversation()
                }
            }
        }
    }

    /**
     * Dials the first participant's address. SMS_API conversations always use the primary account;
     * others use the conversation's account and fall back to the primary one, stopping silently if
     * neither exists. A failed call forwards phoneCtrl.lastError, when present, as ON_IM_ERROR.
     */
    open fun callInSipOrSmsConversation() {
        val participant = participantsSet.firstParticipantKey

        if (TextUtils.isEmpty(participant)) return

        val address = BuddyKeyUtils.getImAdressFromNewBuddyKey(participant)

        val userStaticName = conversationTitle
        var callerId: Account? = getAccount()

        if (type == ChatType.SMS_API) {
            callerId = accounts.primaryAccount
        }

        if (callerId == null) callerId = accounts.primaryAccount

        if (callerId == null) return

        BIAnalytics.get().reportUIClick("dial-from-IM")

        val reason = CallData.ECallType.Generic

        if (!phoneCtrl.call(address, callerId, userStaticName, reason)) {
            phoneCtrl.lastError?.let {
                firePresenterEvent(Events.ON_IM_ERROR, it)
            }
        }
    }

    /**
     * Zero numbers only logs, exactly one is dialed directly, and several open the number chooser,
     * which later calls callXmppNumber with the picked number.
     */
    private fun callXmppBuddy() {
        when (val buddy = buddyIfAvailable) {
            null -> CrashInDebug.with("ConvPresenter", "Buddy not found.")

            else -> when (buddy) {
                is XmppBuddy -> {
                    val pNumbers: List<String> = ChooseNumberOfBuddyPresenter.getNumbers(buddy)

                    if (pNumbers.isEmpty()) {
                        Log.e("ConvPresenter", "callXmppBuddy - unexpected case: xmpp buddy has no phone numbers")
                    } else if (pNumbers.size == 1) {
                        callXmppNumber(pNumbers[0])
                    } else if (pNumbers.size > 1) {
                        firePresenterEvent(Events.SHOW_XMPP_NUMBER_CHOOSER, buddy)
                    }
                }

                else ->
                    CrashInDebug.with("ConvPresenter", "Not an XMPP buddy.")
            }
        }
    }

    /**
     * Always dials from the primary account with the buddy's display name, or an empty name when
     * the participant is not an Xmpp buddy; the call result is not checked.
     */
    fun callXmppNumber(number: String) {
        val fName = (buddyIfAvailable as? XmppBuddy)
                ?.formattedNames
                ?.nameForDisplay
                ?: ""

        phoneCtrl.call(number, accounts.primaryAccount, fName)
    }

    /**
     * Closes and clears the conversation when its feature is turned off: IM presence governs IM
     * types and every chat room, SMS governs SMS types.
     */
    fun validateConversation() {
        when {
            (isImType || chatRoom != null) && !settings.getBool(ESetting.ImPresence) -> { cleanAndGoUp() }
            isSmsType && !settings.getBool(ESetting.Sms) -> { cleanAndGoUp() }
        }
    }

    /**
     * Deletes the selection through the data provider, then rejects each selected file-transfer
     * message through fileTransfer; each of those must carry instantMessageData. The success toast
     * is shown regardless of what was deleted.
     */
    fun deleteSelectedMessages() {
        dataProvider.deleteSelectedMessages()

        dataProvider.selectedFileTransferMessages
                .forEach {
                    fileTransfer.rejectMessage(it.instantMessageData!!)
                }

        firePresenterEvent(Events.SHOW_TOAST, getString(R.string.tMessagesDeleteSuccess))
    }

    /**
     * A null id crashes in debug builds and otherwise does nothing; a transfer message is
     * additionally rejected so its transfer stops.
     */
    fun deleteSelectedMessage(id: Long?) {
        if (id == null) {
            CrashInDebug.with("ConvPresenter", "Id us null")
            return
        }

        dataProvider.deleteMessageWithDbId(id)

        imData
                .getMessageById(id)
                ?.takeIf(InstantMessageData::isTransfer)
                ?.let(fileTransfer::rejectMessage)

        firePresenterEvent(Events.SHOW_TOAST, getString(R.string.tMessageDeleteSuccess))
    }

    fun copySelectedMessages(id: Long) {
        // Building the text runs through offloadLightWork; a null result means the message could
        // not be rendered and produces the copy-failed toast instead.
        offloadLightWork(Runnable {
            val message = dataProvider.getSelectedMessageAsString(id)

            if (message != null) {
                firePresenterEvent(Events.SEND_SINGLE_MESSAGE_TO_CLIPBOARD, message)
            } else {
                firePresenterEvent(Events.SHOW_TOAST, getString(R.string.tFailedToCopyMessageClipboard))
            }
        })
    }

    /**
     * Typing and draft cleanup need the conversation still loaded, so they run before cleanAndGoUp
     * clears it; a one-on-one is removed from imData, a room is deleted asynchronously.
     */
    fun handleDeleteConversation() {
        offloadLightWork(Runnable {
            sendTypingNotification(false)

            setLastUnsentMessage(null)

            imConversationData?.let { imData.removeConversation(it) }

            chatRoom?.let { chatApi.chatRoomApi.deleteRoomAsync(it) }

            firePresenterEvent(Events.SHOW_TOAST, getString(R.string.tSessionDeleted))

            cleanAndGoUp()
        })
    }

    /**
     * A message is forwarded either as its file, with empty text, when the transfer is valid for
     * forwarding, or as its raw text otherwise, never both; a transfer without fileInfo forwards
     * no file.
     */
    fun forwardMessageAtPosition(buddyList: Collection<Buddy>, id: Long) {
        dataProvider.getMessageWithId(id)?.let {
            val (message, fileInfo) =
                    if (it.isTransferValidForForwarding()) {
                        "" to it.fileInfo?.let(::listOf)
                    } else {
                        it.rawText to null
                    }

            forwardSelectedMessagesTo(buddyList, message, fileInfo ?: emptyList())
        }
    }

    fun forwardSelectedMessages(buddyList: Collection<Buddy>) {
        with(dataProvider) {
            // Unforwardable transfers only trigger a warning toast; the valid files and the
            // selected text are still forwarded.
            if (selectedFileTransferMessages
                            .any { !it.isTransferValidForForwarding() }) {
                firePresenterEvent(Events.SHOW_TOAST, getString(R.string.tMessagesNotForwared))
            }

            val images =
                    dataProvider.selectedFileTransferMessages
                            .filter {
                                it.isTransferValidForForwarding() &&
                                        it.fileInfo !== null
                            }
                            .map { it.fileInfo!! }

            // The selected text is built on imExecutorService, then forwardSelectedMessagesTo
            // hands the work on again through offloadLightWork.
            imExecutorService.execute(Runnable {
                val seletedMessages = selectedMessagesAsString.text

                forwardSelectedMessagesTo(buddyList, seletedMessages, images)
            })
        }
    }

    private fun forwardSelectedMessagesTo(collection: Collection<Buddy>, message: String, files: List<FileInfo>) {
        offloadLightWork(ConvPresenterForwardSelectedMessagesTask(this, collection, message, files))
    }

    /**
     * Every SIP buddy needs a registered account for its server and every XMPP buddy needs its own
     * account Registered; other buddy types pass. The returns inside the inline forEach leave the
     * whole method, and an empty list yields true.
     */
    internal fun isBuddyListValid(buddyList: Collection<Buddy>): Boolean {
        buddyList
                .forEach {
                    when (it) {
                        is SipBuddy -> {
                            with(it) {
                                if (!sipBuddyAccounts
                                                .findRegisteredAccountForServer(key.server)
                                                .hasValue) {
                                    return false
                                }
                            }
                        }

                        is XmppBuddy -> {
                            with(it) {
                                if (accounts
                                                .getAccount(key.accountIdentifier)
                                                ?.state != ERegistrationState.Registered) {
                                    return false
                                }
                            }
                        }
                    }
                }

        return true
    }

    /**
     * Forwards one message's rendered text; nothing happens when the message cannot be rendered.
     */
    fun forwardSMSMessageTo(numbers: ArrayList<PhoneNumber>, id: Long) {
        val messageToForward = dataProvider.getSelectedMessageAsString(id)

        if (messageToForward != null) {
            forwardSMSTo(numbers, messageToForward)
        }
    }

    fun forwardSelectedSMSMessagesTo(numbers: ArrayList<PhoneNumber>) {
        val messagesToForward = dataProvider.selectedMessagesAsString.text

        forwardSMSTo(numbers, messagesToForward)
    }

    /**
     * Requires exactly one active SMS account; with none or with two or more, the selection is
     * cleared and the no-active-SMS-account toast is shown. The forward bundle's conversation type
     * follows the account: SMS_API for SmsApi accounts, SMS otherwise.
     */
    private fun forwardSMSTo(numbers: ArrayList<PhoneNumber>, messagesToForward: String) {
        offloadLightWork(Runnable {
            val smsAccs = accounts.getAccounts(AccountsFilter.ACTIVE_SMS)
            val acc: Account? = if (smsAccs.size == 1) smsAccs[0] else null

            acc?.let { account ->
                with(Bundle()) {
                    if (account.type == EAccountType.SmsApi) {
                        putInt(KEY_CONVERSATION_TYPE, ChatType.SMS_API.typeId)
                    } else {
                        putInt(KEY_CONVERSATION_TYPE, ChatType.SMS.typeId)
                    }

                    putString("KEY_CHAT_ACCOUNT_IDENTIFIER", account.identifier)

                    putParcelableArrayList(
                            "RAW_SMS_NUMBERS",
                            numbers)

                    putString("INPUT_TEXT", messagesToForward)

                    firePresenterEvent(Events.FORWARD_MESSAGES, this)
                }
            } ?: run {
                firePresenterEvent(Events.CLEAR_SELECTION)

                firePresenterEvent(Events.SHOW_TOAST, getString(R.string.tNoActiveSmsAccount))
            }
        })
    }

    /**
     * Checks canAddMoreParticipants first, toasting with a resource id on failure. A one-on-one
     * becomes a new group chat of the picked buddies plus the current participants, opened on
     * success; a GroupChat of PCR_GROUPCHAT type gets the picked JIDs added directly, toasting
     * when that returns false. A GroupChat of any other type is left unchanged.
     */
    fun addParticipants(buddyList: Collection<XmppBuddy>) {
        if (!canAddMoreParticipants()) {
            firePresenterEvent(Events.SHOW_TOAST, R.string.tAddParticipantFailed)
        } else if (chatRoom?.kind != ChatRoom.Kind.GroupChat) {
            val buddiesKeys = buddyList
                    .map { it.buddyKey }

            addParticipantsDisposable?.dispose()

            addParticipantsDisposable = chatApi
                    .chatRoomApi
                    .createGroupChat(buddiesKeys + participantsSet.map { it.key })
                    .subscribe({
                        // The trailing let turns the when into an expression, so the compiler
                        // enforces that every StartNewGroupChatResult case is handled.
                        when (it) {
                            ChatRoomApiImpl.StartNewGroupChatResult.Timeout ->
                                toaster.toastLongWhenInForeground(getString(R.string.tOperationHasTimedOut))

                            is ChatRoomApiImpl.StartNewGroupChatResult.Error ->
                                toaster.toastLongWhenInForeground(it.message)

                            is ChatRoomApiImpl.StartNewGroupChatResult.Success -> {
                                firePresenterEvent(Events.START_CONVERSATION,
                                        Bundle().apply {
                                            putLong(KEY_CHAT_ROOM_ID, it.chatRoom.id)
                                        })
                            }
                        }.let { }
                    }, ConvPresenterAddParticipantsErrorHandler)
        } else if (chatRoom?.type == ChatType.PCR_GROUPCHAT.typeId.toLong()) {
            val jidList = buddyList.map { buddy -> buddy.key.jid }

            chatApi
                    .chatRoomApi
                    .addParticipantsToGroupChat(
                            chatRoom!!,
                            jidList)
                    .takeIf { it.not() }
                    ?.let {
                        firePresenterEvent(Events.SHOW_TOAST, R.string.tSomethingWrongTryAgain)
                    }
        }
    }

    /**
     * Remote sync is reported only for XMPP one-on-ones whose account is Registered and has
     * RemoteSyncEnabled; rooms and every other type return false.
     */
    fun remoteSyncEnabled(): Boolean {
        val res: Boolean
        val conversationData = imConversationData

        if (conversationData != null &&
                conversationData.type == ChatType.XMPP.typeId) {
            res = getAccount()?.state == ERegistrationState.Registered &&
                    getAccount()?.getBool(EAccountSetting.RemoteSyncEnabled) == true
        } else {
            res = false
        }

        return res
    }

    /**
     * Clears the stored title and the conversation, including disposables, before GO_UP so nothing
     * keeps updating the screen being left.
     */
    internal fun cleanAndGoUp() {
        mConversationTitle = ""

        clean()

        Log.getCallerStackStr(20)

        firePresenterEvent(Events.GO_UP)
    }

    /**
     * Presence changes of buddies outside the conversation are ignored, avoiding needless action
     * bar and participant text refreshes.
     */
    private fun handleBuddyPresenceChanged(buddy: Buddy) {
        if (participantsSet.containtsBuddyKey(buddy.buddyKey)) {
            firePresenterEvent(Events.UPDATE_ACTION_BAR)

            buddiesChangeProcessor.onNext(GenericSignal)
        }
    }

    /**
     * Builds the "To" label followed by one rounded chip per participant, using the contact
     * display name when a contact is found and the participant name otherwise. A chip uses the
     * inactive colour when the participant is offline or the PCR group chat is not ACTIVE. Each
     * chip is padded with single spaces and preceded by two spaces. The lookups are synchronous,
     * which is why the Flowable below runs this on the computation scheduler.
     */
    fun getParticipantsText(): CharSequence {
        val isActive = when (type) {
            ChatType.PCR_GROUPCHAT -> chatRoom?.state == ChatRoomState.ACTIVE
            else -> true
        }

        val participants = SpannableStringBuilder(context.getString(R.string.tTo))

        participantsSet.list
                .forEach {
                    val participant = it
                    val contact = findContactByNumber(participant.remoteAddress)
                    val displayName = contact?.displayName ?: participant.name
                    val spannable = SpannableString(" " + displayName + " ")

                    val colorId =
                            if (!participant.isOffline && isActive)
                                R.color.participant_background_active_color
                            else
                                R.color.participant_background_inactive_color

                    val span = RoundedBackgroundSpan(context, colorId, R.color.black)

                    spannable.setSpan(span, 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                    participants.append("  ")
                    participants.append(spannable)
                }

        return participants
    }

    /**
     * Conversation updates and buddy change signals are merged, the text is rebuilt on the
     * computation scheduler, and the 100 ms debounce collapses bursts into one rebuild.
     * buddiesChangeProcessor starts with a default signal, so a value is produced as soon as this
     * is subscribed.
     */
    fun getParticipantsTextFlowable(): Flowable<CharSequence> =
            conversationUpdatedSubject.toFlowable(BackpressureStrategy.LATEST)
                    .map(ConvPresenterParticipantsTextSignalMapper)
                    .mergeWith(buddiesChangeProcessor)
                    .observeOn(Schedulers.computation())
                    .map { getParticipantsText() }
                    .debounce(100, TimeUnit.MILLISECONDS, Schedulers.computation())

    /**
     * Each participant address maps to a found contact's display name, otherwise the nickname
     * derived from the address, and the names are passed to
     * ParticipantsSet.getShortParticipantList to form the short list.
     */
    fun getParticipantNames(): String {
        return ParticipantsSet.getShortParticipantList(
                context,
                participantsSet.list
                        .map { it.remoteAddress }
                        .map { Pair(it, findContactByNumber(it)) }
                        .map {
                            if (it.second != null) {
                                it.second?.displayName
                            } else {
                                Participant.getNickName(it.first)
                            }
                        })
    }

    fun getParticipantName(addr: String) = findContactByNumber(addr)?.displayName
            ?: Participant.getNickName(addr)

    /**
     * Same merge and debounce as getParticipantsTextFlowable, but producing the plain participant
     * names string.
     */
    fun getParticipantNamesFlowable(): Flowable<String> = conversationUpdatedSubject.toFlowable(BackpressureStrategy.LATEST)
            .map(ConvPresenterParticipantNamesSignalMapper)
            .mergeWith(buddiesChangeProcessor)
            .observeOn(Schedulers.computation())
            .map { getParticipantNames() }
            .debounce(100, TimeUnit.MILLISECONDS, Schedulers.computation())

    fun shouldParseHyperlinks() = settings.getBool(ESetting.ImHyperlinkPreview)

    // FileUpload

    fun sendImages(selectedImages: List<FileInfo>) {
        // File upload takes precedence over peer file transfer; with neither enabled, debug builds
        // crash and release builds do nothing.
        when {
            fileUpload.enabled -> uploadFiles(selectedImages, isImage = true)
            fileTransfer.enabled -> sendImagesWithFileTransfer(selectedImages)
            else -> CrashInDebug.with("ConvPresenter", "Nothing to send with.")
        }
    }

    /**
     * Requires a one-on-one record, since imConversationData is asserted non-null. A false result
     * toasts with a resource id, a true one highlights the conversation.
     */
    private fun sendImagesWithFileTransfer(selectedImages: List<FileInfo>) {
        selectedImages.let { images ->
            imConversationData!!
                    .also { conversation ->
                        fileTransfer
                                .sendImagesAsSingleTransfer(images, conversation)
                                .subscribeOn(Schedulers.io())
                                .subscribe(
                                        {
                                            if (!it) {
                                                firePresenterEvent(
                                                        Events.SHOW_TOAST,
                                                        R.string.tSendFileUnable)
                                            } else {
                                                highlightConversation()
                                            }
                                        },
                                        ConvPresenterSendImagesErrorHandler)
                                .addTo(disposables)
                    }
        }
    }

    /**
     * The attach button is shown only when a conversation is loaded, canSendMessages reports no
     * blocker, and chatApi allows files for it.
     */
    fun getPaperClipButtonVisible(): Boolean = getConversation()
            ?.let { canSendMessages() == 0 && chatApi.canSendAFile(it) } ?: false

    /**
     * Posts the host link into the conversation first, then starts a new collaboration or joins
     * the live one. sendMessage trims the link, so a blank link sends nothing but the conference
     * step still runs.
     */
    fun startHostWithParticipantInvite() {
        val link = settings.getStr(ESetting.CollabHostConferenceLink)

        sendMessage(link)

        if (!collaborationController.isConferenceLive) {
            collaborationController.startCollaboration(null)
        } else {
            collaborationController.tryToJoinCollabConference(null)
        }
    }

    /**
     * Only sends the configured host link as a message; nothing starts or joins a conference here.
     */
    fun inviteParticipantToJoinConf() {
        val link = settings.getStr(ESetting.CollabHostConferenceLink)

        link.let { sendMessage(link) }
    }

    fun sendFiles(selectedFiles: List<FileInfo>) {
        when {
            fileUpload.enabled -> uploadFiles(selectedFiles, isImage = false)
            fileTransfer.enabled -> sendFilesWithFileTransfer(selectedFiles)
            else -> CrashInDebug.with("ConvPresenter", "Nothing to send with.")
        }
    }

    /**
     * Same contract as sendImagesWithFileTransfer but through sendFiles, and the failure toast
     * carries a resolved string instead of a resource id.
     */
    private fun sendFilesWithFileTransfer(selectedFiles: List<FileInfo>) {
        selectedFiles.let { files ->
            imConversationData!!
                    .also { conversation ->
                        fileTransfer.sendFiles(files, conversation).subscribeOn(Schedulers.io()).subscribe({
                            if (!it) {
                                firePresenterEvent(
                                        Events.SHOW_TOAST,
                                        getString(R.string.tSendFileUnable))
                            } else {
                                highlightConversation()
                            }
                        }, ConvPresenterSendFilesErrorHandler)
                                .addTo(disposables)
                                .let { }
                    }
        }
    }

    /**
     * Requires a loaded conversation. If the upload service is not ready, the whole batch falls
     * back to peer file transfer when it is enabled and allowed for the conversation. Per-file
     * failures toast missing files and collect too-big files for that fallback, sent as one batch
     * after the loop. Example: one missing and two too-big files with transfer available give one
     * toast, then one transfer of the two.
     */
    private fun uploadFiles(selectedFiles: List<FileInfo>, isImage: Boolean) {
        val onStartSending: (List<FileInfo>) -> Unit = { files ->
            if (isImage) sendImagesWithFileTransfer(files) else sendFilesWithFileTransfer(files)
        }

        val conversation = getConversation()!!

        when (val res = fileUpload.uploadFiles(conversation, selectedFiles)) {

            InitiateUploadResult.OK -> Unit

            is InitiateUploadResult.AccountNotReady -> {
                with(res as InitiateUploadResult.AccountNotReady) {
                    toaster.toastLongWhenInBackgroundOrForeground(res.message)
                }
            }

            is InitiateUploadResult.ServiceNotReady -> {
                with(res as InitiateUploadResult.ServiceNotReady) {
                    if (fileTransfer.enabled && getConversation()!!.let {
                                fileTransfer.canSendAFile(it)
                            }) {
                        onStartSending(selectedFiles)
                    } else {
                        toaster.toastLongWhenInBackgroundOrForeground(message)
                    }
                }
            }

            is InitiateUploadResult.FilesFailed -> {
                val filesForTransfer = ArrayList<FileInfo>(0)

                with(res as InitiateUploadResult.FilesFailed) {
                    fails.forEach {
                        when (it.reason) {
                            is Reason.FileDoesNotExist -> {
                                toaster.toastLongWhenInBackgroundOrForeground(it.reason.message)
                            }

                            is Reason.FileTooBig -> {
                                if (fileTransfer.enabled && getConversation()!!.let {
                                            fileTransfer.canSendAFile(it)
                                        }) {
                                    filesForTransfer.add(it.filePath)
                                } else {
                                    toaster.toastLongWhenInBackgroundOrForeground(it.reason.message)
                                }
                            }
                        } //when
                    } //forEach

                    if (fileTransfer.enabled && filesForTransfer.any()) {
                        onStartSending(filesForTransfer)
                    }
                }
            }
        } //when
    } //uploadFiles

    /**
     * Passed to dataProvider as its load callback. An empty list deselects the conversation in the
     * list unless this is a Kind.ChatRoom; any non-empty list, or an empty chat room, highlights
     * it.
     */
    private fun onListLoaded(size: Int) {
        Log.d("ConvPresenter", "onListLoaded size $size")

        if (size == 0 && !isChatRoom) {
            deselectConversation()
        } else {
            highlightConversation()
        }
    }

    /**
     * A new Flowable on each read, mapped on the computation scheduler from the latest
     * conversation.
     */
    val privateChatRoomIconIsVisible: Flowable<Boolean>
        get() = conversationUpdatedSubject
                .toFlowable(BackpressureStrategy.LATEST)
                .observeOn(Schedulers.computation())
                .map(ConvPresenterPrivateChatRoomIconVisibleMapper)

    /**
     * Rendering the selected messages is offloaded, and the rendered object itself is sent with
     * SEND_TO_CLIPBOARD.
     */
    fun prepareSelectedMessagesForCopying() {
        offloadLightWork(Runnable {
            val selectedMessages = dataProvider.selectedMessagesAsString

            firePresenterEvent(Events.SEND_TO_CLIPBOARD, selectedMessages)
        })
    }

    /**
     * Acceptance is gated on write-storage permission: granting accepts the transfer, denying
     * rejects it. 132 is the request code handed to the permission helper.
     */
    fun acceptIncomingFileClicked(messageListItemData: MessageListItemData) {
        mLazy.permissionHelper
                .executeDependingOnPermission(
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        { acceptFileTransfer(messageListItemData) },
                        { rejectFileTransfer(messageListItemData) },
                        132,
                        getString(R.string.tFileWritePermissionRequestExplanation))
    }

    /**
     * The accept runs on imExecutorService; the item must carry instantMessageData.
     */
    private fun acceptFileTransfer(item: MessageListItemData) {
        imExecutorService
                .execute {
                    fileTransfer.acceptMessage(
                            item.instantMessageData!!)
                }
    }

    /**
     * Unlike accept and reject, the retry runs on the calling thread.
     */
    fun retryFileTransfer(messageListItemData: MessageListItemData) {
        fileTransfer.retryTransfer(messageListItemData.instantMessageData!!)
    }

    fun rejectFileTransfer(messageListItemData: MessageListItemData) {
        imExecutorService
                .execute {
                    fileTransfer.rejectMessage(
                            messageListItemData.instantMessageData!!)
                }
    }

    /**
     * Passed to dataProvider as its upload retry callback; needs a loaded conversation and the
     * item's conversationMessage. A non-empty error string from retryUpload is toasted.
     */
    private fun retryFileUploadAndToastForError(item: MessageListItemData) {
        fileUpload
                .retryUpload(
                        getConversation()!!,
                        item.conversationMessage!!)
                ?.takeIf { it.isNotEmpty() }
                ?.let {
                    toaster.toastLongWhenInForeground(it)
                }
    }

    fun cancelFileUpload(upload: FileUpload.Upload) {
        fileUpload.cancelUpload(upload.fileTransfer.handle())
    }

    fun cancelDownload(download: FileDownloads.Info) {
        fileDownloads.cancelDownload(download)
    }

    /**
     * Events fired to the view, several with payloads. SHOW_TOAST arrives with a String, an Int
     * resource id, or a nullable description, so its handler must accept all three.
     */
    enum class Events : IPresenterEventTypeEnum {
        GO_UP,
        SELECT_CONVERSATION_IN_LIST,
        CONVERSATION_UPDATED,
        SET_INPUT_TEXT,
        TITLE_UPDATED,
        GO_TO_CONTACT_EDIT_SCREEN,
        GO_TO_ADD_XMPP_BUDDY_SCREEN,
        SHOW_XMPP_NUMBER_CHOOSER,
        ON_IM_ERROR,
        SHOW_TOAST,
        FORWARD_MESSAGES,
        START_CONVERSATION,
        CHAT_STATE_CHANGED,
        UPDATE_ACTION_BAR,
        CANCELED_LOADING,
        ADD_MESSAGE_WORD,
        CLEAR_SELECTION,
        SEND_TO_CLIPBOARD,
        SEND_SINGLE_MESSAGE_TO_CLIPBOARD,
        INVALIDATE_MENU,
        CLOSE_SEARCH_VIEW;
    }

    /**
     * Distinguishes an unregistered account caused by WiFi-only registration without WiFi from the
     * general SMS and IM disabled message.
     */
    private fun getSMSIMPresenceErrorMsg(): Int =
            if (isWifiOnlyRegistration() && noWiFiConnectivity()) {
                R.string.tNotConnectedToWiFi
            } else {
                R.string.tSMSandIMDisabled
            }

    /**
     * False when no room is loaded; otherwise whatever chatApi reports for the room's key.
     */
    fun isActiveRoom(): Boolean {
        var res = false

        chatRoom?.let {
            res = chatApi.chatRoomApi.isChatRoomActive(it.chatKey)
        }

        return res
    }

    fun getBuddyByDisplayName(displayName: String) = xmppBuddies.getXmppBuddyByDisplayName(displayName)

    /**
     * Joins the room named by the invite JID, using cached server room info or a placeholder
     * LocalRoomInfo with empty strings, false and the current time. An already active room just
     * opens its local copy, when one exists.
     */
    fun joinRoom(roomInviteJid: String) {
        val chatKey = Jid.fromString(roomInviteJid)

        val info: LocalRoomInfo =
            imData
                    .chatRepo
                    .serverRoomsRepo
                    .get(chatKey)
                    ?: LocalRoomInfo(
                            "",
                            "",
                            chatKey,
                            "",
                            false,
                            System.currentTimeMillis())


        chatApi.chatRoomApi.let { roomApi ->
            if (roomApi.isChatRoomActive(chatKey)) {
                imData
                        .chatRepo
                        .getChatRoomByJid(chatKey)
                        ?.let {
                            goToChatRoom(it)
                        }
            } else {
                // Joining needs an active account with an SDK XMPP account. The error and
                // room-added watchers are filtered to this JID and added to disposables, so
                // clean() cancels them; RoomNotFound toasts, the room's arrival opens it.
                getAccount()?.takeIf { it.isActive }?.let { account ->
                    account.sdkXmppAccount?.let { sdkXmppAccount ->
                        roomApi.joinRooms(listOf(info), sdkXmppAccount)

                        chatApi
                                .chatRoomApi
                                .onErrorEventObservable
                                .filter { it.chatKey == chatKey }
                                .subscribe({ err ->
                                    when (err.type) {
                                        ChatRoomErrorType.RoomNotFound ->
                                            firePresenterEvent(
                                                    Events.SHOW_TOAST,
                                                    getString(R.string.tRoomNotAvailable))

                                        else -> Unit
                                    }
                                }, ConvPresenterRoomErrorEventsErrorHandler)
                                .addTo(disposables)


                        imData
                                .chatRepo
                                .onRoomAddedObservable
                                .flatMapIterable(ConvPresenterRoomsToIterable)
                                .filter { it.chatKey == chatKey }
                                .subscribe({
                                    goToChatRoom(it)
                                }, ConvPresenterRoomAddedErrorHandler)
                                .addTo(disposables)
                    }

                    // Returning Unit makes the elvis toast fire only when no active account
                    // exists; an active account without an SDK XMPP account therefore does nothing
                    // visible.
                    Unit
                }
                        ?: firePresenterEvent(
                                Events.SHOW_TOAST,
                                getString(R.string.tErrorJoiningChatRoom))
            }
        }
    }

    /**
     * Navigation carries the room as a TypedEvent payload rather than an Events value.
     */
    private fun goToChatRoom(chatRoom: ChatRoom) {
        firePresenterEvent(TypedEvent.GoToChatRoom(chatRoom))
    }

    /**
     * Finds the first buddy whose SIP address formatted as an email, or XMPP JID, equals the
     * address ignoring case. Not found toasts the address; a SIP or XMPP match builds a one-buddy
     * bundle and re-enters initConversation, replacing this presenter's conversation.
     */
    fun userWantsToChatWith(address: String) {
        val buddyList = buddies.getAllBuddies()

        val buddy =
                buddyList
                        .firstOrNull {
                            when (it) {
                                is SipBuddy -> it.key.formattedAsEmailAddress
                                is XmppBuddy -> it.key.jid.rawValue
                                else -> {
                                    CrashInDebug.with("ConvPresenter", "Buddy? $it")
                                    ""
                                }
                            }
                            .equals(address, true)
                        }

        when (buddy) {
            null -> {
                String.format(
                        getString(R.string.tAddressNotInBuddyList),
                        address)
                        .let {
                            firePresenterEvent(
                                    Events.SHOW_TOAST, it)
                        }
            }

            is XmppBuddy -> {
                with(Bundle()) {
                    val buddyIds =
                            ArrayList<String>()
                                    .apply { add(BuddyKeyUtils.getNewBuddyKey(buddy)) }

                    putStringArrayList("BUDDY_IDS", buddyIds)

                    putInt(KEY_CONVERSATION_TYPE, ChatType.XMPP.typeId)

                    initConversation(this)
                }
            }

            is SipBuddy -> {
                with(ArrayList<String>().apply {
                    add(BuddyKeyUtils.getNewBuddyKey(buddy))
                }) ids@{
                    with(Bundle()) {
                        putInt(
                                KEY_CONVERSATION_TYPE,
                                ChatType.SIP.typeId)

                        putStringArrayList(
                                "BUDDY_IDS",
                                this@ids)

                        initConversation(this)
                    }
                }
            }

            else ->
                CrashInDebug.with("ConvPresenter", "Unknown buddy type $buddy")
        }
    }

    /**
     * Dials with a null account and the address as display name; on failure the toast carries the
     * last error's description, which may be null.
     */
    fun userWantsToAudioCall(address: String) {
        val reason = CallData.ECallType.Generic

        if (!phoneCtrl.call(address, null, address, reason)) {
            firePresenterEvent(Events.SHOW_TOAST, phoneCtrl.lastError?.description)
        }
    }

    fun userWantsToVideoCall(address: String) {
        if (!phoneCtrl.callVideo(address, null, address)) {
            firePresenterEvent(Events.SHOW_TOAST, phoneCtrl.lastError?.description)
        }
    }

    /**
     * Any non-SMS conversation with a displayable bundle; the SMS counterpart, canViewContact,
     * additionally needs exactly one participant.
     */
    open fun canViewBuddy() = type != ChatType.SMS && getBundleForContactDisplay() != null

    fun canViewContact() = type == ChatType.SMS && participantList.size == 1 && getBundleForContactDisplay() != null

    /**
     * Each call builds a new chain from the latest conversation, so subscribers receive a value
     * immediately once one has been emitted.
     */
    fun getSearchMenuItemVisible(): Flowable<Boolean> =
            conversationUpdatedSubject
                    .toFlowable(BackpressureStrategy.LATEST)
                    .map(ConvPresenterSearchMenuItemVisibleMapper)

    fun getRoomSetttingsMenuItemVisible(): Flowable<Boolean> =
            conversationUpdatedSubject
                    .toFlowable(BackpressureStrategy.LATEST)
                    .map(ConvPresenterRoomSettingsMenuItemVisibleMapper)

    fun getMembersMenuItemVisible(): Flowable<Boolean> =
            conversationUpdatedSubject
                    .toFlowable(BackpressureStrategy.LATEST)
                    .map(ConvPresenterMembersMenuItemVisibleMapper)

    fun isParticipantsContainerVisible(): Flowable<Boolean> =
            conversationUpdatedSubject
                    .toFlowable(BackpressureStrategy.LATEST)
                    .observeOn(Schedulers.computation())
                    .map(ConvPresenterParticipantsContainerVisibleMapper)

    //getters
    private val conversationTitle: String
        get() {
            val chatRoom = this.chatRoom
            val imConversationData = this.imConversationData

            return when {
                // Title priority: the room name (required non-null), then the stored contact name,
                // then the participants string of the one-on-one, then empty.
                chatRoom != null -> {
                    Log.d("ConvPresenter", "Using chat room title.")

                    chatRoom.name!!
                }


                !mConversationTitle.isBlank() -> {
                    Log.d("ConvPresenter", "Using stored title.")

                    mConversationTitle
                }

                imConversationData != null -> {
                    Log.d("ConvPresenter", "Using IM title.")

                    ParticipantsSet(imConversationData.participants).participantsString
                }

                else -> {
                    Log.d("ConvPresenter", "Using blank title.")

                    ""
                }
            }

        }

    /**
     * A new set on each read: a one-on-one's participants string, or a room copy's members, owners
     * and invited with the user removed, or an empty set when nothing is loaded.
     */
    protected val participantsSet: ParticipantsSet
        get() {
            imConversationData?.let {
                return ParticipantsSet(it.participants)
            } ?: run {
                chatRoom?.let {
                    return it.copy().let {
                        val allParticipants = it.members + it.owners + it.invited
                        val pSet = ParticipantsSet(allParticipants).removeSelf()

                        pSet
                    }
                } ?: run {
                    return ParticipantsSet()
                }
            }
        }

    /**
     * Only one-on-ones resolve a buddy; for rooms this is always null.
     */
    val buddyIfAvailable: Buddy?
        get() = imConversationData?.participants?.let {
            buddies.getBuddyByNewKey(it)
        }

    /**
     * Falls back to -1 when neither record is loaded, preferring the one-on-one id.
     */
    val id: Long
        get() = imConversationData?.id ?: chatRoom?.id ?: -1

    //helpers
    private fun parseFromBundle(bundle: Bundle): Observable<Boolean> {
        return when {
            // An invalid bundle emits true without touching the current conversation; a valid one
            // clears it synchronously, when parseFromBundle is called rather than on subscription,
            // before parsing.
            !chatInitializer.isValid(bundle) -> {
                Log.d("ConvPresenter", "Bundle not valid.")

                Observable.just(true)
            }
            else -> {
                clean()

                chatInitializer.parse(bundle).map(ConvPresenterParseFromBundleMapper(this))
            }
        }
    }

    /**
     * Clearing the disposables also ends every subscription added through addTo. That includes any
     * join-room watchers, but not the conversationUpdatedSubject listener set up in onCreate.
     */
    fun clean() {
        // With both records null, type becomes INVALID, conversationId and getConversation return
        // null, and id returns -1.
        chatRoom = null

        imConversationData = null

        disposables.clear()
    }

    /**
     * One-on-ones take precedence and must have a non-null id or this throws; rooms map to
     * ChatRoomId.
     */
    val conversationId: ConversationId?
        get() {
            val imConversationData = this.imConversationData

            val conversationId =
                    when {
                        imConversationData != null ->
                            ConversationId.OneOnOneId(imConversationData.id!!)

                        chatRoom != null ->
                            ConversationId.ChatRoomId(chatRoom!!.id)

                        else -> null
                    }

            return conversationId
        }

    /**
     * Same precedence as conversationId, wrapping the record in the matching Conversation case.
     */
    fun getConversation(): Conversation? {
        val imConversationData = this.imConversationData

        val conversation = when {
            imConversationData != null -> Conversation.OneOnOne(imConversationData)
            chatRoom != null -> Conversation.ChatRoom(chatRoom!!)
            else -> null
        }

        return conversation
    }

    /**
     * distinctUntilChanged stops repeated conversation updates with the same visibility from
     * re-emitting.
     */
    fun getSmsCharacterCounterVisible(): Flowable<Boolean> = conversationUpdatedSubject
            .toFlowable(BackpressureStrategy.LATEST)
            .observeOn(Schedulers.computation())
            .map(ConvPresenterSmsCharacterCounterVisibleMapper)
            .distinctUntilChanged()

    /**
     * Passed to dataProvider as its download starter. When storage permission is required the
     * download starts only once it is granted; a denial triggers a data provider refresh so the
     * item redraws. 1001 is the request code handed to the helper.
     */
    private fun startADownload(
            conversationId: ConversationId,
            conversationMessageId: ConversationMessageId,
            uriString: String,
            fileName: String) {
        val needsWriteStorage_YES = fileDownloads.needsWriteExternalStoragePermission

        if (needsWriteStorage_YES) {
            mLazy.permissionHelper.executeDependingOnPermission(
                    Permission.WriteExternalStorage.code,
                    {
                        fileDownloads.start(
                                conversationId,
                                conversationMessageId,
                                uriString,
                                fileName)
                    },
                    { dataProvider.triggerRefresh() },
                    1001,
                    getString(R.string.tPermissionExternalStorageDownload)
            )
        } else {
            fileDownloads.start(
                    conversationId,
                    conversationMessageId,
                    uriString,
                    fileName)
        }
    }

    /**
     * Events whose payload is part of the type, so the view receives the chat room with the event
     * itself.
     */
    sealed class TypedEvent : IPresenterEventTypeEnum {
        class GoToChatRoom(val chatRoom: ChatRoom) : TypedEvent()
    }

}
