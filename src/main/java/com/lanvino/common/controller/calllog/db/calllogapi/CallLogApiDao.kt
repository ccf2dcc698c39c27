/*
 * Declares Room queries over the calllog table as RxJava types: Single and Maybe for one-shot
 * reads and writes, Flowable for reads that Room runs again whenever calllog changes, and plain
 * return types for calls that block the calling thread. Most reads take an owner
 * (provisioningUser). Through ':user IS NULL OR provisioningUser IS :user' they treat a null owner
 * as every owner, while the queries written with '=' match no row for a null owner. Rows are
 * soft-deleted through the deleted flag, so most reads add 'deleted = 0' or take the flag as a
 * parameter.
 */
package com.lanvino.common.controller.calllog.db.calllogapi

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity
import com.lanvino.common.controller.calllog.db.calllogtable.CallType
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single

/**
 * The calllog table as the local web API reads it: the base reads and writes plus history pages
 * and counts of missed calls.
 */
@Dao
interface CallLogApiDao {

    /**
     * With REPLACE, an existing row whose key clashes with the entry is removed and the entry is
     * inserted. The Single emits the row id of the written row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun put(entry: CallLogEntity): Single<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun put(entries: List<CallLogEntity>): Single<List<Long>>

    /**
     * Matches the row by primary key and emits how many rows changed, which is 0 when no such row
     * exists.
     */
    @Update
    fun update(entry: CallLogEntity): Single<Int>

    @Update
    fun update(entries: List<CallLogEntity>): Single<Int>

    @Query("""
        UPDATE calllog
        SET recordFileName = :newRecordFileName
        WHERE id = :itemId
    """)
    /**
     * Emits the number of rows with itemId that were rewritten, which is 0 when none has that id.
     */
    fun updateRecordFileName(itemId: Long, newRecordFileName: String): Single<Int>

    @Query("""
        UPDATE calllog
        SET unread = 0
        WHERE unread = 1 AND (:user IS NULL OR provisioningUser IS :user)""")
    /**
     * Touches only unread rows, and a null user marks every owner's calls read. The deleted flag
     * is not checked, so soft-deleted rows are cleared too.
     */
    fun markAllRead(user: String?): Completable

    @Query("""
        SELECT * FROM calllog
        WHERE id IS :itemId AND (:user IS NULL OR provisioningUser IS :user) AND deleted = :deleted""")
    /**
     * Passing deleted = true reads a soft-deleted row and false reads a live one. The Maybe
     * completes empty when no row matches.
     */
    fun get(itemId: Long, user: String?, deleted: Boolean): Maybe<CallLogEntity>

    @Query("""
        SELECT * FROM calllog
        WHERE id IS :itemId AND (:user IS NULL OR provisioningUser IS :user) AND deleted = :deleted""")
    /**
     * Runs the same query as get, but on the calling thread, and returns null when no row matches.
     */
    fun getBlocking(itemId: Long, user: String?, deleted: Boolean): CallLogEntity?

    @Query("SELECT * FROM calllog WHERE id IS :itemId")
    fun getById(itemId: Long): CallLogEntity?

    @Query("""
        SELECT * FROM calllog
        WHERE (:user IS NULL OR provisioningUser IS :user) AND deleted = :deleted
        ORDER BY date DESC""")
    /**
     * Returns rows newest first by date, and an empty list when nothing matches.
     */
    fun getAll(user: String?, deleted: Boolean): Single<List<CallLogEntity>>

    @Query("""
        SELECT * FROM calllog
        WHERE (callType IS :callType AND provisioningUser IS :user) AND deleted = 0
        ORDER BY date DESC LIMIT 1""")
    /**
     * Uses IS without the null shortcut, so a null user matches only rows whose provisioningUser
     * is NULL, not every owner. With date DESC and LIMIT 1 it gives the newest live call of that
     * type.
     */
    fun getLast(callType: CallType, user: String?): Maybe<CallLogEntity>

    @Query("""
        SELECT * FROM calllog
        WHERE unread = 1 AND deleted = 0 AND provisioningUser = :user""")
    /**
     * Compares the owner with '=', so a null user matches no row and the list is empty.
     */
    fun getAllUnread(user: String?): Single<List<CallLogEntity>>

    @Query("""
        SELECT * FROM calllog
        WHERE (:user IS NULL OR provisioningUser IS :user) AND deleted = 0
        ORDER BY date DESC""")
    /**
     * Returns the same rows as getAll(user, false), emitted again after every write to calllog.
     */
    fun callLogChanges(user: String?): Flowable<List<CallLogEntity>>

    @Query("""
        SELECT * FROM calllog
        WHERE callType IN (:callTypes) AND provisioningUser = :user AND deleted = 0""")
    /**
     * Each element of callTypes becomes one bound value in the IN list, compared as the stored
     * type name.
     */
    fun getAllByCallTypes(callTypes: Array<out CallType>, user: String?): Single<List<CallLogEntity>>

    @Query("""
        SELECT * FROM calllog
        WHERE serverId IS :serverId AND (:user IS NULL OR provisioningUser IS :user)""")
    /**
     * Has no deleted filter, so a soft-deleted row with this serverId is still found. If several
     * rows share the serverId, the Maybe gives the first row the query returns.
     */
    fun getByServerId(serverId: Long, user: String?): Maybe<CallLogEntity>

    @Query("""
        SELECT COUNT(id)
        FROM calllog
        WHERE unread = 1 AND (callType = 'MISSED' OR callType = 'BLOCKED')
                         AND (:user IS NULL OR provisioningUser IS :user)
                         AND deleted = 0""")
    /**
     * Counts unread live rows of both MISSED and BLOCKED type, and emits a fresh count after each
     * calllog change.
     */
    fun countOfUnreadMissedCallsChanges(user: String?): Flowable<Int>

    @Query("""
        SELECT * FROM calllog
        WHERE unread = 1 AND callType = 'MISSED'
                         AND (:user IS NULL OR provisioningUser IS :user)
                         AND deleted = 0""")
    /**
     * Emits the matching rows rather than a number, and covers MISSED only, not BLOCKED.
     */
    fun countUnreadMissedCallsChanges(user: String?): Flowable<List<CallLogEntity>>

    @Query("""
        SELECT COUNT(id)
        FROM calllog
        WHERE (:user IS NULL OR provisioningUser IS :user) AND deleted = 0""")
    /**
     * Counts live rows only.
     */
    fun getCount(user: String?): Single<Int>

    @Query("""
        SELECT * FROM calllog
        WHERE provisioningUser = :user
        AND NOT callType = 'MISSED'
        ORDER BY date
        LIMIT :maxKeepCount""")
    /**
     * Runs on the calling thread and includes soft-deleted rows. Dates are sorted in ascending
     * order, so with maxKeepCount 2 and rows dated 1, 2 and 3 it returns the two oldest, dated 1
     * and 2.
     */
    fun getAllNotMissed(user: String?, maxKeepCount: Int): List<CallLogEntity>

    @Query("""
        SELECT * FROM calllog
        WHERE provisioningUser = :user
        AND callType = 'MISSED'
        ORDER BY date
        LIMIT :maxKeepCount""")
    /**
     * Uses the same ascending order and limit as getAllNotMissed, for MISSED rows only.
     */
    fun getAllMissed(user: String?, maxKeepCount: Int): List<CallLogEntity>

    @Query("""
        SELECT COUNT(id) FROM calllog
        WHERE (callType = 'MISSED'
        OR callType = 'VOICE_MAIL')
        AND provisioningUser = :user
    """)
    /**
     * Counts the owner's MISSED and VOICE_MAIL rows, read or unread and soft-deleted or not, and
     * blocks the calling thread.
     */
    fun getMissedCallCount(user: String?): Int

    @Query("""
        SELECT COUNT(id) FROM calllog
        WHERE (callType = 'MISSED'
        OR callType = 'VOICE_MAIL')
        AND provisioningUser = :user""")
    /**
     * Emits the same count as getMissedCallCount again after every calllog change.
     */
    fun missedCallCountChanges(user: String?): Flowable<Int>

    /**
     * Counts every row of the owner, soft-deleted ones included; a null user matches none.
     */
    @Query("SELECT COUNT(id) FROM calllog WHERE provisioningUser = :user")
    fun itemsCountChanges(user: String?): Flowable<Int>
}
