/*
 * Room-generated access to e-mail rows, each tied to a buddy row through xmpp_buddy_id. With no
 * update method, a buddy's e-mails can only change by deleting its rows and inserting new ones.
 */
package com.lanvino.common.controller.contacts.buddy.repository

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/** Rows of the `emails` table (vCard emails, by buddy row id). Queries as in [VCardEmailDao_Impl]. */
@Dao
interface VCardEmailDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(emails: List<VCardEmailEntity>)

    @Query("""
DELETE
FROM emails
    """)
    fun deleteAllInTable()

    @Query("""
DELETE
FROM emails
WHERE xmpp_buddy_id = :xmppBuddyId
    """)
    /**
     * An id with no rows deletes nothing.
     */
    fun deleteForBuddy(xmppBuddyId: Long)

    @Query("""
SELECT *
FROM emails
WHERE xmpp_buddy_id = :xmppBuddyId
""")
    fun getAllEmailsForBuddy(xmppBuddyId: Long): List<VCardEmailEntity>

    @Query("""
SELECT *
FROM emails
""")
    fun getAllEmails(): List<VCardEmailEntity>
}
