/*
 * Stateless RxJava map step that turns a found item into an error signal, which the
 * onErrorComplete in ModuleFilterNewItemsListMapper converts into an empty result.
 */
package com.lanvino.common.controller.calllog.remote

import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity
import io.reactivex.functions.Function

/**
 * Every call throws, so any item reaching this mapper ends the stream with an error.
 */
internal object ModuleFilterNewItemsFailingMapper : Function<CallLogEntity, CallLogEntity> {

    // Always fails the stream
    override fun apply(it: CallLogEntity): CallLogEntity {
        throw Exception()
    }
}
