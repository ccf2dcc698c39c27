/*
 * Wraps one instant message as a sync task, where execute passes it to SyncExecutor.add and
 * shouldHandle lets the visitor decide on that message.
 */
package com.lanvino.common.controller.im.remotestorage

import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData

class AddImItem(val item: InstantMessageData) : SyncTask {

    override fun execute(executor: SyncExecutor) {
        return executor.add(item)
    }

    override fun shouldHandle(visitor: AcceptSyncItemVisitor): Boolean {
        return visitor.accept(item)
    }
}
