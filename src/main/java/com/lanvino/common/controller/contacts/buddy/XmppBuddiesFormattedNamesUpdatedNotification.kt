/*
 * Stateless and shared; it carries no names, so each observer is asked through onBuddyListUpdated
 * to read the list again.
 */
package com.lanvino.common.controller.contacts.buddy

import com.lanvino.common.util.INotificationAction

/**
 * Stateless action sent after names are reformatted; observers redraw the list.
 */
internal object XmppBuddiesFormattedNamesUpdatedNotification : INotificationAction<XmppBuddies.IObserver>{
    public override fun execute(observer: XmppBuddies.IObserver) {
        observer.onBuddyListUpdated()
    }
}
