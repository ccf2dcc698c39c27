/*
 * A request that updates many items at once by passing its six fields to sync.updateItems. send
 * returns the Long that updateItems gives back.
 */
package com.lanvino.common.controller.remotesync

import com.rendator.sdk.SipRemoteSync

data class  UpdateItemsRequest(
        val account: List<String>,
        val itemType: List<Int>,
        val conversationIDs: List<String>,
        val serverIds: List<Long>,
        val read: Boolean,
        val deleted: Boolean
) : SyncRequest {
    /**
     * The arguments keep the order of the constructor parameters, so conversationIDs comes before
     * serverIds.
     */
    override fun send(sync: SipRemoteSync): Long = sync.updateItems(
            account,
            itemType,
            conversationIDs,
            serverIds,
            read,
            deleted
    )
}
