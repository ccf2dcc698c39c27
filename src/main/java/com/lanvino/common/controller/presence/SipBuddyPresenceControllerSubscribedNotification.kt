/*
 * A notification action that tells each presence observer one remote SIP address now has Unknown
 * status and an empty note, the same effect as the unsubscribed and account-disconnected actions.
 */
package com.lanvino.common.controller.presence

import com.lanvino.common.controller.im.SipChatParticipantKey
import com.lanvino.common.util.INotificationAction

internal class SipBuddyPresenceControllerSubscribedNotification(private val remoteAddress: SipChatParticipantKey) :
    INotificationAction<SipBuddyPresenceController.IObserver> {

    override fun execute(observer: SipBuddyPresenceController.IObserver) {
        // A new subscription knows no status until the first notify arrives.
        observer.onRemoteSipEndPresenceChanged(remoteAddress, BuddyPresence(EPresenceStatus.Unknown, ""))
    }
}
