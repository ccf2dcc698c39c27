/*
 * Keeps the SIP account's personal address book and global directory search results from the SOPI
 * client in memory, and tracks presence for address-book friends. Account channel state changes
 * drive the lifecycle: Created builds the SOPI client, Registered attaches the event handler and
 * subscribes, and Unregistered or Deleted empties the lists. The handler rebuilds mFriendsList on
 * each personal address book update and then starts presence subscriptions. It also fills
 * mDirectoryList when a search result arrives. Presence changes from SipBuddyPresenceController
 * update matching friends, and loss of network clears both lists. Changes are announced through
 * mObservers and friendListUpdatedSubject.
 */
package com.lanvino.common.controller.contacts.genband

import android.content.Context
import android.text.TextUtils
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.IAccountsStateObserver
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter
import com.lanvino.common.controller.accounts.core.registration.AbstractRegistrationManager
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannel
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannelData
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState
import com.lanvino.common.controller.accounts.core.registration.channels.sip.ESipRegistrationState
import com.lanvino.common.controller.buddy.BuddyAvailability
import com.lanvino.common.controller.contacts.buddy.BuddyRequests
import com.lanvino.common.controller.im.SipChatParticipantKey
import com.lanvino.common.controller.presence.BuddyPresence
import com.lanvino.common.controller.presence.EPresenceStatus
import com.lanvino.common.controller.presence.SipBuddyPresenceController
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.network.NetworkStateReceiver
import com.lanvino.common.rx.GenericSignal
import com.lanvino.common.sdkwrapper.PresenceWatcherSubsClient
import com.lanvino.common.sdkwrapper.SipStackManager
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.IObservable
import com.lanvino.common.util.Log
import com.lanvino.common.util.SyncObservableDelegate
import com.lanvino.common.util.Utils
import com.rendator.sdk.SipAccount
import com.rendator.sdk.SipGenbandSopiApi
import com.rendator.sdk.SipPhone
import com.rendator.sdk.SipPresenceCfgApi
import com.rendator.sdk.handler.SipGenbandSopiHandler
import com.rendator.sdk.pb.Genbandsopi
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Is responsible for collecting information about Genband contacts from Sopi api
 * (Personal-Address books and Global-address books).
 */
class GenbandContactModule(
        private val context: Context,
        private val accounts: IAccounts,
        private val sipBuddyPresenceController: SipBuddyPresenceController,
        private val networkStateReceiver: NetworkStateReceiver,
        private val sipStackManager: SipStackManager,
        buddyRequests: BuddyRequests
) {
    /**
     * Each async delete or modify call overwrites its disposable, so destroy can dispose only the
     * latest one of each kind.
     */
    private var deleteAddressBookDisposable: Disposable? = null
    private var modifyAddressBookDisposable: Disposable? = null
    private var networkDisposable: Disposable? = null

    /**
     * The directory search state moves to InProgress when a search is sent, and to Finished when
     * the search string is empty or a result arrives.
     */
    private enum class SearchingStatusProcess { Uninitialised, InProgress, Finished }
    private var directoryStatusProcess = SearchingStatusProcess.Uninitialised
    val isDirectoryDataLoading: Boolean
        get() = directoryStatusProcess == SearchingStatusProcess.InProgress

    /**
     * mSopiApi stays null until the SIP channel reaches Created. mSopiHandle holds the client
     * handle from createClient and is set to -1 by destroy. Because the handle starts at 0 rather
     * than -1, isSopiDetach relies on the null mSopiApi before setup.
     */
    @JvmField
    internal var mSopiApi: SipGenbandSopiApi? = null
    @JvmField
    internal var mSopiHandle: Int = 0

    /**
     * Set to true the first time addFriendSubscription sees a non-blank presence list URI. Nothing
     * in this class sets it back to false.
     */
    private var PRESENCE_LIST_ENABLED = false

    /**
     * Serialized so that onNext may be called from the SDK handler, the main thread and presence
     * callbacks without breaking the subject's contract.
     */
    private var friendListUpdatedSubject: Subject<GenericSignal> = PublishSubject.create<GenericSignal>().toSerialized()

    private var mDirectoryList: MutableList<FriendDataObject>
    private val mObservers: SyncObservableDelegate<IObserver>
    /**
     * A copy-on-write list lets the presence observer and getFriendList iterate while the SOPI
     * handler clears and refills it, without a ConcurrentModificationException.
     */
    @JvmField
    internal val mFriendsList: CopyOnWriteArrayList<FriendDataObject>

    interface IObserver {
        fun onFriendListUpdated()
        fun onDirectoryContactListUpdated()
        fun onFriendPresenceChanged(friendDataObject: FriendDataObject?)
    }

    /**
     * Online returns a new list of friends whose presence reports online, kept in address book
     * order. Friends with null presence are left out. Any other value returns a copy of every
     * friend sorted by displayName.
     */
    fun getFriendList(buddyAvailability: BuddyAvailability): List<FriendDataObject> =
            when (buddyAvailability) {
                BuddyAvailability.Online -> ArrayList<FriendDataObject>()
                        .also { list ->
                            mFriendsList.forEach { friendDataObject ->
                                if (friendDataObject.presence?.isStatusOnline == true) {
                                    list.add(friendDataObject)
                                }
                            }
                        }
                else -> mFriendsList.sortedBy { it.displayName }
            }

    /**
     * After this, isSopiDetach returns true, so add, modify and delete calls return without doing
     * anything. The observers are detached so that later presence or account events no longer
     * reach this module.
     */
    fun destroy() {
        mSopiApi?.destroy(mSopiHandle)
        mSopiApi = null
        mSopiHandle = -1

        deleteAddressBookDisposable?.dispose()
        modifyAddressBookDisposable?.dispose()
        networkDisposable?.dispose()

        sipBuddyPresenceController.observable.detachObserver(mPresenceCtrlObserver)
        accounts.detachStateObserver(accountsStateObserver)
    }

    /**
     * Removes the handler only if it is registered and then unsubscribes. The client itself is not
     * destroyed, so a later Registered state can subscribe again with the same handle.
     */
    fun unSubsribeSopiApi() {
        if (mSopiApi != null) {
            if (mSopiApi?.handlers?.contains(sipGenbandSopiHandler) == true) {
                mSopiApi?.removeHandler(sipGenbandSopiHandler)
            }
            mSopiApi?.unsubscribe(mSopiHandle)
        }
    }

    /**
     * Returns early if setupConfigurationSopiApi has not run. The handler is added at most once.
     * Address-book subscription and the presence model call happen only when the account enables
     * the personal address book.
     */
    fun subsribeSopiApi(sdkSipAccount: SipAccount, account: Account) {
        if (mSopiApi == null) return

        if (mSopiApi?.handlers?.contains(sipGenbandSopiHandler) == false) {
            mSopiApi?.addHandler(sipGenbandSopiHandler)
        }
        if (account.getBool(EAccountSetting.GenbandAccEnablePersonalAddressBook)) {
            mSopiApi?.subscribe(mSopiHandle, sdkSipAccount.handle())

            val chatApi = SipPresenceCfgApi.get(sipStackManager.sipPhone as SipPhone)
            chatApi?.setSipPresenceModel(1)
        }
    }

    fun setupConfigurationSopiApi(sipAccount: SipAccount, account: Account) {
        mSopiApi = SipGenbandSopiApi.get(sipStackManager.sipPhone as SipPhone)
        mSopiApi?.setSubscriptionHandler(sipAccount.handle())

        val settings = Genbandsopi.GenbandSopiClientSettings()
        settings.username = "${account.getStr(EAccountSetting.UserName)}@${account.getStr(EAccountSetting.Domain)}"
        settings.password = account.getStr(EAccountSetting.Password)
        if (Utils.Build.getBrandName(context) == "GENBAND-BTSpain") {
            settings.userAgent = Settings.get(context).getStr(ESetting.HttpUserAgent)
        }
        settings.serverUrl = account.getStr(EAccountSetting.GenbandAccSopiServer)
        settings.ignoreCertValidation(account.getBool(EAccountSetting.GenbandAccIgnoreSopiCertVerify))
        mSopiHandle = mSopiApi!!.createClient(settings)
    }

    /**
     * Removes the presence subscription for a friend.
     */
    internal fun removeFriendSubscription(gContactDo: FriendDataObject, dueToBG: Boolean) {
        // The account getter throws if no SIP account exists.
        val account = account
        val listUsingDisabled = TextUtils.isEmpty(account.getStr(EAccountSetting.GenbandPresenceListUri))

        // When a presence list URI is configured and the removal is due to BG, the last known
        // presence is kept. In every other case it is cleared.
        if (listUsingDisabled || !dueToBG) {
            gContactDo.presence = null
        }
        gContactDo.isAlreadySubscribed = false

        val key = SipChatParticipantKey.tryCreateFromString(gContactDo.softphoneNumber)
        // A per-contact SIP unsubscribe is sent only when no presence list URI is set. With a list
        // URI, only the local flags change.
        if (listUsingDisabled && key != null) {
            sipBuddyPresenceController.sipUnsubscribe(account, key)
        }
    }

    @Synchronized
    private fun startFriendsSubscriptions(list: List<FriendDataObject>) {
        // An empty list returns early, after the observers are notified.
        if (list.isEmpty()) {
            fireOnFriendListUpdated()
            return
        }

        // Only friends that want presence and are not yet subscribed get a subscription. Observers
        // are notified once after the whole batch.
        list
                .filter { it.isSubscribeToListenPresenceChanges && !it.isAlreadySubscribed }
                .forEach { addFriendSubscription(it) }

        fireOnFriendListUpdated()
    }

    /**
     * Add a report presence subscription for an existing Friend.
     */
    internal fun addFriendSubscription(gContactDo: FriendDataObject) {
        // Skips friends that are already subscribed, and skips all subscriptions while the SIP
        // account is not Registered.
        if (gContactDo.isAlreadySubscribed) {
            Log.d(TAG, "Already subscribed - ${gContactDo.displayName}")
            return
        }
        val account = account
        if (account.state !== ERegistrationState.Registered) {
            Log.w(TAG, "addFriendSubscription - account not registered")
            return
        }

        val str = account.getStr(EAccountSetting.GenbandPresenceListUri)
        // A null or whitespace-only URI counts as disabled; for example, "  " trims to empty, so
        // listUsingDisabled is true.
        val listUsingDisabled = (str?.trim { it <= ' ' })?.isEmpty() ?: true
        if (!listUsingDisabled) {
            PRESENCE_LIST_ENABLED = true
        }

        if (gContactDo.isSubscribeToListenPresenceChanges && !gContactDo.isAlreadySubscribed) {
            try {
                // With the list disabled, the friend is marked Offline and flagged subscribed
                // without any SIP subscribe. With the list enabled and no presence yet, the friend
                // is marked Offline locally and then falls through to the SIP subscribe.
                if (!PRESENCE_LIST_ENABLED || gContactDo.presence == null) {
                    //local offline
                    gContactDo.presence = BuddyPresence(EPresenceStatus.Offline, "")

                    if (listUsingDisabled) {
                        gContactDo.isAlreadySubscribed = true
                        return
                    }
                }

                val key = SipChatParticipantKey.tryCreateFromString(gContactDo.softphoneNumber)
                // If the key cannot be parsed or the subscribe fails, presence and the flag are
                // reset, so the next startFriendsSubscriptions tries this friend again.
                if (key == null || !sipBuddyPresenceController.sipSubscribe(account, key)) {
                    gContactDo.presence = null
                    gContactDo.isAlreadySubscribed = false
                }
                else {
                    gContactDo.isAlreadySubscribed = true
                }
            }
            catch (e: Exception) {
                // Exceptions are only reported. Flags already set before the failure stay as they
                // are.
                CrashInDebug.with(TAG, e)
            }
        }
    }

    /**
     * The !! throws when the accounts list holds no SIP account, and every caller of this property
     * inherits that.
     */
    val account: Account
        get() = accounts.getAccount(AccountsFilter.SIP)!!

    /**
     * Returns the first friend whose uniqueIdentifier equals the key, or null for an empty key or
     * no match.
     */
    fun getBasicFriend(friendKey: String): FriendDataObject? {
        if (TextUtils.isEmpty(friendKey)) return null

        return mFriendsList.asSequence()
                .find { it.uniqueIdentifier.equals(friendKey) }
    }

    fun getDirectoryFriend(friendKey: String): FriendDataObject? {
        if (TextUtils.isEmpty(friendKey)) return null

        return mDirectoryList.asSequence()
                .find { it.uniqueIdentifier.equals(friendKey) }
    }

    /**
     * Looks in the address book first and falls back to the directory search results, so an
     * address-book entry wins when both share a key.
     */
    fun fetchFriendByFriendKey(friendKey: String?): FriendDataObject? {
        if (TextUtils.isEmpty(friendKey)) return null

        val basicFriend: FriendDataObject? = getBasicFriend(friendKey!!)
        return basicFriend ?: getDirectoryFriend(friendKey)
    }

    /**
     * Get the address-book friend whose softphone number equals the given address.
     */
    fun getFriendContactByPrimaryAddress(address: String): FriendDataObject? {
        // Matching is exact string equality. A number stored with a domain suffix does not match
        // the same number without it.
        if (TextUtils.isEmpty(address)) return null

        return mFriendsList.asSequence()
                .find { it.softphoneNumber == address }
    }

    /**
     * True when the client was never set up or has been destroyed, because destroy sets the handle
     * to -1 and the API to null.
     */
    private fun isSopiDetach() = mSopiHandle == -1 || mSopiApi == null

    @Synchronized
    fun deleteAddrBookEntry(friendDataObject: FriendDataObject) {
        if (isSopiDetach()) return
        // The SDK call runs on the computation scheduler. If it fails, the whole address book is
        // requested again so that the local list resyncs through onPersonalAddressBookUpdated.
        deleteAddressBookDisposable = Completable.fromRunnable {
            try {
                Log.d(TAG, "deleteAddrBookEntry ${friendDataObject.nickName}")
                val nickName = friendDataObject.nickName
                mSopiApi?.deleteAddressBookEntry(mSopiHandle, nickName)
            } catch (e: Exception) {
                CrashInDebug.with(TAG, "deleteAddrBookEntry error: ", e)
                mSopiApi?.requestAddressBook(mSopiHandle)
            }
        }
                .subscribeOn(Schedulers.computation())
                .subscribe()
    }

    @Synchronized
    fun addAddressBookEntry(gContactDo: FriendDataObject) {
        try {
            if (isSopiDetach()) return

            if (Settings.get(context).getBool(ESetting.ShowUriDomain)) {
                if (!gContactDo.softphoneNumber.contains("@")) {
                    gContactDo.softphoneNumber = gContactDo.softphoneNumber + "@" + account.getStr(EAccountSetting.Domain)
                }
            }
            // The entry is always stored as a personal address book entry, whatever its type was
            // before.
            gContactDo.type = FriendDataObject.ContactType.ePab

            val addressBookEntry = GenbandContactDataConversion.getAddressBookEntry(gContactDo)
            mSopiApi?.addAddressBookEntry(mSopiHandle, addressBookEntry)
        } catch (e: Exception) {
            CrashInDebug.with(TAG, "addAddrBookEntry error:", e)
            mSopiApi?.requestAddressBook(mSopiHandle)
        }
    }

    @Synchronized
    fun modifyAddrBookEntry(friendDataObject: FriendDataObject) {
        // nickName is the key that updateAddressBookEntry uses to find the server entry, so an
        // empty one is rejected.
        if (isSopiDetach() || TextUtils.isEmpty(friendDataObject.nickName)) {
            Log.e(TAG, "modifyAddrBookEntry error, no genband account")
            return
        }

        modifyAddressBookDisposable = Completable
                .fromRunnable {
                    try {
                        val addressBookEntry = GenbandContactDataConversion.getAddressBookEntry(friendDataObject)
                        mSopiApi?.updateAddressBookEntry(mSopiHandle, friendDataObject.nickName, addressBookEntry)
                    } catch (e: Exception) {
                        CrashInDebug.with(TAG, "modifyAddrBookEntry error: ", e)
                        mSopiApi?.requestAddressBook(mSopiHandle)
                    }
                }
                .subscribeOn(Schedulers.computation())
                .subscribe()
    }

    /**
     * Returns the live list, which is cleared and refilled by the search handler and by clearing.
     * It is not a snapshot.
     */
    fun getGenbandDirectoryList(): List<FriendDataObject> = mDirectoryList

    /**
     * An empty string ends the search and empties results at once. Otherwise results arrive
     * asynchronously in onGlobalAddressBookSearchResult, which sets the state to Finished.
     */
    fun setDirectorySearchString(searchString: String) {
        if (TextUtils.isEmpty(searchString)) {
            directoryStatusProcess = SearchingStatusProcess.Finished
            clearDirectoryCollection()
        } else {
            directoryStatusProcess = SearchingStatusProcess.InProgress
            mSopiApi?.searchGlobalDirectory(mSopiHandle, searchString, 100)
        }
    }

    /**
     * Notifies only friend-list listeners, even though the directory is cleared too. The network
     * path in init adds the directory notification itself.
     */
    private fun clearAllCollections() {
        mDirectoryList.clear()
        mFriendsList.clear()
        fireOnFriendListUpdated()
    }

    fun clearDirectoryCollection() {
        mDirectoryList.clear()
        fireOnDirectorySearchListUpdated()
    }

    fun alreadyBasicFriendWithKey(friendKey: String): Boolean =
            getBasicFriend(friendKey) != null

    /**
     * The comparison ignores case, so "Bob" matches an entry nicknamed "bob".
     */
    fun alreadyBasicFriendWithNickname(nickName: String): Boolean {
        val friends = ArrayList<FriendDataObject>()
        mFriendsList.forEach { contains ->
            if (contains.nickName.equals(nickName, true)) friends.add(contains)
        }
        return friends.isNotEmpty()
    }

    fun getFriendListUpdatedObservable(): Observable<GenericSignal> = friendListUpdatedSubject

    private fun fireOnDirectorySearchListUpdated() = mObservers.notifyObservers { it.onDirectoryContactListUpdated() }
    /**
     * Both notification paths fire: the observer interface and the Rx subject.
     */
    private fun fireOnFriendListUpdated() {
        mObservers.notifyObservers { it.onFriendListUpdated() }
        friendListUpdatedSubject.onNext(GenericSignal)
    }
    private fun fireOnFriendPresenceChanged(friendDataObject: FriendDataObject) = mObservers.notifyObservers { it.onFriendPresenceChanged(friendDataObject) }

    fun getObservable(): IObservable<IObserver> = mObservers

    private val mPresenceCtrlObserver = object : SipBuddyPresenceController.IObserver {
        // Events with an empty username are ignored. Every friend whose parsed softphone number
        // equals the key and who listens for presence is updated, and both events fire once for
        // each such friend.
        override fun onRemoteSipEndPresenceChanged(sipChatParticipantKey: SipChatParticipantKey, presence: BuddyPresence) {
            if (sipChatParticipantKey.username.isEmpty()) {
                return
            }

            mFriendsList.forEach { friend ->
                if (sipChatParticipantKey == SipChatParticipantKey.tryCreateFromString(friend.softphoneNumber)) {
                    if (friend.isSubscribeToListenPresenceChanges) {
                        friend.presence = presence
                        fireOnFriendPresenceChanged(friend)
                        fireOnFriendListUpdated()
                    }
                }
            }
        }
    }

    private val accountsStateObserver = object : IAccountsStateObserver {
        override fun onStateChanged(account: Account, state: ERegistrationState) {}

        // Reacts only to the SIP channel of SIP-type accounts and reads that channel's SDK account
        // to pass on to setup and subscribe.
        override fun onChannelStateChanged(account: Account, channel: AbstractRegistrationManager.RegistrationChannelId, state: IRegistrationChannelState) {
            if (account.type === EAccountType.Sip && channel.channel === ERegistrationChannel.Sip) {
                val sdkSipAccount = account.getChannelData(ERegistrationChannel.Sip)[ERegistrationChannelData.SdkAccount] as SipAccount
                val regState = state as ESipRegistrationState
                when (regState) {
                    ESipRegistrationState.Created -> setupConfigurationSopiApi(sdkSipAccount, account)
                    // Deleted unsubscribes before clearing, so no later address book event can
                    // refill the lists.
                    ESipRegistrationState.Deleted -> {
                        unSubsribeSopiApi()
                        clearAllCollections()
                    }
                    ESipRegistrationState.Unregistered -> clearAllCollections()
                    ESipRegistrationState.Registered ->
                        subsribeSopiApi(sdkSipAccount, account)
                    else -> {}
                }
            }
        }
    }

    private val sipGenbandSopiHandler = object : SipGenbandSopiHandler() {
        // Every handler returns 0 except the search result handler, which returns the count of
        // entries it stored.
        override fun onError(api: SipGenbandSopiApi, evt: Genbandsopi.GenbandSopiEvents.onErrorEvent): Int {
            Log.i(TAG, "onError ${evt.errorText}")
            return 0
        }

        override fun onGetBannedUsers(api: SipGenbandSopiApi, evt: Genbandsopi.GenbandSopiEvents.GetBannedUsers) = 0

        override fun onGetAuthorizedUsers(api: SipGenbandSopiApi, evt: Genbandsopi.GenbandSopiEvents.GetAuthorizedUsers): Int {
            Log.i(TAG, "onGetAuthorizedUsers ")
            return 0
        }

        override fun onGetPoliteBlockedUsers(api: SipGenbandSopiApi, evt: Genbandsopi.GenbandSopiEvents.GetPoliteBlockedUsers): Int {
            Log.i(TAG, "onGetPoliteBlockedUsers ")
            return 0
        }

        // The list is cleared and rebuilt from the event, so local edits only show up after the
        // server sends its update. A missing event payload leaves an empty list, and
        // startFriendsSubscriptions still notifies observers.
        override fun onPersonalAddressBookUpdated(sopApi: SipGenbandSopiApi, evt: Genbandsopi.GenbandSopiEvents.PersonalAddressBookUpdated): Int {
            Log.i(TAG, "onPersonalAddressBookUpdated ")
            mFriendsList.clear()
            val pabEvent = evt.addressBookUpdatedEvent
            val entriesList = pabEvent?.addressEntriesList ?: emptyList()

            entriesList.asSequence()
                    .map { addressBookEntry -> GenbandContactDataConversion.getDataObject(addressBookEntry, FriendDataObject.ContactType.ePab) }
                    .forEach { friendDataObject -> mFriendsList.add(friendDataObject) }
            startFriendsSubscriptions(mFriendsList)
            return 0
        }

        override fun onPersonalAddressBookGroupsUpdated(api: SipGenbandSopiApi, evt: Genbandsopi.GenbandSopiEvents.PersonalAddressBookGroupsUpdated): Int {
            Log.i(TAG, "onPersonalAddressBookGroupsUpdated ")
            return 0
        }

        // Results replace the previous search and are sorted by displayName before they are
        // stored. For example, three entries come back as three sorted items and the handler
        // returns 3.
        override fun onGlobalAddressBookSearchResult(sipApi: SipGenbandSopiApi, evt: Genbandsopi.GenbandSopiEvents.GlobalAddressBookSearchResult): Int {
            Log.i(TAG, "onGlobalAddressBookSearchResult ")
            mDirectoryList.clear()
            val gabsrEvent = evt.searchGlobalAddressBookResultEvent
            val entryArrayList = gabsrEvent?.addressBookEntryList ?: emptyList()
            entryArrayList.asSequence()
                    .map { addressBookEntry -> GenbandContactDataConversion.getDataObject(addressBookEntry, FriendDataObject.ContactType.eGab) }
                    .sortedBy { it.displayName }
                    .forEach { friendDataObject -> mDirectoryList.add(friendDataObject) }

            directoryStatusProcess = SearchingStatusProcess.Finished
            fireOnDirectorySearchListUpdated()

            return mDirectoryList.size
        }
    }

    private var mPresenceWatcherSubs: PresenceWatcherSubsClient

    /**
     * This block follows the observer and handler property initializers, so those objects already
     * exist when they are attached here. The lists are created first because the callbacks use
     * them.
     */
    init {
        mDirectoryList = ArrayList()
        mObservers = SyncObservableDelegate()
        mFriendsList = CopyOnWriteArrayList()

        accounts.attachStateObserver(accountsStateObserver)
        mPresenceWatcherSubs = PresenceWatcherSubsClient.getInstance(sipStackManager, accounts, buddyRequests)
        sipBuddyPresenceController.observable.attachWeakObserver(mPresenceCtrlObserver)

        // Network events are subscribed on io and handled on the main thread. Only loss of network
        // has an effect, and errors and completion are ignored.
        networkDisposable = networkStateReceiver.networkEventFlowable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy({ }, { }) { event ->
                    if (!event.hasNetwork) {
                        clearAllCollections()
                        fireOnDirectorySearchListUpdated()
                    }
                }
    }

    companion object {
        /**
         * Log tag taken from the class's simple name.
         */
        private val TAG = GenbandContactModule::class.java.simpleName
    }
}
