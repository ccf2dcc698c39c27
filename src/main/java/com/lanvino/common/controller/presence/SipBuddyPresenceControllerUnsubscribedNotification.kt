/*
 * A notification action that reports one remote SIP address to every presence observer as Unknown
 * with an empty note, resetting whatever status they showed for it.
 */
package com.lanvino.common.controller.presence

import com.lanvino.common.controller.im.SipChatParticipantKey
import com.lanvino.common.util.INotificationAction

internal class SipBuddyPresenceControllerUnsubscribedNotification(private val remoteAddress: SipChatParticipantKey) :
    INotificationAction<SipBuddyPresenceController.IObserver> {

    override fun execute(observer: SipBuddyPresenceController.IObserver) {
        // Without a subscription the remote status is no longer known.
        observer.onRemoteSipEndPresenceChanged(remoteAddress, BuddyPresence(EPresenceStatus.Unknown, ""))
    }
}
