/*
 * Holds a read-only copy of an SDK conversation-updated event: ids, revision, highest creation
 * time and read/deleted flags, all copied at construction.
 */
package com.lanvino.common.controller.remotesync

import com.rendator.sdk.pb.Remotesync

class ConversationUpdatedEvent(sdkEvent: Remotesync.RemoteSyncEvents.ConversationUpdatedEvent) {
    val requestId: Long = sdkEvent.requestID

    val revision: Long = sdkEvent.revision

    val conversationId: String = sdkEvent.conversationID

    /**
     * Taken from highestClientCreatedTime on the SDK event.
     */
    val highestCreatedTime: Long = sdkEvent.highestClientCreatedTime

    /**
     * Taken from the event's setItemsRead flag.
     */
    val allItemsRead: Boolean = sdkEvent.setItemsRead

    /**
     * Reads setItemsDeleted, independent of the allItemsRead field.
     */
    val allItemsDeleted: Boolean = sdkEvent.setItemsDeleted

}
