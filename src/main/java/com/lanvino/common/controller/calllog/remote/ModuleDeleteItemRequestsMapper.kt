/*
 * RxJava map step that narrows a batch of joined request-and-log rows to deletions, keeping their
 * order and returning a new list without touching the input.
 */
package com.lanvino.common.controller.calllog.remote

import com.lanvino.common.controller.calllog.db.synctable.Action
import com.lanvino.common.controller.calllog.db.synctable.CallLogSyncReq
import io.reactivex.functions.Function

/**
 * Keeps only queued requests whose action is DELETE_ITEM; other actions are handled elsewhere.
 */
internal object ModuleDeleteItemRequestsMapper : Function<List<CallLogSyncReq>, List<CallLogSyncReq>> {

    override fun apply(items: List<CallLogSyncReq>) = items.filter { it.item.action == Action.DELETE_ITEM }
}
