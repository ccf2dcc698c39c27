/*
 * RxJava map step narrowing a batch of joined request-and-log rows to item-sync requests in their
 * order, leaving the input list untouched.
 */
package com.lanvino.common.controller.calllog.remote

import com.lanvino.common.controller.calllog.db.synctable.Action
import com.lanvino.common.controller.calllog.db.synctable.CallLogSyncReq
import io.reactivex.functions.Function

/**
 * Keeps only queued requests whose action is SYNC_ITEM; an empty input gives an empty list.
 */
internal object ModuleSyncItemRequestsMapper : Function<List<CallLogSyncReq>, List<CallLogSyncReq>> {

    override fun apply(items: List<CallLogSyncReq>) = items.filter { it.item.action == Action.SYNC_ITEM }
}
