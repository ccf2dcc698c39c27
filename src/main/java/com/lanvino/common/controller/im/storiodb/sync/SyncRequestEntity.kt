/*
 * Room entity for the "requests" table, where each row queues one RequestType action for a message
 * or a conversation. The row identifies its target by recordId together with RecordType. The
 * generateFrom factories build these rows, and the column constants name the stored fields.
 */
package com.lanvino.common.controller.im.storiodb.sync

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.lanvino.common.controller.im.storiodb.entities.ImConversationData
import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData

@Entity(
        tableName = "requests"
)
/**
 * With autoGenerate, Room treats id 0 as unset and assigns a key on insert. requestId starts at -1
 * and tryCount at 0.
 */
data class SyncRequestEntity(
        @PrimaryKey(autoGenerate = true)
        var id: Long = 0L,
        @ColumnInfo(name = columnRecordId)
        var recordId: Long,
        @ColumnInfo(name = columnRequestId)
        var requestId: Long = -1L,
        @ColumnInfo(name = columnRecordType)
        var recordType: RecordType,
        @ColumnInfo(name = columnRequestType)
        var requestType: RequestType,
        @ColumnInfo(name = columnTryCount)
        var tryCount: Int = 0
) {
    companion object {
        // Used for sync entities table

        const val columnId = "id"
        const val columnRecordId = "record_id"
        const val columnRequestId = "request_id"
        const val columnRecordType = "record_type"
        const val columnRequestType = "request_type"
        const val columnTryCount = "try_count"

        /**
         * The overloads differ only in which record's id they copy and the RecordType they tag the
         * row with.
         */
        fun generateFrom(im: InstantMessageData, request: RequestType): SyncRequestEntity {
            return SyncRequestEntity(recordId = im.id, recordType = RecordType.IM, requestType = request)
        }

        fun generateFrom(con: ImConversationData, request: RequestType): SyncRequestEntity {
            return SyncRequestEntity(recordId = con.id, recordType = RecordType.CONVERSATION, requestType = request)
        }
    }
}
