/*
 * Captures one buddy at construction and hands that same object to onBuddyRemoved for every
 * observer the action runs on.
 */
package com.lanvino.common.controller.contacts.buddy

import com.lanvino.common.util.INotificationAction

/**
 * Carries the removed buddy so observers can drop that single entry.
 */
internal class XmppBuddiesBuddyRemovedNotification(private val mXmppBuddy: XmppBuddy) : INotificationAction<XmppBuddies.IObserver> {
    public override fun execute(observer: XmppBuddies.IObserver) {
        observer.onBuddyRemoved(mXmppBuddy)
    }
}
