/*
 * RxJava map step built once per fetched entity, capturing it so that each local row found for it
 * is paired in the fetched-first order the merge steps read.
 */
package com.lanvino.common.controller.calllog.remote

import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity
import io.reactivex.functions.Function

/**
 * Pairs the fetched entity (first) with the local row (second) for comparison.
 */
internal class ModuleMergeRemoteLocalPairMapper(private val syncEnt: CallLogEntity) :
        Function<CallLogEntity, Pair<CallLogEntity, CallLogEntity>> {

    override fun apply(it: CallLogEntity) = Pair(syncEnt, it)
}
