/*
 * Registers notification channel groups with the system the first time each one is accessed, and
 * hands out their ids. Each lazy property creates its group only on Android O and later. It still
 * returns a Group on every version, so callers can pass groupId to channels without checking the
 * version.
 */
package com.lanvino.common.notification

import android.app.NotificationChannelGroup
import android.os.Build
import androidx.core.app.NotificationManagerCompat

class NotificationChannelGroups(private val getString: (resId: Int) -> String, private val notificationManager: NotificationManagerCompat) {


    val incomingCalls: Group by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannelGroup(NotificationChannelGroup(
                    "INCOMING_CALLS_GROUP_ID",
                    getString(com.lanvino.common.R.string.tNotificationChannelGroupIncomingCall)));
        }
        Group("INCOMING_CALLS_GROUP_ID")
    }

    val messaging: Group by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannelGroup(NotificationChannelGroup(
                    "MESSAGING_GROUP_ID",
                    getString(com.lanvino.common.R.string.tNotificationChannelGroupMessages)));
        }
        Group("MESSAGING_GROUP_ID")
    }

    class Group(val groupId: String)
}
