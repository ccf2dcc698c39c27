/*
 * A notification action that tells each presence observer the remote address of one subscription
 * now has Unknown status with an empty note, after that subscription's account went offline.
 */
package com.lanvino.common.controller.presence

import com.lanvino.common.util.INotificationAction

internal class SipBuddyPresenceControllerAccountDisconnectedNotification(private val subscription: SipBuddyPresenceController.SubscriptionInfo) :
    INotificationAction<SipBuddyPresenceController.IObserver> {

    override fun execute(observer: SipBuddyPresenceController.IObserver) {
        // Reports the remote end as Unknown with an empty note so observers clear the last status
        // they showed for that address.
        observer.onRemoteSipEndPresenceChanged(subscription.remoteAddress, BuddyPresence(EPresenceStatus.Unknown, ""))
    }
}
