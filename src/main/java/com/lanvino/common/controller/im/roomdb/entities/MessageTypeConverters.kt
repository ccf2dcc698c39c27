/*
 * Stores MessageReadState by ordinal, so reordering constants changes stored meanings; an
 * out-of-range int throws.
 */
package com.lanvino.common.controller.im.roomdb.entities

import androidx.room.TypeConverter

class MessageTypeConverters {

    @TypeConverter
    fun toChatRoomState(i: Int): MessageReadState {
        return MessageReadState.values()[i]
    }

    @TypeConverter
    fun toStateString(state: MessageReadState): Int {
        return state.ordinal
    }

}
