/*
 * Stateless RxJava predicate that never rejects, so a filter using it passes every entity through
 * unchanged.
 */
package com.lanvino.common.controller.calllog.remote

import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity

import io.reactivex.functions.Predicate

/**
 * Accepts every entity unconditionally.
 */
object ModuleNewItemUpdatesAcceptAllFilter : Predicate<CallLogEntity> {
	override fun test(it: CallLogEntity) = true
}
