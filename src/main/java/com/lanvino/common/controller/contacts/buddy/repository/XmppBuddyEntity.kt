/*
 * Room entity for one row of the "buddies" table: a contact's bare JID under an account, with
 * display name, group, vCard name parts, organization, contact strings and avatar bytes. Every
 * column other than the ids and the account is nullable, so rows may lack any of these details.
 */
package com.lanvino.common.controller.contacts.buddy.repository

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The two indices speed up queries that filter by account or by bare JID.
 */
@Entity(
    tableName = "buddies",
    indices = [Index(value = ["account_identifier"]), Index(value = ["bare_jid"])],
)

/**
 * With autoGenerate, an id of 0 on insert lets SQLite assign the next rowid.
 */
data class XmppBuddyEntity (
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id") val id: Long,
    @ColumnInfo(name = "account_identifier") val accountIdentifier: String,
    @ColumnInfo(name = "bare_jid") val bareJid: String,
    @ColumnInfo(name = "display_name") val displayName: String?,
    @ColumnInfo(name = "group") val group: String?,
    @ColumnInfo(name="vc_prefix") val vcardPrefix: String?,
    @ColumnInfo(name="vc_given_name") val vcardGivenName: String?,
    @ColumnInfo(name="vc_middle_name") val vcardMiddleName: String?,
    @ColumnInfo(name="vc_family_name") val vcardFamilyName: String?,
    @ColumnInfo(name="vc_suffix") val vcardSuffix: String?,
    @ColumnInfo(name="vc_formatted_name") val vcardFormattedName: String?,
    @ColumnInfo(name="vc_organization") val vcardOrganization: String?,
    @ColumnInfo(name = "vc_softphone", typeAffinity = ColumnInfo.TEXT) val vcardSoftphone: String?,
    @ColumnInfo(name = "vc_url", typeAffinity = ColumnInfo.TEXT) val vcardUrl: String?,
    @ColumnInfo(name = "vc_collab", typeAffinity = ColumnInfo.TEXT) val vcardCollab: String?,
    @ColumnInfo(name="vc_avatar", typeAffinity = ColumnInfo.BLOB) val vcardAvatar: ByteArray?
)
