/*
 * A request that updates one item by its server id and returns the Long from sync.updateItem.
 */
package com.lanvino.common.controller.remotesync

import com.rendator.sdk.SipRemoteSync

data class UpdateItemRequest(
        val serverId: Long,
        val isRead : Boolean,
        val isDeleted: Boolean,
        val state : Int,
        val clientId : String = "",
        val callDuration : Int = 0
): SyncRequest {
    /**
     * clientId goes in second, between serverId and isRead, so its place differs from the order of
     * the constructor parameters.
     */
    override fun send(sync: SipRemoteSync): Long =
            sync.updateItem(
                    serverId,
                    clientId,
                    isRead,
                    isDeleted,
                    state
            )
}
