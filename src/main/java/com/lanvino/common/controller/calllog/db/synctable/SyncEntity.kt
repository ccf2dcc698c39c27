package com.lanvino.common.controller.calllog.db.synctable

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * requestId -1 and tryCount 0 are the initial values for a newly queued sync entry.
 */
@Entity(tableName = "callog_sync")
data class SyncEntity (
    @PrimaryKey(autoGenerate = true) var id: Long = 0,
    var callLogId: Long,
    var requestId: Long = -1,
    var action: Action,
    var tryCount: Int = 0
) {
    // The forms the sync modules build requests with: the call log id named logId or item_id.
    constructor(logId: Long, requestId: Long = -1, action: Action, tryCount: Int = 0, id: Long = 0) :
            this(id, logId, requestId, action, tryCount)

    constructor(item_id: Long, action: Action) : this(callLogId = item_id, action = action)
}
