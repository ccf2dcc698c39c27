/*
 * RxJava map step created per update, capturing it so every stored entity found becomes a pair in
 * the update-first order that ModuleMultiClientUpdateMergeMapper reads.
 */
package com.lanvino.common.controller.calllog.remote

import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity

import io.reactivex.functions.Function

import kotlin.Pair

/**
 * Pairs the captured update (first) with the stored entity (second).
 */
class ModuleMultiClientUpdatePairMapper(private val update: CallLogEntity) : Function<CallLogEntity, Pair<CallLogEntity, CallLogEntity>> {
	override fun apply(it: CallLogEntity): Pair<CallLogEntity, CallLogEntity> = update to it
}
