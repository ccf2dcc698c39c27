/*
 * A request that changes one conversation's read or deleted flags by passing its fields to
 * sync.updateConversation in the order they are declared.
 */
package com.lanvino.common.controller.remotesync

import com.rendator.sdk.SipRemoteSync

data class UpdateConversationRequest(
        val accountSync: String,
        val conversationID: String,
        val hiClientCreatedTime: Long,
        val areItemsRead: Boolean,
        val isDeleted: Boolean
) : SyncRequest {
    /**
     * Whatever updateConversation returns becomes the result of send.
     */
    override fun send(sync: SipRemoteSync) = sync.updateConversation(
            accountSync,
            conversationID,
            hiClientCreatedTime,
            areItemsRead,
            isDeleted
    )
}
