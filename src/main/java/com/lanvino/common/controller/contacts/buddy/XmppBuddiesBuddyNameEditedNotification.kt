/*
 * For each observer, execute calls onBuddyListUpdated and passes no data, so observers reload
 * rather than patch one entry.
 */
package com.lanvino.common.controller.contacts.buddy

import com.lanvino.common.util.INotificationAction

/**
 * Stateless action that tells each observer the buddy list changed, so one shared instance serves
 * every notification.
 */
internal object XmppBuddiesBuddyNameEditedNotification : INotificationAction<XmppBuddies.IObserver> {
    override fun execute(observer: XmppBuddies.IObserver) {
        observer.onBuddyListUpdated()
    }
}
