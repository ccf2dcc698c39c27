/*
 * Notification action that reports a remote address as Offline with an empty note to each observer
 * it is run for, through IObserver.onRemoteSipEndPresenceChanged.
 */
package com.lanvino.common.controller.presence

import com.lanvino.common.controller.im.SipChatParticipantKey
import com.lanvino.common.util.INotificationAction

class SipUnsubscribeNotification(val remoteAddress: SipChatParticipantKey) : INotificationAction<SipBuddyPresenceController.IObserver> {

    override fun execute(observer: SipBuddyPresenceController.IObserver) {
        observer.onRemoteSipEndPresenceChanged(remoteAddress, BuddyPresence(EPresenceStatus.Offline, ""))
    }
}
