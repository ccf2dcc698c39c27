/*
 * Declares the Room queries over the rooms and messages tables. Flowable results re-emit whenever
 * the queried tables change, and Single results emit once. Methods that return plain values or
 * nothing run synchronously on the caller's thread, which Room by default rejects on the main
 * thread.
 */
package com.lanvino.common.controller.im.roomdb

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.controller.im.roomdb.entities.Message

import io.reactivex.Flowable
import io.reactivex.Single

/**
 * Holds basic database operations for [ChatRoom].
 */
@Dao
interface ChatRoomDao {

    /**
     * A stream of the number of chat rooms, emitted whenever the rooms table changes.
     */
    @Query("SELECT 1 FROM rooms UNION SELECT 1 LIMIT 1")
    fun trackAllRoomChanges(): Flowable<Int>

    /**
     * A stream of the number of chat rooms with the given id. It emits 0 if the chat room
     * doesn't exist in the database.
     */
    @Query("SELECT COUNT(*) FROM rooms WHERE id = :id")
    fun getRoomExistsFlowable(id: Long): Flowable<Int>

    /**
     * A stream of the room ids in the database.
     */
    @get:Query("SELECT id FROM rooms")
    val roomIds: Flowable<List<Long>>

    /**
     * Only rooms whose type is in roomTypes are returned, newest modTime first; an empty list of
     * types matches no rows.
     */
    @Query("SELECT * FROM rooms WHERE type IN (:roomTypes) ORDER BY modTime DESC")
    fun getAllRooms(roomTypes: List<Int>): Single<List<ChatRoom>>

    /**
     * An empty list is emitted when no room has this name.
     */
    @Query("SELECT * FROM rooms WHERE name = :name")
    fun getRoomsByName(name: String): Flowable<List<ChatRoom>>

    /**
     * This uses a narrower status set and read = 0, whereas getUnreadMessagesForChatRoom also
     * accepts status 12 and read != 1, so the two can select different rows.
     */
    @Query("SELECT * FROM messages WHERE status IN (10, 20) AND chatType = -10 AND read = 0")
    fun getUnreadNotSwipedMessagesForChatRooms(): Single<List<Message>>

    /**
     * The result is ordered oldest modification first and runs synchronously.
     */
    @Query("SELECT * FROM messages WHERE status in (:errorStatusArray) AND chatId = :id AND chatType = -10 ORDER BY modificationTime ASC")
    fun getTextMessagesForChatRoomWithErrorStatus(id: Long, errorStatusArray: IntArray): List<Message>

    @Query("SELECT * FROM messages WHERE status IN (10, 12, 20) AND read != 1 AND chatId = :id")
    fun getUnreadMessagesForChatRoom(id: Long): Single<List<Message>>

    /**
     * The rows counted are the ones getUnreadMessagesForChatRoom returns, since the IN filter
     * already excludes null status values that COUNT(status) would skip.
     */
    @Query("SELECT COUNT(status) FROM messages WHERE status IN (10, 12, 20) AND read != 1 AND chatId = :id")
    fun getNumberOfUnreadMessagesForChatRoom(id: Long): Single<Int>

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM rooms WHERE id IS :id")
    fun getRoom(id: Long): ChatRoom?

    @Query("SELECT * FROM rooms WHERE chatKey IS :key")
    fun getRoomByRoomKey(key: String): ChatRoom?

    @Query("SELECT * FROM messages WHERE status IN (10, 20) AND chatType = :groupChatType AND read = 0")
    fun getUnreadNotSwipedGroupChatMessages(groupChatType: ChatType): List<Message>

    /**
     * On a key conflict, the existing row is replaced by the new one. The returned value is the
     * row id of the inserted row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRoom(chatRoom: ChatRoom): Long

    /**
     * Returns the number of rows deleted, which is 0 when the room is not stored.
     */
    @Delete
    fun deleteRoom(room: ChatRoom): Int

    /**
     * Nothing is changed when no room has this id.
     */
    @Query("UPDATE rooms SET modTime = :time WHERE id = :chatId")
    fun updateChatTime(time: Long, chatId: Long)

    /**
     * The row is matched by the room's primary key.
     */
    @Update
    fun updateChatRoom(chatRoom: ChatRoom)
}
