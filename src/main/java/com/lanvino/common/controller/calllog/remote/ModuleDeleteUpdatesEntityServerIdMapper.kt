/*
 * Stateless RxJava map step from a call log row to its Long server id; every other field of the
 * row, including the local id, is discarded.
 */
package com.lanvino.common.controller.calllog.remote

import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity
import io.reactivex.functions.Function

/**
 * Maps a deleted row to its server id, the key used for the delete.
 */
internal object ModuleDeleteUpdatesEntityServerIdMapper : Function<CallLogEntity, Long> {

    override fun apply(it: CallLogEntity) = it.serverId
}
