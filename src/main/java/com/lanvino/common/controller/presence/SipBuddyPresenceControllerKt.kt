/*
 * Converts presence between the SDK's integer status codes and EPresenceStatus in both directions,
 * and pulls the text of one simple XML element out of a string. The two mappings are not inverses,
 * because several app statuses share one code, so a status sent out and read back can come back as
 * a different status.
 */
package com.lanvino.common.controller.presence

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader

private const val tag = "SipBuddyPresenceController"

// Maps an SDK presence status value to the app's presence status
fun mapPresenceStatus(status: Int, settings: ISettingsReader<ESetting>): EPresenceStatus {
    return when (status) {
        // The online status is not fixed; it is whatever getBrandedOnlineStatus picks from the
        // given settings.
        1000 -> EPresenceStatus.getBrandedOnlineStatus(settings)
        1100 -> EPresenceStatus.Busy
        1200 -> EPresenceStatus.Away
        1300 -> EPresenceStatus.OnThePhone
        // Both codes read as DoNotDisturb, but the reverse mapping only ever sends 1500.
        1400, 1500 -> EPresenceStatus.DoNotDisturb
        1600 -> EPresenceStatus.Offline
        1800 -> EPresenceStatus.Unknown
        2000 -> EPresenceStatus.OutToLunch
        2100 -> EPresenceStatus.OnVacation
        else -> EPresenceStatus.Unknown
    }
}

// Maps the app's presence status to an SDK presence status value
fun mapPresenceStatus(presenceStatus: EPresenceStatus): Int {
    return when (presenceStatus) {
        EPresenceStatus.Offline, EPresenceStatus.AppearOffline -> 1600
        // OnHoliday and BeRightBack are sent as 1300, which the mapping above reads back as
        // OnThePhone.
        EPresenceStatus.OnThePhone, EPresenceStatus.OnHoliday, EPresenceStatus.BeRightBack -> 1300
        EPresenceStatus.Away -> 1200
        EPresenceStatus.Busy -> 1100
        EPresenceStatus.DoNotDisturb -> 1500
        EPresenceStatus.Unknown -> 1800
        // Connected and Available share 1000, so reading it back gives the branded online status,
        // not either of these.
        EPresenceStatus.Connected, EPresenceStatus.Available -> 1000
        EPresenceStatus.OnVacation -> 2100
        EPresenceStatus.OutToLunch -> 2000
        else -> 1800
    }
}

/**
 * Plain text search with no XML parsing: the opening tag must be written exactly as <tag> with no
 * attributes, and only its first occurrence is used. For example, "<note>hi</note>" with tag
 * "note" gives "hi", and a missing tag gives an empty string.
 */
fun findTagValueInXml(xml: String, tag: String): String {
    var value: String? = null
    val prefix = "<$tag>"
    val postfix = "</$tag>"
    val indexStart = xml.indexOf(prefix)

    if (indexStart != -1) {
        // The closing tag is searched only after the opening tag, so a closing tag placed earlier
        // in the text is not matched.
        val indexEnd = xml.indexOf(postfix, indexStart + prefix.length)

        if (indexEnd != -1) {
            value = xml.substring(indexStart + prefix.length, indexEnd)
        }
    }

    return value ?: ""
}
