/*
 * Stores Action as its constant name text; reading back throws on names matching no constant.
 */
package com.lanvino.common.controller.calllog.db.synctable

import androidx.room.TypeConverter

class ActionConverter {

    @TypeConverter
    fun fromActionType(action: Action): String {
        return action.name
    }

    @TypeConverter
    fun toActionType(name: String): Action {
        return Action.valueOf(name)
    }
}
