/*
 * Is the contract between the message store and a remote store: storage is wired in once through
 * initStorage, then each SyncTask is run through execute.
 */
package com.lanvino.common.controller.im.remotestorage

import com.lanvino.common.controller.im.ImLocalStorage

/**
 * A remote store of messages (XMPP or SMS sync) that ImData hands its sync tasks to.
 */
interface SyncModule {

    /**
     * Called when the module is attached, before any task; the provider gives the local storage
     * of the current owner.
     */
    fun initStorage(storage: () -> ImLocalStorage)

    fun execute(task: SyncTask)
}
