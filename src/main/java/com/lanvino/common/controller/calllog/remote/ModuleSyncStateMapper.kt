/*
 * For each update, looks up the owner's local call log row by client id. It writes the server's
 * revision, server id and inverted seen flag into that row, persists it and emits it. A missing
 * row gives an empty Maybe. Because flatMapSingleElement keeps the Maybe shape, a missing row is
 * not treated as an error.
 */
package com.lanvino.common.controller.calllog.remote

import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity
import io.reactivex.MaybeSource
import io.reactivex.functions.Function

/**
 * Copies server sync state from an update onto the matching local call log row.
 */
internal class ModuleSyncStateMapper(private val module: Module) : Function<CallLogItemUpdate, MaybeSource<out CallLogEntity>> {

    override fun apply(update: CallLogItemUpdate): MaybeSource<out CallLogEntity> =
            module.run {
                // Lookup is keyed by client id and the current owner, so rows of another owner are
                // never touched.
                baseDao.get(update.clientId, settings.owner)
                        .flatMapSingleElement {
                            it.syncRevision = update.revision
                            it.serverId = update.serverId
                            // A seen value of true stores unread as false, and the other way
                            // round.
                            it.unread = !update.seen
                            // Emits the same entity once the update completes, so downstream sees
                            // the modified row.
                            baseDao.update(it).map { _ -> it }
                        }
            }
}
