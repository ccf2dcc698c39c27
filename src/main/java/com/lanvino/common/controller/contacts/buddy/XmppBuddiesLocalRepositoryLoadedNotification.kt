/*
 * Shared and stateless; for each observer, execute calls onBuddyListUpdated and passes no data
 * from the repository.
 */
package com.lanvino.common.controller.contacts.buddy

import com.lanvino.common.util.INotificationAction

/**
 * Stateless action that tells each observer the buddy list changed once the local repository has
 * loaded.
 */
internal object XmppBuddiesLocalRepositoryLoadedNotification : INotificationAction<XmppBuddies.IObserver> {
    override fun execute(observer: XmppBuddies.IObserver) {
        observer.onBuddyListUpdated()
    }
}
