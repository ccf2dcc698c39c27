/*
 * Decides whether a message mentions the room's logged-in account. A match is either the account's
 * @local-part or the everyone mention, which counts only when the message was created after the
 * user joined.
 */
package com.lanvino.common.controller.im.chatroom

import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import com.lanvino.common.controller.im.roomdb.entities.Message
import com.lanvino.common.util.CrashInDebug

object LoggedInUserMentionDetector {
    private const val TAG = "LoggedInUserMentionDetector"

    @JvmStatic
    fun isLoggedInUserMentioned(instantMessageData: Message?, chatRoom: ChatRoom): Boolean {
        if (null == instantMessageData) {
            CrashInDebug.with(TAG, "message is null")
            return false
        }

        if (chatRoom.accountId.isBlank()) {
            CrashInDebug.with(TAG, "username is empty")
            return false
        }

        val mentionList = MentionsFinder.findMentions(instantMessageData.text)
        // Builds '@' plus the part of the account id before '@'; e.g. 'bob@host' gives '@bob',
        // which is compared case-insensitively.
        val currentUsername = "@" + chatRoom.accountId.substringBefore('@')

        mentionList.forEach { mention ->
            val username = instantMessageData.text.substring(mention.start, mention.start + mention.length)
            // The first matching mention decides the result; an everyone mention counts only if
            // creationTime is later than joinTime.
            if (username.equals(WellKnowMention.Everyone.atText, ignoreCase = true))
                return chatRoom.joinTime - instantMessageData.creationTime < 0L
            else if (username.equals(currentUsername, ignoreCase = true))
                return true
        }

        return false
    }


}
