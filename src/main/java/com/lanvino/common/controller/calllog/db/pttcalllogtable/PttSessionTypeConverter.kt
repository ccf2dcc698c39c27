/*
 * Converts PttSessionType to its constant name text and back; valueOf throws on names matching no
 * constant.
 */
package com.lanvino.common.controller.calllog.db.pttcalllogtable

import androidx.room.TypeConverter

class PttSessionTypeConverter {

    @TypeConverter
    fun fromSessionType(type: PttSessionType): String {
        return type.name
    }

    @TypeConverter
    fun toSessionType(name: String): PttSessionType {
        return PttSessionType.valueOf(name)
}
}
