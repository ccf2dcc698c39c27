/*
 * Stateless RxJava map step over an update/stored pair from ModuleMultiClientUpdatePairMapper,
 * mutating and returning the update itself. Example: an update of type MISSED against a stored
 * INCOMING row with id 12 comes out with id 12 and type COMPLETED_ELSEWHERE. Matching types leave
 * the type as it is.
 */
package com.lanvino.common.controller.calllog.remote

import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity
import com.lanvino.common.controller.calllog.db.calllogtable.CallType

import io.reactivex.functions.Function

import kotlin.Pair

/**
 * Keeps the update but takes the stored row's id, so the write replaces that row.
 */
object ModuleMultiClientUpdateMergeMapper : Function<Pair<CallLogEntity, CallLogEntity>, CallLogEntity> {
	override fun apply(pair: Pair<CallLogEntity, CallLogEntity>): CallLogEntity {
		val entity = pair.first
		entity.id = pair.second.id
		// Reference comparison: any differing call type marks the call as completed elsewhere.
		if (entity.callType !== pair.second.callType) {
			entity.callType = CallType.COMPLETED_ELSEWHERE
		}
		return entity
	}
}
