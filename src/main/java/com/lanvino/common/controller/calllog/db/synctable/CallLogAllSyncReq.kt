/*
 * Room query result pairing one call log row with all sync entries whose callLogId equals its id.
 */
package com.lanvino.common.controller.calllog.db.synctable

import androidx.room.Embedded
import androidx.room.Relation
import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity

class CallLogAllSyncReq {

    /**
     * Room fills this with a separate query, and it is empty when no sync entry points at the log.
     */
    @Relation(parentColumn = "id", entityColumn = "callLogId", entity = SyncEntity::class)
    lateinit var items: List<SyncEntity>

    @Embedded
    lateinit var callLog: CallLogEntity

}
