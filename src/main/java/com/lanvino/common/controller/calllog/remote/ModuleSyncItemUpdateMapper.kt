/*
 * For each server update, looks up the owner's local row by client id and overwrites three sync
 * fields on that object. It then persists the row and emits the same instance. A missing row gives
 * an empty Maybe, so the update is dropped without an error.
 */
package com.lanvino.common.controller.calllog.remote

import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity

import io.reactivex.MaybeSource
import io.reactivex.functions.Function

/**
 * Stamps the local row found by clientId with the server's revision, id and seen state, then
 * stores it; empty if no row matches.
 */
internal class ModuleSyncItemUpdateMapper(val module: Module) : Function<CallLogItemUpdate, MaybeSource<out CallLogEntity>> {
	override fun apply(update: CallLogItemUpdate): MaybeSource<out CallLogEntity> =
			module.baseDao.get(update.clientId, module.settings.owner)
					.flatMap { ent: CallLogEntity ->
						ent.syncRevision = update.revision
						ent.serverId = update.serverId
						// The server reports seen, while the row stores the inverse as unread.
						ent.unread = !update.seen
						// The update's own result is replaced by the entity, so downstream
						// receives the stored row rather than a count.
						module.baseDao.update(ent)
								.map { ent }
								.toMaybe()
					}
}
