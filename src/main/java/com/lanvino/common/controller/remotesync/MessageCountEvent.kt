/*
 * Copies an SDK message-count event into read-only properties: the id of the request it answers,
 * plus unread and total counts for messages and for conversations.
 */
package com.lanvino.common.controller.remotesync

import com.rendator.sdk.pb.Remotesync

class MessageCountEvent(sdkEvent : Remotesync.RemoteSyncEvents.MessageCountEvent) {

    val requestId: Long
    val unreadCount: Int
    val totalCount: Int
    val unreadConversationCount: Int
    val totaConversationCount: Int

init {
    requestId = sdkEvent.getRequestID()
    unreadCount = sdkEvent.getUnread()
    totalCount = sdkEvent.getTotal()
    unreadConversationCount =  sdkEvent.getUnreadConversations()
    totaConversationCount = sdkEvent.getTotalConversations()
}


}
