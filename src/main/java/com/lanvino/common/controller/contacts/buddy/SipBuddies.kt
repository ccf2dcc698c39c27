/*
 * Keeps an in-memory map from SIP chat participant keys to buddies, built from the extensions
 * stored in the contacts database and matched to local contacts. An Rx pipeline started in the
 * constructor rebuilds the map whenever IM/presence enablement, contacts-read permission, the name
 * formatter, the contacts API or the database changes. While both the enablement flag and the
 * permission are true, the set of keys is handed to the presence controller, which reports
 * presence back through an observer that updates the matching buddies. Every change is announced
 * twice, once to classic observers and once on Rx processors. shutdown() detaches the observer and
 * stops the reload pipeline.
 */
package com.lanvino.common.controller.contacts.buddy

import com.lanvino.common.controller.contacts.FormattedContactNames
import com.lanvino.common.controller.contacts.local.Contact
import com.lanvino.common.controller.contacts.local.ContactsApi
import com.lanvino.common.controller.contacts.local.data.ContactsDB
import com.lanvino.common.controller.im.Server
import com.lanvino.common.controller.im.SipChatParticipantKey
import com.lanvino.common.controller.presence.BuddyPresence
import com.lanvino.common.controller.presence.EPresenceStatus
import com.lanvino.common.controller.presence.SipBuddyPresenceController
import com.lanvino.common.messagingandpresence.MessagingAndPresence
import com.lanvino.common.permission.PermissionsObservable
import com.lanvino.common.rx.combineLatest
import com.lanvino.common.rx.GenericSignal
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.IObservable
import com.lanvino.common.util.Log
import com.lanvino.common.util.SyncObservableDelegate
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.processors.FlowableProcessor
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

class SipBuddies(
    private val messagingAndPresence: MessagingAndPresence,
    private val presenceController: SipBuddyPresenceController,
    private val contactsApi: ContactsApi,
    private val contactsDB: ContactsDB,
    private val sipBuddyNameFormatterHolder: SipBuddyNameFormatterHolder,
    private val permissionsObservable: PermissionsObservable,
    private val getContactById: (String) -> Contact?,
) {
    /*
   Interface
    */

    private val mSipBuddyMap = ConcurrentHashMap<SipChatParticipantKey, MutableCollection<SipBuddy>>()
    private val mObservable = SyncObservableDelegate<IObserver>()
    /**
     * Serialized so onNext can be called both from the computation thread that reloads buddies and
     * from whatever thread delivers presence callbacks.
     */
    private val buddyListUpdatedRxProcessor: FlowableProcessor<GenericSignal> = PublishProcessor.create<GenericSignal>().toSerialized()
    private val buddyPresenceChangedRxProcessor: FlowableProcessor<SipBuddy> = PublishProcessor.create<SipBuddy>().toSerialized()

    /**
     * Presence arrives per key, so every buddy under that key gets the same presence, and each one
     * is announced separately to observers and on the Rx stream.
     */
    private val mPresenceCtrlObserver = object : SipBuddyPresenceController.IObserver {
        override fun onRemoteSipEndPresenceChanged(sipChatParticipantKey: SipChatParticipantKey, presence: BuddyPresence) {
            val sipBuddies = mSipBuddyMap[sipChatParticipantKey]
            sipBuddies?.forEach { sipBuddy ->

                sipBuddy.presence = presence
                mObservable.notifyObservers { it.onBuddyPresenceChanged(sipBuddy) }
                buddyPresenceChangedRxProcessor.onNext(sipBuddy)
            }
        }
    }

    private val loadSipBuddiesDisposable: Disposable

    interface IObserver {
        fun onBuddyListUpdated()
        fun onBuddyPresenceChanged(sipBuddy: SipBuddy)
        fun onBuddyRemoved(sipBuddy: SipBuddy)
    }

    val observable: IObservable<IObserver>
        get() = mObservable

    init {
        presenceController.observable.attachWeakObserver(mPresenceCtrlObserver)

        // combineLatest emits only after every source has emitted once, so the two signal-only
        // sources start with GenericSignal. The 100 ms debounce collapses bursts of changes into a
        // single reload on the computation scheduler. The subscriber destructures just the first
        // three values, because the last two only trigger. An error is reported through
        // CrashInDebug and, as with any Rx error, ends the chain.
        loadSipBuddiesDisposable = combineLatest(
                messagingAndPresence.isEnabledObservable.toFlowable(BackpressureStrategy.LATEST),
                permissionsObservable.readContacts,
                sipBuddyNameFormatterHolder.flowable,
                contactsApi.observable.toFlowable(BackpressureStrategy.LATEST).startWith(GenericSignal),
                contactsDB.getFlowableChanges().startWith(GenericSignal)
        ).onBackpressureLatest()
                .debounce(100L /*ms*/, TimeUnit.MILLISECONDS, Schedulers.computation())
                .observeOn(Schedulers.computation())
                .subscribe({ (imPresenceEnabled, readContactsPermissionGranted, sipBuddyNameFormatter) ->
                    loadSipBuddiesFromDB(imPresenceEnabled, readContactsPermissionGranted, sipBuddyNameFormatter)
                }, { e -> CrashInDebug.with(TAG, e) })
    }

    fun shutdown() {
        presenceController.observable.detachObserver(mPresenceCtrlObserver)
        loadSipBuddiesDisposable.dispose()
    }

    /**
     * With several buddies for one key, the one whose contact id sorts last as a string wins; for
     * ids "10" and "9" that is "9".
     */
    fun getBuddy(key: SipChatParticipantKey): SipBuddy? = mSipBuddyMap[key]?.sortedBy { it.contact.id }?.lastOrNull()

    fun getSipBuddyByContactId(contactId: String): SipBuddy? =
            if (contactId.isEmpty()) null
            else allBuddies.firstOrNull { it.contact.id == contactId }

    private fun getSipBuddyByContactIdAndKey(contactId: String, key: SipChatParticipantKey): SipBuddy? =
            if (contactId.isEmpty()) null
            else allBuddies.firstOrNull { it.contact.id == contactId && it.key == key }

    fun findByRemoteAddress(remoteAddress: String?): SipBuddy? =
            if (remoteAddress.isNullOrEmpty()) null
            else allBuddies.firstOrNull { it.key.formattedAsEmailAddress.startsWith(remoteAddress) }

    /**
     * Subscriptions are cancelled and the map entry dropped before the database row is deleted;
     * the deletion fires the database flowable, which triggers a debounced reload that no longer
     * finds the extension.
     */
    fun removeBuddy(sipBuddy: SipBuddy?) {
        if (sipBuddy == null) {
            CrashInDebug.with(TAG, "Sip buddy is null.")
            return
        }

        presenceController.cancelAllSipSubscriptions(sipBuddy.key)
        mSipBuddyMap.remove(sipBuddy.key)
        contactsDB.deleteExtension(sipBuddy.contact.id)
        mObservable.notifyObservers { it.onBuddyRemoved(sipBuddy) }
        buddyListUpdatedRxProcessor.onNext(GenericSignal)
    }

    /*
    guts
     */

    private fun loadSipBuddiesFromDB(
            imPresenceEnabled: Boolean,
            readContactsPermissionGranted: Boolean,
            sipBuddyNameFormatter: SipBuddyNameFormatter) {
        Log.d(TAG, "loadSipBuddiesFromDB called")
        // Both conditions are needed for a non-empty list; otherwise the map is emptied and
        // listeners are still notified.
        if (imPresenceEnabled && readContactsPermissionGranted) {
            // start with up-to-date buddies (as written in ExtensionsTable)
            val upToDateBuddies = contactsDB.getAllExtensionsData()
                    .mapNotNull { data ->
                        val key = SipChatParticipantKey.tryCreateFromServerAndUsername(
                                Server.tryCreateFromString(data.domain),
                                data.number)
                        // `null.also { … }` logs and then yields null, so mapNotNull skips
                        // extensions whose domain or number can't form a key, or whose contact no
                        // longer exists.
                        key ?: return@mapNotNull null.also { Log.e(TAG, "Could not parse $data") }
                        val contact = getContactById(data.contactId) ?: return@mapNotNull null.also { Log.w(TAG, "Could not find contact for id: ${data.contactId}") }

                        (getSipBuddyByContactIdAndKey(contact.id, key) ?: run {
                            SipBuddy(key, FormattedContactNames("", "", ""), BuddyPresence(EPresenceStatus.Unknown, ""), contact).apply {
                                // A newly created buddy takes the first non-Unknown presence
                                // already known for its key, so adding a second contact to an
                                // extension doesn't reset the shown status to Unknown.
                                mSipBuddyMap[key]?.filter { buddy -> buddy.key == key }?.map { sipBuddy -> sipBuddy.presence }?.filter { presence -> presence.status != EPresenceStatus.Unknown }?.firstOrNull()?.let { presence ->
                                    this.presence = presence
                                }
                            }
                        }).apply {
                            formattedNames = FormattedContactNames(
                                    nameForDisplay = sipBuddyNameFormatter.formatNameForDisplay(this).toString(),
                                    nameForDisplayWithSignifiedSortOrder = sipBuddyNameFormatter.formatNameForDisplayAndSignifySortOrder(this),
                                    nameForSorting = sipBuddyNameFormatter.formatNameForSorting(this).toString())
                        }

                    }


            // The map is rebuilt from scratch, so extensions removed from the database vanish. The
            // reused buddy objects were read from the old map above, before this clear.
            mSipBuddyMap.clear()
            upToDateBuddies.forEach { buddy ->
                mSipBuddyMap.getOrPut(buddy.key) { CopyOnWriteArrayList() }.add(buddy)
            }
            // The presence controller receives the full current key set and adjusts its SIP
            // subscriptions to match it.
            presenceController.updateSipSubscriptions(mSipBuddyMap.keys)
            mObservable.notifyObservers { it.onBuddyListUpdated() }
            buddyListUpdatedRxProcessor.onNext(GenericSignal)
        } else {
            Log.d(TAG, "imPresenceEnabled: $imPresenceEnabled, readContactsPermissionGranted: $readContactsPermissionGranted")
            mSipBuddyMap.clear()
            mObservable.notifyObservers { it.onBuddyListUpdated() }
            buddyListUpdatedRxProcessor.onNext(GenericSignal)
        }
    }


    companion object {
        private const val TAG = "SipBuddies"
    }

    /* Rx */
    val buddyListUpdatedFlowable: Flowable<GenericSignal>
        get() = buddyListUpdatedRxProcessor

    val buddyPresenceChangedFlowable: Flowable<SipBuddy>
        get() = buddyPresenceChangedRxProcessor

    /**
     * A fresh list flattened across all keys on each call; later map changes don't affect a list
     * already returned.
     */
    val allBuddies: Collection<SipBuddy>
        get() = mSipBuddyMap.values.flatten()

    // As observable:
    val buddiesFlowable: Flowable<Collection<SipBuddy>>
        get() = buddyListUpdatedFlowable
                .mergeWith(buddyPresenceChangedFlowable.map { GenericSignal })
                .debounce(10L /*ms*/, TimeUnit.MILLISECONDS, Schedulers.computation())
                .startWith(GenericSignal)
                .map { allBuddies }
}
