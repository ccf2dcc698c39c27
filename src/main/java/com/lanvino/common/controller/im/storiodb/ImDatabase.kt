/*
 * Room database holding conversations and messages, kept in one SQLite file per owner and upgraded
 * by hand-written migrations from schema 1 to 7. create names the file from the owner, uses the
 * open-helper factory supplied by Factories, permits main-thread queries and registers the list
 * from getAllMigrations. Each migration covers exactly one version step, and Room chains them in
 * order; a version 3 file, for example, runs 3→4, 4→5, 5→6 and then 6→7. The three abstract DAO
 * properties are implemented by Room's generated subclass.
 */
package com.lanvino.common.controller.im.storiodb

import android.content.Context
import android.text.TextUtils
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.lanvino.common.controller.im.storiodb.entities.ImConversationData
import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData
import com.lanvino.common.controller.im.storiodb.sync.ImSyncDao
import com.lanvino.common.kotlin.addMigrationsList
import com.lanvino.common.mdm.Factories
import com.lanvino.common.util.Log

/**
 * Raising version needs a matching Migration appended to getAllMigrations; create sets no
 * destructive fallback, so Room refuses to open an existing file it cannot migrate.
 */
@Database(entities = [ImConversationData::class, InstantMessageData::class], version = 7)
abstract class ImDatabase : RoomDatabase() {

    abstract val conversationDao: ImConversationDao
    abstract val messageDao: InstantMessageDao
    abstract val syncDao: ImSyncDao

    companion object {
        private const val TAG = "ImDatabase"
        /**
         * String.format replaces only %s, so the owner "user1" gives "messages{user1}.db" with the
         * braces kept.
         */
        private const val DB_NAME = "messages{%s}.db"

        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Log.d(TAG, "Start.")

                // Because of ON CONFLICT REPLACE on the Name constraint, inserting a Name that
                // already exists replaces the old row instead of failing. Migration 6→7 drops this
                // table again.
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS im_meta(
                      _id INTEGER PRIMARY KEY,
                      Name TEXT NOT NULL ON CONFLICT ABORT, 
                      Value TEXT NOT NULL UNIQUE, 
                      CONSTRAINT ImMetaNameConstraint UNIQUE(Name) ON CONFLICT REPLACE)
                      """)

                Log.d(TAG, "End.")
            }
        }

        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Log.d(TAG, "Start.")

                // Rows that already exist take the DEFAULT 0 for swiped.
                database.execSQL("ALTER TABLE Messages ADD COLUMN swiped INTEGER DEFAULT 0")

                Log.d(TAG, "End.")
            }
        }

        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Log.d(TAG, "Create new table.")

                // Null syncRev values are set to 0 first, because the rebuilt table declares
                // syncRev NOT NULL and the copy below would otherwise abort.
                database.execSQL("""
                   UPDATE Messages
                   SET syncRev = 0
                   WHERE syncRev IS NULL
                """)

                // SQLite cannot change the constraints of existing columns, so the table is
                // rebuilt by create, copy, drop and rename. The columns must match what Room
                // expects for InstantMessageData, because Room validates the schema after
                // migrating.
                database.execSQL("""CREATE TABLE new_Messages (
                        _id INTEGER PRIMARY KEY NOT NULL,
                        conversationId INTEGER NOT NULL, 
                        status INTEGER NOT NULL, 
                        time INTEGER NOT NULL,
                        modTime INTEGER NOT NULL, 
                        message TEXT NOT NULL, 
                        externalId TEXT NOT NULL, 
                        deleted INTEGER NOT NULL, 
                        error INTEGER NOT NULL, 
                        serverId INTEGER NOT NULL,
                        xmppThreadId TEXT,
                        syncRev INTEGER NOT NULL,
                        remoteAddress TEXT NOT NULL,
                        fileTransferState INTEGER NOT NULL,
                        filePath TEXT, 
                        fileSize INTEGER NOT NULL,
                        swiped INTEGER NOT NULL)""")

                Log.d(TAG, "Move data.")

                // Both column lists name the same columns in the same order, so each value lands
                // in its own column whatever the physical column order of the old table.
                database.execSQL("""
INSERT INTO new_Messages (_id, conversationId, status, time, modTime, message, externalId, deleted, error, serverId, xmppThreadId, 
  syncRev, remoteAddress, fileTransferState, filePath, fileSize, swiped) 
SELECT                    _id, conversationId, status, time, modTime, message, externalId, deleted, error, serverId, xmppThreadId, 
  syncRev, remoteAddress, fileTransferState, filePath, fileSize, swiped FROM Messages""")

                Log.d(TAG, "Drop old table.")

                database.execSQL("DROP TABLE Messages")

                Log.d(TAG, "Rename table.")

                database.execSQL("ALTER TABLE new_Messages RENAME TO Messages")

                Log.d(TAG, "Creating messages index.")

                // Dropping the old table also dropped its indexes, so the conversationId/time
                // index is recreated on the renamed table.
                database.execSQL("CREATE INDEX IF NOT EXISTS index_Messages_conversationId_time ON Messages (conversationId, time)")
                Log.d(TAG, "End.")
            }
        }

        private val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Log.d(TAG, "Migration 4 -> 5 started")

                // There is no IF NOT EXISTS here, so this step fails if sync_requests is already
                // present.
                database.execSQL("""
                   CREATE TABLE sync_requests (
                    id INTEGER PRIMARY KEY NOT NULL,
                    record_id INTEGER NOT NULL,
                    request_id INTEGER NOT NULL,
                    record_type TEXT NOT NULL,
                    request_type TEXT NOT NULL,
                    try_count INTEGER NOT NULL
                   )
                """)

                Log.d(TAG, "Migration executed successful")
            }
        }

        private val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Log.d(TAG, "Migration 5 -> 6 started")

                // SQLite only allows adding a NOT NULL column with a non-null default, and
                // existing rows receive 0.
                database.execSQL("ALTER TABLE Messages ADD COLUMN isFileUpload INTEGER DEFAULT 0 NOT NULL")

                Log.d(TAG, "Migration executed successfully.")
            }
        }

        private val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Log.d(TAG, "Migration 6 -> 7 started")

                // Removes the im_meta table that migration 1→2 created.
                database.execSQL("DROP TABLE im_meta")

                Log.d(TAG, "Migration executed successfully.")
            }
        }

        /**
         * The owner decides which file is opened. allowMainThreadQueries stops Room from throwing
         * when the DAO methods are called on the UI thread.
         */
        fun create(context: Context, owner: String): ImDatabase {
            return Room.databaseBuilder(context, ImDatabase::class.java, getDbName(owner))
                .openHelperFactory(Factories.getDBFactory().sqLiteOpenHelperFactory)
                .allowMainThreadQueries()
                .addMigrationsList(getAllMigrations())
                .build()
        }

        private fun getDbName(owner: String): String {
            // An empty owner cuts DB_NAME at "{", so "messages" plus ".db" gives "messages.db".
            return if (TextUtils.isEmpty(owner))
                DB_NAME.substring(0, DB_NAME.indexOf("{")) + ".db"
            else
                String.format(DB_NAME, owner)
        }

        /**
         * Keep the list in ascending order and append each new step at the end.
         */
        fun getAllMigrations(): List<Migration> = listOf(
            MIGRATION_1_2,
            MIGRATION_2_3,
            MIGRATION_3_4,
            MIGRATION_4_5,
            MIGRATION_5_6,
            MIGRATION_6_7
        )
    }
}
