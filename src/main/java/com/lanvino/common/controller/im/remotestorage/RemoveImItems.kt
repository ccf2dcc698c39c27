/*
 * Wraps a list of messages as one sync task, so the executor's list overload of remove and the
 * visitor's list accept see the whole batch.
 */
package com.lanvino.common.controller.im.remotestorage

import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData

class RemoveImItems(val items: List<InstantMessageData>) : SyncTask {
    override fun execute(executor: SyncExecutor) {
        return executor.remove(items)
    }

    override fun shouldHandle(visitor: AcceptSyncItemVisitor): Boolean {
        return visitor.accept(items)
    }
}
