/*
 * Declares the Room operations on ptt_call_log, which PttDao_Impl carries out. Every query except
 * deleteAllByType is scoped to one owner. Completable, Single and Maybe results run when
 * subscribed, and Flowable results run again whenever ptt_call_log changes. deleteRest runs at
 * once on the caller's thread.
 */
package com.lanvino.common.controller.calllog.db.pttcalllogtable

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single

/**
 * The push-to-talk call log (table ptt_call_log), per owner.
 */
@Dao
interface PttDao {

    /**
     * REPLACE overwrites a row with the same id, and an id of 0 is given a new id by PttDao_Impl's
     * insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun put(entity: PttCallLogEntity): Single<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun put(entities: List<PttCallLogEntity>): Single<List<Long>>

    @Update
    fun update(entity: PttCallLogEntity): Single<Int>

    @Update
    fun update(entities: List<PttCallLogEntity>): Single<Int>

    @Delete
    fun delete(entity: PttCallLogEntity): Completable

    @Delete
    fun delete(entities: List<PttCallLogEntity>): Completable

    /**
     * Keeps the newest [amount] rows of the owner and deletes its older ones.
     */
    @Query("DELETE FROM ptt_call_log WHERE owner = :owner AND id NOT IN (SELECT id FROM ptt_call_log WHERE owner = :owner ORDER BY createdAt DESC LIMIT :amount)")
    fun deleteRest(amount: Int, owner: String)

    /**
     * This query is not scoped to an owner, so it removes rows of this type for every owner.
     */
    @Query("DELETE FROM ptt_call_log WHERE callType = :type")
    fun deleteAllByType(type: PttCallType): Completable

    /**
     * Both id and owner must match, so an id that belongs to another owner is left in place.
     */
    @Query("DELETE FROM ptt_call_log WHERE id = :id AND owner = :owner")
    fun deleteById(id: Long, owner: String): Completable

    @Query("DELETE FROM ptt_call_log WHERE owner = :owner")
    fun deleteAll(owner: String): Completable

    /**
     * Only rows that are still unseen are rewritten.
     */
    @Query("UPDATE ptt_call_log SET seen = 1 WHERE seen = 0 AND owner = :owner")
    fun markAllAsSeen(owner: String): Completable

    @Query("SELECT * FROM ptt_call_log WHERE id = :id AND owner = :owner")
    fun getByLocalId(id: Long, owner: String): Maybe<PttCallLogEntity>

    @Query("SELECT * FROM ptt_call_log WHERE owner = :owner AND callType = :type ORDER BY createdAt DESC")
    fun getAllByOwnerAndType(owner: String, type: PttCallType): Single<List<PttCallLogEntity>>

    /**
     * Counts MISSED rows with seen = 0 and emits the count again after each table change, so a
     * later markAllAsSeen brings it to 0.
     */
    @Query("SELECT COUNT(id) FROM ptt_call_log WHERE owner = :owner AND callType = 'MISSED' AND seen = 0")
    fun countOfUnseenMissedLogs(owner: String): Flowable<Int>

    @Query("SELECT * FROM ptt_call_log WHERE owner = :owner ORDER BY createdAt DESC")
    fun changesBy(owner: String): Flowable<List<PttCallLogEntity>>
}
