/*
 * Stores one email address from a buddy's vCard as a row of the emails table, with a preferred
 * flag and one boolean column per address type, so one address may carry several types.
 */
package com.lanvino.common.controller.contacts.buddy.repository

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "emails",
    indices = [Index(value = ["xmpp_buddy_id"])],
)
data class VCardEmailEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id") var id: Long = 0,
    @ColumnInfo(name = "xmpp_buddy_id") val xmppBuddyId: Long,
    @ColumnInfo(name = "email_address") val emailAddress: String,
    @ColumnInfo(name = "is_preferred") val isPreferred: Boolean,
    @ColumnInfo(name = "type_home") val typeHome: Boolean,
    @ColumnInfo(name = "type_work") val typeWork: Boolean,
    @ColumnInfo(name = "type_internet") val typeInternet: Boolean,
    @ColumnInfo(name = "type_x400") val typeX400: Boolean,
)
