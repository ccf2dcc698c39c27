/*
 * Maps CallType to its constant name for Room and back; valueOf throws on any unmatched stored
 * name.
 */
package com.lanvino.common.controller.calllog.db.calllogtable

import androidx.room.TypeConverter

class CallTypeConverter {

    @TypeConverter
    fun fromCallType(callType: CallType): String {
        return callType.name
    }

    @TypeConverter
    fun toCallType(name: String): CallType {
        return CallType.valueOf(name)
}
}
