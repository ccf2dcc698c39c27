/*
 * Holds the created-time bounds and paging values of a conversation fetch; send passes them
 * unchanged, in declared order, to fetchConversations.
 */
package com.lanvino.common.controller.remotesync

import com.rendator.sdk.SipRemoteSync

data class FetchConversationsRequest(
    val lowestClientCreatedTime: Long,
    val highestClientCreatedTime: Long,
    val count: Int,
    val offset: Int
) : SyncRequest {
    override fun send(sync: SipRemoteSync) = sync.fetchConversations(
        lowestClientCreatedTime, highestClientCreatedTime, count, offset)
}
