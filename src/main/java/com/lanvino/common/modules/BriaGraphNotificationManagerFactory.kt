/*
 * Wraps the application in a NotificationManagerCompat through the AndroidX factory method, with
 * no shutdown step.
 */
package com.lanvino.common.modules

import androidx.core.app.NotificationManagerCompat

/**
 * DI provider for [NotificationManagerCompat].
 */
internal object BriaGraphNotificationManagerFactory : () -> NotificationManagerCompat {
    override fun invoke(): NotificationManagerCompat = NotificationManagerCompat.from(BriaGraph.application)
}
