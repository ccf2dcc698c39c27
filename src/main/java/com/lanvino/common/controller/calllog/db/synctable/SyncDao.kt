/*
 * Room DAO over the queue of outgoing call log sync requests. Rows are added before sending. Once
 * a request id is assigned, they are found or removed by that id, while deletePendingBy removes
 * only rows still holding -1. Write methods return plain values and so block the caller; reads
 * return RxJava Maybe or Single, which run when subscribed. Joined reads link each request to its
 * calllog row through call_log_id and, where a provisioning user is given, keep only that user's
 * rows.
 */
package com.lanvino.common.controller.calllog.db.synctable

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import io.reactivex.Maybe
import io.reactivex.Single

/**
 * Pending remote sync requests of call log rows (table remote_sync_requests), alone or joined with
 * their call log row. A request_id of -1 marks a request not sent yet.
 */
@Dao
interface SyncDao {

    /**
     * Returns the rowid Room reports for the inserted row.
     */
    @Insert
    fun put(item: SyncEntity): Long

    @Insert
    fun put(items: List<SyncEntity>): List<Long>

    @Delete
    fun delete(item: SyncEntity)

    /**
     * Matches the row by primary key and returns how many rows changed, zero if none matched.
     */
    @Update
    fun update(item: SyncEntity): Int

    @Update
    fun update(item: List<SyncEntity>): Int

    @Query("DELETE FROM remote_sync_requests")
    fun deleteAll()

    /**
     * Returns the number of rows removed, zero when no request carries that id.
     */
    @Query("DELETE FROM remote_sync_requests WHERE request_id == :requestId")
    fun deleteByRequestId(requestId: Long): Int

    /**
     * Removes the log's requests for this action whether or not they were sent; deletePendingBy
     * spares the sent ones.
     */
    @Query("DELETE FROM remote_sync_requests WHERE call_log_id = :logId AND `action` = :action")
    fun deleteBy(logId: Long, action: Action)

    /**
     * Returns how many unsent rows were removed.
     */
    @Query("DELETE FROM remote_sync_requests WHERE call_log_id = :logId AND `action` = :action AND request_id = -1")
    fun deletePendingBy(logId: Long, action: Action): Int

    /**
     * The Maybe completes empty when no row has that sync_id.
     */
    @Query("SELECT * FROM remote_sync_requests WHERE sync_id = :syncId")
    fun get(syncId: Long): Maybe<SyncEntity>

    /**
     * Returns a list because more than one row may carry the same request id; the list is empty
     * when none does.
     */
    @Query("SELECT * FROM remote_sync_requests WHERE request_id = :id")
    fun getByRequestId(id: Long): Single<List<SyncEntity>>

    @Transaction
    @Query("SELECT * FROM calllog WHERE calllog.id = :logId")
    fun getJoinedByCallLogId(logId: Long): Maybe<CallLogAllSyncReq>

    /**
     * The two ids are matched independently, with no condition tying the request row to logId.
     */
    @Query("SELECT * FROM calllog, remote_sync_requests WHERE remote_sync_requests.sync_id = :syncId AND calllog.id = :logId")
    fun getJoinedByCallLogAndSyncId(syncId: Long, logId: Long): Maybe<CallLogSyncReq>

    @Query("""
        SELECT * FROM calllog, remote_sync_requests
        WHERE calllog.id = remote_sync_requests.call_log_id AND
              calllog.provisioningUser = :provisioningUser""")
    /**
     * Gives one result per request, so a log row with two queued requests appears twice.
     */
    fun getAllJoinedItemsBy(provisioningUser: String?): Single<List<CallLogSyncReq>>

    @Query("""
        SELECT * FROM calllog
        INNER JOIN remote_sync_requests
        ON calllog.id = remote_sync_requests.call_log_id
        WHERE remote_sync_requests.call_log_id = :logId AND
              remote_sync_requests.`action` = :action AND
              calllog.provisioningUser = :provisioningUser""")
    /**
     * Empty when the log has no request of this action for the user; if several match, Room's
     * Maybe emits the first row.
     */
    fun getByActionAndLogId(logId: Long, action: Action, provisioningUser: String?): Maybe<CallLogSyncReq>

    @Query("""
        SELECT * FROM calllog
        INNER JOIN remote_sync_requests
        ON calllog.id = remote_sync_requests.call_log_id
        WHERE remote_sync_requests.call_log_id = :logId AND
              remote_sync_requests.`action` = :action AND
              calllog.provisioningUser = :provisioningUser""")
    fun getByActionAndLogIdBlocking(logId: Long, action: Action, provisioningUser: String?): Maybe<CallLogSyncReq>

    /**
     * List form of deletePendingBy: Room expands logsIds into the IN list, and requests already
     * sent stay.
     */
    @Query("DELETE FROM remote_sync_requests WHERE call_log_id IN (:logsIds) AND `action` = :action AND request_id = -1")
    fun deletePendingBy(logsIds: List<Long>, action: Action)
}
