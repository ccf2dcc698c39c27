/*
 * Stateless RxJava predicate over a fetched/local pair; only unread and call type are compared, so
 * a pair differing in duration alone is dropped.
 */
package com.lanvino.common.controller.calllog.remote

import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity
import io.reactivex.functions.Predicate

/**
 * Passes a pair only when unread or call type differ; otherwise no merge write is needed.
 */
internal object ModuleMergeChangedPairFilter : Predicate<Pair<CallLogEntity, CallLogEntity>> {

    override fun test(pair: Pair<CallLogEntity, CallLogEntity>) = pair.run { first.unread != second.unread ||
            first.callType != second.callType }
}
