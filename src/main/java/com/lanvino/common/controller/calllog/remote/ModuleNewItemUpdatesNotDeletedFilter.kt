/*
 * Stateless RxJava predicate with the same test as ModuleMultiClientUpdateNotDeletedFilter:
 * entities flagged deleted are filtered out.
 */
package com.lanvino.common.controller.calllog.remote

import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity

import io.reactivex.functions.Predicate

/**
 * Passes only entities not flagged deleted.
 */
object ModuleNewItemUpdatesNotDeletedFilter : Predicate<CallLogEntity> {
	override fun test(it: CallLogEntity) = !it.deleted
}
