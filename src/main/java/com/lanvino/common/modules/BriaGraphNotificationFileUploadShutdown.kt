/*
 * The NotificationFileUpload factory registers this next to each instance it builds; invoking it
 * calls destroy on that instance.
 */
package com.lanvino.common.modules

import com.lanvino.common.notification.NotificationFileUpload

/**
 * Shutdown action of [NotificationFileUpload]: removes the upload notifications.
 */
internal object BriaGraphNotificationFileUploadShutdown : (NotificationFileUpload) -> Unit {
    override fun invoke(value: NotificationFileUpload) {
        value.destroy()
    }
}
