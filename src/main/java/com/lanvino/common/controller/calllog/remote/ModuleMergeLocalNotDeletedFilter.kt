/*
 * Stateless RxJava predicate over locally stored rows; a row whose deleted flag is true never gets
 * paired with a fetched item.
 */
package com.lanvino.common.controller.calllog.remote

import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity
import io.reactivex.functions.Predicate

/**
 * Skips local rows already flagged deleted, so they are not paired.
 */
internal object ModuleMergeLocalNotDeletedFilter : Predicate<CallLogEntity> {

    override fun test(it: CallLogEntity) = !it.deleted
}
