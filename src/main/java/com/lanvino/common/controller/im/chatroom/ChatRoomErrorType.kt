/*
 * Maps integer error codes from the SDK onto a fixed enum; each constant stores its own code, and
 * fromSdkValue returns the first constant whose code matches.
 */
package com.lanvino.common.controller.im.chatroom

import com.lanvino.common.util.CrashInDebug

enum class ChatRoomErrorType(private val sdkValue: Int) {
    NoError(0),
    PasswordRequired(1),
    UserBanned(2),
    RoomNotFound(3),
    CreationRestricted(4),
    ReservedNicknameRequired(5),
    NotAMember(6),
    NicknameConflict(7),
    MaximumUsersReached(8),
    OtherError(9);

    companion object {
        private const val TAG = "ChatRoomErrorType"

        fun fromSdkValue(sdkValue: Int): ChatRoomErrorType {
            val matchedValue = values().firstOrNull { it.sdkValue == sdkValue }
            // An unknown code is reported through CrashInDebug and falls back to OtherError, so
            // the result is never null.
            return matchedValue ?: run {
                CrashInDebug.with(TAG, "Unknown value: $sdkValue")
                ChatRoomErrorType.OtherError
            }
        }
    }
}
