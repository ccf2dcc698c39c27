/*
 * Wraps one conversation as a sync task, where execute passes it to SyncExecutor.remove and
 * shouldHandle lets the visitor decide on it.
 */
package com.lanvino.common.controller.im.remotestorage

import com.lanvino.common.controller.im.storiodb.entities.ImConversationData

class RemoveConItem(val item: ImConversationData) : SyncTask {

    override fun execute(executor: SyncExecutor) {
        return executor.remove(item)
    }

    override fun shouldHandle(visitor: AcceptSyncItemVisitor): Boolean {
        return visitor.accept(item)
    }
}
