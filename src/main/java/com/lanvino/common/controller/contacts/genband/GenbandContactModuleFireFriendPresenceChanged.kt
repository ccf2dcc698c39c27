/*
 * A class rather than an object because it carries data: each instance passes its own
 * FriendDataObject to onFriendPresenceChanged of every observer it runs on.
 */
package com.lanvino.common.controller.contacts.genband

import com.lanvino.common.util.INotificationAction

/**
 * Notification carrying one friend, so each observer receives that same instance.
 */
internal class GenbandContactModuleFireFriendPresenceChanged(private val friendDataObject: FriendDataObject) : INotificationAction<GenbandContactModule.IObserver> {
    override fun execute(observer: GenbandContactModule.IObserver) {
        observer.onFriendPresenceChanged(friendDataObject)
    }
}
