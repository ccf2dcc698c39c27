/*
 * Being an object, one instance serves every notification; execute runs onBuddyListUpdated on the
 * observer it is given and passes no details of the request.
 */
package com.lanvino.common.controller.contacts.buddy

import com.lanvino.common.util.INotificationAction

/**
 * Stateless action that tells each observer the buddy list changed after a subscription request.
 */
internal object XmppBuddiesSubscriptionRequestNotification : INotificationAction<XmppBuddies.IObserver> {
    override fun execute(observer: XmppBuddies.IObserver) {
        observer.onBuddyListUpdated()
    }
}
