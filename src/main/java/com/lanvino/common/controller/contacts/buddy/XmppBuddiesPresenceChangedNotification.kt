/*
 * Captures one buddy at construction and passes that same instance to onBuddyPresenceChanged for
 * every observer it runs on.
 */
package com.lanvino.common.controller.contacts.buddy

import com.lanvino.common.util.INotificationAction

/**
 * Carries the buddy whose presence was reset, so observers update only that entry.
 */
internal class XmppBuddiesPresenceChangedNotification(private val mBuddy: XmppBuddy) : INotificationAction<XmppBuddies.IObserver> {
    public override fun execute(observer: XmppBuddies.IObserver) {
        observer.onBuddyPresenceChanged(mBuddy)
    }
}
