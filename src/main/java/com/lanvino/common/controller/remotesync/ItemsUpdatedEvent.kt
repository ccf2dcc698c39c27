/*
 * Snapshots an SDK items-updated notification: the read and deleted flags plus the accounts, item
 * types, conversation ids and server ids it concerns.
 */
package com.lanvino.common.controller.remotesync

import com.rendator.sdk.pb.Remotesync

class ItemsUpdatedEvent (skdEvent: Remotesync.RemoteSyncEvents.ItemsUpdatedEvent )  {
        val read: Boolean
        val deleted: Boolean
        val accounts: List<String>
        val itemTypes: List<Int>
        val conversationIds: List<String>
        val serverIds: List<Long>

init {
    // Every val must be assigned here before construction ends.
    read = skdEvent.getIsRead()
    deleted = skdEvent.getIsDeleted()
    accounts = skdEvent.getAccounts()
    itemTypes = skdEvent.getItemTypes()
    conversationIds = skdEvent.getConversationIDs()
    serverIds = skdEvent.getServerIDs()
}
    }
