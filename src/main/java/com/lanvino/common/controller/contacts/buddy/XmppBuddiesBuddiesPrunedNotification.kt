/*
 * A single stateless instance; for each observer it calls onBuddyListUpdated and passes no data
 * about what was pruned.
 */
package com.lanvino.common.controller.contacts.buddy

import com.lanvino.common.util.INotificationAction

/**
 * Stateless action sent after pruning; observers reload the whole list.
 */
internal object XmppBuddiesBuddiesPrunedNotification : INotificationAction<XmppBuddies.IObserver>{
    public override fun execute(observer: XmppBuddies.IObserver) {
        observer.onBuddyListUpdated()
    }
}
