/*
 * Defines and opens the SQLite schema behind the favorites Room database, which holds a single
 * `favorites_room` table. `createOpenHelper` builds a RoomOpenHelper whose delegate creates, drops
 * and validates that table and relays lifecycle events to any registered callbacks.
 * `createInvalidationTracker` registers the same table for change tracking, and `clearAllTables`
 * empties it. `getDao` lazily creates one shared DAO bound to this database.
 */
package com.lanvino.common.controller.contacts.local.favorites;

import android.database.Cursor;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class FavoritesDatabase_Impl extends FavoritesDatabase {
   /**
    * Cached DAO instance; `volatile` lets the unsynchronized first check in `getDao` see a fully
    * built object once another thread has set it.
    */
   private volatile FavoritesDao _favoritesDao;

   protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
      // The delegate is built with schema version 2, and the two hash strings passed after it are
      // compared by RoomOpenHelper against the stored identity hash to decide whether the schema
      // changed.
      RoomOpenHelper helper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
         public void createAllTables(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `favorites_room` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `contactID` INTEGER NOT NULL, `owner` TEXT NOT NULL, `name` TEXT NOT NULL, `preferred_address` TEXT, `preferred_action` INTEGER NOT NULL, `image_uri` TEXT)");
            database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            // Row 42 of room_master_table stores the identity hash, which RoomOpenHelper reads
            // back on later opens to check the on-disk schema.
            database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'eea804e595baa1bdd3e0e5fa0839b863')");
         }

         public void dropAllTables(SupportSQLiteDatabase database) {
            database.execSQL("DROP TABLE IF EXISTS `favorites_room`");
            // The callback list is null when no callbacks were registered; otherwise each one is
            // told about the destructive migration after the table is gone.
            if(FavoritesDatabase_Impl.this.mCallbacks != null) {
               int size = FavoritesDatabase_Impl.this.mCallbacks.size();

               for(int i = 0; i < size; ++i) {
                  ((RoomDatabase.Callback)FavoritesDatabase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(database);
               }
            }

         }

         protected void onCreate(SupportSQLiteDatabase database) {
            if(FavoritesDatabase_Impl.this.mCallbacks != null) {
               int size = FavoritesDatabase_Impl.this.mCallbacks.size();

               for(int i = 0; i < size; ++i) {
                  ((RoomDatabase.Callback)FavoritesDatabase_Impl.this.mCallbacks.get(i)).onCreate(database);
               }
            }

         }

         public void onOpen(SupportSQLiteDatabase database) {
            // The connection is stored before the invalidation tracker is initialised, so the
            // tracker and the callbacks that follow both work on this open database.
            FavoritesDatabase_Impl.this.mDatabase = database;
            FavoritesDatabase_Impl.this.internalInitInvalidationTracker(database);
            if(FavoritesDatabase_Impl.this.mCallbacks != null) {
               int size = FavoritesDatabase_Impl.this.mCallbacks.size();

               for(int i = 0; i < size; ++i) {
                  ((RoomDatabase.Callback)FavoritesDatabase_Impl.this.mCallbacks.get(i)).onOpen(database);
               }
            }

         }

         public void onPostMigrate(SupportSQLiteDatabase database) {
         }

         public void onPreMigrate(SupportSQLiteDatabase database) {
            // Removes FTS sync triggers before a migration runs, so migration steps do not fire
            // them.
            DBUtil.dropFtsSyncTriggers(database);
         }

         protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase database) {
            // Each Column takes a name, a type affinity, a not-null flag, a primary-key position,
            // a default value and a created-from marker; only `_id` has position 1, and every
            // other column has 0.
            HashMap<String, TableInfo.Column> columns = new HashMap<>(7);
            columns.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, (String)null, 1));
            columns.put("contactID", new TableInfo.Column("contactID", "INTEGER", true, 0, (String)null, 1));
            columns.put("owner", new TableInfo.Column("owner", "TEXT", true, 0, (String)null, 1));
            columns.put("name", new TableInfo.Column("name", "TEXT", true, 0, (String)null, 1));
            columns.put("preferred_address", new TableInfo.Column("preferred_address", "TEXT", false, 0, (String)null, 1));
            columns.put("preferred_action", new TableInfo.Column("preferred_action", "INTEGER", true, 0, (String)null, 1));
            columns.put("image_uri", new TableInfo.Column("image_uri", "TEXT", false, 0, (String)null, 1));
            HashSet<TableInfo.ForeignKey> foreignKeys = new HashSet<>(0);
            HashSet<TableInfo.Index> indices = new HashSet<>(0);
            TableInfo expected = new TableInfo("favorites_room", columns, foreignKeys, indices);
            TableInfo found = TableInfo.read(database, "favorites_room");
            // Any difference between the declared and the on-disk table, such as a changed type,
            // nullability or an extra column, gives an invalid result carrying both descriptions,
            // and the open then fails.
            if(!expected.equals(found)) {
               String expectedText = String.valueOf(expected);
               String foundText = String.valueOf(found);
               // The capacity is only a starting size hint; the builder grows as the fixed labels
               // are appended.
               StringBuilder message = new StringBuilder(1 + expectedText.length() + foundText.length());
               message.append("favorites_room(com.lanvino.common.controller.contacts.local.favorites.FavoriteDataItem).\n Expected:\n");
               message.append(expectedText);
               message.append("\n Found:\n");
               message.append(foundText);
               return new RoomOpenHelper.ValidationResult(false, message.toString());
            } else {
               return new RoomOpenHelper.ValidationResult(true, (String)null);
            }
         }
      }, "eea804e595baa1bdd3e0e5fa0839b863", "4a80da783ab21d66ed612f5e6e19b065");
      // RoomOpenHelper is installed as the SQLite callback, so create, open and upgrade events
      // reach the delegate above.
      SupportSQLiteOpenHelper.Configuration helperConfiguration = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(helper).build();
      SupportSQLiteOpenHelper openHelper = configuration.sqliteOpenHelperFactory.create(helperConfiguration);
      return openHelper;
   }

   protected InvalidationTracker createInvalidationTracker() {
      // There are no shadow or view tables, so `favorites_room` is the only table whose changes
      // are tracked.
      HashMap<String, String> shadowTables = new HashMap<>(0);
      HashMap<String, Set<String>> viewTables = new HashMap<>(0);
      return new InvalidationTracker(this, shadowTables, viewTables, new String[]{"favorites_room"});
   }

   public void clearAllTables() {
      // Clearing is blocking disk work, so calling it on the main thread is rejected.
      this.assertNotMainThread();
      SupportSQLiteDatabase writableDatabase = this.getOpenHelper().getWritableDatabase();

      try {
         // The delete runs in a transaction so the table is emptied atomically.
         this.beginTransaction();
         writableDatabase.execSQL("DELETE FROM `favorites_room`");
         this.setTransactionSuccessful();
      } finally {
         this.endTransaction();
         // After the transaction ends, a full WAL checkpoint is forced; VACUUM runs only when no
         // outer transaction is still open, because SQLite refuses VACUUM inside a transaction.
         Cursor cursor = writableDatabase.query("PRAGMA wal_checkpoint(FULL)");
         cursor.close();
         if(!writableDatabase.inTransaction()) {
            writableDatabase.execSQL("VACUUM");
         }

      }

   }

   public FavoritesDao getDao() {
      // Double-checked locking: only the first caller, or callers racing with it, take the lock,
      // and just one FavoritesDao_Impl is ever created.
      if(this._favoritesDao != null) {
         return this._favoritesDao;
      } else {
         synchronized(this) {
            if(this._favoritesDao == null) {
               this._favoritesDao = new FavoritesDao_Impl(this);
            }

            return this._favoritesDao;
         }
      }
   }
}
