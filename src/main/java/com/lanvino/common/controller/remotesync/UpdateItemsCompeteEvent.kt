/*
 * Takes the fields it exposes from an SDK UpdateItemsCompleteEvent once, when it is built. The
 * requestId can be matched against the Long returned when the request is sent.
 */
package com.lanvino.common.controller.remotesync

import com.rendator.sdk.pb.Remotesync.RemoteSyncEvents.UpdateItemsCompleteEvent

class UpdateItemsCompeteEvent(sdkEvent: UpdateItemsCompleteEvent) {
    val accounts: List<String> = sdkEvent.accounts
    val itemTypes: List<Int> = sdkEvent.itemTypes
    val serverIds: List<Long> = sdkEvent.serverIDs
    val conversationIds: List<String> = sdkEvent.conversationIDs
    val read: Boolean = sdkEvent.isRead
    val delete: Boolean = sdkEvent.isDeleted
    val requestId: Long = sdkEvent.requestID
}
