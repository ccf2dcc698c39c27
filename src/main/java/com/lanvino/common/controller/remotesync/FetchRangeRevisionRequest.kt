/*
 * Describes one page of list items bounded by revision numbers, with the same filters, deletion
 * flag and sort order; send forwards them all to fetchRangeRevision.
 */
package com.lanvino.common.controller.remotesync

import com.rendator.sdk.SipRemoteSync

data class FetchRangeRevisionRequest(
    val lowestRevision: Long,
    val highestRevision: Long,
    val listItemTypes: List<Int>,
    val conversationID: String,
    val accountSync: String,
    val includeDeleted: Boolean,
    val numberOfMessages: Int,
    val offset: Int,
    val ascending: Boolean) : SyncRequest {
    /**
     * Order must follow the SDK parameters exactly, since several adjacent arguments share a type.
     */
    override fun send(sync: SipRemoteSync) = sync.fetchRangeRevision(lowestRevision, highestRevision,
        listItemTypes, conversationID, accountSync, includeDeleted, numberOfMessages, offset, ascending)
}
