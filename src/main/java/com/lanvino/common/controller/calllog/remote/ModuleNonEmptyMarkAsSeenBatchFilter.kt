/*
 * Stateless RxJava predicate on mark-as-seen batches: only the list's size is checked, and a
 * non-empty list passes unchanged.
 */
package com.lanvino.common.controller.calllog.remote

import com.lanvino.common.controller.calllog.db.synctable.CallLogSyncReq
import io.reactivex.functions.Predicate

/**
 * Stops empty MARK_AS_SEEN batches so no empty request is sent.
 */
internal object ModuleNonEmptyMarkAsSeenBatchFilter : Predicate<List<CallLogSyncReq>> {

    override fun test(it: List<CallLogSyncReq>) = it.isNotEmpty()
}
