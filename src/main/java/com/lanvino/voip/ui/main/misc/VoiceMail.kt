/*
 * Turns a voicemail waiting count into an optional tab badge, with a short label when the count is
 * unknown and the number otherwise.
 */
package com.lanvino.voip.ui.main.misc

import android.content.Context
import com.lanvino.common.controller.accounts.core.mwi.Mwi
import com.lanvino.common.customelements.internal.views.tabs.BadgeInfo
import com.lanvino.common.util.CrashInDebug
import com.lanvino.voip.R

fun createBadgeInfo(messageCount: Mwi.MessageCount, context: Context): BadgeInfo? {
    // Exactly 12 shows "9+" and exactly 3 shows "3", while None gives no badge at all.
    return when (messageCount) {
        is Mwi.MessageCount.None -> null
        is Mwi.MessageCount.Some -> BadgeInfo(context.getString(R.string.tVoicemailShort))
        is Mwi.MessageCount.Exactly -> BadgeInfo(
            if (messageCount.value > 9) "9+" else messageCount.value.toString(),
        )
        else -> {
            // Any other count subtype is reported through CrashInDebug and gets no badge.
            CrashInDebug.with("VoiceMail", "Unexpected count: $messageCount")
            null
        }
    }
}
