/*
 * Stateless RxJava predicate over update/stored pairs. The update's integer state is read as a
 * call type through fromSdkCallType, so state 3 becomes MISSED and the pair is kept against a
 * stored INCOMING row.
 */
package com.lanvino.common.controller.calllog.remote

import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity

import io.reactivex.functions.Predicate

import kotlin.Pair

/**
 * Passes a pair only when the update's converted call type differs from the stored row's call
 * type.
 */
object ModulePreexistingCallTypeChangedFilter : Predicate<Pair<CallLogItemUpdate, CallLogEntity>> {
	override fun test(pair: Pair<CallLogItemUpdate, CallLogEntity>): Boolean =
			pair.first.state.fromSdkCallType() != pair.second.callType
}
