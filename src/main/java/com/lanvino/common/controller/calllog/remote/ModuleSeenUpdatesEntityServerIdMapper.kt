/*
 * Stateless RxJava map step with the same effect as ModuleDeleteUpdatesEntityServerIdMapper; all
 * other entity fields are discarded.
 */
package com.lanvino.common.controller.calllog.remote

import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity

import io.reactivex.functions.Function

/**
 * Maps an entity to its server id.
 */
object ModuleSeenUpdatesEntityServerIdMapper : Function<CallLogEntity, Long> {
	override fun apply(it: CallLogEntity): Long = it.serverId
}
