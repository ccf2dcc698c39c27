/*
 * Pairs an optional avatar bitmap with a display name for notifications.
 */
package com.lanvino.common.notification

import android.graphics.Bitmap

data class AvatarAndDisplayNameForNotifications(
    val avatar: Bitmap?,
    val displayName: String
)
