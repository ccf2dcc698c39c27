package com.lanvino.common.util

/**
 * Kept as a holder for the flag value until PendingIntent's own constant can be used.
 */
@Deprecated(message = "Replace with PendingIntent when target SDK is updated to S")
object PendingIntentCompat {

    // Value of PendingIntent.FLAG_MUTABLE, which is only defined from Android S on.
    const val FLAG_MUTABLE = 33554432
}
