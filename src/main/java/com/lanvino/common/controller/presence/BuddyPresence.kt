/*
 * Pairs a contact's presence status with a free-text note. From the status it works out whether
 * the contact counts as online and which text to show.
 */
package com.lanvino.common.controller.presence

import android.content.Context

data class BuddyPresence(val status: EPresenceStatus, private val presenceNote: String) {
    /**
     * Five statuses count as offline, including PendingAuthorization and Blocked. Every other
     * status counts as online, even Other.
     */
    val isStatusOffline: Boolean
        get() {
            return when(status){
                EPresenceStatus.Offline,
                EPresenceStatus.AppearOffline,
                EPresenceStatus.Unknown,
                EPresenceStatus.PendingAuthorization,
                EPresenceStatus.Blocked -> true
                else -> false
            }
        }

    val isStatusOnline: Boolean
        get() = !isStatusOffline

    fun getPresenceNote(context: Context): String {
        // Unknown, Offline and AppearOffline always show the status name and hide any note. Other
        // statuses show the note unless it is blank; for example, Busy with the note "  " shows
        // the Busy string.
        val res = if (status === EPresenceStatus.Unknown || status === EPresenceStatus.Offline || status === EPresenceStatus.AppearOffline)
            status.getString(context)
        else if (presenceNote.trim().isEmpty())
            status.getString(context)
        else presenceNote
        return res
    }
}
