/*
 * Pairs a mention's at-text with a description and builds the list of well-known mentions, which
 * holds only the everyone entry.
 */
package com.lanvino.voip.ui.main.im.chatroom.mentions

import com.lanvino.common.controller.im.chatroom.WellKnowMention
import com.lanvino.voip.R

data class ChatRoomMentionAtItem(val atText: String, val description: String) {
    companion object {
        /**
         * getString turns a string resource id into text, and each call builds a new list.
         */
        fun getKnownItems(getString: (Int) -> String): List<ChatRoomMentionAtItem> =
                listOf(
                        ChatRoomMentionAtItem(
                                WellKnowMention.Everyone.atText,
                                getString(R.string.tChatRoomMentionEveryoneDescription)
                        )
                )
    }
}
