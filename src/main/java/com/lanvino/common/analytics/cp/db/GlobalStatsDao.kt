/*
 * Room access to global_stats: insert throws when the id already exists, update returns the number
 * of rows changed, and get returns null when no row has the id.
 */
package com.lanvino.common.analytics.cp.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface GlobalStatsDao {
    @Insert(onConflict = OnConflictStrategy.ABORT)
    fun insert(globalStats: GlobalStats): Long

    @Update
    fun update(globalStats: GlobalStats): Int

    @Query("SELECT * FROM global_stats WHERE id = :id")
    operator fun get(id: Long): GlobalStats?
}
