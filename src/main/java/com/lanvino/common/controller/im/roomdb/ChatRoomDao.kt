package com.lanvino.common.controller.im.roomdb

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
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
internal interface ChatRoomDao {

    /**
     * A stream of the number of chat rooms, emitted whenever the rooms table changes.
     */
    @Query("SELECT COUNT(*) FROM ${DbContract.ChatRoom.TABLE}")
    fun trackAllRoomChanges(): Flowable<Int>

    /**
     * A stream of the number of chat rooms with the given id. It emits 0 if the chat room
     * doesn't exist in the database.
     */
    @Query("SELECT COUNT(*) FROM ${DbContract.ChatRoom.TABLE} WHERE ${DbContract.ChatRoom.CHAT_ID} = :id")
    fun getRoomExistsFlowable(id: Long): Flowable<Int>

    /**
     * A stream of the room ids in the database.
     */
    @get:Query("SELECT ${DbContract.ChatRoom.CHAT_ID} FROM ${DbContract.ChatRoom.TABLE}")
    val roomIds: Flowable<List<Long>>

    @Query("SELECT * FROM ${DbContract.ChatRoom.TABLE}")
    fun getAllRooms(roomTypes: List<Int>): Single<List<ChatRoom>>

    @Query("SELECT * FROM ${DbContract.ChatRoom.TABLE} WHERE ${DbContract.ChatRoom.NAME} LIKE :name ORDER BY ${DbContract.ChatRoom.NAME}")
    fun getRoomsByName(name: String): Flowable<List<ChatRoom>>

    @Query("SELECT * FROM (SELECT * from ${DbContract.Message.TABLE} WHERE ${DbContract.Message.DIRECTION} = ${Message.DIRECTION_INCOMING} AND ${DbContract.Message.READ_STATUS} = ${Message.STATUS_NOT_READ} AND ${DbContract.Message.DELETED} = 0 ORDER BY ${DbContract.Message.DATE}) GROUP BY ${DbContract.Message.CHAT_ID}")
    fun getUnreadNotSwipedMessagesForChatRooms(): Single<List<Message>>

    @Query("SELECT * FROM ${DbContract.Message.TABLE} WHERE ${DbContract.Message.CHAT_ID} = :id")
    fun getTextMessagesForChatRoomWithErrorStatus(id: Long, errorStatusArray: IntArray): List<Message>

    @Query("SELECT * FROM ${DbContract.Message.TABLE} WHERE ${DbContract.Message.CHAT_ID} = :id AND ${DbContract.Message.DIRECTION} = ${Message.DIRECTION_INCOMING} AND ${DbContract.Message.READ_STATUS} = ${Message.STATUS_NOT_READ} AND ${DbContract.Message.DELETED} = 0 ORDER BY ${DbContract.Message.DATE}")
    fun getUnreadMessagesForChatRoom(id: Long): Single<List<Message>>

    @Query("SELECT COUNT(*) FROM ${DbContract.Message.TABLE} WHERE ${DbContract.Message.CHAT_ID} = :id AND ${DbContract.Message.DIRECTION} = ${Message.DIRECTION_INCOMING} AND ${DbContract.Message.READ_STATUS} = ${Message.STATUS_NOT_READ} AND ${DbContract.Message.DELETED} = 0 ORDER BY ${DbContract.Message.DATE}")
    fun getNumberOfUnreadMessagesForChatRoom(id: Long): Single<Int>

    @Query("SELECT * FROM ${DbContract.ChatRoom.TABLE} WHERE ${DbContract.ChatRoom.CHAT_ID} = :id")
    fun getRoom(id: Long): ChatRoom

    @Query("SELECT * FROM ${DbContract.ChatRoom.TABLE} WHERE ${DbContract.ChatRoom.ROOM_KEY} = :key")
    fun getRoomByRoomKey(key: String): ChatRoom

    @Query("SELECT * FROM (SELECT * FROM ${DbContract.Message.TABLE} WHERE ${DbContract.Message.CHAT_TYPE} = :groupChatType AND ${DbContract.Message.DIRECTION} = ${Message.DIRECTION_INCOMING} AND ${DbContract.Message.IS_EXTERNALY_SWIPED} = 0 AND ${DbContract.Message.READ_STATUS} = ${Message.STATUS_NOT_READ} AND ${DbContract.Message.DELETED} = 0 ORDER BY ${DbContract.Message.DATE}) GROUP BY ${DbContract.Message.UNIQUE_THREAD_ID}")
    fun getUnreadNotSwipedGroupChatMessages(groupChatType: ChatType): List<Message>

    @Insert
    fun insertRoom(chatRoom: ChatRoom): Long

    @Delete
    fun deleteRoom(room: ChatRoom): Int

    @Query("UPDATE ${DbContract.ChatRoom.TABLE} SET ${DbContract.ChatRoom.MOD_TIME} = :time WHERE ${DbContract.ChatRoom.CHAT_ID} = :chatId")
    fun updateChatTime(time: Long, chatId: Long)

    @Update
    fun updateChatRoom(chatRoom: ChatRoom)
}
