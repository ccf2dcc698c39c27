package com.lanvino.common.notification

/**
 * Tags used when posting and cancelling notifications.
 */
internal object NotificationTag {
    /**
     * Tags keep these notifications apart from untagged ones that share the same numeric id.
     */
    const val FileUpload = "FileUpload"
    const val PTT = "PTT"
}
