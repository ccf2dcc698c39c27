/*
 * Builds NotificationVM from the application, settings, notification manager, Mwi and locale
 * string observable, then registers it with BriaGraphNotificationVMShutdown.
 */
package com.lanvino.common.modules

import com.lanvino.common.notification.NotificationVM

/**
 * DI provider for [NotificationVM].
 */
internal object BriaGraphNotificationVMFactory : () -> NotificationVM {
    /**
     * Reading BriaGraph.mwi here makes Mwi a dependency of this notification.
     */
    override fun invoke(): NotificationVM = BriaGraph.registerForShutdown(
            NotificationVM(
                    BriaGraph.application,
                    BriaGraph.settings,
                    BriaGraph.notificationManager,
                    BriaGraph.mwi,
                    BriaGraph.localeChangedObservable.getStringObservable
            ), BriaGraphNotificationVMShutdown
    )
}
