/*
 * Reduces a fetched batch to the entities not yet stored locally, doing one database lookup per
 * entity. flatMapMaybe does not promise input order, so the output list may be ordered
 * differently. toList waits for every lookup and emits once, and an empty input gives an empty
 * list.
 */
package com.lanvino.common.controller.calllog.remote

import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/**
 * For each incoming entity, a stored row with the same serverId and owner drops it (the row goes
 * to ModuleFilterNewItemsFailingMapper, which throws, and the error completes empty); otherwise
 * the entity passes unchanged, and a lookup error drops it silently.
 */
internal class ModuleFilterNewItemsListMapper(val module: Module) : Function<List<CallLogEntity>, ObservableSource<out List<CallLogEntity>>> {
	override fun apply(list: List<CallLogEntity>): ObservableSource<out List<CallLogEntity>> {
		// Example: entities with server ids 10 and 11, where only 11 is already stored for the
		// owner, yield [10].
		return Observable.fromIterable(list)
				.flatMapMaybe { ent: CallLogEntity ->
					module.baseDao
							.getByServerId(ent.serverId, module.settings.owner)
							.map(ModuleFilterNewItemsFailingMapper)
							.defaultIfEmpty(ent)
							.onErrorComplete()
				}
				.toList().toObservable()
	}
}
