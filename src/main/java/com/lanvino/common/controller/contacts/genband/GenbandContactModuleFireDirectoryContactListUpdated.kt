/*
 * Holds no data, so one shared object serves every notification; execute calls
 * onDirectoryContactListUpdated on each GenbandContactModule observer it is run on.
 */
package com.lanvino.common.controller.contacts.genband

import com.lanvino.common.util.INotificationAction

/**
 * Stateless notification that tells each observer the directory contact list changed.
 */
internal object GenbandContactModuleFireDirectoryContactListUpdated : INotificationAction<GenbandContactModule.IObserver> {
    override fun execute(observer: GenbandContactModule.IObserver) {
        observer.onDirectoryContactListUpdated()
    }
}
