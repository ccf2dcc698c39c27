/*
 * Stateless and shared; the observable runs execute once per observer, and each observer reacts
 * through onBuddyListUpdated.
 */
package com.lanvino.common.controller.contacts.buddy

import com.lanvino.common.util.INotificationAction

/**
 * Stateless action sent after an account's buddies are removed; observers reload.
 */
internal object XmppBuddiesAccountBuddiesRemovedNotification : INotificationAction<XmppBuddies.IObserver> {
    public override fun execute(observer: XmppBuddies.IObserver) {
        observer.onBuddyListUpdated()
    }
}
