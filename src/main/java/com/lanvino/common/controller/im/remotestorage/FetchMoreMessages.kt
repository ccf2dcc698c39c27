/*
 * Sync task that asks the executor for more messages of one conversation, passing offset and count
 * through unchanged.
 */
package com.lanvino.common.controller.im.remotestorage

import com.lanvino.common.controller.im.storiodb.entities.ImConversationData

class FetchMoreMessages(val item: ImConversationData, val offset: Int, val count: Int) : SyncTask {

    override fun execute(executor: SyncExecutor) {
        return executor.fetchMoreMessages(item, offset, count)
    }

    /**
     * The visitor sees only the conversation, so the paging values never affect the decision.
     */
    override fun shouldHandle(visitor: AcceptSyncItemVisitor): Boolean {
        return visitor.accept(item)
    }

}
