package com.lanvino.common.analytics.cp.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "user_stats")
class UserStats(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var id: Long,

    @ColumnInfo(name = "username")
    var username: String,

    @ColumnInfo(name = "report_period_start")
    var reportPeriodStart: Long,
    @ColumnInfo(name = "number_of_crashes")
    var numberOfCrashes: Int,
) {
    companion object {
        /**
         * With id 0 and autoGenerate, an insert lets SQLite assign the next id.
         */
        fun empty() = UserStats(
            0L,
            "",
            0L,
            0
        )
    }
}
