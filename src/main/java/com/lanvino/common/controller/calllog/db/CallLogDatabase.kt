/*
 * Defines the Room database that stores call log entries, remote sync requests and PTT call log
 * entries at schema version 8, and supplies the DAOs that read and write them. The companion
 * object holds the chain of migrations that upgrade an existing file step by step from version 1
 * to 8. It also holds two builders that share the same open-helper factory and migration list.
 * Only get adds a callback and allows main-thread queries. After building, both builders hand the
 * call log DAO to a helper that may import data from an older store. Most migrations add one
 * column or table inside a try block that passes any exception to the logger.
 */
package com.lanvino.common.controller.calllog.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.lanvino.common.controller.calllog.db.calllogapi.CallLogApiDao
import com.lanvino.common.controller.calllog.db.calllogtable.CallLogBaseDao
import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity as CallLog
import com.lanvino.common.controller.calllog.db.calllogtable.CallTypeConverter
import com.lanvino.common.controller.calllog.db.calllogtable.HardDelete
import com.lanvino.common.controller.calllog.db.calllogtable.SoftDelete
import com.lanvino.common.controller.calllog.db.migration.CallLogRoomDbMigrationHelper
import com.lanvino.common.controller.calllog.db.pttcalllogtable.PttCallLogEntity as PttCallLog
import com.lanvino.common.controller.calllog.db.pttcalllogtable.PttDao
import com.lanvino.common.controller.calllog.db.pttcalllogtable.PttSessionTypeConverter as SessionTypeEnumConverter
import com.lanvino.common.controller.calllog.db.synctable.ActionConverter as SourceStateEnumConverter
import com.lanvino.common.controller.calllog.db.synctable.SyncDao
import com.lanvino.common.controller.calllog.db.synctable.SyncEntity as SyncRequest
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.mdm.Factories
import com.lanvino.common.util.Log

/**
 * The version here must equal the end version of the last migration. Raising it requires a new
 * Migration ending at the new number, listed in both builders below. Otherwise Room cannot open an
 * older file, because no destructive fallback is configured.
 */
@Database(entities = [CallLog::class, SyncRequest::class, PttCallLog::class], version = 8, exportSchema = true)
@TypeConverters(CallTypeConverter::class, SourceStateEnumConverter::class, SessionTypeEnumConverter::class)
abstract class CallLogDatabase : RoomDatabase() {
    /**
     * Room generates the implementations of these abstract DAO getters for this database.
     */
    abstract fun callLogDao(): CallLogBaseDao

    abstract fun apiDao(): CallLogApiDao

    abstract fun softDeleteDao(): SoftDelete

    abstract fun hardDeleteDao(): HardDelete

    abstract fun syncDao(): SyncDao

    abstract fun pttCallLogDao(): PttDao

    /**
     * This delegates to RoomDatabase.close, releasing the underlying open helper and its
     * connection.
     */
    fun destroy() {
        close()
    }

    companion object {
        private const val TAG = "CallLogDatabase"

        private const val DATABASE_NAME = "calllog.db"

        /**
         * This migration renames the column recordPath to recordFileName by rebuilding the table:
         * rename the old table, create a new one with the new schema, copy the rows and drop the
         * old table.
         */
        private val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            private val TABLE_NAME_TMP = "calllog_tmp"

            private val TABLE_SCHEMA = "" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "number TEXT NOT NULL, " +
                "callType TEXT NOT NULL, " +
                "date INTEGER NOT NULL, " +
                "durationSeconds INTEGER NOT NULL, " +
                "provisioningUser TEXT NOT NULL, " +
                "accountId INTEGER NOT NULL, " +
                "accountUsername TEXT NOT NULL, " +
                "accountDomain TEXT NOT NULL, " +
                "remoteDomain TEXT NOT NULL, " +
                "remoteName TEXT NOT NULL, " +
                "recordFileName TEXT NOT NULL, " +
                "forwardedTo TEXT NOT NULL, " +
                "hostedCollab INTEGER NOT NULL, " +
                "externalId TEXT NOT NULL, " +
                "unread INTEGER NOT NULL"

            private val TABLE_COLUMNS = "" +
                "id, " +
                "number, " +
                "callType, " +
                "date, " +
                "durationSeconds, " +
                "provisioningUser, " +
                "accountId, " +
                "accountUsername, " +
                "accountDomain, " +
                "remoteDomain, " +
                "remoteName, " +
                "recordFileName, " +
                "forwardedTo, " +
                "hostedCollab, " +
                "externalId, " +
                "unread"

            private val AFFECTED_COLUMN_NAME_OLD = "recordPath"
            private val AFFECTED_COLUMN_NAME_NEW = "recordFileName"
            // Replacing the new name with the old one gives the same column list, with recordPath
            // in twelfth place. The copy in the INSERT below therefore moves old recordPath values
            // into recordFileName by position.
            private val TABLE_COLUMNS_OLD = TABLE_COLUMNS.replace(AFFECTED_COLUMN_NAME_NEW, AFFECTED_COLUMN_NAME_OLD)

            override fun migrate(database: SupportSQLiteDatabase) {
                Log.d(TAG, "Migration 1 -> 2 start...")
                try {
                    var oldSchema: Array<String?>
                    // A WHERE 0 query returns no rows, but its cursor still reports the table's
                    // column names, so the current schema can be read without scanning data.
                    database.query("SELECT * FROM calllog WHERE 0").use { cursor ->
                        oldSchema = cursor.columnNames
                    }
                    // If recordPath is missing, the table already has the new layout and the
                    // rebuild is skipped.
                    if (!oldSchema.contains(AFFECTED_COLUMN_NAME_OLD)) {
                        Log.d(TAG, "Migration 1 -> 2 current schema already in proper format, nothing to do")
                        return
                    }
                } catch (e: Exception) {
                    // If probing the schema throws, the error is only logged and control falls
                    // through to the rebuild below.
                    Log.e(TAG, "Migration 1 -> 2 something went wrong", e)
                }

                // The rename, create, copy and drop run in one transaction. If any step throws,
                // setTransactionSuccessful is never reached, and endTransaction rolls all of them
                // back, leaving the original calllog table in place.
                database.beginTransaction()
                try {
                    database.execSQL("ALTER TABLE calllog RENAME TO $TABLE_NAME_TMP")
                    database.execSQL("CREATE TABLE calllog($TABLE_SCHEMA)")
                    database.execSQL("INSERT INTO calllog($TABLE_COLUMNS) SELECT $TABLE_COLUMNS_OLD FROM $TABLE_NAME_TMP")
                    database.execSQL("DROP TABLE $TABLE_NAME_TMP")
                    Log.d(TAG, "Migration 1 -> 2 done successfully")
                    database.setTransactionSuccessful()
                } catch (e: Exception) {
                    Log.e(TAG, "Migration 1 -> 2 something went wrong", e)
                } finally {
                    database.endTransaction()
                }
            }
        }

        val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    // SQLite only allows a NOT NULL column to be added if it has a non-null
                    // default, so each new column carries a DEFAULT that fills every existing row.
                    database.execSQL("ALTER TABLE calllog ADD COLUMN uniqueId TEXT NOT NULL DEFAULT ''")
                    database.execSQL("ALTER TABLE calllog ADD COLUMN serverId INTEGER NOT NULL DEFAULT ''")
                    database.execSQL("ALTER TABLE calllog ADD COLUMN syncRevision INTEGER NOT NULL DEFAULT ''")
                    Log.d(TAG, "Migration 2 -> 3 done successfully")
                } catch (e: Exception) {
                    Log.fail(TAG, "Migration 2 -> 3 something went wrong", e)
                }
            }
        }

        val MIGRATION_3_4: Migration = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    database.execSQL("ALTER TABLE calllog ADD COLUMN deviceName TEXT NOT NULL DEFAULT ''")
                    Log.d(TAG, "Migration 3 -> 4 done successfully")
                } catch (e: Exception) {
                    Log.fail(TAG, "Migration 3 -> 4 something went wrong", e)
                }
            }
        }

        val MIGRATION_4_5: Migration = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Log.d(TAG, "Migration 4 -> 5 start")
                try {
                    // Every row that existed before this migration starts with deleted set to 0.
                    database.execSQL("ALTER TABLE calllog ADD COLUMN deleted INTEGER NOT NULL DEFAULT '0'")
                    Log.d(TAG, "Migration 4 -> 5 done successfully")
                } catch (e: Exception) {
                    Log.fail(TAG, "Migration 4 -> 5 failed.", e)
                }
            }
        }

        val MIGRATION_5_6: Migration = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Log.d(TAG, "Migration 5 -> 6 start")
                try {
                    // Each sync request points at a calllog row through call_log_id. When SQLite
                    // foreign-key enforcement is on, ON DELETE CASCADE removes a call's sync
                    // requests when that call log row is deleted.
                    database.execSQL("""CREATE TABLE remote_sync_requests(
                                sync_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                                call_log_id INTEGER NOT NULL,
                                request_id INTEGER NOT NULL,
                                `action` TEXT NOT NULL,
                                try_count INTEGER NOT NULL,
                                FOREIGN KEY(`call_log_id`) REFERENCES `calllog`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE
                                )""")
                    Log.d(TAG, "Migration 5 -> 6 done successfully")
                } catch (e: Exception) {
                    Log.fail(TAG, "Migration 5 -> 6 failed.", e)
                }
            }
        }

        val MIGRATION_6_7: Migration = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Log.d(TAG, "Migration 6 -> 7 start")
                try {
                    // IF NOT EXISTS lets this statement succeed even if a ptt_call_log table is
                    // already present.
                    database.execSQL("""CREATE TABLE IF NOT EXISTS ptt_call_log(
                                id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                                owner TEXT NOT NULL,
                                sessionType TEXT NOT NULL,
                                callType TEXT NOT NULL,
                                createdAt INTEGER NOT NULL,
                                remoteId TEXT NOT NULL,
                                remoteDisplayName TEXT NOT NULL,
                                seen INTEGER NOT NULL
                                )""")
                    Log.d(TAG, "Migration 6 -> 7 done successfully")
                } catch (e: Exception) {
                    Log.fail(TAG, "Migration 6 -> 7 failed.", e)
                }
            }
        }

        val MIGRATION_7_8: Migration = object : Migration(7, 8) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Log.d(TAG, "Migration 7 -> 8 start")
                try {
                    // Existing call log rows get videoCall set to 0.
                    database.execSQL("ALTER TABLE calllog ADD COLUMN videoCall INTEGER NOT NULL DEFAULT '0'")
                    Log.d(TAG, "Migration 7 -> 8 done successfully")
                } catch (e: Exception) {
                    Log.fail(TAG, "Migration 7 -> 8 failed", e)
                }
            }
        }

        /**
         * This builder registers the given callback and allows queries on the main thread. It then
         * hands the call log DAO to the old-database import helper together with the settings. The
         * migration list must match the one in create, or the two entry points would upgrade the
         * same file differently.
         */
        fun get(context: Context, callback: Callback, settings: Settings): CallLogDatabase {
            val database = Room.databaseBuilder(context.applicationContext, CallLogDatabase::class.java, DATABASE_NAME)
                .openHelperFactory(Factories.getDBFactory().sqLiteOpenHelperFactory)
                .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6, MIGRATION_6_7, MIGRATION_7_8)
                .addCallback(callback)
                .allowMainThreadQueries()
                .build()

            CallLogRoomDbMigrationHelper.tryToMigrateFromOldDatabaseIfNecessary(context, database.callLogDao(), settings)

            return database
        }

        /**
         * Unlike get, this builder registers no callback and does not allow main-thread queries.
         * Room therefore throws an IllegalStateException if this instance is queried from the main
         * thread.
         */
        fun create(context: Context, settings: Settings): CallLogDatabase {
            val database = Room.databaseBuilder(context.applicationContext, CallLogDatabase::class.java, DATABASE_NAME)
                .openHelperFactory(Factories.getDBFactory().sqLiteOpenHelperFactory)
                .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6, MIGRATION_6_7, MIGRATION_7_8)
                .build()

            CallLogRoomDbMigrationHelper.tryToMigrateFromOldDatabaseIfNecessary(context, database.callLogDao(), settings)

            return database
        }
    }
}
