/*
 * A Runnable that handles one incoming presence status event for a SIP subscription. It finds the
 * controller's subscription entry for the event and maps the event's status and note. When that
 * mapping gives Other or Unknown, it parses the raw XML instead. An Unknown result is dropped
 * while the shared last received status is a good one. With passive presence on, self presence
 * goes to OwnPresenceManager with a de-duplicated note, and every accepted status is then
 * broadcast to observers for the subscription's remote address.
 */
package com.lanvino.common.controller.presence

import android.text.TextUtils

import com.lanvino.common.controller.im.SipChatParticipantKey
import com.lanvino.common.util.INotificationAction
import com.lanvino.common.util.Log
import com.rendator.sdk.SipPresenceSubscription
import com.rendator.sdk.pb.Presence

import java.util.Locale

/**
 * Holds the handler, used only to reach the controller, the SDK subscription the event arrived on,
 * and the event; nothing is read until run().
 */
internal class SipBuddyPresenceControllerIncomingPresenceStatusTask(
    private val handler: SipBuddyPresenceControllerSubscriptionHandler,
    private val sipPresenceSubscription: SipPresenceSubscription,
    private val evt: Presence.PresenceEvents.IncomingPresenceStatusEvent
) : Runnable {
    override fun run() {
        // Subscriptions can be removed before this task runs, for example after an account
        // disconnect, so a late event may match nothing.
        val info = handler.controller.subscriptions.firstOrNull { it.sipPresenceSubscription == sipPresenceSubscription }
        if (info == null) {
            Log.w("SipBuddyPresenceController", "Incoming presence status for unrecognized subscription " + sipPresenceSubscription.handle())
            return
        }
        // Note defaults to empty when the event has no status update.
        var finalPresence = mapPresenceStatus(evt.status, handler.controller.settings)
        var finalNote = evt.statusUpdate?.note ?: ""
        // Other and Unknown are resolved again from the raw XML, and that result replaces both the
        // status and the note.
        if (finalPresence == EPresenceStatus.Other || finalPresence == EPresenceStatus.Unknown) {
            // mapOtherPresenceFromXml returns a (status, note) pair, and that status can still be
            // Unknown, which then goes through the check below.
            val presencePair = handler.controller.mapOtherPresenceFromXml(evt.xml)
            finalPresence = presencePair.first
            finalNote = presencePair.second
        }
        // mLastSipPresenceRecvd is one value shared by all subscriptions, so a good status from
        // any buddy suppresses Unknown for every buddy.
        if (finalPresence == EPresenceStatus.Unknown) {
            // Ignore an incoming `Unknown` status while the last received status is a good one
            val previousSipPresence = setOf(
                EPresenceStatus.OnThePhone, EPresenceStatus.Available, EPresenceStatus.Connected
            ).contains(handler.controller.mLastSipPresenceRecvd)
            // For example, after Available was received, a later Unknown returns here without
            // updating the last status or notifying anyone, so observers keep showing Available.
            if (previousSipPresence) {
                return
            }
        }
        // Recorded before the self-presence branch, so self presence also updates the shared
        // last-received status.
        handler.controller.mLastSipPresenceRecvd = finalPresence
        val a = info.account
        // The key built from the account's own identity is compared with the subscription's remote
        // address to spot a subscription to oneself.
        val sipPeerKey = SipChatParticipantKey.createFromAccount(a)
        // A subscription to the account's own address is self presence; with passive presence on,
        // it feeds OwnPresenceManager, which does not publish it back.
        if (handler.controller.featurePassivePresence && sipPeerKey == info.remoteAddress) {
            // We treat the incoming self presence differently compared to
            // normal contacts. We send it over to OwnPresenceManager
            Log.d("SipBuddyPresenceController", "onIncomingPresenceStatusEvent - incoming self presence, a:" + info.remoteAddress + " acc:" + a.getIdentifier())
            var finalNoteToPassivePresence = finalNote
            if (finalNote != null) {
                // Don't pass in a note that is identical to the availability string.
                val statusStr: String = handler.controller.getString.invoke(finalPresence.stringResource)
                // The comparison ignores case using the default locale. For example, a note of
                // "available" is dropped when the status string is "Available".
                if (TextUtils.equals(statusStr.lowercase(Locale.getDefault()), finalNote.lowercase(Locale.getDefault()))) {
                    finalNoteToPassivePresence = ""
                }
            }
            handler.controller.ownPresenceManager.handleIncomingPassivePresence(
                OwnPresence(finalPresence, finalNoteToPassivePresence)
            )
            // Observers see the stripped note too, so the note shown for self presence matches
            // what OwnPresenceManager received.
            finalNote = finalNoteToPassivePresence
        }
        Log.d("SipBuddyPresenceController", "incoming presence a:" + info.remoteAddress + " s:" + finalPresence + " n:" + finalNote + " acc:" + a.getIdentifier())
        // Captured as vals so the observer action sees the values exactly as they stand at this
        // point.
        val finalPresenceSubInfo = info
        val finalPresence2 = BuddyPresence(finalPresence, finalNote)
        // Observers are told in every accepted case, self presence included, so they also show the
        // account's own status.
        handler.controller.mObservers.notifyObservers(
            INotificationAction<SipBuddyPresenceController.IObserver> { observer ->
                observer.onRemoteSipEndPresenceChanged(finalPresenceSubInfo.remoteAddress, finalPresence2)
            }
        )
    }

}
