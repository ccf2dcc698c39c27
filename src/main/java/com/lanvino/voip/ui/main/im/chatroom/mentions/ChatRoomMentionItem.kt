/*
 * Gives one mention suggestion type that holds either a buddy with its display name or a
 * well-known at-mention.
 */
package com.lanvino.voip.ui.main.im.chatroom.mentions

import com.lanvino.common.controller.contacts.buddy.XmppBuddy

sealed class ChatRoomMentionItem{
    class BuddyItem(val buddy: XmppBuddy, val displayName: String) : ChatRoomMentionItem()
    class AtItem(val atItem: ChatRoomMentionAtItem) : ChatRoomMentionItem()
}
