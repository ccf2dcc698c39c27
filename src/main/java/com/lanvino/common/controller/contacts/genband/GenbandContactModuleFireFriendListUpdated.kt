/*
 * Shared and stateless like the directory notification; execute calls onFriendListUpdated on each
 * GenbandContactModule observer it is given.
 */
package com.lanvino.common.controller.contacts.genband

import com.lanvino.common.util.INotificationAction

/**
 * Stateless notification that tells each observer the friend list changed.
 */
internal object GenbandContactModuleFireFriendListUpdated : INotificationAction<GenbandContactModule.IObserver> {
    override fun execute(observer: GenbandContactModule.IObserver) {
        observer.onFriendListUpdated()
    }
}
