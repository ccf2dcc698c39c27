/*
 * Wraps a list of messages as one task, so updateAsSeen and the visitor both get the whole list
 * and not one message at a time.
 */
package com.lanvino.common.controller.im.remotestorage

import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData

class UpdateImsAsSeen(val items: List<InstantMessageData>) : SyncTask {

    override fun execute(executor: SyncExecutor) {
        return executor.updateAsSeen(items)
    }

    override fun shouldHandle(visitor: AcceptSyncItemVisitor): Boolean {
        return visitor.accept(items)
    }
}
