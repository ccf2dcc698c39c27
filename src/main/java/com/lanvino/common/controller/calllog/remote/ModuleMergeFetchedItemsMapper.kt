/*
 * Stateless RxJava function exposing a completed fetch's items as an Iterable for one-by-one
 * emission; a fetch with no items emits nothing.
 */
package com.lanvino.common.controller.calllog.remote

import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity
import com.lanvino.common.controller.remotesync.FetchRangeCompleteEvent
import io.reactivex.functions.Function

/**
 * Flattens a completed fetch into its individual items so each is merged separately.
 */
internal object ModuleMergeFetchedItemsMapper : Function<FetchRangeCompleteEvent<CallLogEntity>, Iterable<CallLogEntity>> {

    override fun apply(it: FetchRangeCompleteEvent<CallLogEntity>) = it.items
}
