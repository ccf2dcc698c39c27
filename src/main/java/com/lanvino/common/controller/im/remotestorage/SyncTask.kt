/*
 * Each task carries both its work, run against a SyncExecutor, and the test of whether a given
 * module takes it.
 */
package com.lanvino.common.controller.im.remotestorage

/**
 * One change of local messages or conversations to be mirrored on a remote store.
 */
interface SyncTask {

    fun execute(executor: SyncExecutor)

    /**
     * Whether the module behind the visitor takes the items of this task.
     */
    fun shouldHandle(visitor: AcceptSyncItemVisitor): Boolean
}
