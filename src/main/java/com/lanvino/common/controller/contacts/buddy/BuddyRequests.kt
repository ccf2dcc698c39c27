/*
 * Keeps pending buddy requests in a thread-safe list and publishes the counts after each change.
 * Requests come in through addNewBuddyRequest and leave through an answer, a removal, an account
 * removal, a logout or clear. Each change that alters the list recomputes both counts in
 * notifyCountChanged. The account and logout observers are attached only by additionalInit and
 * detached by destroy, so automatic pruning happens only between those two calls.
 */
package com.lanvino.common.controller.contacts.buddy

import android.content.Context
import com.lanvino.common.controller.accounts.core.AccountsChangeInfo
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.IAccountsChangeObserver
import com.lanvino.common.controller.contacts.buddy.BuddyRequest.EBuddyRequestType
import com.lanvino.common.controller.contacts.buddy.BuddyRequest.EGenbandResponseType
import com.lanvino.common.controller.contacts.buddy.BuddyRequest.EXmppResponseType
import com.lanvino.common.controller.presence.IBuddyRequestNumberObserver
import com.lanvino.common.controller.provisioning.core.Provisioning
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.sdkwrapper.PresenceWatcherSubsClient
import com.lanvino.common.util.IObservable
import com.lanvino.common.util.Log
import com.lanvino.common.util.SyncObservableDelegate
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Pending buddy (presence subscription) requests of all accounts: XMPP subscription requests
 * (added by XmppBuddies) and Genband watchers (added by PresenceWatcherSubsClient).
 *
 * Answers go back the way the request came: an XMPP answer is handed to the observers of
 * [acknowledgeSubscriptionRequestObservable] (XmppBuddies talks to the roster), a Genband answer
 * to the presence watcher subscription client. Every change of the list is published both to
 * [buddyRequestNumberObservable] (observer interface) and [requestCountObservable] (Rx).
 *
 * @param getDefaultLineId own address of the default line; a Genband approval names it as the
 * resource of the watcher list
 */
class BuddyRequests(
    private val context: Context,
    private val settings: Settings,
    private val getDefaultLineId: () -> String,
    private val accounts: IAccounts,
    private val provisioning: Provisioning,
) {

    /** Receives the answer to an XMPP subscription request. */
    interface IAcknowledgeSubscriptionRequest {
        fun acknowledgeSubscriptionRequest(request: BuddyRequest, response: EXmppResponseType)
    }

    /** Number of requests: all of them and those the user has not seen yet. */
    data class BuddyRequestCount(val newRequests: Int, val allRequests: Int)

    /**
     * CopyOnWriteArrayList lets getters and answer loops iterate a stable snapshot while other
     * threads add or remove, and its addIfAbsent uses BuddyRequest equality to reject duplicates.
     */
    private val requests = CopyOnWriteArrayList<BuddyRequest>()
    private val acknowledgeObservers = SyncObservableDelegate<IAcknowledgeSubscriptionRequest>()
    private val numberObservers = SyncObservableDelegate<IBuddyRequestNumberObserver>()
    /**
     * The subject starts at (0, 0), so a new subscriber to requestCountObservable always receives
     * a value at once.
     */
    private val countSubject = BehaviorSubject.createDefault(BuddyRequestCount(0, 0))

    /**
     * Until additionalInit runs this returns null, and handleGenbandResponse then falls back to
     * the client's getInstance.
     */
    private var getPresenceWatcherSubsClient: () -> PresenceWatcherSubsClient? = { null }
    /**
     * Prevents the account and logout observers from being attached twice when additionalInit is
     * called again.
     */
    private var initialized = false

    // A removed account takes its requests with it.
    private val accountsChangeObserver = object : IAccountsChangeObserver {
        override fun onAccountsChanged(changes: AccountsChangeInfo) {
            if (changes.removedAccounts.isEmpty()) return
            // The matching requests are collected first and then removed in one call, so at most
            // one notification goes out per accounts change. Example: with requests for accounts
            // A, A and B, removing A takes both A requests, and observers get one update with
            // allRequests 1.
            val gone = requests.filter { changes.removedAccounts.contains(it.account) }
            if (gone.isNotEmpty()) {
                requests.removeAll(gone)
                notifyCountChanged()
            }
        }
    }

    // Logging out of provisioning drops all requests: they belong to the user's accounts.
    private val beforeLogoutObserver = object : Provisioning.IBeforeLogoutObserver {
        override fun onBeforeLogout() {
            clear()
        }
    }

    /** XmppBuddies listens here for the user's answers to XMPP requests. */
    val acknowledgeSubscriptionRequestObservable: IObservable<IAcknowledgeSubscriptionRequest>
        get() = acknowledgeObservers

    /**
     * Observers receive the new count and then the total, in that order, on every change published
     * by notifyCountChanged.
     */
    val buddyRequestNumberObservable: IObservable<IBuddyRequestNumberObserver>
        get() = numberObservers

    /** Current count first, then each change. */
    val requestCountObservable: Observable<BuddyRequestCount>
        get() = countSubject.distinctUntilChanged()

    /** A snapshot of all pending requests, oldest first. */
    val buddyRequestsList: List<BuddyRequest>
        get() = ArrayList(requests)

    /** A snapshot of the pending requests of one kind. */
    fun getBuddyRequestsList(type: EBuddyRequestType): List<BuddyRequest> =
        requests.filter { it.type == type }

    /**
     * Counted from the live list on each read; notifyCountChanged uses it, so the published number
     * and this getter agree.
     */
    val newRequestsCount: Int
        get() = requests.count { it.isNewRequest }

    /**
     * Second step of the start, once the controllers exist: the Genband presence watcher client is
     * looked up through [getPresenceWatcherSubsClient] when an answer is sent (it is built later
     * and itself adds requests here).
     */
    fun additionalInit(getPresenceWatcherSubsClient: () -> PresenceWatcherSubsClient?) {
        // The lookup is replaced before the guard, so a later call still swaps it even though the
        // observers are attached only once.
        this.getPresenceWatcherSubsClient = getPresenceWatcherSubsClient
        if (initialized) return
        initialized = true
        accounts.attachChangeObserver(accountsChangeObserver)
        provisioning.beforeLogoutObservable.attachWeakObserver(beforeLogoutObserver)
    }

    /**
     * Adds a request unless an equal one (same account, kind and uri) is pending. Observers hear of
     * it only when [notify] is set, so a batch can be added with one notification at its end.
     */
    fun addNewBuddyRequest(request: BuddyRequest, notify: Boolean) {
        // addIfAbsent compares with equals, so a repeat of a pending request is not stored twice.
        // The notification below still runs when notify is set, even if nothing was added.
        if (requests.addIfAbsent(request)) {
            Log.d(TAG, "addNewBuddyRequest $request")
        } else {
            Log.d(TAG, "addNewBuddyRequest - already pending: $request")
        }
        if (notify) notifyCountChanged()
    }

    fun removeRequestFromList(request: BuddyRequest) {
        // Nothing is published when the request was not in the list, so removing the same request
        // twice notifies only once.
        if (requests.remove(request)) {
            Log.d(TAG, "removeRequestFromList $request")
            notifyCountChanged()
        }
    }

    /** The user has seen the requests: none counts as new any more. */
    fun markAllAsSeen() {
        var changed = false
        // The loop walks the copy-on-write snapshot. setIsNewRequest changes the request object
        // itself, so the list needs no write.
        for (request in requests) {
            if (request.isNewRequest) {
                request.setIsNewRequest(false)
                changed = true
            }
        }
        // Example: with three requests, two of them new, observers get (0, 3); a second call finds
        // none new and stays silent.
        if (changed) notifyCountChanged()
    }

    /**
     * Answers an XMPP request: the request leaves the list and the answer goes to XmppBuddies
     * (Accept adds and subscribes, Block rejects, Ignore only drops the request). A null request
     * (nothing selected) does nothing.
     */
    fun handleXmppResponse(request: BuddyRequest?, response: EXmppResponseType) {
        if (request == null) {
            Log.w(TAG, "handleXmppResponse - no request for $response")
            return
        }
        Log.d(TAG, "handleXmppResponse $request $response")
        // Removal comes before the observers hear the answer, so a listener that reads the list no
        // longer sees the answered request.
        removeRequestFromList(request)
        acknowledgeObservers.notifyObservers { it.acknowledgeSubscriptionRequest(request, response) }
    }

    /**
     * Answers a Genband watcher: approving (with or without adding to the address book, which the
     * caller does) accepts the subscription for the default line, Decline rejects it, ShowOffline
     * leaves the watcher pending so that it never sees the user's presence.
     */
    fun handleGenbandResponse(request: BuddyRequest, responseType: EGenbandResponseType) {
        Log.d(TAG, "handleGenbandResponse $request $responseType")
        removeRequestFromList(request)
        // The lookup given to additionalInit wins; getInstance is used only when it returns null.
        val client = getPresenceWatcherSubsClient() ?: PresenceWatcherSubsClient.getInstance()
        // By this point the request has already left the list, so without a client both the
        // request and the answer are gone.
        if (client == null) {
            Log.w(TAG, "handleGenbandResponse - no presence watcher client, answer not sent")
            return
        }
        when (responseType) {
            EGenbandResponseType.Approve,
            EGenbandResponseType.ApproveAndAdd -> client.acceptSubscription(getDefaultLineId(), request.uri)
            EGenbandResponseType.Decline -> client.rejectSubscription(request.uri)
            // For ShowOffline no call is made to the client.
            EGenbandResponseType.ShowOffline -> Unit
        }
    }

    /** Accepts every pending request (Genband ones are approved without adding a contact). */
    fun acceptAllBuddyRequests() {
        // Iterates a copy, because each answer removes its request from the live list during the
        // loop.
        for (request in buddyRequestsList) {
            when (request.type) {
                EBuddyRequestType.Xmpp -> handleXmppResponse(request, EXmppResponseType.Accept)
                EBuddyRequestType.Genband -> handleGenbandResponse(request, EGenbandResponseType.Approve)
                // A request without a type gets no answer and is only removed.
                null -> removeRequestFromList(request)
            }
        }
    }

    /** Declines every pending request (the "Decline" of a single request: XMPP Block). */
    fun declineAllBuddyRequests() {
        // Also iterates a copy; each XMPP request is answered with Block and each Genband one with
        // Decline.
        for (request in buddyRequestsList) {
            when (request.type) {
                EBuddyRequestType.Xmpp -> handleXmppResponse(request, EXmppResponseType.Block)
                EBuddyRequestType.Genband -> handleGenbandResponse(request, EGenbandResponseType.Decline)
                null -> removeRequestFromList(request)
            }
        }
    }

    /** Drops all requests without answering them. */
    fun clear() {
        // An empty list returns early, so clearing twice publishes only once.
        if (requests.isEmpty()) return
        requests.clear()
        notifyCountChanged()
    }

    /** Shutdown: observers detached, requests dropped. */
    fun destroy() {
        // Detaches only what additionalInit attached; a later additionalInit attaches again
        // because the flag is reset.
        if (initialized) {
            accounts.detachChangeObserver(accountsChangeObserver)
            provisioning.beforeLogoutObservable.detachObserver(beforeLogoutObserver)
            initialized = false
        }
        requests.clear()
        // Publishes (0, 0) straight to Rx subscribers; the observer-interface listeners are not
        // called here.
        countSubject.onNext(BuddyRequestCount(0, 0))
    }

    private fun notifyCountChanged() {
        // Both counts are read from the live list when the notification is sent. Example: four
        // requests with one unseen give BuddyRequestCount(1, 4) and onBuddyRequestNumberChanged(1,
        // 4).
        val all = requests.size
        val new = newRequestsCount
        countSubject.onNext(BuddyRequestCount(new, all))
        // Rx subscribers receive the value before the interface observers are called.
        numberObservers.notifyObservers { it.onBuddyRequestNumberChanged(new, all) }
    }

    companion object {
        private const val TAG = "BuddyRequests"
    }
}
