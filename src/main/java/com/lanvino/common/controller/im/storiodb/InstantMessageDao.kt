/*
 * Room DAO for the Messages table; Room generates the SQL-backed implementation. It provides
 * single-row and list writes, lookups by row id, server id and external id, and queries filtered
 * by conversation, status, deleted and swiped values. Several queries join conversations so that
 * rows in deleted conversations, and rows whose externalId starts with "generated", are left out.
 * Plain return types block the caller. Single delivers one result. Flowable emits again each time
 * Room invalidates the tables the query reads.
 */
package com.lanvino.common.controller.im.storiodb

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData
import io.reactivex.Flowable
import io.reactivex.Single

@Dao
interface InstantMessageDao {

    /**
     * With REPLACE, a row whose primary key already exists is deleted and the new one inserted;
     * the returned Long is the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(item: InstantMessageData): Long

    /**
     * Rows are matched by primary key; the returned Int counts how many rows changed, so 0 means
     * no row had that id.
     */
    @Update
    fun update(item: InstantMessageData): Int

    @Update
    fun update(item: List<InstantMessageData>): Int

    @Delete
    fun delete(item: InstantMessageData): Int

    @Delete
    fun delete(items: List<InstantMessageData>): Int

    /**
     * Returns null when no row has that id.
     */
    @Query("SELECT * FROM Messages WHERE _id = :id")
    fun getById(id: Long): InstantMessageData?

    @Query("SELECT * FROM Messages WHERE serverId = :serverId")
    fun getMessageByServerId(serverId: Long): InstantMessageData?

    //A negative quantity means no limit
    @Query("SELECT * FROM Messages WHERE conversationId = :conversationId AND deleted = :deleted ORDER BY time DESC LIMIT :quantity OFFSET :offset")
    fun getNMessageWithOffsetForConversation(conversationId: Long, deleted: Int, offset: Int, quantity: Int) : List<InstantMessageData>

    /**
     * deleted and status are compared as stored integers; of the matches, the one with the
     * greatest time is returned, or null when none match.
     */
    @Query("SELECT * FROM Messages WHERE conversationId = :conversationId AND deleted = :deleted AND (status = :status) ORDER BY time DESC LIMIT 1")
    fun getLastMessageForConversation(conversationId: Long, deleted: Int, status: Int): InstantMessageData?

    @Query("SELECT * FROM Messages WHERE conversationId = :conversationId AND (status = :status) ORDER BY time DESC LIMIT 1")
    fun getLastMessageForConversation2(conversationId: Long, status: Int): InstantMessageData?

    @Query("SELECT * FROM Messages WHERE conversationId = :conversationId AND serverId != 0 ORDER BY time DESC LIMIT 1")
    fun getLatestSyncedMessageForConversation(conversationId: Long): InstantMessageData?

    @Query("SELECT COUNT(*) FROM Messages WHERE conversationId = :conversationId AND status IN(:statuses) AND deleted = :deleted")
    fun getNumberOfUnreadMessagesForConversation(conversationId: Long, statuses: IntArray, deleted: Int): Int

    /**
     * Room expands the IntArray into the IN list, so an empty array matches no rows.
     */
    @Query("SELECT * FROM Messages WHERE conversationId = :conversationId AND status IN(:statuses) AND deleted = :deleted")
    fun getUnreadMessagesForConversation(conversationId: Long, statuses: IntArray, deleted: Int): List<InstantMessageData>

    /**
     * Removes the rows outright, whatever their deleted flag.
     */
    @Query("DELETE FROM Messages WHERE conversationId = :conversationId")
    fun deleteMessagesForConversation(conversationId: Long)

    /**
     * Only rows whose status equals `status` are moved to statusToSet; all other statuses are left
     * alone.
     */
    @Query("UPDATE Messages SET status = :statusToSet WHERE conversationId = :conversationId AND status = :status")
    fun markMessagesInConversationRead(conversationId: Long, status: Int, statusToSet: Int)

    /**
     * The conversation type is fixed to 0 here, whereas the counting queries below take the types
     * as a parameter.
     */
    @Query("SELECT Messages.* FROM Messages INNER JOIN conversations ON Messages.conversationId = conversations._id WHERE Messages.status IN(:statuses) AND Messages.deleted = :deleted AND conversations.type IN(0) AND conversations.deleted = 0 AND Messages.externalId NOT LIKE 'generated%'")
    fun getUnreadMessages(statuses: IntArray, deleted: Int): Single<List<InstantMessageData>>

    /**
     * The message deleted flag is fixed to 0. The count is recomputed and emitted again whenever
     * Messages or conversations change.
     */
    @Query("SELECT COUNT(*) FROM Messages INNER JOIN conversations ON Messages.conversationId = conversations._id WHERE conversations.type IN(:conversationTypes) AND conversations.deleted = 0 AND Messages.status IN(:statuses) AND Messages.externalId NOT LIKE 'generated%' AND Messages.deleted = 0")
    fun getFlowableThreadCountBy(conversationTypes: IntArray, statuses: IntArray): Flowable<Int>

    /**
     * Same count as getFlowableThreadCountBy, but read once and with the deleted value supplied by
     * the caller.
     */
    @Query("SELECT COUNT(*) FROM Messages INNER JOIN conversations ON Messages.conversationId = conversations._id WHERE conversations.type IN(:conversationTypes) AND conversations.deleted = 0 AND Messages.status IN(:statuses) AND Messages.externalId NOT LIKE 'generated%' AND Messages.deleted = :deleted")
    fun getNumberOfMessages(conversationTypes: IntArray, statuses: IntArray, deleted: Int): Int

    /**
     * There is no conversation type or message deleted filter, so the statuses alone pick the
     * rows.
     */
    @Query("SELECT Messages.* FROM Messages INNER JOIN conversations ON Messages.conversationId = conversations._id WHERE conversations.deleted = 0 AND Messages.status IN(:statuses) AND Messages.externalId NOT LIKE 'generated%'")
    fun getUnfinishedFileTransfers(statuses: IntArray): List<InstantMessageData>

    @Query(
        """
            SELECT Messages.*
            FROM Messages
            INNER JOIN conversations ON Messages.conversationId = conversations._id
            WHERE Messages.status IN(:statuses) AND Messages.swiped = :swiped AND Messages.deleted = :deleted AND conversations.type IN(0) AND conversations.deleted = 0 AND Messages.externalId NOT LIKE 'generated%'
        """)
    /**
     * Same filters as getUnreadMessages, plus the swiped value.
     */
    fun getUnreadMessagesNotSwiped(statuses: IntArray, swiped: Int, deleted: Int): Single<List<InstantMessageData>>

    @Query(
        """
            SELECT Messages.*
            FROM Messages
            INNER JOIN conversations ON Messages.conversationId = conversations._id
            WHERE conversations.type IN(:conversationTypes) AND conversations.deleted = 0 AND Messages.status IN(:statuses) AND Messages.externalId NOT LIKE 'generated%' AND Messages.swiped = :swiped
        """)
    /**
     * Unlike getUnreadMessagesNotSwiped, this query takes the conversation types and does not
     * filter on Messages.deleted.
     */
    fun getUnreadIMsNotSwiped(conversationTypes: IntArray, statuses: IntArray, swiped: Int): Single<List<InstantMessageData>>

    /**
     * If more than one row shares the externalId, Room returns the first row the cursor yields.
     */
    @Query("SELECT * FROM Messages WHERE externalId = :externalId")
    fun getMessageByExternalId(externalId: String): InstantMessageData?

    @Query("SELECT * FROM Messages WHERE serverId = 0 AND conversationId = :conversationId AND deleted = :deleted AND message NOT LIKE ''")
    fun getAllMessagesForConversationIsNotSync(conversationId: Long, deleted: Int): List<InstantMessageData>

    /**
     * Selects rows whose serverId differs from the value given; passing 0, for example, yields
     * messages that have a server id.
     */
    @Query("SELECT * FROM Messages WHERE serverId != :serverId AND conversationId = :conversationId AND deleted = :deleted")
    fun getAllMessagesForConversationIsSync(conversationId: Long, deleted: Int, serverId: Int): List<InstantMessageData>

    /**
     * Sets swiped on every message in the conversation, whatever its status or deleted flag.
     */
    @Query("UPDATE Messages SET swiped = 1 WHERE conversationId = :conversationId")
    fun markConversationSwiped(conversationId: Long)

    @Query("SELECT * FROM Messages WHERE conversationId = :conversationId AND status IN(:errorStatusArray)")
    fun getAllTextMessagesForConversationWithErrorStatus(conversationId: Long, errorStatusArray: IntArray): List<InstantMessageData>

    @Query("SELECT * FROM Messages")
    fun trackAllMessageChanges(): Flowable<Int>
}
