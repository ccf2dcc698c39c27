/*
 * Copies an SDK conversation thread item into read-only fields at construction, wrapping the
 * latest chat info and the latest message in SyncItem objects that share the given revision.
 */
package com.lanvino.common.controller.remotesync

import com.rendator.sdk.pb.Remotesync

class ConversationThreadItem(sdkItem: Remotesync.RemoteSyncConversationThreadItem, revision: Long) {
    val latestChatInfo: SyncItem = SyncItem(sdkItem.latestChatInfo, revision)
    val latestMessage: SyncItem = SyncItem(sdkItem.latestMessage,revision)

    val unreadMessagesCount: Int = sdkItem.unreadMessages

    val totalMessages: Int = sdkItem.totalMessages

    /**
     * The has flags are copied as given; the two SyncItems above are built even when these flags
     * are false.
     */
    val hasLatestMessage: Boolean = sdkItem.hasLatestMessage

    val hasLatestChatInfo: Boolean = sdkItem.hasLatestChatInfo
}
