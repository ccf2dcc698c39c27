/*
 * Stateless RxJava predicate over fetched entities; an item whose deleted flag is set reaches
 * nothing after it in the stream.
 */
package com.lanvino.common.controller.calllog.remote

import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity
import io.reactivex.functions.Predicate

/**
 * Skips items the server reports as deleted before merging.
 */
internal object ModuleMergeRemoteNotDeletedFilter : Predicate<CallLogEntity> {

    override fun test(it: CallLogEntity) = !it.deleted
}
