/*
 * Notification ids: fixed negative ids for group summaries and a service notification, plus ids
 * taken from notification-type ordinals.
 */
package com.lanvino.common.notification

import com.lanvino.common.controller.notifications.NotificationParams

object NotificationId {
    // IDs of the summary notifications
    const val GROUP_SUMMARY_ID_IM = -1
    const val GROUP_SUMMARY_ID_SMS = -3
    const val GROUP_SUMMARY_ID_CHAT_ROOM = -4

    /**
     * Read from the enum ordinal each time, so reordering ENotificationType changes this id.
     */
    val buddyRequest get() = NotificationParams.ENotificationType.XmppSubscRequest.ordinal

    val SERVICE_NOTIFICATION_ID = -1488474299
    val voiceMail get() = NotificationParams.ENotificationType.VoiceMail.ordinal
}
