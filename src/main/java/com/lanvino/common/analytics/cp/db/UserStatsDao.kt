/*
 * Inserts and updates user_stats rows. get returns the row for a username with the latest report
 * period start, or null when that user has no rows.
 */
package com.lanvino.common.analytics.cp.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface UserStatsDao {
    @Insert(onConflict = OnConflictStrategy.ABORT)
    fun insert(userStats: UserStats): Long

    @Update
    fun update(userStats: UserStats): Int

    @Query("SELECT * FROM user_stats WHERE username = :username ORDER BY report_period_start DESC LIMIT 1;")
    operator fun get(username: String): UserStats?
}
