/*
 * The presenter keeps a small shared state: the current tab in mConversationTab, mirrored on
 * tabProcessor, the search string, the last built list in cachedData, and the badge map. Any
 * rebuild goes through refreshConversations, whether a debounced storage change, a settings
 * change, a search or a delete starts it. refreshConversations snapshots the tab and query, then
 * builds, filters and sorts the items inside offloadLightWork, caches and emits them, and
 * recomputes the badges. Calls must follow the lifecycle: onCreate seeds the tab and watches
 * settings, onSubscribe starts the streams, onUnsubscribe clears them, and onDestroy detaches and
 * disposes everything.
 */
package com.lanvino.voip.ui.main.im

import android.Manifest
import android.os.Bundle
import android.os.Parcelable
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.contacts.buddy.Buddy
import com.lanvino.common.controller.contacts.local.data.PhoneNumber
import com.lanvino.common.controller.im.ChatApi
import com.lanvino.common.controller.im.ConversationId
import com.lanvino.common.controller.im.ImData
import com.lanvino.common.controller.im.accountType
import com.lanvino.common.controller.im.chatroom.ChatRoomApiImpl
import com.lanvino.common.controller.im.roomdb.ChatRepoImpl
import com.lanvino.common.controller.im.roomdb.LocalRoomInfo
import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.controller.im.storiodb.entities.ImConversationData
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.ISettingsObserver
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.permission.PermissionHandler
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.uireusable.datatypes.ConversationListItemData
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.im.Participant
import com.lanvino.voip.R
import com.lanvino.voip.ui.main.contacts.ContactEditPresenter
import com.lanvino.voip.ui.main.settings.accountselect.AccountSelectScreen
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.util.EnumSet
import java.util.concurrent.TimeUnit

/**
 * The conversation list: one-on-one IM conversations and group chats (IM tab), SMS
 * conversations (SMS tab) and chat rooms (Rooms tab), newest first, filtered by the search
 * string. The list is rebuilt off the main thread whenever the IM or chat room storage changes
 * and handed to the adapter through [data]. It also starts new conversations (buddy, SMS and
 * contact pickers, group chats, joined rooms), deletes and leaves them, and saves their remote
 * party as a contact or buddy.
 */
open class ConversationListPresenter : AbstractPresenter() {

    /**
     * The order matters: firstVisibleTab walks values() in this order, so IM is preferred, then
     * SMS, then Rooms.
     */
    enum class ConversationTab { IM, SMS, Rooms }

    /**
     * Events fired to the screen; several carry data, e.g. SESSIONS_UPDATED carries whether the
     * list is empty, TAB_BADGE_UPDATE the badge map, and GO_TO_CHAT_ROOM_SCREEN the room id.
     */
    enum class Events : IPresenterEventTypeEnum {
        GO_TO_SESSION_DETAILS,
        GO_TO_CONTACT_EDIT_SCREEN,
        GO_TO_ADD_XMPP_BUDDY_SCREEN,
        GO_TO_CHAT_ROOM_SCREEN,
        TAB_BADGE_UPDATE,
        FILTER_TYPE_CHANGED,
        UPDATE_FAB,
        TAB_UPDATE,
        PRESENCE_UPDATE,
        OPEN_PRESENCE_CHANGE_SCR,
        SESSIONS_UPDATED,
        MESSAGE_RECEIVED,
        SHOW_CONTACT_SELECTOR,
        SHOW_SMS_PICKER,
        SHOW_CONTACT_PICKER,
        SHOW_TOAST,
        SHOW_ERROR
    }

    /**
     * These are getters, not stored values: each access reads BriaGraph again, so the presenter
     * uses whatever graph objects are current at the time.
     */
    private val settings: Settings get() = BriaGraph.settings
    private val accounts: IAccounts get() = BriaGraph.accounts
    private val imData: ImData get() = BriaGraph.imData
    private val chatApi: ChatApi get() = BriaGraph.chatApi
    private val chatRepo: ChatRepoImpl get() = imData.chatRepo
    private val chatRoomApi: ChatRoomApiImpl get() = chatApi.chatRoomApi

    /**
     * Holds the stream subscriptions; onUnsubscribe clears it so the next onSubscribe can add to
     * it again, and onDestroy disposes it for good.
     */
    private val subscriptions = CompositeDisposable()
    /**
     * A BehaviorProcessor replays the latest list to each new subscriber, so a screen that
     * subscribes late still gets the current data.
     */
    private val dataProcessor = BehaviorProcessor.create<ConversationListAdapter.Data>()
    /**
     * Emits the tab on every change; onCreate seeds it, and the swipe-refresh and new-item
     * flowables are mapped from it.
     */
    private val tabProcessor = BehaviorProcessor.create<ConversationTab>()

    /**
     * Set from the settings when the presenter is built, so the starting tab is the first visible
     * one in enum order.
     */
    private var mConversationTab: ConversationTab = firstVisibleTab()
    /**
     * An opaque value the screen stores with setSavedEventData and reads back later; nothing here
     * looks inside it.
     */
    private var mSavedEventData: Any? = null
    /**
     * The adapter position of the last visible row; handleExplicitUserNavigation treats rows 0
     * through this index as seen.
     */
    private var lastVisibleItem = 0

    /** The last list built; the adapter starts from it before the first emission of [data]. */
    var cachedData = ConversationListAdapter.Data(emptyList(), "")
        /**
         * Written only from the background runnable in refreshConversations.
         */
        private set

    /**
     * onBackpressureLatest means a slow consumer skips the lists in between and receives only the
     * newest.
     */
    val data: Flowable<ConversationListAdapter.Data> get() = dataProcessor.onBackpressureLatest()

    val adapterState = ConversationListAdapter.AdapterState(null)

    /** Search string of the search view; kept here so it survives the screen. */
    var activeSearchString: String = ""
        /**
         * Changed only through searchForRooms, which also starts the rebuild.
         */
        private set

    /** Set when an IM setting changed, so the screen closes its search view on resume. */
    var resetSearchAfterIMSettingChanged = false

    /** Which tabs show an unread badge, by tab. */
    val savedTabBadgeStates: MutableMap<ConversationTab, Boolean> = mutableMapOf()

    /** How long, in milliseconds, the error toast of a failed delete stays up. */
    val messageDelFailedErrorTime: Int = 3500

    /** The SMS account new SMS conversations are started from. */
    var smsAccount: Account? = null
        /**
         * Set by finishAccountSelection. checkPermissionsAndShowSmsPicker picks it again when it
         * is unset or no longer an active SMS account.
         */
        private set

    /**
     * Runs when any of the four observed settings changes. The changed set is not inspected: every
     * change flags the search reset, moves off a hidden tab if needed, refreshes the toolbar state
     * and rebuilds.
     */
    private val settingsObserver = ISettingsObserver { changed ->
        resetSearchAfterIMSettingChanged = true
        // If the current tab has just become hidden, fall back to the first visible one; e.g.
        // turning Sms off while on the SMS tab moves to IM when IM is visible.
        if (!isTabVisible(mConversationTab)) {
            setConversationTab(firstVisibleTab())
        }
        firePresenterEvent(Events.TAB_UPDATE)
        firePresenterEvent(Events.UPDATE_FAB)
        refreshConversations()
    }

    val conversationTab: ConversationTab get() = mConversationTab

    fun setConversationTab(tab: ConversationTab) {
        // Setting the same tab again does nothing, so neither the processor nor
        // FILTER_TYPE_CHANGED fires twice. This method does not rebuild the list itself.
        if (tab == mConversationTab) return
        mConversationTab = tab
        tabProcessor.onNext(tab)
        firePresenterEvent(Events.FILTER_TYPE_CHANGED)
    }

    val title: String get() = getString(R.string.tMessaging)

    /**
     * IM needs both FeatureImps and ImPresence, SMS needs FeatureImps and Sms, and Rooms needs the
     * IM conditions plus FeatureGroupChat.
     */
    val isImTabVisible: Boolean get() = settings.getBool(ESetting.FeatureImps) && settings.getBool(ESetting.ImPresence)

    val isSMSTabVisible: Boolean get() = settings.getBool(ESetting.FeatureImps) && settings.getBool(ESetting.Sms)

    val isChatRoomTabVisible: Boolean get() = isImTabVisible && settings.getBool(ESetting.FeatureGroupChat)

    /** The tabs are worth showing only when there is more than one. */
    val isFilterBarVisible: Boolean get() = listOf(isImTabVisible, isSMSTabVisible, isChatRoomTabVisible).count { it } > 1

    /** The own presence icon for the toolbar, or 0 when presence is off. */
    val presenceIcon: Int
        get() = if (settings.getBool(ESetting.ImPresence)) BriaGraph.ownPresenceManager.presence.status.iconResourceId else 0

    val noOfSMSAccounts: Int get() = accounts.getAccounts(AccountsFilter.ACTIVE_SMS).size

    /** Arguments of the account selection shown when several SMS accounts could send. */
    val selectSMSAccountData: Bundle
        get() = Bundle(2).apply {
            putSerializable("ACCOUNT_FILTER", AccountSelectScreen.FilterType.FILTER_SMS_ACTIVE)
            // An id of -1 is stored when no SMS account is chosen yet.
            putInt("ACCOUNT_ID", smsAccount?.id ?: -1)
        }

    override fun onCreate() {
        super.onCreate()
        // Seeds the tab processor so that subscribers get the first tab before any change. The
        // observer watches only the four settings that decide tab visibility.
        tabProcessor.onNext(mConversationTab)
        settings.attachWeakObserver(settingsObserver, EnumSet.of(ESetting.FeatureImps, ESetting.ImPresence, ESetting.Sms, ESetting.FeatureGroupChat))
    }

    override fun onDestroy() {
        // Detaches the observer and disposes the subscriptions before super.onDestroy. Once
        // disposed, a CompositeDisposable disposes anything added to it later at once.
        settings.detachObserver(settingsObserver)
        subscriptions.dispose()
        super.onDestroy()
    }

    override fun onSubscribe() {
        super.onSubscribe()
        // Changes from either store are debounced by 300 ms on the computation scheduler, so a
        // burst leads to one rebuild; e.g. five updates 50 ms apart give a single refresh 300 ms
        // after the last.
        Flowable.merge(imData.trackAll(), chatRepo.trackAllChanges())
            .debounce(REFRESH_DEBOUNCE_MS, TimeUnit.MILLISECONDS, Schedulers.computation())
            .subscribe({ refreshConversations() }, { CrashInDebug.with(TAG, it) })
            .addTo(subscriptions)
        // Each added message fires MESSAGE_RECEIVED with no data; this subscription does not
        // rebuild the list.
        imData.messageAdded
            .subscribe({ firePresenterEvent(Events.MESSAGE_RECEIVED) }, { CrashInDebug.with(TAG, it) })
            .addTo(subscriptions)
        BriaGraph.ownPresenceManager.presenceObservable
            .subscribe({ firePresenterEvent(Events.PRESENCE_UPDATE) }, { CrashInDebug.with(TAG, it) })
            .addTo(subscriptions)
    }

    override fun onUnsubscribe() {
        // clear, not dispose: the composite stays usable, so onSubscribe can add fresh
        // subscriptions next time.
        subscriptions.clear()
        super.onUnsubscribe()
    }

    // ------------------------------------------------------------------ list

    /** Rebuilds the list of the current tab off the main thread and hands it to the adapter. */
    fun refreshConversations() {
        // The tab and the query are read on the calling thread before offloading, so a rebuild
        // uses the values from when it was asked for, even if they change meanwhile.
        val tab = mConversationTab
        val query = activeSearchString
        offloadLightWork(Runnable {
            // Any exception in the rebuild is reported and swallowed; cachedData and the processor
            // then keep the previous list.
            try {
                // Items are built for the tab, then filtered by the query; e.g. the query "an"
                // keeps an item whose name or last message contains "An" in any case.
                val items = buildItems(tab).filter { matches(it, query) }
                val newData = ConversationListAdapter.Data(items, query)
                // cachedData is set before the emission and before updateTabBadges, which reads it
                // for the current tab.
                cachedData = newData
                dataProcessor.onNext(newData)
                updateTabBadges()
                // The event carries whether the filtered list is empty, so a search with no
                // results also counts as empty.
                firePresenterEvent(Events.SESSIONS_UPDATED, items.isEmpty())
            } catch (e: Exception) {
                CrashInDebug.with(TAG, e)
            }
        })
    }

    private fun buildItems(tab: ConversationTab): List<ConversationListItemData> {
        val context = context
        // Pairs of modification time and item, so that conversations from the IM store and group
        // chats from the chat repo sort together.
        val sorted = mutableListOf<Pair<Long, ConversationListItemData>>()
        when (tab) {
            // IM tab: XMPP and SIP conversations not marked deleted, plus all group chats. SMS
            // tab: SMS and SMS API conversations not marked deleted. Rooms tab: only rooms of kind
            // ChatRoom.
            ConversationTab.IM -> {
                (imData.getAllConversationsByType(ChatType.XMPP) + imData.getAllConversationsByType(ChatType.SIP))
                    .filter { !it.isDeleted }
                    .forEach { sorted.add(it.modTime to imItem(it)) }
                // Group chats are built directly, without the unread count that imItem adds.
                chatRepo.getAllGroupChats().forEach { sorted.add(it.modTime to ConversationListItemData(context, it)) }
            }
            ConversationTab.SMS ->
                (imData.getAllConversationsByType(ChatType.SMS) + imData.getAllConversationsByType(ChatType.SMS_API))
                    .filter { !it.isDeleted }
                    .forEach { sorted.add(it.modTime to imItem(it)) }
            // The kind filter leaves out GroupChat and Collab rooms; group chats show on the IM
            // tab instead.
            ConversationTab.Rooms ->
                chatRepo.getAllChatRooms()
                    .filter { it.kind == ChatRoom.Kind.ChatRoom }
                    .forEach { sorted.add(it.modTime to ConversationListItemData(context, it)) }
        }
        // Newest first by modTime; e.g. times 5, 9, 7 come out as 9, 7, 5. sortedByDescending is
        // stable, so items with equal times keep their insertion order.
        return sorted.sortedByDescending { it.first }.map { it.second }
    }

    private fun imItem(conversation: ImConversationData): ConversationListItemData =
        ConversationListItemData(context, conversation).also {
            // The unread count is queried from local storage per conversation, one query per item.
            it.noOfUnreadMsgs = imData.localStorage.getNumberOfUnreadMessagesForConversation(conversation.id)
        }

    private fun matches(item: ConversationListItemData, query: String): Boolean {
        // A blank query, including one of whitespace only, matches every item.
        if (query.isBlank()) return true
        // A room item matches on its room name and any other item on its buddy display name; the
        // last message text is checked in both cases.
        val name = item.chatRoom?.name ?: item.buddyDispplayName
        return name.contains(query, ignoreCase = true) || item.lastMessageText.contains(query, ignoreCase = true)
    }

    /** A tab carries a badge while one of its conversations has unread messages. */
    private fun updateTabBadges() {
        val states = mutableMapOf<ConversationTab, Boolean>()
        for (tab in ConversationTab.values()) {
            // A tab that is not visible short-circuits to false without being built. The current
            // tab reuses cachedData, which already reflects the search filter; each other visible
            // tab is built in full, with no filter.
            states[tab] = isTabVisible(tab) && if (tab == mConversationTab) {
                cachedData.items.any { it.noOfUnreadMsgs > 0 }
            } else {
                buildItems(tab).any { it.noOfUnreadMsgs > 0 }
            }
        }
        // The event fires only when some tab's badge changed; e.g. a second refresh with the same
        // unread state sends nothing.
        if (states != savedTabBadgeStates) {
            savedTabBadgeStates.clear()
            savedTabBadgeStates.putAll(states)
            firePresenterEvent(Events.TAB_BADGE_UPDATE, savedTabBadgeStates)
        }
    }

    fun searchForRooms(searchString: String) {
        activeSearchString = searchString
        refreshConversations()
    }

    fun updateLastVisibleItem(position: Int) {
        lastVisibleItem = position
    }

    /**
     * The user opened the list on purpose: the unread messages of the shown conversations count
     * as seen in the list (swiped), so they no longer raise notifications or the tab badge.
     */
    fun handleExplicitUserNavigation() {
        // take clamps to the list size, so a stale position past the end simply takes every item;
        // positions count from 0, hence the plus one.
        val shown = cachedData.items.take(lastVisibleItem + 1)
        offloadLightWork(Runnable {
            // Only rows with unread messages count, and mapNotNull skips rows without
            // imConversationData.
            shown.filter { it.noOfUnreadMsgs > 0 }
                .mapNotNull { it.imConversationData?.id }
                .forEach { chatRepo.markConversationSwiped(it) }
        })
    }

    /**
     * Swipe refresh follows the tab stream: it is enabled while the emitted tab is visible under
     * the current settings.
     */
    fun isSwipeRefreshEnabledFlowable(): Flowable<Boolean> = tabProcessor.map { isTabVisible(it) }

    /** The toolbar's "new" item starts IM and SMS conversations; rooms have their own buttons. */
    fun getMenuItemNewVisible(): Flowable<Boolean> = tabProcessor.map { it != ConversationTab.Rooms }

    /**
     * Search stays visible while a query is set, even when nothing matched, and hides only for an
     * empty list with no query; startWith(true) shows it before the first list arrives.
     */
    fun getMenuItemSearchVisible(): Flowable<Boolean> =
        dataProcessor.onBackpressureLatest().map { it.items.isNotEmpty() || it.searchQuery.isNotEmpty() }.startWith(true)

    fun listItemClicked(item: ConversationListItemData) {
        // Room items come first: an item with a chat room opens the room screen. Otherwise an IM
        // conversation opens the session details, and an item with neither does nothing.
        val chatRoom = item.chatRoom
        if (chatRoom != null) {
            firePresenterEvent(Events.GO_TO_CHAT_ROOM_SCREEN, chatRoom.id)
        } else {
            val conversation = item.imConversationData ?: return
            firePresenterEvent(Events.GO_TO_SESSION_DETAILS, Bundle(1).apply {
                putLong(ConvPresenter.KEY_CONVERSATION_ID, conversation.id)
            })
        }
    }

    fun presenceIconClicked() {
        firePresenterEvent(Events.OPEN_PRESENCE_CHANGE_SCR)
    }

    fun getSavedEventData(): Any? = mSavedEventData

    fun setSavedEventData(data: Any?) {
        mSavedEventData = data
    }

    // ------------------------------------------------------------------ delete / leave

    fun isDeleteImVisible(): Boolean = mConversationTab == ConversationTab.IM

    fun isDeleteSmsVisible(): Boolean = mConversationTab == ConversationTab.SMS

    /**
     * The owner may delete a room and everyone else may only leave it; items without a chat room
     * get neither option.
     */
    fun shouldShowDeleteChatRoom(item: ConversationListItemData): Boolean = item.chatRoom?.let { it.isUserOwner } ?: false

    fun shouldShowLeaveChatRoom(item: ConversationListItemData): Boolean = item.chatRoom?.let { !it.isUserOwner } ?: false

    fun deleteSession(item: ConversationListItemData) {
        deleteSession(item.getConversationId())
    }

    fun deleteSession(id: ConversationId) {
        // One-on-one conversations are removed from local storage inside offloadLightWork. Rooms
        // are deleted through the room API, which needs that account's service to be available.
        when (id) {
            is ConversationId.OneOnOneId -> offloadLightWork(Runnable {
                val conversation = imData.getConversationById(id.id)
                // A conversation already gone from storage reports the generic error instead of
                // the success toast.
                if (conversation == null) {
                    firePresenterEvent(Events.SHOW_ERROR, getString(R.string.tSomethingWrongTryAgain))
                } else {
                    imData.removeConversation(conversation)
                    firePresenterEvent(Events.SHOW_TOAST, R.string.tSessionDeleted)
                    refreshConversations()
                }
            })
            is ConversationId.ChatRoomId -> {
                // An unknown room id returns quietly, with no error shown.
                val chatRoom = chatRepo.getChatRoom(id.id) ?: return
                if (!chatApi.isServiceAvailable(chatRoom.accountId)) {
                    firePresenterEvent(Events.SHOW_ERROR, getString(R.string.tChatRoomServiceNotReady))
                    return
                }
                // The delete must complete within 2 seconds; a timeout ends in the error callback,
                // which shows the generic error.
                chatRoomApi.deleteRoomCompletable(chatRoom)
                    .timeout(2, TimeUnit.SECONDS, Schedulers.computation())
                    .subscribe({
                        firePresenterEvent(Events.SHOW_TOAST, R.string.tSessionDeleted)
                        refreshConversations()
                    }, {
                        CrashInDebug.with(TAG, it)
                        firePresenterEvent(Events.SHOW_ERROR, getString(R.string.tSomethingWrongTryAgain))
                    })
                    .addTo(subscriptions)
            }
        }
    }

    // ------------------------------------------------------------------ new conversations

    fun canCreateChatRoom(): Boolean = chatRoomApi.isServiceAvailableForAnyAccount()

    /**
     * Buddies can talk together only over one account of one kind: one SIP or XMPP buddy, or
     * several XMPP buddies of the same account able to group chat.
     */
    fun isBuddyListValid(buddies: Collection<Buddy>): Boolean {
        // Each buddy key becomes a Participant, whose type and account drive the checks below.
        val participants = buddies.map { Participant(it.buddyKey) }
        // An empty selection is valid and a single buddy must be SIP or XMPP. Several buddies must
        // all be XMPP on one account, and each must be group chat capable; e.g. two XMPP buddies
        // on different accounts fail.
        if (participants.isEmpty()) return true
        if (participants.size == 1) {
            return participants[0].type == EAccountType.Sip || participants[0].type == EAccountType.Xmpp
        }
        return participants.all { it.type == EAccountType.Xmpp && it.account == participants[0].account } &&
                participants.all { chatRoomApi.isGroupChatCapable(it.key) }
    }

    fun createGroupChat(participantIds: List<String>): Single<ChatRoomApiImpl.StartNewGroupChatResult> =
        chatRoomApi.createGroupChat(participantIds)

    fun joinSelectedRooms(rooms: Collection<LocalRoomInfo>) {
        // Rooms are grouped by account id, so each XMPP account joins its rooms in one call; a
        // missing account shows one toast for its whole group.
        rooms.groupBy { it.accId }.forEach { (accountId, roomsOfAccount) ->
            val account = accounts.getAccount(AccountsFilter.USER_AT_DOMAIN(accountId, EAccountType.Xmpp))
            val xmppAccount = account?.sdkXmppAccount
            if (xmppAccount == null) {
                firePresenterEvent(Events.SHOW_TOAST, R.string.tChatRoomServiceNotReady)
            } else {
                chatRoomApi.joinRooms(roomsOfAccount, xmppAccount)
            }
        }
    }

    /**
     * The SMS account was chosen among several: the recipients are picked next.
     */
    fun finishAccountSelection(account: Account) {
        // Stored before the picker check, which keeps it as long as it is still an active SMS
        // account.
        smsAccount = account
        checkPermissionsAndShowSmsPicker()
    }

    /**
     * The SMS picker lists the phone book, so the contacts permission is asked for first; the
     * picker opens either way once the user answered.
     */
    fun checkPermissionsAndShowSmsPicker() {
        // Keeps the chosen account only while it is among the active SMS accounts; otherwise the
        // first active one is taken, or null when there is none.
        if (smsAccount == null || accounts.getAccounts(AccountsFilter.ACTIVE_SMS).none { it.id == smsAccount?.id }) {
            smsAccount = accounts.getAccounts(AccountsFilter.ACTIVE_SMS).firstOrNull()
        }
        // With the permission already granted the picker opens at once; otherwise the request goes
        // out and onRequestPermissionsResult opens the picker.
        if (PermissionHandler.checkPermission(context, Manifest.permission.READ_CONTACTS)) {
            firePresenterEvent(Events.SHOW_SMS_PICKER)
        } else {
            requestOnePermission(Manifest.permission.READ_CONTACTS, REQUEST_CONTACTS_FOR_SMS_PICKER, getString(R.string.tPermissionContacts))
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults opens nothing; Android delivers one when the request was
        // interrupted.
        if (requestCode == REQUEST_CONTACTS_FOR_SMS_PICKER && grantResults.isNotEmpty()) {
            firePresenterEvent(Events.SHOW_SMS_PICKER)
        }
    }

    /** The picked recipients as the phone numbers the SMS conversation is started with. */
    fun getSMSNumbers(selected: ArrayList<Parcelable>?): ArrayList<PhoneNumber> =
        ArrayList(selected?.filterIsInstance<PhoneNumber>() ?: emptyList())

    // ------------------------------------------------------------------ save remote party

    private fun participantOf(item: ConversationListItemData): Participant? =
        item.imConversationData?.participants?.let { Participant(it) }

    /** An IM conversation whose remote party is no buddy yet, over a registered account. */
    fun canSaveBuddy(item: ConversationListItemData): Boolean {
        val conversation = item.imConversationData ?: return false
        // A remote party that is already a buddy has nothing to save. The account is looked up by
        // id and type, and a missing account also gives false.
        if (item.hasBuddy) return false
        val account = accounts.getAccount(AccountsFilter.USER_AT_DOMAIN(conversation.accountId, conversation.accountType))
            ?: return false
        // XMPP needs a registered account; SIP also needs the account's IsIMPresence setting; any
        // other kind never saves a buddy.
        return when (conversation.kind) {
            ImConversationData.Kind.Xmpp -> account.state == ERegistrationState.Registered
            ImConversationData.Kind.Sip -> account.state == ERegistrationState.Registered && account.getBool(EAccountSetting.IsIMPresence)
            else -> false
        }
    }

    /** An SMS conversation with one remote number that no contact holds. */
    fun canSaveContact(item: ConversationListItemData): Boolean {
        val conversation = item.imConversationData ?: return false
        // Needs an SMS-type conversation, no matched contact, no buddy, and a participant number
        // that is neither null nor empty; == true turns null into false.
        return conversation.isSMSType && !item.isContactMatched && !item.hasBuddy &&
                participantOf(item)?.numberForContact?.isNotEmpty() == true
    }

    /**
     * Only SIP conversations offer adding to an existing contact, and only when either a buddy or
     * a contact could be saved for them.
     */
    fun canAddToExisting(item: ConversationListItemData): Boolean =
        item.imConversationData?.kind == ImConversationData.Kind.Sip && (canSaveBuddy(item) || canSaveContact(item))

    fun handleSaveContact(item: ConversationListItemData) {
        // Without participants the method returns and fires no event.
        val participant = participantOf(item) ?: return
        firePresenterEvent(Events.GO_TO_CONTACT_EDIT_SCREEN, Bundle(4).apply {
            putSerializable(ContactEditPresenter.KEY_SCREEN_ACTION, ContactEditPresenter.ACTION_ADD)
            putSerializable(ContactEditPresenter.KEY_CONTACT_TYPE, ContactEditPresenter.ContactType.CONTACTS)
            putString(ContactEditPresenter.KEY_CONTACT_PHONE_NUMBER, participant.numberForContact)
            putInt(ContactEditPresenter.KEY_PHONE_TYPE, PHONE_TYPE_MOBILE)
        })
    }

    fun handleSaveBuddy(item: ConversationListItemData) {
        val conversation = item.imConversationData ?: return
        val participant = participantOf(item) ?: return
        val account = accounts.getAccount(AccountsFilter.USER_AT_DOMAIN(conversation.accountId, conversation.accountType))
        // Checked before the type switch: while the own presence is offline, adding an XMPP buddy
        // is refused and only a toast is shown.
        if (participant.type == EAccountType.Xmpp && BriaGraph.ownPresenceManager.presence.isStatusOffline) {
            firePresenterEvent(Events.SHOW_TOAST, R.string.tBuddyAddUnabledWhenOffline)
            return
        }
        // SIP opens the contact editor in buddy mode with the remote address; XMPP opens the
        // add-buddy screen; any other type shows a failure toast. The account identifier goes in
        // only when the account was found.
        when (participant.type) {
            EAccountType.Sip -> firePresenterEvent(Events.GO_TO_CONTACT_EDIT_SCREEN, Bundle(6).apply {
                account?.let { putString(ContactEditPresenter.KEY_ACCOUNT_IDENTIFIER, it.identifier) }
                putSerializable(ContactEditPresenter.KEY_SCREEN_ACTION, ContactEditPresenter.ACTION_ADD)
                putSerializable(ContactEditPresenter.KEY_CONTACT_TYPE, ContactEditPresenter.ContactType.BUDDIES)
                putString(ContactEditPresenter.KEY_CONTACT_PHONE_NUMBER, participant.remoteAddress)
                putInt(ContactEditPresenter.KEY_PHONE_TYPE, PHONE_TYPE_SOFTPHONE)
                putString(ContactEditPresenter.KEY_DISPLAY_NAME, conversation.displayName)
            })
            EAccountType.Xmpp -> firePresenterEvent(Events.GO_TO_ADD_XMPP_BUDDY_SCREEN, Bundle(2).apply {
                putString("KEY_REMOTE_ADDRESS", participant.remoteAddress)
                account?.let { putString("KEY_ACCOUNT_IDENTIFIER", it.identifier) }
            })
            else -> firePresenterEvent(Events.SHOW_TOAST, R.string.tAddXMPPBuddyFailure)
        }
    }

    /**
     * Created lazily and reset when the saga ends in contactSelected, so only one such flow runs
     * at a time.
     */
    private var addToExistingSaga: AddContactDataToExistingContactSaga? = null

    /**
     * Adding a conversation's remote party to an existing contact takes two steps: the
     * conversation is chosen from the list (its pop-up item), then the contact in the contact
     * picker; the contact editor then opens with the number added.
     */
    fun addContactDataToExistingContactSaga(): AddContactDataToExistingContactSaga =
        addToExistingSaga ?: AddContactDataToExistingContactSaga().also { addToExistingSaga = it }

    /**
     * An inner class, so it can read the presenter's accounts and fire its events; the chosen item
     * is held between the two steps.
     */
    inner class AddContactDataToExistingContactSaga {
        private var item: ConversationListItemData? = null

        fun conversationSelectedAndPopupItemClicked(item: ConversationListItemData) {
            // A second selection made before a contact is picked replaces the first item.
            this.item = item
            firePresenterEvent(Events.SHOW_CONTACT_PICKER)
        }

        fun contactSelected(contactId: String) {
            // A contact pick with no stored item is ignored. Otherwise the saga is reset before
            // the event is built, so the next flow starts fresh even when the item lacks data.
            val selected = item ?: return
            item = null
            addToExistingSaga = null
            val conversation = selected.imConversationData ?: return
            val participant = participantOf(selected) ?: return
            // Counts as SIP only for a SIP participant of a conversation that is not SMS-type;
            // e.g. a SIP participant in an SMS-type conversation takes the contact branch, with
            // numberForContact and the mobile phone type.
            val sip = participant.type == EAccountType.Sip && !conversation.isSMSType
            firePresenterEvent(Events.GO_TO_CONTACT_EDIT_SCREEN, Bundle(6).apply {
                if (sip) {
                    accounts.getAccount(AccountsFilter.USER_AT_DOMAIN(participant.account, EAccountType.Sip))
                        ?.let { putString(ContactEditPresenter.KEY_ACCOUNT_IDENTIFIER, it.identifier) }
                }
                putSerializable(ContactEditPresenter.KEY_SCREEN_ACTION, ContactEditPresenter.ACTION_EDIT)
                putString("CONTACT_ID", contactId)
                putSerializable(ContactEditPresenter.KEY_CONTACT_TYPE,
                    if (sip) ContactEditPresenter.ContactType.BUDDIES else ContactEditPresenter.ContactType.CONTACTS)
                putString(ContactEditPresenter.KEY_CONTACT_PHONE_NUMBER, if (sip) participant.remoteAddress else participant.numberForContact)
                putInt(ContactEditPresenter.KEY_PHONE_TYPE, if (sip) PHONE_TYPE_SOFTPHONE else PHONE_TYPE_MOBILE)
            })
        }
    }

    // ------------------------------------------------------------------ helpers

    private fun isTabVisible(tab: ConversationTab): Boolean = when (tab) {
        // Reads the settings on every call, so the result changes as the settings do.
        ConversationTab.IM -> isImTabVisible
        ConversationTab.SMS -> isSMSTabVisible
        ConversationTab.Rooms -> isChatRoomTabVisible
    }

    /**
     * Falls back to IM when no tab is visible, so a tab is always set.
     */
    private fun firstVisibleTab(): ConversationTab =
        ConversationTab.values().firstOrNull { isTabVisible(it) } ?: ConversationTab.IM

    companion object {
        private const val TAG = "ConversationListPresenter"
        /**
         * Quiet period, in milliseconds, that storage changes must leave before a rebuild.
         */
        private const val REFRESH_DEBOUNCE_MS = 300L
        /**
         * The request code that onRequestPermissionsResult matches before opening the SMS picker.
         */
        private const val REQUEST_CONTACTS_FOR_SMS_PICKER = 141

        /** Phone type of a mobile number in the contact editor (as the SMS conversation screen passes it). */
        private const val PHONE_TYPE_MOBILE = 2

        /** Phone type the contact editor reads as a softphone address. */
        private const val PHONE_TYPE_SOFTPHONE = -999
    }
}
