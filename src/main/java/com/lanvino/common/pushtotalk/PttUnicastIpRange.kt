/*
 * Holds a start and an end address string as settings-typed fields, compared by value.
 */
package com.lanvino.common.pushtotalk

import com.lanvino.common.controller.settings.core.types.SettingTypeId

class PttUnicastIpRange {
    @JvmField
    @SettingTypeId("STR")
    var start: String = ""

    @JvmField
    @SettingTypeId("STR")
    var end: String = ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires an exact class match, so a subclass instance never equals this type.
        if (javaClass != other?.javaClass) return false

        other as PttUnicastIpRange

        if (start != other.start) return false
        if (end != other.end) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines both fields with the usual 31 multiplier, matching the fields that equals
        // compares.
        var result = start.hashCode()
        result = 31 * result + end.hashCode()
        return result
    }
}
