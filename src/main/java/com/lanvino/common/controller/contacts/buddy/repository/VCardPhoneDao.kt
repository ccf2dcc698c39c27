/*
 * Room-generated access to phone rows, shaped like the e-mail DAO: each row hangs off a buddy row
 * by xmpp_buddy_id, and with no update they can only be replaced by deleteForBuddy followed by
 * insertAll.
 */
package com.lanvino.common.controller.contacts.buddy.repository

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/** Rows of the `phones` table (vCard phones, by buddy row id). Queries as in [VCardPhoneDao_Impl]. */
@Dao
interface VCardPhoneDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(phones: List<VCardPhoneEntity>)

    @Query("""
DELETE
FROM phones
    """)
    fun deleteAllInTable()

    @Query("""
DELETE
FROM phones
WHERE xmpp_buddy_id = :xmppBuddyId
    """)
    fun deleteForBuddy(xmppBuddyId: Long)

    @Query("""
SELECT *
FROM phones
WHERE xmpp_buddy_id = :xmppBuddyId
""")
    /**
     * A buddy without phones gives an empty list, not null.
     */
    fun getAllPhonesForBuddy(xmppBuddyId: Long): List<VCardPhoneEntity>

    @Query("""
SELECT *
FROM phones
""")
    fun getAllPhones(): List<VCardPhoneEntity>
}
