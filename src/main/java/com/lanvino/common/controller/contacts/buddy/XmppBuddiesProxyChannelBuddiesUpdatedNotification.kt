/*
 * A stateless singleton; execute calls onBuddyListUpdated on each observer and passes no roster
 * items.
 */
package com.lanvino.common.controller.contacts.buddy

import com.lanvino.common.util.INotificationAction

/**
 * Stateless action sent after a proxy channel roster sync; observers reload.
 */
internal object XmppBuddiesProxyChannelBuddiesUpdatedNotification : INotificationAction<XmppBuddies.IObserver> {
    public override fun execute(observer: XmppBuddies.IObserver) {
        observer.onBuddyListUpdated()
    }
}
