/*
 * Turns a configured icon name into a drawable resource id, matching names case-insensitively
 * against a fixed table of three names.
 */
package com.lanvino.voip.ui.main.dialer.quickstart

import com.lanvino.voip.R

object QuickStartCustomItemIconMap {

    private val map: Map<String, Int> = mapOf(
            "dialpad" to R.drawable.tab_icon_phone,
            "megaphone" to R.drawable.ic_announcements,
            "phone_with_arrow" to R.drawable.icon_pushcell,
    )

    /**
     * Returns null for null, blank or unknown names. Callers such as refresh turn that null into
     * 0.
     */
    fun mapStringToId(iconStringId: String?): Int? {
        if (iconStringId.isNullOrBlank()) return null
        val lower = iconStringId.toLowerCase()
        if (!map.containsKey(lower)) return null
        return map[lower]
    }

}
