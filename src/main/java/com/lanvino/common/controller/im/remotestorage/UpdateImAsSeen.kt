/*
 * Wraps one message as a sync task, where execute calls the single-message overload of
 * updateAsSeen and the visitor decides on that message.
 */
package com.lanvino.common.controller.im.remotestorage

import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData

class UpdateImAsSeen(val item: InstantMessageData) : SyncTask {

    override fun execute(executor: SyncExecutor) {
        return executor.updateAsSeen(item)
    }

    override fun shouldHandle(visitor: AcceptSyncItemVisitor): Boolean {
        return visitor.accept(item)
    }
}
