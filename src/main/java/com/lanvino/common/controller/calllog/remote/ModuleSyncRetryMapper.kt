/*
 * Prepares sync entries for another attempt by resetting each request id and raising its try
 * count. The same list instance is returned, so other holders of it see the changes.
 */
package com.lanvino.common.controller.calllog.remote

import com.lanvino.common.controller.calllog.db.synctable.SyncEntity
import io.reactivex.functions.Function

/**
 * Marks every sync entry as not in flight and counts one more attempt, mutating the list in place.
 */
internal object ModuleSyncRetryMapper : Function<List<SyncEntity>, List<SyncEntity>> {

    override fun apply(items: List<SyncEntity>): List<SyncEntity> {
        items.forEach {
            // A request id of -1 clears any earlier pending request on the entry.
            it.requestId = -1L
            // Example: a try count of 2 becomes 3.
            it.tryCount = it.tryCount.inc()
        }
        return items
    }
}
