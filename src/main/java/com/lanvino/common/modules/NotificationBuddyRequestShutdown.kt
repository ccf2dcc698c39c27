/*
 * Used by BriaGraphNotificationBuddyRequestsFactory, which passes it to registerForShutdown with
 * each instance it creates.
 */
package com.lanvino.common.modules

import com.lanvino.common.notification.NotificationBuddyRequest

/**
 * Shutdown action that destroys the [NotificationBuddyRequest].
 */
internal object NotificationBuddyRequestShutdown : (NotificationBuddyRequest) -> Unit {
    override fun invoke(value: NotificationBuddyRequest) {
        value.destroy()
    }
}
