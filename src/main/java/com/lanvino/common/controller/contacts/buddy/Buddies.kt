/*
 * Combines the SIP and XMPP buddy stores into one buddy list, and passes their events on to this
 * object's own observers. List updates go into a serialized subject and are debounced, so a burst
 * of updates produces one onBuddyListUpdated call. Presence and removal events are forwarded at
 * once, on the thread of the store that raised them. Lookups by buddy key use the account type
 * read from the key. shutdown detaches both store observers and disposes the debounce
 * subscription, after which list updates are no longer forwarded.
 */
package com.lanvino.common.controller.contacts.buddy

import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.im.BuddyKeyUtils
import com.lanvino.common.controller.im.SipChatParticipantKey
import com.lanvino.common.controller.im.XmppChatParticipantKey
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.messagingandpresence.getUserAtDomain
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.INotificationAction
import com.lanvino.common.util.IObservable
import com.lanvino.common.util.Log
import com.lanvino.common.util.SyncObservableDelegate
import com.lanvino.common.xmpp.BareJid

import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

import java.util.concurrent.TimeUnit

class Buddies(
        private val accounts: IAccounts,
        private val sipBuddies: SipBuddies,
        private val xmppBuddies: XmppBuddies
) {
    /**
     * Observers of this class, notified through notifyObservers; getObservable exposes it so
     * callers can attach to it.
     */
    private val mObservable = SyncObservableDelegate<IObserver>()
    /**
     * Holds the debounce subscription so that shutdown can dispose it.
     */
    private val mSubscriptions = CompositeDisposable()

    /**
     * Serialized so that onNext may be called from several threads, as both stores feed it. It is
     * internal, so other code in the module can also push list-change events.
     */
    internal val buddyListChangedSubject: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    /**
     * Held in a field so the reference passed to attachWeakObserver stays reachable for as long as
     * this object lives.
     */
    private val mSipBuddiesObserver = object : SipBuddies.IObserver {
        override fun onBuddyListUpdated() {
            fireOnBuddyListUpdated()
        }

        override fun onBuddyPresenceChanged(buddy: SipBuddy) {
            fireOnBuddyPresenceChanged(buddy as Buddy)
        }

        override fun onBuddyRemoved(buddy: SipBuddy) {
            fireOnBuddyRemoved(buddy as Buddy)
        }
    }

    private val mXmppBuddiesObserver = object : XmppBuddies.IObserver {
        override fun onBuddyListUpdated() {
            fireOnBuddyListUpdated()
        }

        override fun onBuddyPresenceChanged(buddy: XmppBuddy) {
            fireOnBuddyPresenceChanged(buddy as Buddy)
        }

        override fun onBuddyRemoved(buddy: XmppBuddy) {
            fireOnBuddyRemoved(buddy as Buddy)
        }
    }

    /**
     * The observers are attached before the subject is subscribed, so list updates that arrive in
     * between are passed to the subject before it has a subscriber.
     */
    init {
        sipBuddies.observable.attachWeakObserver(mSipBuddiesObserver)
        xmppBuddies.observable.attachWeakObserver(mXmppBuddiesObserver)
        subscribeOnBuddyListChanged()
    }

    fun shutdown() {
        sipBuddies.observable.detachObserver(mSipBuddiesObserver)
        xmppBuddies.observable.detachObserver(mXmppBuddiesObserver)
        mSubscriptions.dispose()
    }

    fun getObservable(): IObservable<IObserver> {
        return mObservable
    }

    private fun fireOnBuddyListUpdated() {
        Log.inDebug( TAG, "fireOnBuddyListUpdated: internally")
        buddyListChangedSubject.onNext(Any())
    }

    private fun subscribeOnBuddyListChanged() {
        // Events at 0, 100 and 250 ms produce a single emission at 550 ms, once 300 ms pass with
        // no new event. Timed debounce emits on RxJava's computation scheduler, so observers get
        // onBuddyListUpdated on that thread.
        buddyListChangedSubject
                .debounce(BUDDIES_UPDATE_DEBOUNCE_TIME_MS, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                        // Registering the disposable here is what lets shutdown stop the debounce
                        // subscription.
                        mSubscriptions.add(d)
                    }

                    override fun onNext(o: Any) {
                        Log.d(TAG, "fireOnBuddyListUpdated: ")

                        mObservable.notifyObservers(INotificationAction<IObserver> { it.onBuddyListUpdated() })
                    }

                    override fun onError(e: Throwable) {}

                    override fun onComplete() {}
                })
    }

    private fun fireOnBuddyPresenceChanged(buddy: Buddy) {
        mObservable.notifyObservers(INotificationAction<IObserver> { it.onBuddyPresenceChanged(buddy) })
    }

    private fun fireOnBuddyRemoved(buddy: Buddy) {
        mObservable.notifyObservers(INotificationAction<IObserver> { it.onBuddyRemoved(buddy) })
    }

    /**
     * Return the complete list of all buddies
     */
    /** Property form of [getAllBuddies], as some Kotlin callers read it. */
    val allBuddies: Collection<Buddy>
        @JvmName("allBuddiesValue") get() = getAllBuddies()

    fun getAllBuddies(): Collection<Buddy> {
        // XMPP buddies come first, then SIP buddies, in a new collection; nothing is deduplicated.
        return xmppBuddies.getAllBuddies() + sipBuddies.allBuddies
    }

    /**
     * Translates a buddy key to a Buddy. Returns null if the buddy can't be found.
     */
    fun getBuddyByNewKey(newBuddyKey: String): Buddy? {
        val accountType = BuddyKeyUtils.getAccountTypeFromBuddyKey(newBuddyKey)
        Log.inDebug( TAG, String.format("Key: '%s' Type: '%s'", newBuddyKey, accountType))

        // A key whose type cannot be read crashes in debug builds and returns null in release
        // builds.
        if (accountType == null) {
            CrashInDebug.with(TAG, "Could not determine account type for key: " + newBuddyKey)
            return null
        }

        when (accountType) {

            EAccountType.Xmpp -> {
                // An XMPP key resolves only through a configured XMPP account whose user@domain
                // equals the account part of the key.
                val accountFromNewBuddyKey = BuddyKeyUtils.getAccountFromNewBuddyKey(newBuddyKey)
                val accounts = accounts.getAccounts()

                // Find the XMPP account whose user@domain matches the key
                val account = accounts
                        .filter { account -> account.getType() == EAccountType.Xmpp }
                        .find { account -> account.getUserAtDomain() == accountFromNewBuddyKey }

                if (account != null) {

                    val imAdressFromNewBuddyKey = BuddyKeyUtils.getImAdressFromNewBuddyKey(newBuddyKey)
                    val jid = BareJid.from(imAdressFromNewBuddyKey)

                    // BareJid.from may return null for an address it cannot parse; that case falls
                    // through to the final return null.
                    if (jid != null) {
                        val key = XmppChatParticipantKey(account.getIdentifier(), jid)
                        return xmppBuddies.getBuddy(key)
                    } else {
                        CrashInDebug.with(TAG, "Could not create bare jid for: $imAdressFromNewBuddyKey, $newBuddyKey")
                    }
                } else {
                    // A missing account is only logged as a warning, with no debug crash, and the
                    // lookup returns null.
                    Log.w(TAG, "Could not find account for: $accountFromNewBuddyKey")
                }
            }

            EAccountType.Sip -> {
                val imAdressFromNewBuddyKey = BuddyKeyUtils.getImAdressFromNewBuddyKey(newBuddyKey)

                //Try 1: Parse the incoming key and find the buddy with it.
                val key = SipChatParticipantKey.tryCreateFromString(imAdressFromNewBuddyKey)

                if (key != null) {
                    return sipBuddies.getBuddy(key)
                }

                //Try 2: Find the buddy by remote address.
                return sipBuddies.findByRemoteAddress(imAdressFromNewBuddyKey) ?: run {
                    CrashInDebug.with(TAG, "Could not create SipChatParticipantKey for: " + newBuddyKey + " nor find buddy by address.")
                    return null
                }
            }

            EAccountType.SmsApi -> {
                // TODO: Figure out how to lookup sms contact
                // Nothing here yet
            }
        }

        // Reached for SmsApi keys and for XMPP lookups that fail.
        return null
    }

    fun removeBuddy(buddy: Buddy) {
        // The request is sent to the store that owns this subtype; any other Buddy subtype is not
        // removed and triggers CrashInDebug.
        when (buddy) {
            is XmppBuddy -> xmppBuddies.removeBuddy(buddy)
            is SipBuddy -> sipBuddies.removeBuddy(buddy)
            else -> {
                CrashInDebug.with(TAG, "Buddy: $buddy")
            }
        }
    }

    interface IObserver {
        fun onBuddyListUpdated()
        fun onBuddyPresenceChanged(buddy: Buddy)
        fun onBuddyRemoved(buddy: Buddy)
    }

    companion object {
        private val TAG = "Buddies"
        /**
         * The quiet period, in milliseconds, that must pass after the last list-change event
         * before observers are notified.
         */
        private const val BUDDIES_UPDATE_DEBOUNCE_TIME_MS = 300L
    }
}
