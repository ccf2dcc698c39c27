/*
 * Converts PttCallType to its constant name text and back; valueOf throws on names matching no
 * constant.
 */
package com.lanvino.common.controller.calllog.db.pttcalllogtable

import androidx.room.TypeConverter

class PttCallTypeConverter {

    @TypeConverter
    fun fromCallType(type: PttCallType): String {
        return type.name
    }

    @TypeConverter
    fun toSessionType(name: String): PttCallType {
        return PttCallType.valueOf(name)
}
}
