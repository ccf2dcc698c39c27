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
)
