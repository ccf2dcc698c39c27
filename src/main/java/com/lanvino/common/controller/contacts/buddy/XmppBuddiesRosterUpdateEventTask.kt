/*
 * Applies one roster update for one account to the in-memory buddy map, the local repository and
 * the observers. The account is resolved first, and its identifier keys every buddy touched. Names
 * are reformatted with one formatter read at the start, and vCards are fetched for subscribed
 * buddies whose holder asks for one. The roster event observer queues it as a Runnable on the
 * buddies executor.
 */
package com.lanvino.common.controller.contacts.buddy

import com.lanvino.common.controller.buddy.XmppBuddyObservables
import com.lanvino.common.controller.contacts.FormattedContactNames
import com.lanvino.common.controller.im.XmppChatParticipantKey
import com.lanvino.common.controller.presence.BuddyPresence
import com.lanvino.common.controller.presence.EPresenceStatus
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.INotificationAction
import com.lanvino.common.util.Log
import com.lanvino.common.xmpp.BareJid
import com.lanvino.common.xmpp.XmppSdk
import com.lanvino.common.xmpp.XmppSubscriptionState
import com.rendator.sdk.pb.Xmpproster

/**
 * Applies one roster update in a fixed order: added items, then pruning on a full update, then
 * removed items, then updated items. A single list-updated notification is sent at the end.
 */
internal class XmppBuddiesRosterUpdateEventTask(private val buddies: XmppBuddies, private val accountIdentifier: String, private val evt: Xmpproster.XmppRosterEvents.XmppRosterUpdateEvent, private val sdk: XmppSdk) : Runnable {
    override fun run() {
        Log.d("XmppBuddies", "onXmppRosterUpdateEvent - " + accountIdentifier + ", full update: " + evt.fullUpdate + ", added: " + evt.addedCount + ", removed: " + evt.removedCount + ", updated: " + evt.updatedCount)
        val accounts = buddies.accounts
        val account = accounts.getAccount(accountIdentifier)
        // An unknown account drops the whole event, and no observer is notified.
        if (account == null) {
            Log.w("XmppBuddies", "Account not found: $accountIdentifier")
            return
        }

        // Read once so that every buddy in this event is formatted with the same formatter.
        val current = buddies.xmppBuddyNameFormatterHolder.getCurrent()

        // Example: an incremental event with 2 added, 1 removed and 3 updated items runs two adds
        // with two new-buddy announcements, one removal and three updates, then one list-updated
        // notification.
        val addedCount = evt.addedCount
        for (i in 0 until addedCount) {
            val item = evt.getAdded(i)
            val rosterItem = item.item
            val addedBareJid = BareJid.from(rosterItem.address)
            if (addedBareJid == null) {
                CrashInDebug.with("XmppBuddies", "Could not create bare jid: " + rosterItem.address)
                continue
            }

            // Keyed by the resolved account's identifier, not the incoming string, so the removal
            // and update loops below build matching keys.
            val key = XmppChatParticipantKey(account.identifier, addedBareJid)
            var holder = buddies.mXmppBuddyMap[key]

            // A new holder starts with empty names, an empty vCard and a None subscription. The
            // fields below overwrite these right away.
            if (holder == null) {
                val names = FormattedContactNames("", "", "")
                // will be offline until a presence arrives
                val presence = BuddyPresence(EPresenceStatus.Unknown, "")
                val vCard = VCard.empty
                val subscriptionState = XmppSubscriptionState.None
                // Only the first group is kept. With no group, the empty string is used.
                val subscriptionGroup = rosterItem.groupsList.firstOrNull() ?: ""

                val buddy = XmppBuddy(key, names, presence, "", vCard, null, subscriptionState, subscriptionGroup)
                holder = XmppBuddies.BuddyHolder(buddy)

                // Stored under buddy.key, which is the key built above.
                buddies.mXmppBuddyMap[buddy.key] = holder
            }

            val buddy = holder.xmppBuddy
            // Group, subscription and display name are set for new and existing holders alike, so
            // a re-added buddy takes the server's current values. Example: groups [work, family]
            // give group work.
            buddy.group = rosterItem.groupsList.firstOrNull() ?: ""
            buddy.subscription = XmppSubscriptionState.fromSdkValue(rosterItem.subscription)
            buddy.displayName = rosterItem.displayName

            // Runs after the fields above are set, using the formatter read at the start of the
            // event.
            updateFormattedNames(buddy, current)

            // we can't assume a roster update will mean we'll get a presence
            // push one so we get immediate name sort
            buddy.presence = BuddyPresence(EPresenceStatus.Offline, "")

            // A vCard is fetched only for subscribed buddies whose holder asks for one, and only
            // if the SDK exposes a vCard module.
            if (buddy.subscription != XmppSubscriptionState.None && holder.shouldUpdateVCard) {
                sdk.xmppVCard?.let {
                    Log.d("XmppBuddies", "Fetching VCard for ${addedBareJid.rawValue}")
                    it.fetchVCard(addedBareJid.rawValue)
                }
            }

            // on a full update, new buddies are not announced one by one
            if (!evt.fullUpdate) {
                XmppBuddyObservables.notifyNewBuddy(buddy)
            }
            Log.inDebug("XmppBuddies", "onXmppRosterUpdateEvent - added $addedBareJid, subscription: ${buddy.subscription}")
        }

        // On a full update, the added list is the whole server roster. Anything in memory or in
        // the local db that is not in it is pruned. This runs after the add loop so the new
        // entries already exist.
        if (evt.fullUpdate) {
            // construct list of buddies currently on the server
            // and prune the in-memory map and the local db against it
            evt
                    .addedList
                    .map { BareJid.from(it.item.address) }
                    .filterNotNull()
                    .map { XmppChatParticipantKey(account.identifier, it) }
                    .let {
                        // Addresses that fail to parse are left out of the key list handed to
                        // pruning.
                        buddies.pruneInMemoryMap(account, it)
                        // The db is pruned after the map and receives only the account, not the
                        // key list.
                        buddies.pruneLocalXmppDb(account)
                    }
        }

        val removedCount = evt.removedCount
        for (i in 0 until removedCount) {
            val rosterItem = evt.getRemoved(i)
            val jid = BareJid.from(rosterItem.address)
            // jid may still be null here; it is logged before the null check.
            Log.inDebug("XmppBuddies", "onXmppRosterUpdateEvent - removing $jid")

            if (jid != null) {
                val key = XmppChatParticipantKey(account.identifier, jid)
                // The repository delete runs even when the key was not in memory, so an entry that
                // exists only in the db is still removed.
                val holder = buddies.mXmppBuddyMap.remove(key)
                if (holder == null) {
                    Log.e("XmppBuddies", "onXmppRosterUpdateEvent - unexpected case, $key NOT in buddy list, could be a local delete")
                }
                buddies.mXmppBuddyRepository.deleteBuddy(key)
            } else {
                CrashInDebug.with("XmppBuddies", "Could not create bare jid: " + rosterItem.address)
            }
        }

        val updatedCount = evt.updatedCount
        for (i in 0 until updatedCount) {
            val item = evt.getUpdated(i)

            val rosterItem = item.item
            // Items with a null or empty address are skipped without raising a crash report,
            // unlike addresses that fail to parse.
            if (rosterItem.address.isNullOrEmpty()) {
                continue
            }

            val addedBareJid = BareJid.from(rosterItem.address)
            if (addedBareJid == null) {
                CrashInDebug.with("XmppBuddies", "Could not create bare jid: " + rosterItem.address)
                continue
            }

            // Converted before the holder lookup, so the final log shows it even for a jid with no
            // holder.
            val subscriptionState = XmppSubscriptionState.fromSdkValue(rosterItem.subscription)
            val key = XmppChatParticipantKey(account.identifier, addedBareJid)
            // Updates only touch buddies that are already in the map. Unknown jids are logged but
            // not created.
            val holder = buddies.mXmppBuddyMap[key]

            holder?.let {
                it.xmppBuddy.subscription = subscriptionState
                it.xmppBuddy.displayName = rosterItem.displayName

                updateFormattedNames(it.xmppBuddy, current)

                // A buddy for which userIsSubscribedToThisBuddy is false loses its shown presence
                // now; others keep their last presence until a presence event replaces it.
                if (!it.xmppBuddy.userIsSubscribedToThisBuddy) {
                    // "remove" the availability UI until a presence comes back
                    it.xmppBuddy.presence = BuddyPresence(EPresenceStatus.Offline, "")
                }

                // Same vCard rule as for added items, tested with the state that was already
                // applied to the buddy above.
                if (subscriptionState != XmppSubscriptionState.None && it.shouldUpdateVCard) {
                    // Inside this lambda, it is the vCard module and no longer the holder.
                    sdk.xmppVCard?.let {
                        Log.d("XmppBuddies", "Fetching VCard for ${addedBareJid.rawValue}")
                        it.fetchVCard(addedBareJid.rawValue)
                    }
                }
            }

            // Logged for every parsed item, including those with no holder, which stay unchanged.
            Log.inDebug("XmppBuddies", "onXmppRosterUpdateEvent - updated $addedBareJid, subsription: $subscriptionState")
        }
        // Sent after every event, including a full update, whose new buddies are not announced one
        // by one.
        buddies.mObservable.notifyObservers(INotificationAction<XmppBuddies.IObserver> { it.onBuddyListUpdated() })
    }

}
