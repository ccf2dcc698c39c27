/*
 * Stateless RxJava map step over a finished range fetch. It filters and then maps, so items with
 * server ids 5 (deleted), 6 and 7 (deleted) yield [5, 7] in fetch order.
 */
package com.lanvino.common.controller.calllog.remote

import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity
import com.lanvino.common.controller.remotesync.FetchRangeCompleteEvent

import io.reactivex.functions.Function

/**
 * Collects the server ids of items flagged deleted in a fetched range; an empty range or no
 * deletions gives an empty list.
 */
object ModuleDeletedItemServerIdsMapper : Function<FetchRangeCompleteEvent<CallLogEntity>, List<Long>> {
	override fun apply(event: FetchRangeCompleteEvent<CallLogEntity>) =
			event.items.filter { it.deleted }.map { it.serverId }
}
