/*
 * A SyncRequest that asks the SDK to fetch the listed conversations and returns the Long result of
 * fetchConversations.
 */
package com.lanvino.common.controller.remotesync

import com.rendator.sdk.SipRemoteSync

data class FetchConversationsListRequest(val list: List<String>) : SyncRequest {
    override fun send(sync: SipRemoteSync): Long {
        return sync.fetchConversations(list)
    }
}
