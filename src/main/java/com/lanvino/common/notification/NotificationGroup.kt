/*
 * String keys for grouping messaging notifications into IM, SMS and chat room bundles.
 */
package com.lanvino.common.notification

object NotificationGroup {
    // groups for messaging
    const val NOTIFICATION_GROUP_IM = "NOTIFICATION_GROUP_IM"
    const val NOTIFICATION_GROUP_SMS = "NOTIFICATION_GROUP_SMS"
    const val NOTIFICATION_GROUP_CHAT_ROOM = "NOTIFICATION_GROUP_CHAT_ROOM"
}
