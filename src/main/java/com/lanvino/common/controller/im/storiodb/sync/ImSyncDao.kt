/*
 * Room data-access interface for the sync_requests table. It offers insert, update and delete by
 * entity, lookups by request id, record id or row id, and joins with Messages that find the sync
 * requests of one conversation's messages. A request_id of -1 marks a request not yet sent, and
 * the pending queries filter on that value. A row whose request_id holds any other value is left
 * out of them.
 */
package com.lanvino.common.controller.im.storiodb.sync

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface ImSyncDao {

    /**
     * Returns the new row id. Room's default conflict strategy aborts, so a clashing primary key
     * throws.
     */
    @Insert
    fun add(entity: SyncRequestEntity): Long

    /**
     * Returns one row id per entity, in the order of the list.
     */
    @Insert
    fun add(entity: List<SyncRequestEntity>): List<Long>

    /**
     * Deletes by primary key and returns how many rows were removed, which is 0 when the row is
     * already gone.
     */
    @Delete
    fun delete(entity: SyncRequestEntity): Int

    @Delete
    fun delete(entity: List<SyncRequestEntity>): Int

    /**
     * Matches by primary key and returns the number of rows changed, 0 when no row has that key.
     */
    @Update
    fun update(entity: SyncRequestEntity): Int

    @Update
    fun update(entity: List<SyncRequestEntity>): Int

    /**
     * Removes every row carrying this request id and returns the count.
     */
    @Query("DELETE FROM sync_requests WHERE request_id = :requestIdFilter")
    fun deleteByRequestId(requestIdFilter: Long): Int

    /**
     * Returns null when no row has the id. If several rows share it, Room returns the first row of
     * the result.
     */
    @Query("SELECT * FROM sync_requests WHERE request_id = :requestIdFilter")
    fun getByRequestId(requestIdFilter: Long): SyncRequestEntity?

    @Query("SELECT * FROM sync_requests WHERE record_id = :recordIdFilter AND record_type = :recordTypeFilter")
    fun getAllRequestsByRecordId(recordIdFilter: Long, recordTypeFilter: RecordType): List<SyncRequestEntity>

    /**
     * The -1 literal restricts this to unsent requests; the record id plays no part here.
     */
    @Query("""
        SELECT * FROM sync_requests
        WHERE request_type = :requestTypeFilter
        AND record_type = :recordTypeFilter
        AND request_id = -1
    """)
    fun getAllNotSentByType(requestTypeFilter: RequestType, recordTypeFilter: RecordType): List<SyncRequestEntity>

    @Query("""
        SELECT * FROM sync_requests
        WHERE record_id = :recordIdFilter
        AND request_type = :requestTypeFilter
        AND record_type = :recordTypeFilter
        AND request_id = -1
    """)
    /**
     * Single-row form of the pending filter for one record. It returns null when nothing is
     * pending, and only the first row when several are.
     */
    fun getPendingRequest(recordIdFilter: Long, requestTypeFilter: RequestType, recordTypeFilter: RecordType): SyncRequestEntity?

    @Query("""
        SELECT * FROM sync_requests, Messages
        WHERE sync_requests.record_id = Messages._id
        AND Messages.conversationId = :conversationIdFilter
        AND sync_requests.record_type = 'IM'
        AND sync_requests.request_id = -1
    """)
    /**
     * Cross join on record_id = Messages._id. The 'IM' literal is the stored name of
     * RecordType.IM, so renaming that constant would make this query return nothing.
     */
    fun getAllPendingImRequestsByConversation(conversationIdFilter: Long): List<ImSyncEntMerge>

    @Query("""
        SELECT * FROM sync_requests, Messages
        WHERE sync_requests.record_id = Messages._id
        AND Messages.conversationId = :conversationIdFilter
        AND sync_requests.record_type = 'IM'
    """)
    /**
     * The same join without the -1 filter, so sent and unsent requests both come back.
     */
    fun getAllImRequestsByConversation(conversationIdFilter: Long): List<ImSyncEntMerge>

    /**
     * Room expands the list into the IN clause, and an empty list returns no rows.
     */
    @Query("SELECT * FROM sync_requests WHERE id IN (:idsFilter)")
    fun getAllByIds(idsFilter: List<Long>): List<SyncRequestEntity>
}
