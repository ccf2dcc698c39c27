/*
 * Keeps an in-memory cache of XMPP roster contacts, keyed by account identifier plus bare JID, and
 * a separate set of the user's own vCard-derived entries. The cache is kept current from roster
 * and vCard events, account and registration changes, the presence setting and billing changes. It
 * is mirrored to a local database repository that is opened per settings owner. Work that touches
 * the repository, the proxy-channel roster sync and reactions to formatter changes run in order on
 * one single-thread executor. Changes are announced through a synchronous observer delegate, which
 * also feeds two Rx processors behind the flowables that callers subscribe to.
 */
package com.lanvino.common.controller.contacts.buddy

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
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
import com.lanvino.common.controller.accounts.core.registration.channels.xmpp.EXmppRegistrationState
import com.lanvino.common.controller.accounts.core.registration.channels.xmpp_jsonproxy.EXmppProxyRegistrationState
import com.lanvino.common.controller.billing.EBillingItem
import com.lanvino.common.controller.billing.IBillingCtrlObserver
import com.lanvino.common.controller.contacts.FormattedContactNames
import com.lanvino.common.controller.contacts.buddy.BuddyRequest.EXmppResponseType
import com.lanvino.common.controller.contacts.buddy.VCardPhoneNumber.Type
import com.lanvino.common.controller.contacts.buddy.repository.XmppBuddyLocalDbRepository
import com.lanvino.common.controller.contacts.buddy.repository.XmppBuddyRepository
import com.lanvino.common.controller.im.XmppChatParticipantKey
import com.lanvino.common.controller.presence.BuddyPresence
import com.lanvino.common.controller.presence.EPresenceStatus
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.controller.settings.core.ISettingsObserver
import com.lanvino.common.controller.settings.core.ISettingsOwnerObserver
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.threads.SingleThreadScheduledAndLoggedExecutor
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.IObservable
import com.lanvino.common.util.Log
import com.lanvino.common.util.SyncObservableDelegate
import com.lanvino.common.xmpp.BareJid
import com.lanvino.common.xmpp.XmppRosterEventAggregator
import com.lanvino.common.xmpp.XmppSdk
import com.lanvino.common.xmpp.XmppSubscriptionState
import com.lanvino.common.xmpp.XmppVCardEventAggregator
import com.rendator.sdk.XmppRoster
import com.rendator.sdk.pb.Xmpproster
import com.rendator.sdk.pb.Xmppvcard
import com.rendator.sdk.pb.Xmppvcard.XmppVCardDetail
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.processors.FlowableProcessor
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.EnumSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.Pair
import org.threeten.bp.Clock
import org.threeten.bp.Duration
import org.threeten.bp.Instant

/**
 * The constructor wires every external observer and queues the first repository load; shutdown()
 * detaches those observers, so the two must be kept in step when an observer is added.
 */
class XmppBuddies {

    private val context: Context
    internal val settings: Settings
    internal val accounts: IAccounts
    internal val buddyRequests: BuddyRequests
    private val xmppRosterEventAggregator: XmppRosterEventAggregator
    private val xmppVCardEventAggregator: XmppVCardEventAggregator
    internal val xmppBuddyNameFormatterHolder: XmppBuddyNameFormatterHolder
    /**
     * Single-thread executor that serialises repository access, proxy roster syncs, presence
     * resets and formatter-change handling, so tasks run in the order they are queued.
     */
    internal val executor: SingleThreadScheduledAndLoggedExecutor

    /**
     * Subscription to the name-formatter stream created in the constructor; each new formatter
     * recomputes the names of every cached buddy.
     */
    private val formatterChangeDisposable: Disposable


    // Observers
    private val mAcknowledgeSubscriptionRequestObserver: BuddyRequests.IAcknowledgeSubscriptionRequest
    /**
     * The observer instances are kept in fields so that shutdown() can pass the very same objects
     * to the detach calls.
     */
    private val mAccountsChangeObserver: IAccountsChangeObserver
    private val mAccountsStateObserver: IAccountsStateObserver
    private val mSettingsObserver: ISettingsObserver
    private val mSettingsOwnerObserver: ISettingsOwnerObserver
    private val mBillingCtrlObserver: IBillingCtrlObserver
    private val mXmppVCardEventAggregatorObserver: XmppVCardEventAggregator.IObserver
    private val mXmppRosterEventAggregatorObserver: XmppBuddiesRosterEventObserver

    /**
     * Delegate behind the public observable; localObserver is attached to it as well, so each
     * notification also reaches the Rx processors.
     */
    internal val mObservable: SyncObservableDelegate<IObserver> = SyncObservableDelegate()

    // Stores non-self buddies
    internal val mXmppBuddyMap = ConcurrentHashMap<XmppChatParticipantKey, BuddyHolder>()

    // Stores self-infos
    private val mSelfInfo = ConcurrentHashMap<BareJid, XmppBuddy>()

    /**
     * Assigned only inside an executor task queued from the constructor and from owner changes;
     * other users of the repository also run as executor tasks queued later, so they see it
     * assigned.
     */
    internal lateinit var mXmppBuddyRepository: XmppBuddyRepository

    /**
     * Null until additionalInit() is called, hence the safe call in shutdown().
     */
    private var mBillingCtrlObservable: IObservable<IBillingCtrlObserver>? = null

    /**
     * Bridges observer callbacks into the Rx processors: list updates and presence changes each
     * emit a bare marker object, and removals emit nothing.
     */
    private val localObserver: IObserver

    /**
     * Serialized publish processors carry bare marker objects only. A subscriber sees only
     * emissions made after it subscribed, which is why getBuddiesFlowable prepends a start item.
     */
    private val buddyListUpdatedRxProcessor: FlowableProcessor<Any>
    private val buddyPresenceChangedRxProcessor: FlowableProcessor<Any>

    constructor(
        context: Context,
        settings: Settings,
        accounts: IAccounts,
        buddyRequests: BuddyRequests,
        xmppRosterEventAggregator: XmppRosterEventAggregator,
        xmppVCardEventAggregator: XmppVCardEventAggregator,
        xmppBuddyNameFormatterHolder: XmppBuddyNameFormatterHolder,
        singleThreadScheduledAndLoggedExecutor: SingleThreadScheduledAndLoggedExecutor
    ) {
        this.context = context
        this.settings = settings
        this.accounts = accounts
        this.buddyRequests = buddyRequests
        this.xmppRosterEventAggregator = xmppRosterEventAggregator
        this.xmppVCardEventAggregator = xmppVCardEventAggregator
        this.xmppBuddyNameFormatterHolder = xmppBuddyNameFormatterHolder
        this.executor = singleThreadScheduledAndLoggedExecutor

        // Formatter changes are handled on the executor. The buddy list is copied first, so names
        // are recomputed over a snapshot, and one notification is sent for the whole batch.
        formatterChangeDisposable = xmppBuddyNameFormatterHolder.getFlowable()
            .observeOn(Schedulers.from(executor))
            .subscribe(
                { formatter ->
                    val buddiesCopy = mXmppBuddyMap.values.map { it.xmppBuddy }
                    updateFormattedNames(
                        buddiesCopy,
                        formatter
                    )
                },
                XmppBuddiesFormatterChangeErrorHandler
            )


        // Forwards subscription-request answers from BuddyRequests to the private handler below.
        mAcknowledgeSubscriptionRequestObserver = object : BuddyRequests.IAcknowledgeSubscriptionRequest {
            override fun acknowledgeSubscriptionRequest(
                request: BuddyRequest,
                response: EXmppResponseType
            ) {
                this@XmppBuddies.acknowledgeSubscriptionRequest(request, response)
            }
        }
        // Order matters here: buddies of removed XMPP accounts are dropped first, then buddies of
        // added XMPP accounts are loaded from the database, and only after that is the map pruned
        // against the fresh XMPP account list when some account was updated.
        mAccountsChangeObserver = object : IAccountsChangeObserver {
            override fun onAccountsChanged(changes: AccountsChangeInfo) {
                if (changes.removedAccounts.isNotEmpty()) {
                    for (account in changes.removedAccounts) {
                        if (account.type == EAccountType.Xmpp) {
                            removeXmppBuddiesTiedToAccount(account)
                        }
                    }
                }
                if (changes.addedAccounts.isNotEmpty()) {
                    for (account in changes.addedAccounts) {
                        if (account.type == EAccountType.Xmpp) {
                            loadXmppBuddiesTiedToAccount(account)
                        }
                    }
                }

                if (changes.hasUpdatedAccounts()) {
                    // An updated account may no longer pass the XMPP filter; pruning against the
                    // current list drops its buddies.
                    val xmppAccounts = accounts.getAccounts(AccountsFilter.XMPP)
                    pruneXmppBuddies(xmppAccounts)
                }
            }

        }
        mAccountsStateObserver = object : IAccountsStateObserver {
            // Whole-account state changes are ignored; only per-channel states below reset
            // presence.
            override fun onStateChanged(account: Account, state: ERegistrationState) {

            }

            override fun onChannelStateChanged(
                account: Account,
                channel: AbstractRegistrationManager.RegistrationChannelId,
                state: IRegistrationChannelState
            ) {
                // For the Xmpp and XmppProxy channels, the state is read as that channel's own
                // state enum. Any value other than Registered marks the account's buddies Unknown,
                // because presence can no longer be trusted.
                if (channel.channel == ERegistrationChannel.Xmpp) {
                    if (state as EXmppRegistrationState != EXmppRegistrationState.Registered) {
                        setXmppBuddyPresenceToUnknown(account)
                    }
                } else if (channel.channel == ERegistrationChannel.XmppProxy) {
                    if (state as EXmppProxyRegistrationState != EXmppProxyRegistrationState.Registered) {
                        setXmppBuddyPresenceToUnknown(account)
                    }
                }
            }
        }
        // Registered only for ImPresence (see the attach call below); the contains check keeps the
        // reaction limited to that key.
        mSettingsObserver = object : ISettingsObserver {
            override fun onSettingsChanged(changedSettings: Set<ESetting>) {
                if (changedSettings.contains(ESetting.ImPresence))
                    refreshBuddyStuff()
            }

        }
        // A new settings owner means a different database, so the repository is reopened and its
        // buddies are loaded into the map.
        mSettingsOwnerObserver = object : ISettingsOwnerObserver {
            override fun onOwnerChanged() {
                initLocalXmppBuddyRepository()
            }
        }
        mBillingCtrlObserver = object : IBillingCtrlObserver {
            override fun onSubscriptionStateChanged() {}

            override fun onInitialisationFinished() {}

            // Only a change to the IMPSFeature item clears the buddy cache. Any exception during
            // that is logged at verbose level and swallowed, so it never reaches the billing
            // controller.
            override fun onItemPurchasedStateChange(item: EBillingItem, purchased: Boolean) {
                try {
                    Log.v(TAG, "onItemPurchasedStateChange")
                    if (item == EBillingItem.IMPSFeature) {
                        Log.v(TAG, "IMPS")
                        refreshBuddyStuff()
                    }
                } catch (e: Exception) {
                    Log.v(TAG, "e: $e")
                }

            }

            override fun onBillingNotificationPending() {
            }
        }
        // Turns a fetched vCard into a VCard value and an avatar bitmap. It then updates a known
        // buddy or, for the user's own JID, stores a self-info entry.
        mXmppVCardEventAggregatorObserver = object : XmppVCardEventAggregator.IObserver {
            override fun onVCardFetched(
                accountIdentifier: String,
                evt: Xmppvcard.XmppVCardEvents.VCardFetchedEvent
            ) {
                // With the global presence setting off, vCard results are dropped entirely and
                // nothing is notified.
                if (!settings.getBool(ESetting.ImPresence)) {
                    Log.e(TAG, "onVCardFetched - global IMPS disabled")
                    return
                }

                val acc = accounts.getAccount(accountIdentifier)
                if (acc == null) {
                    Log.d(TAG, "onVCardFetched - acc is null or not registered, skip operation")
                    return
                }

                Log.d(TAG, "onVCardFetched - jid: " + evt.jid + ", acc: " + accountIdentifier)

                // The raw photo bytes are kept in the VCard and also decoded into the bitmap
                // below.
                val avatar: ByteArray? = if (evt.detail.photo != null) evt.detail.photo.binval else null

                // Missing name parts and fields become empty strings. Only the first organization
                // unit is used, and blank phones and emails are filtered out by the transform
                // helpers.
                val vCard = VCard(
                    prefix = evt.detail.name.prefix ?: "",
                    givenName = evt.detail.name.given ?: "",
                    middleName = evt.detail.name.middle ?: "",
                    familyName = evt.detail.name.family ?: "",
                    suffix = evt.detail.name.suffix ?: "",
                    formattedName = evt.detail.formattedname ?: "",
                    organization = evt.detail.organization.unitsList.firstOrNull() ?: "",
                    phoneList = transformPhoneNumbers(evt.detail.telephoneListList),
                    softphone = evt.detail.nano.cpsoftphone ?: "",
                    emails = transformEmails(evt.detail.emailListList),
                    url = evt.detail.url ?: "",
                    collab = evt.detail.cpCollab ?: "",
                    rawAvatar = avatar
                )

                val avatarBitmap = decodeAvatar(avatar)

                // The event's JID is tried first and the JID inside the vCard second; when neither
                // parses, the handler returns before any notification.
                var jid = BareJid.from(evt.jid)
                if (jid == null) {
                    Log.w(
                        TAG,
                        "Could not create bare jid with: "
                                + evt.jid
                                + ". Falling back to vcard jid: "
                                + evt.detail.jid
                                + "."
                    )
                    // As a fallback we will use vcard jid
                    jid = BareJid.from(evt.detail.jid)
                    if (jid == null) {
                        CrashInDebug.with(
                            TAG,
                            "Could not create bare jid with neither "
                                    + evt.jid
                                    + " nor "
                                    + evt.detail.jid
                                    + ". Account: "
                                    + accountIdentifier
                                    + ". vCard: "
                                    + vCard
                        )
                        return
                    }
                }
                val formatter = xmppBuddyNameFormatterHolder.getCurrent()
                val key = XmppChatParticipantKey(accountIdentifier = acc.identifier, jid = jid)
                // For a cached buddy, the refresh time is stamped first so shouldUpdateVCard stays
                // false for a day. Avatar and vCard are replaced, names are recomputed, and a
                // database write is queued only if stored fields differ.
                if (mXmppBuddyMap.containsKey(key)) {
                    val buddyHolder = mXmppBuddyMap[key]!!
                    buddyHolder.markVCardUpdated()
                    val buddy = buddyHolder.xmppBuddy
                    buddy.avatarIcon = avatarBitmap
                    buddy.vCard = vCard

                    updateFormattedNames(buddy, formatter)
                    updateRecordInLocalDBIfNeeded(buddy)
                } else {
                    if (evt.jid.contains(acc.getStr(EAccountSetting.UserName))) {
                        // result of self info
                        val newBuddy = XmppBuddy(
                            key = key,
                            formattedNames = FormattedContactNames("", "", ""),
                            presence = BuddyPresence(EPresenceStatus.Offline, ""),
                            displayName = vCard.formattedName ?: "",
                            vCard = vCard,
                            avatarIcon = avatarBitmap,
                            subscription = XmppSubscriptionState.None,
                            group = vCard.organization
                        )
                        updateFormattedNames(newBuddy, formatter)
                        // Keyed by JID alone, so a later self vCard for the same JID under another
                        // account replaces this one.
                        mSelfInfo[jid] = newBuddy
                    }
                }

                // Sent whenever a JID was resolved, even when the vCard matched neither a cached
                // buddy nor the user's own name.
                mObservable.notifyObservers(XmppBuddiesVCardFetchedNotification)
            }
        }
        // The roster event observer receives this instance to reach the internal members it needs.
        mXmppRosterEventAggregatorObserver = XmppBuddiesRosterEventObserver(this)

        localObserver = object : IObserver {
            override fun onBuddyListUpdated() {
                buddyListUpdatedRxProcessor.onNext(Any())
            }

            override fun onBuddyPresenceChanged(buddy: XmppBuddy) {
                buddyPresenceChangedRxProcessor.onNext(Any())
            }

            override fun onBuddyRemoved(buddy: XmppBuddy) {
                // Not necessary
            }

        }
        // toSerialized lets onNext be called from the different threads that notify observers.
        buddyListUpdatedRxProcessor = PublishProcessor.create<Any>().toSerialized()
        buddyPresenceChangedRxProcessor = PublishProcessor.create<Any>().toSerialized()

        // Queued before any other executor task this object creates, so the repository is open
        // before later tasks use it.
        initLocalXmppBuddyRepository()

        this.accounts.attachChangeObserver(mAccountsChangeObserver)
        this.accounts.attachStateObserver(mAccountsStateObserver)

        // The observer is limited to the ImPresence setting.
        this.settings.attachWeakObserver(mSettingsObserver, EnumSet.of(ESetting.ImPresence))

        this.settings.attachWeakOwnerObserver(mSettingsOwnerObserver)

        this.buddyRequests.acknowledgeSubscriptionRequestObservable
            .attachWeakObserver(mAcknowledgeSubscriptionRequestObserver)
        this.xmppRosterEventAggregator.observable
            .attachWeakObserver(mXmppRosterEventAggregatorObserver)

        this.xmppVCardEventAggregator.observable
            .attachWeakObserver(mXmppVCardEventAggregatorObserver)

        // Attached last, after both processors are assigned, since its callbacks emit into them.
        mObservable.attachWeakObserver(localObserver)
    }

    /**
     * Removes every cached buddy whose account is not in the given list and notifies once if
     * anything went. For example, with accounts A and B, a buddy of account C is removed.
     */
    private fun pruneXmppBuddies(xmppAccounts: List<Account>) {
        val identifiers = xmppAccounts.map { it.identifier }.toSet()
        var changed = false
        val i = mXmppBuddyMap.values.iterator()
        while (i.hasNext()) {
            val key = i.next()
            if (!identifiers.contains(key.xmppBuddy.key.accountIdentifier)) {
                i.remove()
                changed = true
            }
        }
        if (changed) {
            mObservable.notifyObservers(XmppBuddiesBuddiesPrunedNotification)
        }
    }

    /**
     * Billing is wired after construction. Until this runs, IMPS purchase changes are not seen;
     * the observable is kept so shutdown() can detach from it.
     */
    fun additionalInit(billingCtrlObservable: IObservable<IBillingCtrlObserver>) {
        mBillingCtrlObservable = billingCtrlObservable
        billingCtrlObservable.attachWeakObserver(mBillingCtrlObserver)
    }

    /**
     * Detaches the external observers and clears only the roster buddy map; self infos and the
     * observers registered on this object stay as they are.
     */
    fun shutdown() {
        Log.d(TAG, "shutdown()")
        xmppVCardEventAggregator.observable.detachObserver(mXmppVCardEventAggregatorObserver)
        xmppRosterEventAggregator.observable.detachObserver(mXmppRosterEventAggregatorObserver)
        accounts.detachChangeObserver(mAccountsChangeObserver)
        accounts.detachStateObserver(mAccountsStateObserver)
        settings.detachObserver(mSettingsObserver)
        settings.detachOwnerObserver(mSettingsOwnerObserver)
        mBillingCtrlObservable?.detachObserver(mBillingCtrlObserver)
        buddyRequests.acknowledgeSubscriptionRequestObservable.detachObserver(
                mAcknowledgeSubscriptionRequestObserver
        )
        mXmppBuddyMap.clear()
    }

    val observable: IObservable<IObserver>
        get() = mObservable

    /**
     * Fills the cache from a proxy-channel roster snapshot on the executor. Each item gets or
     * creates a holder, takes the subscription and display name, gets names and presence, and may
     * start a vCard fetch. Entries missing from the snapshot are then pruned from memory and,
     * later, from the database.
     */
    internal fun updateBuddyListForProxyChannel(
        accountIdentifier: String,
        sdk: XmppSdk,
        jidList: List<Xmpproster.RosterItem>
    ) {
        executor.execute {
            // skip it if the map is already populated
            if (!mXmppBuddyMap.isEmpty()) {
                return@execute
            }

            val acc = accounts.getAccount(accountIdentifier) ?: return@execute

            val xmppVCard = sdk.xmppVCard
            val formatter = xmppBuddyNameFormatterHolder.getCurrent()
            for (item in jidList) {
                val bareJid = BareJid.from(item.address)
                if (bareJid == null) {
                    CrashInDebug.with(TAG, "Could not create bare jid: " + item.address)
                    continue
                }
                val key = XmppChatParticipantKey(accountIdentifier = acc.identifier, jid = bareJid)
                var buddyHolder = mXmppBuddyMap[key]
                if (buddyHolder == null) {
                    // New roster entries start with Unknown presence, an empty vCard and no group
                    // until vCard and presence data arrive.
                    val newBuddy = XmppBuddy(
                        key = key,
                        formattedNames = FormattedContactNames("", "", ""),
                        presence = BuddyPresence(EPresenceStatus.Unknown, ""),
                        displayName = "",
                        vCard = VCard.empty,
                        avatarIcon = null,
                        subscription = XmppSubscriptionState.None,
                        group = ""
                    )
                    buddyHolder = BuddyHolder(newBuddy)
                    mXmppBuddyMap[newBuddy.key] = buddyHolder
                }
                val jidString = bareJid.rawValue
                val buddy = buddyHolder.xmppBuddy
                buddy.subscription = XmppSubscriptionState.fromSdkValue(item.subscription)
                buddy.displayName = item.displayName
                updateFormattedNames(buddy, formatter)

                // A contact the user is not subscribed to shows as Blocked. Otherwise the
                // resources are merged by priority, and AppearOffline from a contact is shown as
                // plain Offline.
                val status: BuddyPresence
                if (!buddy.userIsSubscribedToThisBuddy) {
                    status = BuddyPresence(EPresenceStatus.Blocked, "")
                } else {
                    Log.inDebug(
                        TAG,
                        "jid: " + item.address + " , resCount: " + item.resourceCount
                    )
                    val (presenceStatus, presenceText) = convertXmppRosterResourceItemsToPresence(
                        settings,
                        item.resourceList
                    )
                    status = BuddyPresence(
                        if (presenceStatus == EPresenceStatus.AppearOffline)
                            EPresenceStatus.Offline
                        else
                            presenceStatus,
                        presenceText
                    )
                }
                buddy.presence = status

                // A vCard is fetched only for a non-empty JID with some subscription and a refresh
                // older than a day (or never made). The fetch is skipped silently when the SDK has
                // no vCard object.
                if (!TextUtils.isEmpty(jidString)
                    && buddy.subscription !== XmppSubscriptionState.None
                    && buddyHolder.shouldUpdateVCard
                ) {
                    // avoid fetching vCard too often
                    Log.d(TAG, "Fetching VCard for " + bareJid.rawValue)
                    xmppVCard?.fetchVCard(jidString)
                }
            }
            // Keys are rebuilt from the snapshot; items whose address does not parse are left out,
            // as in the loop above.
            val currentBuddyKeys = jidList
                .mapNotNull { BareJid.from(it.address) }
                .map { XmppChatParticipantKey(accountIdentifier, it) }

            pruneInMemoryMap(acc, currentBuddyKeys)
            // Queues a new task that runs after this one returns, so the database is pruned
            // against the map as this sync leaves it.
            pruneLocalXmppDb(acc)

            mObservable.notifyObservers(XmppBuddiesProxyChannelBuddiesUpdatedNotification)

        }
    }

    /**
     * Answers a subscription request through the account's roster and always returns true. With no
     * roster it only logs the problem. Response types other than Accept and Block cause no roster
     * call.
     */
    private fun acknowledgeSubscriptionRequest(
        request: BuddyRequest,
        response: EXmppResponseType
    ): Boolean {

        Log.d(TAG, "acknowledgeSubscriptionRequest $request $response")
        val account = request.account
        val sdkXmppObjects = account.sdkXmppObjects
        val xmppRoster = sdkXmppObjects?.xmppRoster
        if (xmppRoster == null) {
            Log.e(TAG, "acknowledgeSubscriptionRequest - unexpected case, xmppRoster is null!")
        } else {
            val jidStr = request.uri
            // A null display name in the request becomes an empty string.
            var displayName = if (request.displayName != null) request.displayName else ""

            val bareJid = BareJid.from(jidStr)
            var existingBuddy: BuddyHolder? = null
            if (bareJid != null) {
                val key = XmppChatParticipantKey(
                    accountIdentifier = account.identifier, jid = bareJid
                )
                existingBuddy = mXmppBuddyMap[key]
            }

            // On Accept, the existing buddy's own display name overrides the name in the request.
            // Its roster item is updated, or a new item is added, and the user then subscribes
            // back to the contact's presence.
            if (response == EXmppResponseType.Accept) {
                xmppRoster.acceptSubscriptionRequest(jidStr)

                if (existingBuddy != null) {
                    displayName = existingBuddy.xmppBuddy.displayName
                    xmppRoster.updateRosterItem(
                        jidStr,
                        displayName,
                        ArrayList<String>()
                    )
                } else {
                    xmppRoster.addRosterItem(jidStr, displayName, ArrayList<String>())
                }
                Log.d(
                    TAG,
                    ("xmppSubscribe " + xmppRoster.hashCode() + " acc:" + account + " jid: " + jidStr
                            + "display_name: " + displayName)
                )
                xmppRoster.subscribePresence(jidStr, if (displayName!!.isEmpty()) jidStr else displayName, "", ArrayList<String>())
            } else if (response == EXmppResponseType.Block) {
                // On Block, a cached buddy is fully removed (unsubscribe, cancel, roster removal,
                // map removal) before the request is rejected.
                if (existingBuddy != null) {
                    removeBuddy(existingBuddy.xmppBuddy)
                }
                xmppRoster.rejectSubscriptionRequest(jidStr)
            }
        }

        return true
    }

    /**
     * Public entry point; the account here is non-null, so AccountNotFound is not returned through
     * it.
     */
    fun addXmppBuddy(account: Account, remoteAddr: String, displayName: String): AddNewXmppBuddyResult {
        Log.d(TAG, "addNewBuddy($account, $remoteAddr, $displayName")
        return addNewXmppBuddyWithName(account, remoteAddr, displayName)
    }

    /**
     * Checks run in this order: account, registration, roster, JID, duplicate. The first failing
     * check decides the result, and only a full pass touches the roster.
     */
    private fun addNewXmppBuddyWithName(
        account: Account?,
        remoteAddr: String,
        displayName: String?
    ): AddNewXmppBuddyResult {

        val result: AddNewXmppBuddyResult

        if (account == null) {
            result = AddNewXmppBuddyResult.AccountNotFound
        } else if (!account.canPerformXmppOperations()) {
            result = AddNewXmppBuddyResult.AccountNotRegistered
        } else {
            val sdkXmppObjects = account.sdkXmppObjects
            val xmppRoster: XmppRoster? = sdkXmppObjects?.xmppRoster
            if (xmppRoster == null) {
                CrashInDebug.with(TAG, "Roster not present for " + account.identifier)
                result = AddNewXmppBuddyResult.AccountNotRegistered
            } else {
                // Trimming removes leading and trailing characters up to and including space, and
                // a null name becomes empty.
                val displayName = displayName?.trim { it <= ' ' } ?: ""
                val remoteAddrFull: String
                if (remoteAddr.contains("@")) {
                    remoteAddrFull = remoteAddr
                } else {
                    val domain = account.getStr(EAccountSetting.Domain)
                    if (!TextUtils.isEmpty(domain)) {
                        remoteAddrFull = String.format("%s@%s", remoteAddr, domain)
                    } else {
                        // should not happen
                        Log.e(
                            TAG,
                            "addNewXmppBuddyWithName - unexpected case, domain for: $remoteAddr is NULL!"
                        )
                        remoteAddrFull = remoteAddr
                    }
                }

                val bareJid = BareJid.from(remoteAddrFull)
                if (bareJid == null) {
                    CrashInDebug.with(TAG, "Bad jid: $remoteAddrFull")
                    result = AddNewXmppBuddyResult.InvalidJid
                } else {
                    val key = XmppChatParticipantKey(
                        accountIdentifier = account.identifier,
                        jid = bareJid
                    )
                    // The duplicate check covers only the in-memory map for this account.
                    if (mXmppBuddyMap[key] != null) {
                        result = AddNewXmppBuddyResult.BuddyAlreadyExists
                    } else {
                        xmppRoster.addRosterItem(remoteAddrFull, displayName, ArrayList())
                        // If a pending request from the same account and exact address exists, it
                        // is answered as Accept through BuddyRequests and OK is returned at once,
                        // skipping the subscribe call below.
                        for (request in buddyRequests.buddyRequestsList) {
                            if (request.account == account
                                && TextUtils.equals(request.uri, remoteAddrFull)
                            ) {
                                buddyRequests.handleXmppResponse(
                                    request,
                                    EXmppResponseType.Accept
                                )
                                return AddNewXmppBuddyResult.OK
                            }
                        }
                        Log.d(
                            TAG,
                            "xmppSubscribe " + xmppRoster.handle() + " acc:" + account.identifier + " jid: " + remoteAddrFull + "display_name: " + displayName
                        )
                        // Without a pending request, the user asks for the contact's presence,
                        // using the address as name when no display name was given.
                        xmppRoster.subscribePresence(
                            remoteAddrFull,
                            if (displayName.isEmpty()) remoteAddrFull else displayName,
                            "",
                            ArrayList()
                        )
                        result = AddNewXmppBuddyResult.OK
                    }
                }
            }
        }

        return result
    }

    /**
     * Ends the relationship in both directions and removes the roster item, then drops the buddy
     * from the map and notifies with the removed buddy. A missing account or roster only raises
     * the debug crash and leaves the map untouched.
     */
    fun removeBuddy(xmppBuddy: XmppBuddy) {
        val account = accounts.getAccount(xmppBuddy.key.accountIdentifier)
        if (account == null) {
            CrashInDebug.with(
                TAG,
                "Account not found: " + xmppBuddy.key.accountIdentifier
            )
        } else {
            val sdkXmppObjects = account.sdkXmppObjects
            val xmppRoster: XmppRoster? = sdkXmppObjects?.xmppRoster
            if (xmppRoster == null) {
                CrashInDebug.with(
                    TAG,
                    "Roster not found: " + xmppBuddy.key.accountIdentifier
                )
            } else {
                Log.d(
                    TAG,
                    ("xmppUnsubscribe " + xmppRoster.handle() + " acc:" + account.identifier + " jid: " + xmppBuddy.key.jid)
                )
                xmppRoster.unsubscribePresence(xmppBuddy.key.jid.rawValue)
                xmppRoster.cancelAcceptedSubscription(xmppBuddy.key.jid.rawValue, "")
                xmppRoster.removeRosterItem(xmppBuddy.key.jid.rawValue)
                mXmppBuddyMap.remove(xmppBuddy.key)
                mObservable.notifyObservers(XmppBuddiesBuddyRemovedNotification(xmppBuddy))
            }
        }
    }

    /**
     * Renames only the server roster item; the cached XmppBuddy is not changed here. The
     * notification is sent whenever the account can do XMPP operations, even if no roster is
     * present.
     */
    fun editBuddyName(buddy: XmppBuddy, displayName: String) {
        if (mXmppBuddyMap.containsKey(buddy.key)) {
            val acc = accounts.getAccount(buddy.key.accountIdentifier)
            if (acc != null && acc.canPerformXmppOperations()) {
                val sdkXmppObjects = acc.sdkXmppObjects
                val xmppRoster: XmppRoster? = sdkXmppObjects?.xmppRoster
                if (xmppRoster != null)
                    xmppRoster.updateRosterItem(
                            buddy.key.jid.rawValue,
                            displayName,
                            ArrayList<String>()
                    )
                mObservable.notifyObservers(XmppBuddiesBuddyNameEditedNotification)
            }
        } else {
            CrashInDebug.with(TAG, "Buddy with key " + buddy.key + " not in map.")
        }
    }

    /**
     * Returns a new list, but the XmppBuddy objects in it are the live, mutable cached instances.
     */
    fun getAllBuddies(): Collection<XmppBuddy> {
        return mXmppBuddyMap.values.map { it.xmppBuddy }
    }

    fun getXmppBuddyByDisplayName(displayName: String): XmppBuddy? {
        // Both sides are trimmed before comparing. The first match in the map's unspecified
        // iteration order wins, and self infos are not searched.
        return getAllBuddies().firstOrNull { it.formattedNames.nameForDisplay!!.trim { it <= ' ' } == displayName.trim { it <= ' ' } }
    }

    // Self infos are not included in getAllBuddies()
    fun getSelfInfos(): Collection<XmppBuddy> {
        return mSelfInfo.values
    }

    /**
     * Queued on the executor. The buddy is written when absent from the database or when display
     * name, vCard or group differ; presence, subscription and avatar bitmap changes alone cause no
     * write.
     */
    private fun updateRecordInLocalDBIfNeeded(buddy: XmppBuddy) {
        executor.execute {
            val buddyInDb = mXmppBuddyRepository.getBuddy(buddy.key)
            if (buddyInDb == null) {
                mXmppBuddyRepository.putBuddy(buddy)
            } else if (!buddiesAreEqualForPurposesOfLocalDb(buddy, buddyInDb)) {
                mXmppBuddyRepository.putBuddy(buddy)
            }
        }
    }

    /**
     * Runs on the executor and skips buddies already Unknown, so each buddy actually changed
     * yields exactly one presence notification.
     */
    private fun setXmppBuddyPresenceToUnknown(account: Account) {
        executor.execute {
            val buddies = getAllBuddies()
                .filter { it.key.accountIdentifier == account.identifier }
                .filter { it.presence.status != EPresenceStatus.Unknown }
            for (buddy in buddies) {
                buddy.presence = BuddyPresence(EPresenceStatus.Unknown, "")
                mObservable.notifyObservers(XmppBuddiesPresenceChangedNotification(buddy))
            }
        }
    }

    /**
     * Removes this account's entries whose keys are not in keepKeys; other accounts' entries stay.
     * Removing during key iteration is allowed on ConcurrentHashMap, and keepKeys is scanned
     * linearly for each entry.
     */
    internal fun pruneInMemoryMap(
        account: Account,
        keepKeys: List<XmppChatParticipantKey>
    ) {
        val inMemIterator = mXmppBuddyMap.keys().iterator()
        while (inMemIterator.hasNext()) {
            val inMemKey = inMemIterator.next()
            if (inMemKey.accountIdentifier == account.identifier && !keepKeys.contains(inMemKey)) {
                mXmppBuddyMap.remove(inMemKey)
            }
        }
    }

    /**
     * Deletes the database rows of this account whose keys are no longer cached when the task
     * runs. For example, rows k1, k2, k3 with k1 and k3 in memory delete only k2.
     */
    internal fun pruneLocalXmppDb(account: Account) {
        executor.execute {
            // prune unwanted records in persistent storage
            val keysToKeep = getAllBuddies()
                .filter { it.key.accountIdentifier == account.identifier }
                .map { it.key }
            val localKeysToDelete = mXmppBuddyRepository.getAllBuddies(listOf(account.identifier))
                .map { it.key } - keysToKeep
            mXmppBuddyRepository.deleteBuddies(localKeysToDelete)
        }
    }

    /**
     * Closes any previous repository, opens one for the current settings owner, loads that owner's
     * buddies for the current XMPP accounts into the map and notifies. Loaded entries replace
     * same-key holders, which resets their vCard refresh time.
     */
    private fun initLocalXmppBuddyRepository() {
        executor.execute {
            if (::mXmppBuddyRepository.isInitialized) {
                mXmppBuddyRepository.close()
            }
            Log.d(
                TAG,
                "Creating mXmppBuddyRepository for owner: " + settings.getOwner()
            )

            mXmppBuddyRepository = XmppBuddyLocalDbRepository(context, settings.getOwner())

            val xmppAccounts = accounts.getAccounts(AccountsFilter.XMPP).map { it.identifier }
            val formatter = xmppBuddyNameFormatterHolder.getCurrent()
            val liteBuddies = mXmppBuddyRepository.getAllBuddies(xmppAccounts)
            for (buddy in liteBuddies) {
                updateFormattedNames(buddy, formatter)
                mXmppBuddyMap[buddy.key] = BuddyHolder(buddy)
            }
            mObservable.notifyObservers(XmppBuddiesLocalRepositoryLoadedNotification)
        }
    }


    /**
     * Both branches empty the buddy map. Only when presence is turned off are observers told; when
     * it is on, the cleared map is left to refill from later events.
     */
    private fun refreshBuddyStuff() {
        Log.d(TAG, "onSettingsChanged()")
        if (!settings.getBool(ESetting.ImPresence)) {
            mXmppBuddyMap.clear()
            mObservable.notifyObservers(XmppBuddiesBuddiesRefreshedNotification)
        } else {
            mXmppBuddyMap.clear()
        }
    }

    /**
     * Loads one account's stored buddies into the map on the executor; stored entries replace
     * same-key holders.
     */
    private fun loadXmppBuddiesTiedToAccount(acc: Account) {
        if (acc.type != EAccountType.Xmpp) {
            CrashInDebug.with(TAG, "acc $acc is not XMPP type")
            return
        }

        executor.execute {
            Log.d(
                TAG,
                "Loading XMPP buddies for account: " + acc.identifier
            )
            val formatter = xmppBuddyNameFormatterHolder.getCurrent()
            val lightBuddies = mXmppBuddyRepository.getAllBuddies(listOf(acc.identifier))
            Log.d(TAG, lightBuddies.size.toString() + " buddies in local DB.")

            for (buddy in lightBuddies) {
                updateFormattedNames(buddy, formatter)
                mXmppBuddyMap[buddy.key] = BuddyHolder(buddy)
            }
            mObservable.notifyObservers(XmppBuddiesAccountBuddiesLoadedNotification)
        }
    }

    /**
     * Unlike loading, this runs on the calling thread. It removes every entry of the account and
     * notifies once only if something was removed.
     */
    private fun removeXmppBuddiesTiedToAccount(acc: Account) {
        if (acc.type != EAccountType.Xmpp) {
            CrashInDebug.with(TAG, "acc " + acc + " is not XMPP type")
            return
        }

        var changed = false

        val i = mXmppBuddyMap.values.iterator()
        while (i.hasNext()) {
            val key = i.next()
            if (TextUtils.equals(key.xmppBuddy.key.accountIdentifier, acc.identifier)) {
                i.remove()
                changed = true
            }
        }

        if (changed) {
            mObservable.notifyObservers(XmppBuddiesAccountBuddiesRemovedNotification)
        }
    }

    /**
     * Cached roster buddies take precedence. The self-info fallback matches on JID alone, so a
     * self entry stored under any account can be returned.
     */
    fun getBuddy(key: XmppChatParticipantKey): XmppBuddy? {
        val buddy = mXmppBuddyMap[key]?.xmppBuddy
        return buddy ?: mSelfInfo[key.jid]
    }

    /**
     * Explicit fetch that bypasses the one-day throttle of shouldUpdateVCard. It works only for
     * cached buddies of an existing account, and does nothing if the SDK has no vCard object.
     */
    fun fetchVCard(key: XmppChatParticipantKey) {
        Log.d(TAG, "Explicit fetch for $key")

        val buddy = mXmppBuddyMap[key]
        if (buddy == null) {
            CrashInDebug.with(TAG, "Buddy not found $key")
            return
        }
        val account = accounts.getAccount(key.accountIdentifier)
        if (account == null) {
            CrashInDebug.with(TAG, "Account not found $key")
            return
        }

        Log.d(TAG, "Fetching VCard for " + key.jid.rawValue)
        val sdkXmppObjects = account.sdkXmppObjects
        val xmppVCard = sdkXmppObjects?.xmppVCard
        xmppVCard?.fetchVCard(key.jid.rawValue)
    }

    /**
     * Batch form: recomputes names for each buddy and sends a single notification for the whole
     * list, including an empty one.
     */
    private fun updateFormattedNames(buddies: List<XmppBuddy>, formatter: XmppBuddyNameFormatter) {
        for (buddy in buddies) {
            updateFormattedNames(buddy, formatter)
        }
        mObservable.notifyObservers(
            XmppBuddiesFormattedNamesUpdatedNotification
        )
    }

    /**
     * Callbacks delivered through the observable; removal passes the buddy that was just taken out
     * of the map.
     */
    interface IObserver {
        fun onBuddyListUpdated()
        fun onBuddyPresenceChanged(buddy: XmppBuddy)
        fun onBuddyRemoved(buddy: XmppBuddy)
    }

    fun getBuddyListUpdatedFlowable(): Flowable<Any> = buddyListUpdatedRxProcessor

    fun getBuddyPresenceChangedFlowable(): Flowable<Any> = buddyPresenceChangedRxProcessor

    /**
     * Merges list and presence signals, emits once at subscription time, and waits 10 ms of quiet
     * on the computation scheduler before emitting a fresh snapshot. For example, five presence
     * changes within 10 ms yield one list, 10 ms after the last.
     */
    fun getBuddiesFlowable() = getBuddyListUpdatedFlowable()
            .mergeWith(getBuddyPresenceChangedFlowable())
            .startWith(Any())
            .debounce(10, TimeUnit.MILLISECONDS, Schedulers.computation())
            .map { getAllBuddies() }

    /**
     * Pairs a cached buddy with the time its vCard was last refreshed. The clock defaults to the
     * system UTC clock and is used by both members below.
     */
    class BuddyHolder(
        val xmppBuddy: XmppBuddy,
        private val clock: Clock = Clock.systemUTC()
    ) {

        private var lastVCardRefresh: Instant? = null

        fun markVCardUpdated() {
            lastVCardRefresh = clock.instant()
        }

        /**
         * True when no refresh was recorded or more than one day has passed. A refresh marked at
         * 10:00 gives false at exactly 10:00 the next day and true just after that.
         */
        val shouldUpdateVCard: Boolean
            get() = lastVCardRefresh == null || clock.instant().isAfter(lastVCardRefresh!!.plus(Duration.ofDays(1)))

    }

    /**
     * Sends a presence subscription request for an existing buddy, using its formatted display
     * name. It returns false when the account is missing, cannot do XMPP operations or has no
     * roster.
     */
    fun requestPresenceAuthorization(buddy: XmppBuddy): Boolean {
        val account = accounts.getAccount(buddy.key.accountIdentifier)
        if (account == null) {
            Log.e(TAG, "No account.")
            return false
        } else if (!account.canPerformXmppOperations()) {
            Log.e(TAG, "Account not registered.")
            return false
        } else {
            val sdkXmppObjects = account.sdkXmppObjects
            val xmppRoster: XmppRoster? = sdkXmppObjects?.xmppRoster
            if (xmppRoster == null) {
                CrashInDebug.with(TAG, "Roster not present for " + account.identifier)
                return false
            } else {
                val displayName = buddy.formattedNames.nameForDisplay
                val jidString = buddy.key.jid.rawValue
                Log.d(TAG, "xmppSubscribe " + xmppRoster.handle() + " acc:" + account.identifier
                    + " jid: " + jidString + " display_name: " + displayName)
                xmppRoster.subscribePresence(jidString, displayName, "", emptyList())
                return true
            }
        }
    }

    /**
     * An empty string returns null without a debug crash. Roster buddies are searched before self
     * infos, and with the same JID under two accounts, whichever the map yields first is returned.
     */
    fun findByJid(jidString: String): XmppBuddy? {
        if (jidString.isEmpty()) {
            return null
        }
        val bareJid = BareJid.from(jidString)
        if (bareJid == null) {
            com.lanvino.common.util.CrashInDebug.with(TAG, "Could not create BareJid for $jidString")
            return null
        }
        return mXmppBuddyMap.values.firstOrNull { it.xmppBuddy.key.jid == bareJid }?.xmppBuddy
                ?: getSelfInfos().firstOrNull { it.key.jid == bareJid }
    }

    companion object {

        /**
         * Used by the members above; top-level functions use the file-level constant below.
         */
        private const val TAG = "XmppBuddies"

        /**
         * Each vCard flag is tested on its own, so one number can carry several types, for example
         * Cell and Work. The pager flag maps to PagerVCard.
         */
        private fun collectPhoneTypes(
            phone: XmppVCardDetail.Telephone
        ): Set<Type> {

            val set = mutableSetOf<Type>()
            if (phone.fax) {
                set.add(Type.Fax)
            }
            if (phone.pager) {
                set.add(Type.PagerVCard)
            }
            if (phone.cell) {
                set.add(Type.Cell)
            }
            if (phone.video) {
                set.add(Type.Video)
            }
            if (phone.bbs) {
                set.add(Type.Bbs)
            }
            if (phone.modem) {
                set.add(Type.Modem)
            }
            if (phone.isdn) {
                set.add(Type.Isdn)
            }
            if (phone.pcs) {
                set.add(Type.Pcs)
            }
            if (phone.home) {
                set.add(Type.Home)
            }
            if (phone.work) {
                set.add(Type.Work)
            }
            if (phone.voice) {
                set.add(Type.Voice)
            }

            return set
        }

        /**
         * Drops numbers that are null or blank, maps the rest with their types and preference
         * flag, and leaves the final order to VCard.sortPhones.
         */
        fun transformPhoneNumbers(sdkPhoneNumbers: List<XmppVCardDetail.Telephone>): List<VCardPhoneNumber> {
            return VCard.sortPhones(
                sdkPhoneNumbers
                    .filter { phoneNumber -> !phoneNumber.getNumber().isNullOrBlank() }
                    .map { phoneNumber ->
                        VCardPhoneNumber(
                            number = phoneNumber.getNumber()!!,
                            phoneTypes = collectPhoneTypes(phoneNumber),
                            isPreferred = phoneNumber.pref
                        )
                    }
            )
        }



        /**
         * Drops entries whose address is null or blank before mapping; ordering is decided by
         * VCard.sortEmails.
         */
        fun transformEmails(sdkEmails: List<XmppVCardDetail.Email>): List<VCardEmail> {
            return VCard.sortEmails(
                sdkEmails
                    .filter { email -> !email.getUserid().isNullOrBlank() }
                    .map { email ->
                        VCardEmail(
                            emailAddress = email.getUserid()!!,
                            types = collectEmailTypes(email),
                            isPreferred = email.pref
                        )
                    }
            )
        }

        /**
         * As with phones, each flag adds its own type independently.
         */
        private fun collectEmailTypes(email: XmppVCardDetail.Email): Set<VCardEmail.Type> {
            val set = mutableSetOf<VCardEmail.Type>()

            if (email.home) {
                set.add(VCardEmail.Type.Home)
            }
            if (email.work) {
                set.add(VCardEmail.Type.Work)
            }
            if (email.internet) {
                set.add(VCardEmail.Type.Internet)
            }
            if (email.x400) {
                set.add(VCardEmail.Type.X400)
            }
            return set
        }

        /**
         * Null or empty input gives null without decoding. BitmapFactory returns null for
         * undecodable data, and any exception raises the debug crash and also gives null.
         */
        fun decodeAvatar(avatarBytes: ByteArray?): Bitmap? {
            if (avatarBytes == null || avatarBytes.isEmpty()) {
                return null
            }
            try {
                return BitmapFactory.decodeByteArray(avatarBytes, 0, avatarBytes.size)
            } catch (e: Exception) {
                CrashInDebug.with(TAG, e)
                return null
            }
        }

        /**
         * Compares only display name, vCard and group after checking the keys. A key mismatch
         * raises the debug crash and counts as different, so the caller writes the record.
         */
        fun buddiesAreEqualForPurposesOfLocalDb(buddy: XmppBuddy, buddyInDb: XmppBuddy): Boolean {
            // key,formattedNames skipped
            if (buddy.key != buddyInDb.key) {
                CrashInDebug.with(
                    TAG,
                    "Unexpected comparison: " + buddy.key + " <> " + buddyInDb.key
                )
                return false
            }
            return (buddy.displayName == buddyInDb.displayName
                    && buddy.vCard == buddyInDb.vCard && buddy.group == buddyInDb.group)
        }

        /**
         * Picks the status of the highest-priority resource, keeping its text. It starts from
         * Offline with empty text, and a tie keeps the earlier resource. No resources gives
         * Offline with empty text.
         */
        internal fun convertXmppRosterResourceItemsToPresence(
            settings: ISettingsReader<ESetting>,
            items: List<Xmpproster.ResourceItem>
        ): Pair<EPresenceStatus, String> {
            var status = EPresenceStatus.Offline
            var statusText: String? = ""
            for (item in items) {
                val presenceText = item.presenceStatusText
                val presenceType = item.presenceType
                val userActivityGeneralType = item.userActivityGeneralType
                val userActivitySpecificType = item.userActivitySpecificType
                val presenceStatus = getXmppUIPresenceStatusFromJni(
                        settings,
                        presenceType,
                        userActivityGeneralType,
                        userActivitySpecificType
                )
                Log.inDebug(
                    TAG,
                    ("[res: " + item.resource + " - " + presenceStatus + " (pt: " + presenceType
                            + ", ga: " + userActivityGeneralType
                            + " , sa: " + userActivitySpecificType + ")]")
                )

                // Strictly greater, so Available (100) then Busy (300) yields Busy, while Busy
                // then Busy keeps the first resource's text. Unknown weighs 0, so it still beats
                // the starting Offline (-100).
                if (getAggregationPriority(presenceStatus) > getAggregationPriority(status)) {
                    status = presenceStatus
                    statusText = presenceText
                }
            }
            return status to statusText!!
        }
    }
}

private const val TAG: String = "XmppBuddies"

// Weight of a status when presences are aggregated; unlisted statuses weigh 0
internal fun getAggregationPriority(status: EPresenceStatus): Int {
    // Statuses not listed, such as Unknown, Other and OnHoliday, keep priority 0.
    var priority: Int = 0
    when (status) {
        EPresenceStatus.Idle, EPresenceStatus.OutToLunch, EPresenceStatus.Away -> { priority = 50  }
        EPresenceStatus.Available, EPresenceStatus.Connected -> { priority = 100 }
        EPresenceStatus.BeRightBack, EPresenceStatus.Busy, EPresenceStatus.OnVacation -> { priority = 300 }
        EPresenceStatus.OnThePhone -> { priority = 700  }
        EPresenceStatus.DoNotDisturb -> { priority = 900  }
        // AppearOffline outranks every other status, so a single resource in that state decides
        // the merged presence; the proxy sync then shows it as Offline.
        EPresenceStatus.AppearOffline -> { priority = 1000  }
        EPresenceStatus.Offline -> { priority = -100  }
        else -> { }
    }
    return priority
}

/**
 * Maps an SDK canned-status code to a UI status; codes 0 and 1 give the branded online status from
 * settings. Unlisted codes raise the debug crash and give Unknown.
 */
internal fun getXmppUIPresenceStatusFromSDKCannedStatus(settings: ISettingsReader<ESetting>, cannedStatus: Int): EPresenceStatus {
    val retValue: EPresenceStatus
    when (cannedStatus) {
        0, 1 -> { retValue = EPresenceStatus.getBrandedOnlineStatus(settings) }
        2, 3 -> { retValue = EPresenceStatus.Away }
        4 -> { retValue = EPresenceStatus.Busy }
        5 -> { retValue = EPresenceStatus.OutToLunch }
        6 -> { retValue = EPresenceStatus.OnVacation }
        7 -> { retValue = EPresenceStatus.OnHoliday }
        8, 15 -> { retValue = EPresenceStatus.Other }
        9 -> { retValue = EPresenceStatus.OnThePhone }
        10 -> { retValue = EPresenceStatus.DoNotDisturb }
        11 -> { retValue = EPresenceStatus.Busy }
        12 -> { retValue = EPresenceStatus.AppearOffline }
        14 -> { retValue = EPresenceStatus.Offline }
        else -> { CrashInDebug.with(TAG, "Unknown status: " + cannedStatus)
            retValue = EPresenceStatus.Unknown
        }
    }
    return retValue
}

/**
 * Maps the SDK presence type to a UI status. Only type 3 looks at the activity pair, and any
 * unlisted pair falls back to DoNotDisturb; for example (3, 8, 37) gives OnThePhone and (3, 8, 36)
 * gives DoNotDisturb.
 */
internal fun getXmppUIPresenceStatusFromJni(settings: ISettingsReader<ESetting>,
                                                         presenceStatus: Int,
                                                         activityGeneralType: Int,
                                                         activitySpecificType: Int): EPresenceStatus {
    val retValue: EPresenceStatus
    when (presenceStatus) {
        0 -> { retValue = EPresenceStatus.getBrandedOnlineStatus(settings) }
        2 -> { retValue = EPresenceStatus.Away }
        3 -> {
                if (activityGeneralType == 11 && activitySpecificType == 40) {
                    retValue = EPresenceStatus.Busy
                } else if (activityGeneralType == 8 && activitySpecificType == 37) {
                    retValue = EPresenceStatus.OnThePhone
                } else if (activityGeneralType == 2 && activitySpecificType == 25) {
                    retValue = EPresenceStatus.OutToLunch
                } else if (activityGeneralType == 6 && activitySpecificType == 38) {
                    retValue = EPresenceStatus.OnVacation
                } else if (activityGeneralType == 6 && activitySpecificType == 48) {
                    retValue = EPresenceStatus.OnHoliday
                } else {
                    retValue = EPresenceStatus.DoNotDisturb
                }
        }
        4 -> { retValue = EPresenceStatus.AppearOffline }
        5 -> { retValue = EPresenceStatus.Offline }
        // Type 9 gives Unknown without the debug crash that the default branch raises.
        9 -> { retValue = EPresenceStatus.Unknown }
        else -> { CrashInDebug.with(TAG, "Unknown code: " + presenceStatus)
            retValue = EPresenceStatus.Unknown
        }
    }
    return retValue
}

/**
 * Replaces the buddy's names with the formatter's three outputs: display name, display name marked
 * with sort order, and sort key. It sends no notification, so callers notify themselves.
 */
internal fun updateFormattedNames(buddy: XmppBuddy,
                                  xmppBuddyNameFormatter: XmppBuddyNameFormatter) {
    buddy.formattedNames = FormattedContactNames(
            xmppBuddyNameFormatter.formatNameForDisplay(buddy).toString(),
            xmppBuddyNameFormatter.formatNameForDisplayAndSignifySortOrder(buddy),
            xmppBuddyNameFormatter.formatNameForSorting(buddy))
}
