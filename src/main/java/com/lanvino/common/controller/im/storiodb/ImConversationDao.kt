/*
 * Is the Room DAO for the Conversations table. It covers single-row writes, lookups by id, type,
 * participants or remote key, type-pair lists that skip rows flagged deleted with the newest
 * first, and a Flowable of all ids.
 */
package com.lanvino.common.controller.im.storiodb

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.lanvino.common.controller.im.storiodb.entities.ImConversationData
import io.reactivex.Flowable

@Dao
interface ImConversationDao {

    /**
     * REPLACE removes any conflicting row first, so inserting a conversation with an existing _id
     * overwrites it; the row id is returned.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(item: ImConversationData): Long

    /**
     * Returns the number of rows changed, which is 0 when no row has the item's _id.
     */
    @Update
    fun update(item: ImConversationData): Int

    @Delete
    fun delete(item: ImConversationData): Int

    @Query("SELECT * FROM Conversations WHERE _id = :id")
    fun getById(id: Long): ImConversationData?

    @Query("SELECT * FROM Conversations")
    fun getAll(): List<ImConversationData>

    @Query("SELECT * FROM Conversations WHERE type = :type")
    fun getAllConversationsByType(type: Int): List<ImConversationData>

    /**
     * With no ORDER BY, SQLite decides which row wins when several share participants.
     */
    @Query("SELECT * FROM Conversations WHERE participants = :participants LIMIT 1")
    fun getConversationByParticipants(participants: String): ImConversationData?

    @Query("SELECT * FROM Conversations WHERE remoteKey = :remoteKey AND type = :type LIMIT 1")
    fun getConversationByRemoteKeyAndType(remoteKey: String, type: Int): ImConversationData?

    @Query("SELECT * FROM Conversations WHERE type IN (:firstType, :secondType) AND deleted = 0 ORDER BY modTime DESC")
    fun getAllImConversationsByModTime(firstType: Int, secondType: Int): List<ImConversationData>

    /**
     * Is the same query as getAllImConversationsByModTime; only the type pair passed in sets it
     * apart.
     */
    @Query("SELECT * FROM Conversations WHERE type IN (:firstType, :secondType) AND deleted = 0 ORDER BY modTime DESC")
    fun getAllSmsConversationsByModTime(firstType: Int, secondType: Int): List<ImConversationData>

    /**
     * Re-emits the full id list whenever Conversations changes.
     */
    @Query("SELECT _id FROM Conversations")
    fun getConversationIdsFlowable(): Flowable<List<Long>>
}
