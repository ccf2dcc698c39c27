/*
 * Defines the Room table of PTT call log rows, each tied to the contact account named in owner.
 */
package com.lanvino.common.controller.calllog.db.pttcalllogtable

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Each owner must match an existing PttContactEntity account. Deleting that contact deletes its
 * rows, and changing its account rewrites owner. The composite index serves lookups by owner, or
 * by owner then remote_id.
 */
@Entity(
    tableName = "ptt_calllog",
    indices = [Index("owner", "remote_id")],
    foreignKeys = [ForeignKey(
        entity = PttContactEntity::class,
        parentColumns = ["account"],
        childColumns = ["owner"],
        onDelete = ForeignKey.CASCADE,
        onUpdate = ForeignKey.CASCADE
    )]
)
/**
 * id 0 lets Room assign the key on insert. createdAt defaults to the construction time in
 * milliseconds. seen starts false in Kotlin, and the column default also gives false.
 */
data class PttCallLogEntity(
    @PrimaryKey(autoGenerate = true) var id: Long = 0,
    var owner: String,
    @ColumnInfo(name = SERVER_PTT_CALL_LOG_SESSION_TYPE)
    var sessionType: PttSessionType,
    @ColumnInfo(name = SERVER_PTT_CALL_LOG_CALL_TYPE)
    var callType: PttCallType,
    @ColumnInfo(name = SERVER_PTT_CALL_LOG_CREATED_AT)
    var createdAt: Long = System.currentTimeMillis(),
    @ColumnInfo(name = SERVER_PTT_CALL_LOG_REMOTE_ID)
    var remoteId: String = "",
    @ColumnInfo(name = SERVER_PTT_CALL_LOG_REMOTE_DISPLAY_NAME)
    var remoteDisplayName: String = "",
    @ColumnInfo(name = "seen", defaultValue = "false")
    var seen: Boolean = false
)
