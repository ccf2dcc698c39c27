/*
 * Converts chat-room column values for Room. Passwords are stored encrypted through
 * SettingsStringEncoder and decrypted on read, with a null result from either step replaced by an
 * empty value. Participants are stored as their serialized key string and read back through the
 * ParticipantsSet constructor, Jids as the full JID, and enums by constant name.
 */
package com.lanvino.common.controller.im.roomdb.entities

import androidx.room.TypeConverter
import com.lanvino.common.controller.im.v2.Jid
import com.lanvino.common.controller.settings.core.utils.SettingsStringEncoder
import com.lanvino.common.util.im.ParticipantsSet

class ChatRoomTypeConverters {

    @TypeConverter
    fun toEncryptedPassword(plain: ChatRoomPassword): String {
        // An empty password skips encryption and is stored as an empty string, which
        // toPlainPassword maps back to an empty password.
        if (plain.plainPassword.isEmpty()) return ""
        return SettingsStringEncoder.encrypt(plain.plainPassword) ?: ""
    }

    @TypeConverter
    fun toPlainPassword(encrypted: String): ChatRoomPassword {
        if (encrypted.isEmpty()) return ChatRoomPassword("")
        // A null decrypt result gives an empty password instead of failing the read.
        return ChatRoomPassword(SettingsStringEncoder.decrypt(encrypted) ?: "")
    }

    @TypeConverter
    fun toParticipantsSet(participants: String): ParticipantsSet {
        return ParticipantsSet(participants)
    }

    @TypeConverter
    fun toParticipantsString(participantsSet: ParticipantsSet): String = participantsSet.serializedParticipantKeys

    @TypeConverter
    fun toChatRoomState(string: String): ChatRoomState {
        // valueOf throws IllegalArgumentException for an unknown name, so renaming a ChatRoomState
        // constant breaks reading rows saved under the old name.
        return ChatRoomState.valueOf(string)
    }

    @TypeConverter
    fun toStateString(state: ChatRoomState): String {
        return state.name
    }

    @TypeConverter
    fun toChatRoomNotificationsLevel(string: String): ChatRoomNotificationLevel {
        return ChatRoomNotificationLevel.valueOf(string)
    }

    @TypeConverter
    fun toChatRoomNotificationLevelString(level: ChatRoomNotificationLevel): String {
        return level.name
    }

    @TypeConverter
    fun toJid(string: String): Jid {
        return Jid.fromString(string)
    }

    @TypeConverter
    fun toString(jid: Jid): String {
        // toJid parses this stored full JID back with Jid.fromString.
        return jid.fullJid
    }

    @TypeConverter
    fun toChatRoomAnonymousMode(string: String): ChatRoomAnonymousMode {
        return ChatRoomAnonymousMode.valueOf(string)
    }

    @TypeConverter
    fun toChatRoomAnonymousModeString(mode: ChatRoomAnonymousMode): String {
        return mode.name
    }

}
