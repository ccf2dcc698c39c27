/*
 * Observers get the same onBuddyListUpdated call as from
 * XmppBuddiesSubscriptionRequestNotification, so they cannot tell a fetched vCard from a
 * subscription request.
 */
package com.lanvino.common.controller.contacts.buddy

import com.lanvino.common.util.INotificationAction

/**
 * Shared stateless action telling each observer that the buddy list changed.
 */
internal object XmppBuddiesVCardFetchedNotification : INotificationAction<XmppBuddies.IObserver> {
    public override fun execute(observer: XmppBuddies.IObserver) {
        observer.onBuddyListUpdated()
    }
}
