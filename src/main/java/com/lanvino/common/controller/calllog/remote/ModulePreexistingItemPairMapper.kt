/*
 * For an update of an item that already exists, finds the owner's stored row by serverId and then
 * the row by clientId. The second lookup runs inside flatMap, so it starts only after the first
 * finds a row. The recording file name is copied from the clientId row onto the serverId row
 * before pairing. An error from either lookup propagates as a Maybe error.
 */
package com.lanvino.common.controller.calllog.remote

import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity

import io.reactivex.MaybeSource
import io.reactivex.functions.Function

import kotlin.Pair

/**
 * Pairs an update with the stored row for its serverId, carrying over recordFileName from the row
 * found by clientId. Empty when either lookup finds nothing.
 */
internal class ModulePreexistingItemPairMapper(val module: Module) : Function<CallLogItemUpdate, MaybeSource<out Pair<CallLogItemUpdate, CallLogEntity>>> {
	override fun apply(update: CallLogItemUpdate): MaybeSource<out Pair<CallLogItemUpdate, CallLogEntity>> =
			module.baseDao.getByServerId(update.serverId, module.settings.owner)
					.flatMap { serverLocal: CallLogEntity ->
						module.baseDao
								.get(update.clientId, module.settings.owner, false)
								.map { local: CallLogEntity ->
									serverLocal.recordFileName = local.recordFileName
									// The server-side row is mutated and returned, so the
									// recording file name survives the merge.
									serverLocal
								}
					}
					.map { ent: CallLogEntity -> update to ent }
}
