/*
 * Declares the Room operations on calllog with the same queries as CallLogApiDao, but get,
 * getBlocking and getAll default to live rows. Writes return Single or Completable, so nothing
 * reaches the database until subscription, while getBlocking and getById run at once on the
 * caller's thread. Room queries the Flowable reads again each time calllog is written.
 */
package com.lanvino.common.controller.calllog.db.calllogtable

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single

/**
 * Reads and writes of the calllog table. A null provisioningUser in "? IS NULL OR ..." queries
 * matches every owner; isDeletVersion/inclDel select soft-deleted (true) or live (false) rows.
 */
@Dao
interface CallLogBaseDao {

    /**
     * On a key clash the old row is replaced rather than the insert failing, and the id of the
     * written row is emitted.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun put(log: CallLogEntity): Single<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun put(logs: List<CallLogEntity>): Single<List<Long>>

    @Update
    fun update(log: CallLogEntity): Single<Int>

    /**
     * Emits the total number of rows changed across the list; an entry with no matching row adds
     * 0.
     */
    @Update
    fun update(logs: List<CallLogEntity>): Single<Int>

    @Query("""
        UPDATE calllog
        SET recordFileName = :fileName
        WHERE id = :id
    """)
    /**
     * Emits 0 when no row has this id.
     */
    fun updateRecordFileName(id: Long, fileName: String): Single<Int>

    @Query("""
        UPDATE calllog
        SET unread = 0
        WHERE unread = 1 AND (:provisioningUser IS NULL OR provisioningUser IS :provisioningUser)""")
    /**
     * The WHERE skips rows that are already read, so only rows that actually change are rewritten;
     * soft-deleted rows are included.
     */
    fun markAllRead(provisioningUser: String?): Completable

    @Query("""
        SELECT * FROM calllog
        WHERE id IS :id AND (:provisioningUser IS NULL OR provisioningUser IS :provisioningUser) AND deleted = :isDeletVersion""")
    /**
     * With the default false only live rows are found; pass true to read a soft-deleted row.
     */
    fun get(id: Long, provisioningUser: String?, isDeletVersion: Boolean = false): Maybe<CallLogEntity>

    @Query("""
        SELECT * FROM calllog
        WHERE id IS :id AND (:provisioningUser IS NULL OR provisioningUser IS :provisioningUser) AND deleted = :inclDel""")
    fun getBlocking(id: Long, provisioningUser: String?, inclDel: Boolean = false): CallLogEntity?

    @Query("SELECT * FROM calllog WHERE id IS :id")
    fun getById(id: Long): CallLogEntity?

    @Query("""
        SELECT * FROM calllog
        WHERE (:provisioningUser IS NULL OR provisioningUser IS :provisioningUser) AND deleted = :isDeletVersion
        ORDER BY date DESC""")
    fun getAll(provisioningUser: String?, isDeletVersion: Boolean = false): Single<List<CallLogEntity>>

    @Query("""
        SELECT * FROM calllog
        WHERE (callType IS :type AND provisioningUser IS :provisioningUser) AND deleted = 0
        ORDER BY date DESC LIMIT 1""")
    /**
     * This query has no null shortcut, so a null owner matches only rows stored with a NULL owner.
     * For example, with two live MISSED rows dated 10 and 20, it returns the row dated 20.
     */
    fun getLast(type: CallType, provisioningUser: String?): Maybe<CallLogEntity>

    @Query("""
        SELECT * FROM calllog
        WHERE unread = 1 AND deleted = 0 AND provisioningUser = :provisioningUser""")
    /**
     * Compares the owner with '=', so a null owner returns an empty list.
     */
    fun getAllUnread(provisioningUser: String?): Single<List<CallLogEntity>>

    @Query("""
        SELECT * FROM calllog
        WHERE (:provisioningUser IS NULL OR provisioningUser IS :provisioningUser) AND deleted = 0
        ORDER BY date DESC""")
    fun callLogChanges(provisioningUser: String?): Flowable<List<CallLogEntity>>

    @Query("""
        SELECT * FROM calllog
        WHERE callType IN (:callTypes) AND provisioningUser = :provisioningUser AND deleted = 0""")
    /**
     * Each array element becomes one bound value of the IN list, and a null owner matches no row.
     */
    fun getAllByCallTypes(callTypes: Array<out CallType>, provisioningUser: String?): Single<List<CallLogEntity>>

    @Query("""
        SELECT * FROM calllog
        WHERE serverId IS :id AND (:provisioningUser IS NULL OR provisioningUser IS :provisioningUser)""")
    /**
     * Soft-deleted rows are not excluded.
     */
    fun getByServerId(id: Long, provisioningUser: String?): Maybe<CallLogEntity>

    @Query("""
        SELECT COUNT(id)
        FROM calllog
        WHERE unread = 1 AND (callType = 'MISSED' OR callType = 'BLOCKED')
                         AND (:provisioningUser IS NULL OR provisioningUser IS :provisioningUser)
                         AND deleted = 0""")
    /**
     * Counts BLOCKED rows as well as MISSED ones.
     */
    fun countOfUnreadMissedCallsChanges(provisioningUser: String?): Flowable<Int>

    @Query("""
        SELECT * FROM calllog
        WHERE unread = 1 AND callType = 'MISSED'
                         AND (:provisioningUser IS NULL OR provisioningUser IS :provisioningUser)
                         AND deleted = 0""")
    /**
     * Returns rows rather than a count, and MISSED rows only.
     */
    fun countUnreadMissedCallsChanges(provisioningUser: String?): Flowable<List<CallLogEntity>>

    @Query("""
        SELECT COUNT(id)
        FROM calllog
        WHERE (:provisioningUser IS NULL OR provisioningUser IS :provisioningUser) AND deleted = 0""")
    /**
     * Counts live rows only.
     */
    fun getCount(provisioningUser: String?): Single<Int>
}
