/*
 * Wraps an SDK fetch-conversations completion event, keeping its request id, counts and offset,
 * and converting its items.
 */
package com.lanvino.common.controller.remotesync

import com.rendator.sdk.pb.Remotesync

class FetchConversationCompleteEvent(sdkEvent: Remotesync.RemoteSyncEvents.FetchConversationsCompleteEvent) {

    val requestId: Long = sdkEvent.requestID

    val itemsCount: Int = sdkEvent.itemsCount

    val requestOffset: Int = sdkEvent.requestOffset

    val requestCount: Int = sdkEvent.requestCount

    /**
     * Each item is built with revision 0; the order follows the SDK list.
     */
    val items: List<ConversationThreadItem> = sdkEvent.itemsList.map { ConversationThreadItem(it, 0) }

}
