/*
 * Room database holding four analytics tables at schema version 3. create builds it with the open
 * helper factory from Factories, allows queries on the main thread and registers two migrations.
 * Room runs the migrations in order when it opens an older file. 1→2 drops the earlier tables and
 * creates the current four from scratch, and 2→3 adds a serial number column to call. Callers
 * reach the tables only through the DAO getters.
 */
package com.lanvino.common.analytics.cp.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.lanvino.common.mdm.Factories
import com.lanvino.common.util.Log

/**
 * This version must equal the end of the migration chain, so a file at version 1 is taken through
 * MIGRATION_1_2 and then MIGRATION_2_3.
 */
@Database(entities = [GlobalStats::class, UserStats::class, AccountStats::class, Call::class], version = 3)
abstract class CpAnalyticsDatabase : RoomDatabase() {
    abstract fun getGlobalStatsDao(): GlobalStatsDao
    abstract fun getUserStatsDao(): UserStatsDao
    abstract fun getAccountStatsDao(): AccountStatsDao
    abstract fun getCallDao(): CallDao

    companion object {
        private const val DB_NAME = "analytics_new.db"
        /**
         * Each call builds a new database instance over the same file name.
         */
        fun create(context: Context): CpAnalyticsDatabase = Room.databaseBuilder(
            context,
            CpAnalyticsDatabase::class.java,
            DB_NAME
        ).openHelperFactory(Factories.getDBFactory().sqLiteOpenHelperFactory)
            .allowMainThreadQueries()
            .addMigrations(MIGRATION_1_2)
            .addMigrations(MIGRATION_2_3)
            .build()

        val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            // Nothing is copied out of the dropped tables, so data stored under version 1 does not
            // survive the upgrade.
            override fun migrate(database: SupportSQLiteDatabase) {
                Log.d("CpAnalyticsDatabase", "Migration 1 -> 2 start")

                database.execSQL("DROP TABLE IF EXISTS miscData")
                database.execSQL("DROP TABLE IF EXISTS user")
                database.execSQL("DROP TABLE IF EXISTS account")
                database.execSQL("DROP TABLE IF EXISTS call")
                database.execSQL("DROP INDEX IF EXISTS idx_Misc_Name")

                // Room checks the migrated schema against the entities, so every column type,
                // nullability and AUTOINCREMENT flag here must match them. global_stats is the
                // only table with a plain primary key, because its entity does not auto-generate
                // ids.
                database.execSQL(
                    """
CREATE TABLE IF NOT EXISTS global_stats(
  id INTEGER PRIMARY KEY NOT NULL,

  installation_date INTEGER NOT NULL,
  client_launch_time INTEGER NOT NULL,

  successful_provision_attempts INTEGER NOT NULL,
  failed_provision_attempts INTEGER NOT NULL
)
"""
                )
                database.execSQL(
                    """
CREATE TABLE IF NOT EXISTS user_stats(
  id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,

  username TEXT NOT NULL,

  report_period_start INTEGER NOT NULL,
  number_of_crashes INTEGER NOT NULL
)
"""
                )
                database.execSQL(
                    """
CREATE TABLE IF NOT EXISTS account_stats(
  id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,

  username TEXT NOT NULL,

  account_identifier TEXT NOT NULL,

  failed_registrations INTEGER NOT NULL,
  outgoing_ims INTEGER NOT NULL,
  incoming_ims INTEGER NOT NULL
)
"""
                )
                // failed_dialed_call_reason is the only nullable column in this table.
                database.execSQL(
                    """
CREATE TABLE IF NOT EXISTS call(
  id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,

  username TEXT NOT NULL,
  account_identifier TEXT NOT NULL,

  call_start INTEGER NOT NULL,
  call_duration INTEGER NOT NULL,
  is_incoming INTEGER NOT NULL,
  call_successful INTEGER NOT NULL,
  failed_dialed_call_reason INTEGER,
  number_of_digits_dialed INTEGER NOT NULL,
  call_transfer INTEGER NOT NULL,
  local_conference INTEGER NOT NULL,
  max_conference_participants INTEGER NOT NULL,
  video_conference INTEGER NOT NULL,
  audio_in_codec TEXT NOT NULL,
  audio_out_codec TEXT NOT NULL,
  media_encryption TEXT NOT NULL,
  recorded_call INTEGER NOT NULL,

  bluetooth_device TEXT NOT NULL,
  usb_device TEXT NOT NULL,

  one_way_audio INTEGER NOT NULL,
  poor_network_quality_indicated INTEGER NOT NULL,
  data_network_type TEXT NOT NULL,
  network_ip_change INTEGER NOT NULL,

  video_out_device TEXT NOT NULL,
  video_out_codec TEXT NOT NULL,
  video_out_layout TEXT NOT NULL,
  video_out_width INTEGER NOT NULL,
  video_out_height INTEGER NOT NULL,

  video_in_codec TEXT NOT NULL,
  video_in_layout TEXT NOT NULL,
  video_in_width INTEGER NOT NULL,
  video_in_height INTEGER NOT NULL,

  vqm_report TEXT NOT NULL
)
                      """
                )

                Log.d("CpAnalyticsDatabase", "Migration 1 -> 2 end")
            }
        }

        val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Log.d("CpAnalyticsDatabase", "Migration 2 -> 3 start")

                try {
                    // The default fills the new NOT NULL column for rows that already exist.
                    database.execSQL("ALTER TABLE call ADD COLUMN serial_number TEXT NOT NULL DEFAULT ''")
                } catch (e: Exception) {
                    Log.fail("CpAnalyticsDatabase", "Migration 2 -> 3 failed", e)
                }

                Log.d("CpAnalyticsDatabase", "Migration 2 -> 3 end")
            }
        }
    }
}
