/*
 * Wraps one instant message as a sync task, where execute passes it to the single-message
 * SyncExecutor.remove and the visitor decides on it.
 */
package com.lanvino.common.controller.im.remotestorage

import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData

class RemoveImItem(val item: InstantMessageData) : SyncTask {

    override fun execute(executor: SyncExecutor) {
        return executor.remove(item)
    }

    override fun shouldHandle(visitor: AcceptSyncItemVisitor): Boolean {
        return visitor.accept(item)
    }
}
