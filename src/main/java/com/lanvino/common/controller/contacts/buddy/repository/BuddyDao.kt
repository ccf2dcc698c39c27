/*
 * Room generates the implementation from these annotations and SQL, and every method blocks the
 * calling thread because none returns a reactive or suspend type. Delete and update find their row
 * by primary key, while getBuddy finds one by account identifier and bare JID.
 */
package com.lanvino.common.controller.contacts.buddy.repository

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

/**
 * Rows of the `buddies` table (one per XMPP buddy of an account). The queries are those of
 * [BuddyDao_Impl].
 */
@Dao
interface BuddyDao {

    /** Inserts (id 0 = new row) or replaces; returns the row id. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(buddy: XmppBuddyEntity): Long

    @Delete
    fun delete(buddy: XmppBuddyEntity)

    /**
     * REPLACE makes a unique-constraint clash delete the other row instead of failing the update.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(buddy: XmppBuddyEntity)

    @Query("""
DELETE
FROM buddies
    """)
    fun deleteAllInTable()

    @Query("""
SELECT *
FROM buddies
""")
    fun getAllBuddies(): List<XmppBuddyEntity>

    @Query("""
SELECT *
FROM buddies
WHERE account_identifier IN (:filterAccountIdentifiers)
""")
    /**
     * An empty list matches no rows and returns an empty list.
     */
    fun getAllBuddies(filterAccountIdentifiers: List<String>): List<XmppBuddyEntity>

    @Query("""
SELECT *
FROM buddies
WHERE account_identifier = :accountName AND bare_jid = :bareJid
""")
    fun getBuddy(accountName: String, bareJid: String): XmppBuddyEntity?
}
