/*
 * Checks a ChatRoom's name, description and topic against a blank-name rule and length limits.
 * Each failure is collected with its property and a localized message into one ValidationResult.
 */
package com.lanvino.common.controller.im.chatroom

import android.content.Context
import com.lanvino.common.R
import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import com.lanvino.common.validation.ValidationFailure
import com.lanvino.common.validation.ValidationResult

object ChatRoomFieldValidator {
    private const val MAX_ROOM_NAME_SIZE = 40
    private const val MAX_ROOM_DESCRIPTION_SIZE = 140
    private const val MAX_ROOM_TOPIC_SIZE = 140
    private const val INVALID_CHARS = "\"&'/:<>@"

    fun validate(chatRoom: ChatRoom, context: Context): ValidationResult<ChatRoom> {
        // The checks run independently and every failure is kept, so a name of 41 spaces yields
        // both the empty-name and the too-long failures; if nothing fails, the result holds an
        // empty list.
        val failures = mutableListOf<ValidationFailure<ChatRoom>>()

        with(chatRoom) {
            if (name.isBlank())
                failures += ValidationFailure(ChatRoom::name, context.getString(R.string.tChatRoomEmptyError))

            // Limits count UTF-16 chars through length, so a 40-char name passes and a 41-char
            // name fails.
            if (name.length > MAX_ROOM_NAME_SIZE)
                failures += ValidationFailure(
                    ChatRoom::name,
                    context.getString(R.string.tChatRoomNameTooLong, MAX_ROOM_NAME_SIZE)
                )

            if (description.length > MAX_ROOM_DESCRIPTION_SIZE)
                failures += ValidationFailure(
                    ChatRoom::description,
                    context.getString(R.string.tChatRoomDescriptionTooLong, MAX_ROOM_DESCRIPTION_SIZE)
                )

            if (topic.length > MAX_ROOM_TOPIC_SIZE)
                failures += ValidationFailure(
                    ChatRoom::topic,
                    context.getString(R.string.tChatRoomTopicTooLong, MAX_ROOM_TOPIC_SIZE)
                )
        }

        return ValidationResult(failures)
    }
}
