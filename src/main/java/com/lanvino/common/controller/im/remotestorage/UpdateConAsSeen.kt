/*
 * Wraps one conversation as a sync task, where execute calls the conversation overload of
 * updateAsSeen and the visitor decides on that conversation.
 */
package com.lanvino.common.controller.im.remotestorage

import com.lanvino.common.controller.im.storiodb.entities.ImConversationData

class UpdateConAsSeen(val item: ImConversationData) : SyncTask {

    override fun execute(executor: SyncExecutor) {
        return executor.updateAsSeen(item)
    }

    override fun shouldHandle(visitor: AcceptSyncItemVisitor): Boolean {
        return visitor.accept(item)
    }
}
