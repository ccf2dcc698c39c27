/*
 * Stateless RxJava predicate on item-sync batches; an empty list ends there, and one or more
 * requests pass as a single list.
 */
package com.lanvino.common.controller.calllog.remote

import com.lanvino.common.controller.calllog.db.synctable.CallLogSyncReq
import io.reactivex.functions.Predicate

/**
 * Stops empty SYNC_ITEM batches so no empty request is sent.
 */
internal object ModuleNonEmptySyncItemBatchFilter : Predicate<List<CallLogSyncReq>> {

    override fun test(it: List<CallLogSyncReq>) = it.isNotEmpty()
}
