/*
 * Stateless RxJava predicate over call log rows; a row whose deleted flag is false is dropped from
 * the stream.
 */
package com.lanvino.common.controller.calllog.remote

import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity
import io.reactivex.functions.Predicate

/**
 * Passes only call log rows flagged as deleted.
 */
internal object ModuleDeleteUpdatesDeletedEntityFilter : Predicate<CallLogEntity> {

    override fun test(it: CallLogEntity) = it.deleted
}
