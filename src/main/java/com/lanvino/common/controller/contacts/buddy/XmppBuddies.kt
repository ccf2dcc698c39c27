package com.lanvino.common.controller.contacts.buddy

import com.lanvino.common.controller.contacts.FormattedContactNames
import com.lanvino.common.controller.presence.EPresenceStatus
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.util.CrashInDebug

private const val TAG: String = "XmppBuddies"


// Weight of a status when presences are aggregated; unlisted statuses weigh 0
internal fun getAggregationPriority(status: EPresenceStatus): Int {
    var priority: Int = 0
    when (status) {
        // Higher weight wins, so a Busy entry (300) outranks an Available one (100), and Offline
        // (-100) ranks below unlisted statuses such as Unknown (0).
        EPresenceStatus.Idle, EPresenceStatus.OutToLunch, EPresenceStatus.Away -> { priority = 50  }
        EPresenceStatus.Available, EPresenceStatus.Connected -> { priority = 100 }
        EPresenceStatus.BeRightBack, EPresenceStatus.Busy, EPresenceStatus.OnVacation -> { priority = 300 }
        EPresenceStatus.OnThePhone -> { priority = 700  }
        EPresenceStatus.DoNotDisturb -> { priority = 900  }
        EPresenceStatus.AppearOffline -> { priority = 1000  }
        EPresenceStatus.Offline -> { priority = -100  }
        else -> { }
    }
    return priority
}

/**
 * Maps the SDK canned status code to a UI status. Codes 0 and 1 use the branded online status from
 * settings; unmapped codes such as 13 become Unknown and crash in debug builds.
 */
internal fun getXmppUIPresenceStatusFromSDKCannedStatus(settings: ISettingsReader<ESetting>, cannedStatus: Int): EPresenceStatus {
    val retValue: EPresenceStatus
    when (cannedStatus) {
        0, 1 -> { retValue = EPresenceStatus.getBrandedOnlineStatus(settings) }
        2, 3 -> { retValue = EPresenceStatus.Away }
        4 -> { retValue = EPresenceStatus.Busy }
        5 -> { retValue = EPresenceStatus.OutToLunch }
        6 -> { retValue = EPresenceStatus.OnVacation }
        7 -> { retValue = EPresenceStatus.OnHoliday }
        8, 15 -> { retValue = EPresenceStatus.Other }
        9 -> { retValue = EPresenceStatus.OnThePhone }
        10 -> { retValue = EPresenceStatus.DoNotDisturb }
        11 -> { retValue = EPresenceStatus.Busy }
        12 -> { retValue = EPresenceStatus.AppearOffline }
        14 -> { retValue = EPresenceStatus.Offline }
        else -> { CrashInDebug.with(TAG, "Unknown status: " + cannedStatus)
            retValue = EPresenceStatus.Unknown
        }
    }
    return retValue
}

/**
 * Maps the JNI presence code to a UI status; only code 3 also reads the activity type pair.
 */
internal fun getXmppUIPresenceStatusFromJni(settings: ISettingsReader<ESetting>,
                                                         presenceStatus: Int,
                                                         activityGeneralType: Int,
                                                         activitySpecificType: Int): EPresenceStatus {
    val retValue: EPresenceStatus
    when (presenceStatus) {
        0 -> { retValue = EPresenceStatus.getBrandedOnlineStatus(settings) }
        2 -> { retValue = EPresenceStatus.Away }
        3 -> {
                // Only the listed activity pairs give a specific status; any other pair under code
                // 3, including partial matches, falls back to DoNotDisturb.
                if (activityGeneralType == 11 && activitySpecificType == 40) {
                    retValue = EPresenceStatus.Busy
                } else if (activityGeneralType == 8 && activitySpecificType == 37) {
                    retValue = EPresenceStatus.OnThePhone
                } else if (activityGeneralType == 2 && activitySpecificType == 25) {
                    retValue = EPresenceStatus.OutToLunch
                } else if (activityGeneralType == 6 && activitySpecificType == 38) {
                    retValue = EPresenceStatus.OnVacation
                } else if (activityGeneralType == 6 && activitySpecificType == 48) {
                    retValue = EPresenceStatus.OnHoliday
                } else {
                    retValue = EPresenceStatus.DoNotDisturb
                }
        }
        4 -> { retValue = EPresenceStatus.AppearOffline }
        5 -> { retValue = EPresenceStatus.Offline }
        // Code 9 maps to Unknown without the debug crash that unmapped codes trigger.
        9 -> { retValue = EPresenceStatus.Unknown }
        else -> { CrashInDebug.with(TAG, "Unknown code: " + presenceStatus)
            retValue = EPresenceStatus.Unknown
        }
    }
    return retValue
}

/**
 * Recomputes all three names together and replaces the buddy's names object, so display,
 * display-with-sort-order and sorting names stay consistent.
 */
internal fun updateFormattedNames(buddy: XmppBuddy,
                                  xmppBuddyNameFormatter: XmppBuddyNameFormatter) {
    buddy.formattedNames = FormattedContactNames(
            xmppBuddyNameFormatter.formatNameForDisplay(buddy).toString(),
            xmppBuddyNameFormatter.formatNameForDisplayAndSignifySortOrder(buddy),
            xmppBuddyNameFormatter.formatNameForSorting(buddy))
}
