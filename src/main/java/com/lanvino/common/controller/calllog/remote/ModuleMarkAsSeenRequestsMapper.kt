/*
 * RxJava map step narrowing a batch of joined request-and-log rows to mark-as-seen requests in
 * their order; a batch with only other actions comes out empty.
 */
package com.lanvino.common.controller.calllog.remote

import com.lanvino.common.controller.calllog.db.synctable.Action
import com.lanvino.common.controller.calllog.db.synctable.CallLogSyncReq
import io.reactivex.functions.Function

/**
 * Keeps only queued requests whose action is MARK_AS_SEEN; other actions are handled elsewhere.
 */
internal object ModuleMarkAsSeenRequestsMapper : Function<List<CallLogSyncReq>, List<CallLogSyncReq>> {

    override fun apply(items: List<CallLogSyncReq>) = items.filter { it.item.action == Action.MARK_AS_SEEN }
}
