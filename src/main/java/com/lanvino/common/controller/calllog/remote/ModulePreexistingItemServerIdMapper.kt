/*
 * RxJava map step created per entity; whatever Int arrives, 0 or 5 alike, the output is the
 * captured serverId.
 */
package com.lanvino.common.controller.calllog.remote

import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity

import io.reactivex.functions.Function

/**
 * Ignores the incoming Int and always yields the captured entity's serverId.
 */
class ModulePreexistingItemServerIdMapper(private val entity: CallLogEntity) : Function<Int, Long> {
	override fun apply(it: Int): Long = entity.serverId
}
