/*
 * Stores one phone number from a buddy's vCard as a row of the phones table, with a preferred flag
 * and eleven type flags, so one number may carry several types.
 */
package com.lanvino.common.controller.contacts.buddy.repository

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The index on xmpp_buddy_id is not unique, so many rows can share one buddy, and lookups by buddy
 * avoid a full table scan.
 */
@Entity(
    tableName = "phones",
    indices = [Index(value = ["xmpp_buddy_id"])],
)
data class VCardPhoneEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id") var id: Long = 0,
    @ColumnInfo(name = "xmpp_buddy_id") val xmppBuddyId: Long,
    @ColumnInfo(name = "phoneNumber") val phoneNumber: String,
    @ColumnInfo(name = "is_preferred") val isPreferred: Boolean,
    @ColumnInfo(name = "type_cell") val typeCell: Boolean,
    @ColumnInfo(name = "type_home") val typeHome: Boolean,
    @ColumnInfo(name = "type_work") val typeWork: Boolean,
    @ColumnInfo(name = "type_voice") val typeVoice: Boolean,
    @ColumnInfo(name = "type_fax") val typeFax: Boolean,
    @ColumnInfo(name = "type_pager") val typePager: Boolean,
    @ColumnInfo(name = "type_video") val typeVideo: Boolean,
    @ColumnInfo(name = "type_bbs") val typeBbs: Boolean,
    @ColumnInfo(name = "type_modem") val typeModem: Boolean,
    @ColumnInfo(name = "type_isdn") val typeIsdn: Boolean,
    @ColumnInfo(name = "type_pcs") val typePcs: Boolean,
)
