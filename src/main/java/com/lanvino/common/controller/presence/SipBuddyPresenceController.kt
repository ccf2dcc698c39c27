/*
 * Keeps SIP presence subscriptions and publications in step with account registration, settings
 * and the user's own status. Observers attached in init turn account connect and disconnect events
 * into sipAccountConnected and sipAccountDisconnected. Those create a publication for each
 * presence-agent account, install the shared subscription handler and subscribe to extensions on
 * the account's domain. One list holds both outgoing subscriptions (this client watching a buddy)
 * and incoming ones (a remote party watching this client). publishPresence pushes the latest
 * status and note to publications and incoming subscriptions, and stores them so pending incoming
 * subscriptions can be accepted later; destroy detaches what init attached.
 */
package com.lanvino.common.controller.presence

import android.text.TextUtils
import android.util.Pair
import com.lanvino.common.R
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.IAccountsChangeObserver
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannel
import com.lanvino.common.controller.accounts.core.registration.channels.sip.ESipRegistrationState
import com.lanvino.common.controller.contacts.buddy.SipBuddyAccounts
import com.lanvino.common.controller.contacts.local.data.ContactsDB
import com.lanvino.common.controller.im.Server
import com.lanvino.common.controller.im.SipChatParticipantKey
import com.lanvino.common.controller.license.ILicenseCtrlActions
import com.lanvino.common.controller.license.features.EFeature
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.controller.settings.core.ISettingsObserver
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.SipAddressUtils
import com.lanvino.common.util.SyncObservableDelegate
import com.rendator.sdk.SipPresenceApi
import com.rendator.sdk.SipPresencePublication
import com.rendator.sdk.SipPresenceSubscription
import com.rendator.sdk.pb.Presence
import java.util.EnumSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

/**
 * getString resolves string resource ids and is used to compare an rpid:other value with the
 * localized be-right-back label; executor runs the body of updateSipSubscriptions away from the
 * caller's thread.
 */
class SipBuddyPresenceController(
    internal val getString: (Int) -> String,
    internal val settings: Settings,
    private val sipBuddyAccounts: SipBuddyAccounts,
    internal val accounts: IAccounts,
    internal val ownPresenceManager: OwnPresenceManager,
    private val licenseCtrl: ILicenseCtrlActions,
    internal val executor: Executor,
    private val contactsDB: ContactsDB,
) {

    /**
     * Observers receive subscribed, unsubscribed and account-disconnected notifications built from
     * the entries in subscriptions.
     */
    internal val mObservers = SyncObservableDelegate<IObserver>()
    /**
     * CopyOnWriteArrayList iterators work on a snapshot, so the loops that call remove() while
     * walking this list do not throw ConcurrentModificationException; each add or remove copies
     * the backing array.
     */
    internal val subscriptions = CopyOnWriteArrayList<SubscriptionInfo>()
    /**
     * Holds at most one publication per account. It is written when a presence-agent account
     * connects and is removed and ended on disconnect, and publishPresence only publishes for
     * accounts found here.
     */
    internal val publications = ConcurrentHashMap<Account, SipPresencePublication>()

    /**
     * Unknown and empty until the first publishPresence; after that, the status and note last
     * published, reused when accepting a pending incoming subscription.
     */
    internal var mLastStatus: EPresenceStatus = EPresenceStatus.Unknown
    internal var mLastCNote: String = ""

    internal var mLastSipPresenceRecvd: EPresenceStatus = EPresenceStatus.Unknown

    /**
     * These helper objects take the controller itself; property initializers run in declaration
     * order, so all of them exist before the init block attaches them.
     */
    private val mOwnPresenceManagerObserver = SipBuddyPresenceControllerOwnPresenceManagerObserver(this)
    private val mAccountsStateObserver = SipBuddyPresenceControllerAccountsStateObserver(this)
    private val mAccountsChangeObserver: IAccountsChangeObserver = SipBuddyPresenceControllerAccountsChangeObserver(this)
    private val mSipPresencePublicationHandler =
        SipBuddyPresenceControllerPublicationHandler(this)
    private val mSettingsObserver: ISettingsObserver = SipBuddyPresenceControllerSettingsObserver(this)
    /**
     * Read from settings on every access, so a change takes effect at the next account connect
     * without rebuilding the controller.
     */
    internal val featurePassivePresence: Boolean
        get() = settings.getBool(ESetting.FeaturePassivePresence)

    val observable: SyncObservableDelegate<IObserver>
        get() = mObservers

    /**
     * Registers for account add/remove and registration-state events, for changes to the
     * ImPresence setting only, and for own-presence source changes; the last two are weak
     * attachments, so the fields above are what keep those observers alive.
     */
    init {
        accounts.attachChangeObserver(mAccountsChangeObserver)
        accounts.attachStateObserver(mAccountsStateObserver)
        settings.attachWeakObserver(mSettingsObserver, EnumSet.of(ESetting.ImPresence))
        ownPresenceManager.sourceOfChangeObservable.attachWeakObserver(mOwnPresenceManagerObserver)
    }

    /**
     * Initialized after the init block has run, so nothing called from init may use this handler.
     */
    private val sipPresenceSubscriptionHandler =
        SipBuddyPresenceControllerSubscriptionHandler(this)

    /**
     * Only detaches observers; subscriptions and publications already created are neither ended
     * nor cleared.
     */
    fun destroy() {
        ownPresenceManager.sourceOfChangeObservable.detachObserver(mOwnPresenceManagerObserver)
        accounts.detachChangeObserver(mAccountsChangeObserver)
        accounts.detachStateObserver(mAccountsStateObserver)
        settings.detachObserver(mSettingsObserver)
    }

    /**
     * Returns false when the license, either feature setting, the SDK account or the presence API
     * is missing. It returns true both when it starts a new subscription and when one already
     * exists. The duplicate check covers account plus address, so the same buddy on two accounts
     * gets two subscriptions.
     */
    fun sipSubscribe(account: Account, remoteAddress: SipChatParticipantKey): Boolean {
        if (!licenseCtrl.checkFeature(EFeature.IMPS)) {
            Log.w("SipBuddyPresenceController", "Not licenced.")
            return false
        }
        if (!settings.getBool(ESetting.FeatureImps)) {
            Log.w("SipBuddyPresenceController", "FeatureImps unavailable.")
            return false
        }
        if (!settings.getBool(ESetting.ImPresence)) {
            Log.w("SipBuddyPresenceController", "ImPresence unavailable.")
            return false
        }
        val sipAcc = account.getSdkSipAccount() ?: run {
            Log.w("SipBuddyPresenceController", "sipAcc unavailable.")
            return false
        }
        val sipPresenceApi = SipPresenceApi.get(sipAcc) ?: run {
            Log.w("SipBuddyPresenceController", "sipPresenceApi unavailable.")
            return false
        }
        // todo: do we need locking here?
        val existing = subscriptions.asSequence()
            .filterIsInstance<SubscriptionInfo.Outgoing>()
            .filter { it.remoteAddress == remoteAddress && it.account == account }
            .toList()

        if (existing.isEmpty()) {
            val sub = sipPresenceApi.createSubscription()
            // This local shadows the controller's settings property for the rest of the block.
            val settings = Presence.PresenceSubscriptionSettings()
            // Expiry and both resubscribe bounds use the same value, so with a SubscribeRefresh of
            // 3600 the subscription expires after 3600 seconds and resubscribes at exactly 3600
            // seconds.
            val refresh = account.getInt(EAccountSetting.SubscribeRefresh)
            settings.setExpiresSeconds(refresh)
            settings.setMinTimeBeforeResubscribeInSeconds(refresh)
            settings.setMaxTimeBeforeResubscribeInSeconds(refresh)
            sub.applySubscriptionSettings(settings)
            val subscriptionInfo = SubscriptionInfo.Outgoing(account, remoteAddress, sub)
            Log.d("SipBuddyPresenceController", "Subscribing to: $remoteAddress")
            // The key is turned into its email-style form and passed through sipify before it is
            // added as the participant.
            sub.addParticipant(SipAddressUtils.sipify(remoteAddress.formattedAsEmailAddress))
            sub.start()
            // The entry is stored and observers are notified only after start() has been called on
            // the SDK subscription.
            subscriptions.add(subscriptionInfo)
            mObservers.notifyObservers(SipBuddyPresenceControllerSubscribedNotification(remoteAddress))
        } else {
            Log.d("SipBuddyPresenceController", "Already subscribed to: $remoteAddress")
        }
        return true
    }

    /**
     * Ends and removes every outgoing subscription matching both account and address, notifying
     * once per removed entry; incoming subscriptions from the same address are left alone, and
     * nothing happens when none match.
     */
    fun sipUnsubscribe(account: Account, remoteAddress: SipChatParticipantKey) {
        // todo: locking... actually we should target/aggregate operations per account
        subscriptions.asSequence()
            .filterIsInstance<SubscriptionInfo.Outgoing>()
            .filter { account == it.account && remoteAddress == it.remoteAddress }
            .forEach {
                it.sipPresenceSubscription.end()
                subscriptions.remove(it)
                mObservers.notifyObservers(SipBuddyPresenceControllerUnsubscribedNotification(remoteAddress))
            }
    }

    /**
     * Ends and removes both outgoing and incoming subscriptions for the address on every account,
     * and unlike sipUnsubscribe sends no notification.
     */
    fun cancelAllSipSubscriptions(remoteAddress: SipChatParticipantKey) {
        val remove = subscriptions.filter { it.remoteAddress == remoteAddress }
        remove.forEach {
            it.sipPresenceSubscription.end()
            subscriptions.remove(it)
        }
    }

    /**
     * Returns before the work runs on executor. A buddy that already has an outgoing subscription
     * on any account is skipped entirely, including incoming acceptance; for buddies {a, b} with a
     * already subscribed, only b is processed.
     */
    fun updateSipSubscriptions(sipBuddies: Set<SipChatParticipantKey>) {
        executor.execute {
            // todo: do we need locking here?
            for (remoteKey in sipBuddies) {
                val subs =
                    subscriptions.filterIsInstance<SubscriptionInfo.Outgoing>().filter { it.remoteAddress == remoteKey }
                if (subs.isEmpty()) {
                    // assume we're not subscribed to this buddy yet
                    // find best account (registered on same domain)
                    val matchingAccount = sipBuddyAccounts.findRegisteredAccountForServer(remoteKey.server)
                    if (matchingAccount.hasValue) {
                        sipSubscribe(matchingAccount.value, remoteKey)
                    }

                    // accept the pending incoming subscription, if any
                    subscriptions.asSequence()
                        .filter { it.remoteAddress == remoteKey }
                        .filterIsInstance<SubscriptionInfo.Incoming>()
                        .firstOrNull()
                        ?.takeIf { !it.accepted }
                        ?.run {
                            // Accepts with the last published status and note, so before any
                            // publish this answers with the mapping of Unknown and an empty note.
                            sipPresenceSubscription.accept(mapPresenceStatus(mLastStatus), mLastCNote)
                            accepted = true
                        }
                }
            }
        }
    }

    /**
     * Runs the same license and setting gates as sipSubscribe, plus the per-account IsIMPresence
     * flag and the tunnel check, and returns quietly if any of them fails.
     */
    internal fun sipAccountConnected(account: Account) {
        Log.i("SipBuddyPresenceController", "accountConnected ${account.getIdentifier()}")
        if (!licenseCtrl.checkFeature(EFeature.IMPS)) {
            Log.w("SipBuddyPresenceController", "Not licenced.")
            return
        }
        if (!settings.getBool(ESetting.FeatureImps)) {
            Log.w("SipBuddyPresenceController", "FeatureImps unavailable.")
            return
        }
        if (!settings.getBool(ESetting.ImPresence)) {
            Log.w("SipBuddyPresenceController", "ImPresence unavailable.")
            return
        }
        if (!account.getBool(EAccountSetting.IsIMPresence)) {
            Log.w("SipBuddyPresenceController", "Account has no IsIMPresence.")
            return
        }
        if (account.isStrettoTunnelAccountEnabled) {
            Log.w("SipBuddyPresenceController", "isStrettoTunnelAccountEnabled")
            return
        }

        Log.d("SipBuddyPresenceController", "IMPS is enabled for account: ${account.getIdentifier()}")

        val sipAcc = account.getSdkSipAccount() ?: run {
            Log.e("SipBuddyPresenceController", "Unable to retrieve SIP account")
            return
        }

        val sipPresenceApi = SipPresenceApi.get(sipAcc) ?: run {
            Log.e("SipBuddyPresenceController", "Unable to retrieve sipPresenceApi")
            return
        }
        // Removing the publication handler before adding it keeps it registered once on this
        // account's presence API across repeated connects.
        if (account.getBool(EAccountSetting.IsPresenceAgent)) {
            sipPresenceApi.removePublicationHandler(mSipPresencePublicationHandler)
            sipPresenceApi.addPublicationHandler(mSipPresencePublicationHandler)

            Log.i("SipBuddyPresenceController", "PublishPresence:  Attempt to create publication")
            // The new publication uses the account's PublishRefresh value and replaces any entry
            // already stored for this account.
            val publication = sipPresenceApi.createPublication(account.getInt(EAccountSetting.PublishRefresh))
            Log.i("SipBuddyPresenceController", "PublishPresence: create publication finished")

            publications[account] = publication
        }
        sipPresenceApi.addSubscriptionHandler(sipPresenceSubscriptionHandler)

        // Subscribe with all buddies that share same domain.
        Log.d("SipBuddyPresenceController",
            "subscribeSipBuddies - connecting on all buddies, acc ${account.getIdentifier()}")

        // Matching is by substring, so an account whose Domain is corp.test also matches an
        // extension whose domain is pbx.corp.test.
        contactsDB.getAllExtensionsData()
            .filter { it.domain.contains(account.getStr(EAccountSetting.Domain)) }
            .forEach {
                val server = Server.tryCreateFromString(it.domain)
                if (server == null) {
                    // Extensions whose domain cannot be parsed into a Server, or whose number
                    // cannot form a key, are reported through CrashInDebug and skipped without
                    // stopping the loop.
                    CrashInDebug.with(
                        "SipBuddyPresenceController",
                        "Could not create server: ${it.domain}"
                    )
                    return@forEach
                }
                val key = SipChatParticipantKey.tryCreateFromServerAndUsername(server, it.number)
                if (key == null) {
                    CrashInDebug.with(
                        "SipBuddyPresenceController",
                        "Could not create key: $server, ${it.number}"
                    )
                    return@forEach
                }

                Log.d("SipBuddyPresenceController",
                    "subscribeSipBuddies - subscribing to $key on account ${account.getIdentifier()}")

                sipSubscribe(account, key)
            }

        // With passive presence on, the account also subscribes to its own address through the
        // same sipSubscribe path.
        if (featurePassivePresence) {
            val key = SipChatParticipantKey.createFromAccount(account)
            Log.d("SipBuddyPresenceController",
                "subscribeSipBuddies - subscribing to self $key on account ${account.getIdentifier()}")

            // subscribe to own presence
            sipSubscribe(account, key)
        }
    }

    /**
     * Returns early when the SDK account or presence API is gone, and in that case this account's
     * publication and subscriptions remain in the map and list.
     */
    internal fun sipAccountDisconnected(account: Account) {
        Log.i("SipBuddyPresenceController",
            "accountDisConnected. Reset buddy subscribe flag for account: ${account.getIdentifier()}")

        val sipAcc = account.sdkSipAccount ?: run {
            Log.d("SipBuddyPresenceController", "No SDK account.")
            return
        }
        val sipPresenceApi = SipPresenceApi.get(sipAcc) ?: run {
            Log.d("SipBuddyPresenceController", "No sipPresenceApi.")
            return
        }

        // The publication handler is removed only when this account had a publication to end.
        publications.remove(account)?.let {
            Log.i("SipBuddyPresenceController", "Account disconnected, removing publication.")
            it.end()
            sipPresenceApi.removePublicationHandler(mSipPresencePublicationHandler)
        }

        // Only remove subscription handler for disconnected account.
        sipPresenceApi.removeSubscriptionHandler(sipPresenceSubscriptionHandler)

        val subsToReassign = mutableListOf<SipChatParticipantKey>()

        // Both kinds of subscription on the account are ended and removed, but only outgoing ones
        // are notified and queued for reassignment.
        subscriptions.filter { it.account == account }
            .forEach {
                it.sipPresenceSubscription.end()
                Log.d("SipBuddyPresenceController",
                    "subscriptionEnded: ${it.remoteAddress} type:${it.javaClass}")
                subscriptions.remove(it)
                if (it is SubscriptionInfo.Outgoing) {
                    subsToReassign.add(it.remoteAddress)
                    // Notify observers that subscription terminated.
                    mObservers.notifyObservers(SipBuddyPresenceControllerAccountDisconnectedNotification(it))
                }
            }

        // If the account's Domain does not parse into a Server, the queued buddies are not
        // resubscribed anywhere.
        Server.tryCreateFromString(account.getStr(EAccountSetting.Domain))?.let { accountServer ->
            // find new (adequate) account to use for subscriptions
            val newAccount = sipBuddyAccounts.findRegisteredAccountForServer(accountServer)
            if (newAccount.hasValue) {
                // if there's any existing active account
                // re-register subscriptions for connected buddies on this account
                subsToReassign.forEach { buddyKey -> sipSubscribe(newAccount.value, buddyKey) }
            }
        }
    }

    /**
     * Works only on SIP accounts with IsIMPresence set whose Sip channel is Registered. The note
     * is computed per account, so after the loop mLastCNote holds the note of the last account
     * processed.
     */
    internal fun publishPresence(ownPresence: OwnPresence) {
        accounts.getAccounts().asSequence()
            .filter { it.type === EAccountType.Sip }
            .filter { it.getBool(EAccountSetting.IsIMPresence) }
            .filter { it.getChannelState(ERegistrationChannel.Sip)==ESipRegistrationState.Registered }
            .forEach {
                Log.d("SipBuddyPresenceController", "publishSipPresence ${it.getIdentifier()} $ownPresence")

                // The custom note is sanitized against settings; for the two special mode values
                // below, a DoNotDisturb status replaces it with a fixed text.
                var customNote = OwnPresenceManager.sanitizeCustomNoteForPublishing(ownPresence, settings)
                if ((it.getInt(EAccountSetting.GenbandPresenceMode) == Telefonica.GENBAND_PRESENCE_MODE_TELEFONICA || it.getInt(EAccountSetting.GenbandPresenceMode) == Telefonica.GENBAND_PRESENCE_MODE_TELEFONICA_MULTI_PRESENCE)
                    && ownPresence.status == EPresenceStatus.DoNotDisturb
                ) {
                    // set default note for DND for Telefonica.
                    customNote = Telefonica.TELEFONICA_DND_TEXT
                }

                mLastStatus = ownPresence.status
                val sipPresenceStatus = mapPresenceStatus(mLastStatus)
                mLastCNote = customNote

                // Accounts without a stored publication skip publishing but still notify their
                // incoming subscriptions below.
                publications[it]?.let { publication ->
                    Log.i("SipBuddyPresenceController", "PublishPresence publish status = $sipPresenceStatus")
                    publication.publish(sipPresenceStatus, mLastCNote)
                }

                // Notify all incoming presence subs too.
                subscriptions.filterIsInstance<SubscriptionInfo.Incoming>()
                    .filter { account -> it == account.account }
                    .forEach { s -> s.sipPresenceSubscription.notify(sipPresenceStatus, mLastCNote) }
            }
    }

    /**
     * A non-empty rpid:other equal to the be-right-back label, ignoring case, gives BeRightBack.
     * Otherwise, with FeatureGenband on, basic open gives Away and closed gives DoNotDisturb, both
     * keeping the other text as the note. With other empty and a tuple present, open gives
     * Available and closed gives Away. Every other case, including a non-empty other with the flag
     * off, gives Unknown with an empty note.
     */
    internal fun mapOtherPresenceFromXml(xml: String): Pair<EPresenceStatus, String> {
        val other = findTagValueInXml(xml, "rpid:other")
        if (!TextUtils.isEmpty(other)) {
            if (other.equals(getString(R.string.pr_status_be_right_back), ignoreCase = true)) {
                return Pair(EPresenceStatus.BeRightBack, "")
            }
            if (settings.getBool(ESetting.FeatureGenband)) {
                val basic = findTagValueInXml(xml, "basic")
                if ("open".equals(basic, ignoreCase = true)) {
                    return Pair(EPresenceStatus.Away, other)
                } else if ("closed".equals(basic, ignoreCase = true)) {
                    return Pair(EPresenceStatus.DoNotDisturb, other)
                }
            }
        } else if (xml.contains("<tuple")) {
            val basic = findTagValueInXml(xml, "basic")
            if (!TextUtils.isEmpty(basic)) {
                if ("open".equals(basic, ignoreCase = true)) {
                    return Pair(EPresenceStatus.Available, "")
                } else if ("closed".equals(basic, ignoreCase = true)) {
                    return Pair(EPresenceStatus.Away, "")
                }
            }
        }
        return Pair(EPresenceStatus.Unknown, "")
    }

    /**
     * The mode values are compared with the account's GenbandPresenceMode integer setting in
     * publishPresence.
     */
    private object Telefonica {
        val GENBAND_PRESENCE_MODE_DEFAULT = 0
        val GENBAND_PRESENCE_MODE_TELEFONICA = 100
        val GENBAND_PRESENCE_MODE_TELEFONICA_MULTI_PRESENCE = 101
        val TELEFONICA_DND_TEXT = "Do Not Disturb"
    }


    /**
     * Callback with a buddy's key and presence, for code that follows remote presence through
     * observable.
     */
    interface IObserver {
        fun onRemoteSipEndPresenceChanged(sipChatParticipantKey: SipChatParticipantKey, presence: BuddyPresence)
    }

    /**
     * The private constructor limits entries to the two nested kinds; only the accepted flag of an
     * incoming entry can change.
     */
    internal sealed class SubscriptionInfo private constructor(
        val account: Account, val remoteAddress: SipChatParticipantKey, val sipPresenceSubscription: SipPresenceSubscription
    ) {
        class Outgoing(
            account: Account,
            remoteAddress: SipChatParticipantKey, sipPresenceSubscription: SipPresenceSubscription
        ) : SubscriptionInfo(account, remoteAddress, sipPresenceSubscription)

        /**
         * accepted is set to true by updateSipSubscriptions right after the SDK accept() call.
         */
        class Incoming(
            account: Account,
            remoteAddress: SipChatParticipantKey, sipPresenceSubscription: SipPresenceSubscription,
            accepted: Boolean
        ) : SubscriptionInfo(account, remoteAddress, sipPresenceSubscription) {
            var accepted: Boolean

            init {
                this.accepted = accepted
            }
        }
    }

}
