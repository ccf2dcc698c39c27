/*
 * Stateless RxJava map step over a finished range fetch, the complement of
 * ModuleDeletedItemServerIdsMapper: items 5 (deleted), 6 and 7 (deleted) give only item 6, as an
 * entity rather than an id.
 */
package com.lanvino.common.controller.calllog.remote

import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity
import com.lanvino.common.controller.remotesync.FetchRangeCompleteEvent
import io.reactivex.functions.Function

/**
 * Keeps fetched items that are not deleted; an all-deleted batch gives an empty list.
 */
internal object ModuleFilterNewItemsNotDeletedMapper : Function<FetchRangeCompleteEvent<CallLogEntity>, List<CallLogEntity>> {

    override fun apply(event: FetchRangeCompleteEvent<CallLogEntity>) = event.run { items.filter { !it.deleted } }
}
