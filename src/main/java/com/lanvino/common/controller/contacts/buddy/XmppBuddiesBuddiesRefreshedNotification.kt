/*
 * One shared stateless object; each observer is only told through onBuddyListUpdated and receives
 * no details of the refresh.
 */
package com.lanvino.common.controller.contacts.buddy

import com.lanvino.common.util.INotificationAction

/**
 * Stateless action sent after a refresh; observers reload the whole list.
 */
internal object XmppBuddiesBuddiesRefreshedNotification : INotificationAction<XmppBuddies.IObserver> {
    public override fun execute(observer: XmppBuddies.IObserver) {
        observer.onBuddyListUpdated()
    }
}
