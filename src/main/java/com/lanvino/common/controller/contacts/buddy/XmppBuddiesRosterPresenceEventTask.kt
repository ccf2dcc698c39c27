/*
 * Turns one roster presence event into a BuddyPresence on a buddy that already exists. The status
 * and note come either from the event's composite canned presence or from the roster item's
 * per-resource list, and both paths are mapped with the settings as input. AppearOffline is then
 * turned into Offline. The buddy is found by account identifier and bare JID, its presence is
 * replaced, and a per-buddy notification goes to the XmppBuddies observers. The roster event
 * observer queues it as a Runnable on the buddies executor.
 */
package com.lanvino.common.controller.contacts.buddy

import com.lanvino.common.controller.im.XmppChatParticipantKey
import com.lanvino.common.controller.presence.BuddyPresence
import com.lanvino.common.controller.presence.EPresenceStatus
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.INotificationAction
import com.lanvino.common.util.Log
import com.lanvino.common.xmpp.BareJid
import com.rendator.sdk.pb.Xmpproster

/**
 * Applies one roster presence event to the matching in-memory buddy and notifies observers. A jid
 * that is not in the map is ignored.
 */
internal class XmppBuddiesRosterPresenceEventTask(private val buddies: XmppBuddies, private val evt: Xmpproster.XmppRosterEvents.XmppRosterPresenceEvent, private val accountIdentifier: String) : Runnable {
    override
    fun run() {
        val rosterItem = evt.rosterItem
        val jid = BareJid.from(rosterItem.address)
        // An address that cannot be parsed into a bare jid leaves every buddy unchanged.
        if (jid == null) {
            CrashInDebug.with("XmppBuddies", "Failed to create BareJid: ${rosterItem.address}")
            return
        }

        val status: EPresenceStatus
        val note: String
        // A composite canned presence, when present, takes priority over working presence out from
        // the per-resource list.
        if (evt.hasCompositeCannedPresence()) {
            val compositeCannedPresence: Xmpproster.XmppCannedPresence = evt.compositeCannedPresence

            val settings = buddies.settings
            // The SDK canned status is mapped to a UI status with the settings as input, and the
            // note is copied unchanged.
            status = getXmppUIPresenceStatusFromSDKCannedStatus(settings as ISettingsReader<ESetting>, compositeCannedPresence.status)
            note = compositeCannedPresence.note
            Log.d("XmppBuddies", "onXmppRosterPresenceEvent - acc:$accountIdentifier jid:$jid ${compositeCannedPresence.status} $status $note")
        } else {
            Log.d("XmppBuddies", "jid: $jid, res: ${evt.resource}, resCount: ${rosterItem.resourceCount}")

            val settings = buddies.settings
            // The resource list mapping returns status and note as a pair, which is unpacked
            // below; evt.resource is only logged here.
            val pair: Pair<EPresenceStatus, String> = XmppBuddies.convertXmppRosterResourceItemsToPresence(settings as ISettingsReader<ESetting>, rosterItem.resourceList)
            status = pair.first
            note = pair.second
        }

        // appear offline is technically valid
        // however the UI has no concept of a semi-offline buddy
        // so we change to offline
        var tmpStatus = status
        // Example: a composite canned presence with status AppearOffline reaches the buddy as
        // Offline, and its note is kept.
        if (tmpStatus == EPresenceStatus.AppearOffline) {
            tmpStatus = EPresenceStatus.Offline
        }

        // The key is built from the incoming identifier string with no account lookup, so it
        // matches only entries stored under that same string.
        val key = XmppChatParticipantKey(accountIdentifier, jid)
        // Presence for a jid with no holder is dropped, so no buddy is created here and observers
        // hear nothing.
        val holder = buddies.mXmppBuddyMap[key]
        holder?.let { buddyHolder ->
            buddyHolder.xmppBuddy.presence = BuddyPresence(tmpStatus, note)
            // A new action is built for each event and captures this buddy, so observers receive
            // exactly the entry that changed.
            buddies.mObservable.notifyObservers(INotificationAction<XmppBuddies.IObserver> { observer ->
                observer.onBuddyPresenceChanged(buddyHolder.xmppBuddy)
            })
        }
    }

}
