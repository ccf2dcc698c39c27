/*
 * Room converters that save RequestType by constant name; an unknown stored name makes valueOf
 * throw.
 */
package com.lanvino.common.controller.im.storiodb.sync

import androidx.room.TypeConverter

class RequestTypeConverter {

    @TypeConverter
    fun fromActionType(type : RequestType): String = type.name

    @TypeConverter
    fun toActionType(name: String): RequestType = RequestType.valueOf(name)
}
