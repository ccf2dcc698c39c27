package com.lanvino.common.controller.remotesync

import com.rendator.sdk.pb.Remotesync

class ConversationUpdatedEvent(sdkEvent: Remotesync.RemoteSyncEvents.ConversationUpdatedEvent) {
    val requestId: Long = sdkEvent.requestID

    val revision: Long = sdkEvent.revision

    val conversationId: String = sdkEvent.conversationID

    val highestCreatedTime: Long = sdkEvent.highestClientCreatedTime

    val allItemsRead: Boolean = sdkEvent.setItemsRead

    /**
     * Reads setItemsRead, the same field as allItemsRead, so both properties always hold the same
     * value.
     */
    val allItemsDeleted: Boolean = sdkEvent.setItemsRead

}
