/*
 * A stateless singleton that the NotificationVM factory registers with each instance it builds;
 * invoking it calls shutdown.
 */
package com.lanvino.common.modules

import com.lanvino.common.notification.NotificationVM

/**
 * Shutdown callback of [NotificationVM]: stops the voice mail notification.
 */
internal object BriaGraphNotificationVMShutdown : (NotificationVM) -> Unit {
    override fun invoke(notificationVM: NotificationVM) {
        notificationVM.shutdown()
    }
}
