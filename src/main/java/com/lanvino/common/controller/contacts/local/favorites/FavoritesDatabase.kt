/*
 * Builds the Room database file favorites.db that holds favorite contacts, using the SQLite
 * open-helper factory from Factories. Main-thread queries are allowed because the DAO calls are
 * synchronous. At version 2 the only registered migration is the one from 1, which moves the old
 * Favorites table into favorites_room.
 */
package com.lanvino.common.controller.contacts.local.favorites

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.lanvino.common.mdm.Factories
import com.lanvino.common.util.Log

@Database(entities = [FavoriteDataItem::class], version = 2, exportSchema = false)
abstract class FavoritesDatabase : RoomDatabase() {
    abstract fun getDao(): FavoritesDao

    companion object {
        fun create(context: Context): FavoritesDatabase {
            return Room
                    .databaseBuilder(
                            context,
                            FavoritesDatabase::class.java,
                            "favorites.db"
                    )
                    .openHelperFactory(Factories.getDBFactory().getSQLiteOpenHelperFactory())
                    .allowMainThreadQueries()
                    .addMigrations(MIGRATION_1_2)
                    .build()
        }

        /**
         * Runs three steps that must keep this order: create favorites_room, copy each old row
         * with its _id as contactID and an empty owner so it shows for every owner, then drop the
         * old table. SQLite assigns the new _id values.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Log.d(TAG, "Creating favorites_room table..")
                database.execSQL("""
CREATE TABLE favorites_room (
_id INTEGER PRIMARY KEY UNIQUE NOT NULL, 
contactID INTEGER NOT NULL,
owner TEXT NOT NULL, 
name TEXT NOT NULL, 
preferred_address TEXT,
preferred_action INTEGER default '0' NOT NULL, 
image_uri TEXT)
""")
                Log.d(TAG, "Moving data..")
                database.execSQL("""
INSERT INTO favorites_room (contactID, owner, name, preferred_address, preferred_action, image_uri)
SELECT                      _id,       '',    name, preferred_address, preferred_action, image_uri FROM Favorites """)
                Log.d(TAG, "Cleaning up..")
                database.execSQL("DROP TABLE Favorites")
            }
        }

        private const val TAG = "FavoritesDatabase"
    }
}
