package com.lanvino.common.analytics.cp.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "global_stats")
class GlobalStats(
    @PrimaryKey
    @ColumnInfo(name = "id")
    var id: Long,

    @ColumnInfo(name = "installation_date")
    var installationDate: Long,
    @ColumnInfo(name = "client_launch_time")
    var clientLaunchTime: Long,

    @ColumnInfo(name = "successful_provision_attempts")
    var successfulProvisionAttempts: Int,
    @ColumnInfo(name = "failed_provision_attempts")
    var failedProvisionAttempts: Int,
) {
    companion object {
        /**
         * All-zero placeholder; inserting it as-is creates the row with id 0.
         */
        fun empty() = GlobalStats(
            0L,
            0L,
            0L,
            0,
            0
        )
    }
}
