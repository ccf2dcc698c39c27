/*
 * Routes roster events from the aggregator into XmppBuddies for every account. Update and presence
 * events are wrapped in task objects and queued on the buddies executor, so the work runs off the
 * calling thread. Subscription requests become BuddyRequest entries and are announced at once.
 * Proxy channel roster state goes straight to updateBuddyListForProxyChannel. All the state
 * touched here lives in the XmppBuddies instance given at construction.
 */
package com.lanvino.common.controller.contacts.buddy

import com.lanvino.common.controller.contacts.FormattedContactNames
import com.lanvino.common.controller.im.XmppChatParticipantKey
import com.lanvino.common.controller.presence.BuddyPresence
import com.lanvino.common.controller.presence.EPresenceStatus
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.xmpp.BareJid
import com.lanvino.common.xmpp.XmppRosterEventAggregator
import com.lanvino.common.xmpp.XmppSdk
import com.lanvino.common.xmpp.XmppSubscriptionState
import com.rendator.sdk.pb.Xmpproster

private const val TAG = "XmppBuddies"

/**
 * Receives roster events for every account; update and presence events are handed to the buddies
 * executor, while subscription requests and proxy roster state run on the calling thread.
 */
class XmppBuddiesRosterEventObserver internal constructor(private val xmppBuddies: XmppBuddies) : XmppRosterEventAggregator.IObserver {
    public override fun onXmppRosterUpdateEvent(accountIdentifier: String, sdk: XmppSdk, evt: Xmpproster.XmppRosterEvents.XmppRosterUpdateEvent) {
        // Only queues the work; the task keeps the event, the account string and the SDK until it
        // runs.
        xmppBuddies.executor.execute(XmppBuddiesRosterUpdateEventTask(xmppBuddies, accountIdentifier, evt, sdk))
    }

    public override fun onXmppRosterPresenceEvent(accountIdentifier: String, sdk: XmppSdk, evt: Xmpproster.XmppRosterEvents.XmppRosterPresenceEvent) {
        // The presence task gets the raw account identifier string, and no account lookup happens
        // before queuing.
        xmppBuddies.executor.execute(XmppBuddiesRosterPresenceEventTask(xmppBuddies, evt, accountIdentifier))
    }

    /**
     * A request is recorded even from an unknown contact; a placeholder buddy with empty names
     * supplies the display name in that case.
     */
    public override fun onXmppRosterSubscriptionRequestEvent(accountIdentifier: String, sdk: XmppSdk, evt: Xmpproster.XmppRosterEvents.XmppRosterSubscriptionRequestEvent) {
        Log.d(TAG, "onXmppRosterSubscriptionRequestEvent " + evt.address)
        // Addresses that cannot be reduced to a bare JID are dropped; debug builds crash so the
        // bad input is noticed.
        val jid = BareJid.from(evt.address)
        if (jid == null) {
            CrashInDebug.with(TAG, "Could not create bare jid from:" + evt.address)
            return
        }
        // The request keeps the bare address, so a full JID that carries a resource is recorded
        // without that resource.
        val address = jid.rawValue
        val account = xmppBuddies.accounts.getAccount(accountIdentifier)
        if (account == null) {
            CrashInDebug.with(TAG, "Account not found for: " + accountIdentifier)
            return
        }
        val identifier = account.identifier
        // The lookup key uses the account's own identifier, not the incoming string, so it matches
        // keys stored for that account.
        val xmppBuddy = xmppBuddies.mXmppBuddyMap.get(XmppChatParticipantKey(identifier, jid))
        // When the map holds a buddy for this key, that buddy is reused, so a known contact's
        // display name appears on the request.
        var xmppBuddyToUse = if (xmppBuddy == null) null else xmppBuddy.xmppBuddy
        if (xmppBuddyToUse == null) {
            val formattedNames = FormattedContactNames("", "", "")
            val buddyPresence = BuddyPresence(EPresenceStatus.Unknown, "")
            xmppBuddyToUse = XmppBuddy(
                XmppChatParticipantKey(identifier, jid),
                formattedNames,
                buddyPresence,
                "",
                VCard.empty,
                null, XmppSubscriptionState.None,
                "")
        }
        val nameForDisplay = xmppBuddyToUse.formattedNames.nameForDisplay

        // Built for the resolved account with kind Xmpp; the display name comes from the known
        // buddy or from the placeholder.
        val buddyRequest = BuddyRequest(address, nameForDisplay, account, BuddyRequest.EBuddyRequestType.Xmpp, true)

        // Observers are notified only after the request is stored, so a listener that reads the
        // requests sees the new one.
        xmppBuddies.buddyRequests.addNewBuddyRequest(buddyRequest, true)
        // No request is passed with this notification; the request itself is reachable through
        // buddyRequests.
        xmppBuddies.mObservable.notifyObservers(XmppBuddiesSubscriptionRequestNotification)
    }

    public override fun onRosterStateFromProxyChannel(accountIdentifier: String, sdk: XmppSdk, rosterItems: List<Xmpproster.RosterItem>) {
        Log.d(TAG, "onRosterState")
        // All three arguments go on unchanged, and XmppBuddies itself processes the proxy roster.
        xmppBuddies.updateBuddyListForProxyChannel(accountIdentifier, sdk, rosterItems)
    }
}
