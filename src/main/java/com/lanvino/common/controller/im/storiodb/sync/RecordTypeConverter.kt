/*
 * Room converters that save RecordType by constant name; an unknown stored name makes valueOf
 * throw.
 */
package com.lanvino.common.controller.im.storiodb.sync

import androidx.room.TypeConverter

class RecordTypeConverter {

    @TypeConverter
    fun fromActionType(type : RecordType): String = type.name

    @TypeConverter
    fun toActionType(name: String): RecordType = RecordType.valueOf(name)
}
