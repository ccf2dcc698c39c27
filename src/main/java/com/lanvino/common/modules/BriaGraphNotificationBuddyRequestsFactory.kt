/*
 * Builds the buddy-request notification from the application, settings, notification manager,
 * buddy requests and localized-string observable. It is registered with
 * NotificationBuddyRequestShutdown, which calls destroy on it.
 */
package com.lanvino.common.modules

import com.lanvino.common.notification.NotificationBuddyRequest

/**
 * DI provider for [NotificationBuddyRequest].
 */
internal object BriaGraphNotificationBuddyRequestsFactory : () -> NotificationBuddyRequest {
    override fun invoke(): NotificationBuddyRequest = BriaGraph.registerForShutdown(
            NotificationBuddyRequest(
                    BriaGraph.application,
                    BriaGraph.settings,
                    BriaGraph.notificationManager,
                    BriaGraph.buddyRequests,
                    BriaGraph.localeChangedObservable.getStringObservable
            ),
            NotificationBuddyRequestShutdown
    )
}
