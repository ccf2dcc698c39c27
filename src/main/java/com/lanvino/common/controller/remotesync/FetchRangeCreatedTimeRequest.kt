/*
 * Describes one page of list items bounded by client-created time and filtered by item types,
 * conversation and account; send forwards every field to fetchRangeCreatedTime.
 */
package com.lanvino.common.controller.remotesync

import com.rendator.sdk.SipRemoteSync

data class FetchRangeCreatedTimeRequest(
    val lowestTime: Long,
    val highestTime: Long,
    val listItemTypes: List<Int>,
    val conversationID: String,
    val accountSync: String,
    val includeDeleted: Boolean,
    val numberOfMessages: Int,
    val offset: Int,
    val ascending: Boolean) : SyncRequest {

    /**
     * Arguments are positional and lowestTime and highestTime are both Long, so swapping them
     * would still compile.
     */
    override fun send(sync: SipRemoteSync) = sync.fetchRangeCreatedTime(lowestTime,
        highestTime, listItemTypes, conversationID, accountSync, includeDeleted,
        numberOfMessages, offset, ascending)
}
