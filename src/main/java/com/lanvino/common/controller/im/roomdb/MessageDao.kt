/*
 * Room DAO for the messages table, covering lookups, counts, read-state changes, deletes and
 * inserts. The queries compare the read column with state names as text, so that column holds
 * those names. Flowable methods re-run their query and can emit again on every write to messages,
 * even when the count is the same. Single and Maybe methods run once per subscription. Methods
 * with plain return types run on the calling thread.
 */
package com.lanvino.common.controller.im.roomdb

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.lanvino.common.controller.im.roomdb.entities.Message
import com.lanvino.common.controller.im.roomdb.entities.MessageReadState
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single

@Dao
interface MessageDao {
    /**
     * Matches every message in the chat whose modificationTime equals the newest one of that type.
     * If several share that time, Room returns the first row, and it returns null when none match.
     */
    @Query("SELECT * FROM messages WHERE chatId = :id AND modificationTime = (select MAX(modificationTime) from messages WHERE chatId=:id AND chatType = :type)")
    fun getLastMessageForChat(id: Long, type: Int): Message?

    @Query("SELECT * FROM messages WHERE chatId = :conversationId ORDER BY modificationTime DESC limit 1")
    fun getLastMessageForConversation(conversationId: Long): Message?

    @Query("SELECT * FROM messages WHERE chatId = :chatId AND chatType = 0 ORDER BY modificationTime ASC")
    fun getAllMessagesForChat(chatId: Long): Single<List<Message>>

    /**
     * The id is the primary key, so at most one row matches; the result is null when none does.
     */
    @Query("SELECT * FROM messages WHERE id = :id ORDER BY modificationTime ASC")
    fun getMessageByIdSynchronously(id: Long): Message?

    @Query("SELECT * FROM messages WHERE chatId = :id AND chatType = 0 ORDER BY modificationTime DESC LIMIT 1")
    fun getLastMessageForRoom(id: Long): Maybe<Message>

    /**
     * Newest first. For example, offset 20 with limit 20 returns the 21st to 40th most recent room
     * messages.
     */
    @Query("SELECT * FROM messages WHERE chatId = :id AND chatType = 0 ORDER BY modificationTime DESC LIMIT :limit OFFSET :offset")
    fun getNMessageWithOffsetForChat(id: Long, offset: Int, limit: Int): List<Message>

    /**
     * externalId carries a unique index, so at most one row can match.
     */
    @Query("SELECT * FROM messages WHERE externalId = :externalId")
    fun getMessageByExternalId(externalId: String?): Message?

    @Query("SELECT * FROM messages WHERE id IN (:messageIds)")
    fun getMessagesWithIds(messageIds: List<Long>): Single<List<Message>>

    /**
     * Counts the distinct chats of chatType that have at least one message whose read state is
     * outside the listed set. Grouping by the single filtered type gives at most one row.
     */
    @Transaction
    @Query("SELECT count(distinct chatId) as count, chatType FROM messages WHERE NOT (read IN('READ_STATE_DELETED','READ_STATE_CALL_STARTED','READ_STATE_CALL_MISSED' ,'READ_STATE_CALL_ENDED','READ_STATE_CALL_DECLINED' , 'READ_STATE_CALL_CANCELLED','READ_STATE_ROOM_MESSAGE', 'READ_STATE_CALL_IN_PROGRESS', 'READ_STATE_CALL_RECEIVED', 'READ_STATE_CALL_ACCEPTED', 'READ_STATE_CALL_INFO')) AND chatType=:chatType GROUP BY chatType order by max(modificationTime) DESC")
    fun getThreadCountBy(chatType: Int, readStates: List<Int>): Flowable<Int>

    @Transaction
    @Query("SELECT count(text) as number_of_unread_messages FROM messages WHERE chatId = :chatKey AND read = 'READ_STATE_UNREAD'")
    fun getFlowableMessageCountBy(chatKey: String, readState: List<Int>): Flowable<Int>

    /**
     * Counts both unread states, swiped and not swiped, across all chats with chatType 1.
     */
    @Transaction
    @Query("SELECT count(id) as number_of_unread_messages FROM messages WHERE chatType=1 AND (read ='READ_STATE_UNREAD_SWIPED' OR read ='READ_STATE_UNREAD')")
    fun getCountOfUnreadMessages(): Int

    @Transaction
    @Query("SELECT count(id) as number_of_unread_messages FROM messages WHERE chatId = :conversationId AND read = 'READ_STATE_UNREAD'")
    fun getNumberOfUnreadMessagesForConversation(conversationId: Long): Int

    /**
     * Only rows currently in unreadNotSwiped change, so messages already read or swiped keep their
     * state.
     */
    @Transaction
    @Query("UPDATE messages SET read=:swiped WHERE  chatId = :conversationId AND read = :unreadNotSwiped")
    fun markConversationSwiped(conversationId: Long, unreadNotSwiped: MessageReadState, swiped: MessageReadState)

    /**
     * Returns how many rows switched to read; both unread states are covered.
     */
    @Transaction
    @Query("UPDATE messages SET read = 'READ_STATE_READ' WHERE chatId = :chatId AND read IN ( 'READ_STATE_UNREAD','READ_STATE_UNREAD_SWIPED')")
    fun markReadChat(chatId: Long): Int

    /**
     * Deletes by chatId alone, whatever the chatType, and returns the number of rows removed.
     */
    @Transaction
    @Query("DELETE FROM messages WHERE chatId = :id")
    fun deleteAllMessagesForRoom(id: Long): Int

    @Transaction
    @Query("SELECT count(text) as number_of_unread_messages FROM messages WHERE chatType=1")
    fun trackAllMessageChanges(): Flowable<Int>

    /**
     * Rows are matched by primary key. The result is the number updated, so messages not yet
     * stored count as 0.
     */
    @Transaction
    @Update
    fun updateMessages(message: List<Message>): Int

    @Transaction
    @Query("UPDATE messages SET read = 'READ_STATE_READ' WHERE id IN (:messageIds)")
    fun markRead(messageIds: List<Long>)

    @Transaction
    @Delete
    fun deleteMessages(messages: List<Message>): Int

    /**
     * Returns the new row id. Under Room's default abort strategy, a duplicate externalId makes
     * the insert throw.
     */
    @Transaction
    @Insert
    fun insertMessage(message: Message): Long
}
