/*
 * Room database at version 3 over the buddy, vCard phone and vCard email tables, with one DAO per
 * table. The companion's migrations must be passed to the Room builder so that stored version 1 or
 * 2 files are upgraded in place.
 */
package com.lanvino.common.controller.contacts.buddy.repository

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.lanvino.common.util.Log

@Database(
    version = 3,
    entities = [XmppBuddyEntity::class, VCardPhoneEntity::class, VCardEmailEntity::class],
)

abstract class XmppBuddyLocalDb : RoomDatabase() {
    abstract fun buddyDao(): BuddyDao
    abstract fun emailDao(): VCardEmailDao
    abstract fun phoneDao(): VCardPhoneDao

    companion object {
        /**
         * Each read builds a new list. Room chains the steps by their start and end versions, so a
         * version 1 file runs both migrations in turn.
         */
        val allMigrations: List<Migration>
            get() = listOf(MIGRATION_1_2, MIGRATION_2_3)

        private const val TAG = "XmppBuddyLocalDb"

        /**
         * Adds the nullable prefix and suffix columns that the entity declares. Existing rows get
         * NULL in both.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
           override fun migrate(database: SupportSQLiteDatabase) {
               Log.i(TAG, "Start migration from 1 to 2.")
               database.execSQL("ALTER TABLE buddies ADD COLUMN vc_prefix TEXT")
               database.execSQL("ALTER TABLE buddies ADD COLUMN vc_suffix TEXT")
               Log.i(TAG, "End migration from 1 to 2.")
           }
        }

        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Log.i(TAG, "Start migration from 2 to 3.")
                // The column name group is an SQL keyword, so it is double-quoted. Existing rows
                // get NULL.
                database.execSQL("ALTER TABLE buddies ADD COLUMN \"group\" TEXT")
                Log.i(TAG, "End migration from 2 to 3.")

            }

        }

    }
}
