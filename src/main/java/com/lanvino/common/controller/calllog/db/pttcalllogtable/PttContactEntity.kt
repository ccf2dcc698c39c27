package com.lanvino.common.controller.calllog.db.pttcalllogtable

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A push-to-talk contact list owner, keyed by its account; the parent of [PttCallLogEntity] rows.
 */
@Entity(tableName = "ptt_contact")
data class PttContactEntity(
    @PrimaryKey var account: String
)
