/*
 * Holds no state, so one instance is reused for every dispatch; execute simply asks each observer
 * to reload through onBuddyListUpdated.
 */
package com.lanvino.common.controller.contacts.buddy

import com.lanvino.common.util.INotificationAction

/**
 * Stateless action that tells each observer the buddy list changed after account-tied buddies are
 * loaded.
 */
internal object XmppBuddiesAccountBuddiesLoadedNotification : INotificationAction<XmppBuddies.IObserver> {
    override fun execute(observer: XmppBuddies.IObserver) {
        observer.onBuddyListUpdated()
    }
}
