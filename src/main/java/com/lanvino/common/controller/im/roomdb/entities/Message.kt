/*
 * Room entity for one message in the Messages table, linked to ChatRoom by chatId with cascade
 * delete, so deleting a room deletes its messages. fileInfo is not a column: its getter parses the
 * stored filePath string on first read and caches the result, and its setter writes filePath and
 * drops that cache. The integer status decides whether a message counts as outgoing, incoming or
 * local.
 */
package com.lanvino.common.controller.im.roomdb.entities

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey
import com.lanvino.common.controller.im.filetransfer.FileInfo

@Entity(
    tableName = "Messages", foreignKeys = [
        ForeignKey(
            entity = ChatRoom::class,
            parentColumns = ["chatId"],
            childColumns = ["chatId"],
            onDelete = ForeignKey.CASCADE
        )
    ], indices = [Index(value = ["externalId", "chatId"]), Index(value = ["chatId"])]
)
data class Message(
    @PrimaryKey(autoGenerate = true) var id: Long = 0,
    var chatId: Long = 0, var chatType: ChatType = ChatType.CHAT_ROOM, var status: Int = 0,
    var creationTime: Long = 0, var modificationTime: Long = 0,
    var text: String = "", var externalId: String = "", var isFileUpload: Boolean = false,
    @Deprecated("Use fileInfo api instead!") var filePath: String? = null,
    var readState: MessageReadState = MessageReadState.UNREAD_NOT_SWIPED,
    var remoteAddress: String = ""
) {

    @get:Ignore
    var fileInfo: FileInfo?
        get() {
            // The cache is not reset when filePath is assigned directly, so write through fileInfo
            // to keep both in step.
            if (fileInfoValue == null && filePath != null) fileInfoValue = FileInfo.from(filePath!!)
            return fileInfoValue
        }
        set(value) {
            if (value == null) filePath = null
            else filePath = value.asString
            // Clearing the cache makes the next read re-parse filePath, so it returns
            // FileInfo.from(value.asString), not the object that was set.
            fileInfoValue = null
        }

    @Ignore
    private var fileInfoValue: FileInfo? = null

    // Status codes that mark a message as outgoing
    @Ignore
    private val outgoingList =
        listOf(2, 3, 6, 1, 4, 5)

    // Status codes that mark a message as incoming
    @Ignore
    private val incomingList =
        listOf(11, 10, 12)

    /**
     * A status in neither list, such as 20 for local messages, makes both isOutgoing and
     * isIncoming return false.
     */
    fun isOutgoing(): Boolean {
        return outgoingList.contains(status)
    }

    fun isIncoming(): Boolean {
        return incomingList.contains(status)
    }

    fun isLocal(): Boolean {
        return status == 20
    }

}
