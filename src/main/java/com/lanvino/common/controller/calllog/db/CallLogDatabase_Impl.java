/*
 * Builds the SQLite open helper for the call log database and serves its DAOs. createAllTables
 * builds a new file and the migrations update an older one. Afterwards onValidateSchema compares
 * each table, as SQLite reports it, with the expected columns, indices and foreign keys. On every
 * open, onOpen turns foreign keys on and starts invalidation tracking. clearAllTables empties all
 * three tables in one transaction, then checkpoints and vacuums.
 */
package com.lanvino.common.controller.calllog.db;

import android.database.Cursor;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.lanvino.common.controller.calllog.db.calllogapi.CallLogApiDao;
import com.lanvino.common.controller.calllog.db.calllogapi.CallLogApiDao_Impl;
import com.lanvino.common.controller.calllog.db.calllogtable.CallLogBaseDao;
import com.lanvino.common.controller.calllog.db.calllogtable.CallLogBaseDao_Impl;
import com.lanvino.common.controller.calllog.db.calllogtable.HardDelete;
import com.lanvino.common.controller.calllog.db.calllogtable.HardDelete_Impl;
import com.lanvino.common.controller.calllog.db.calllogtable.SoftDelete;
import com.lanvino.common.controller.calllog.db.calllogtable.SoftDelete_Impl;
import com.lanvino.common.controller.calllog.db.pttcalllogtable.PttDao;
import com.lanvino.common.controller.calllog.db.pttcalllogtable.PttDao_Impl;
import com.lanvino.common.controller.calllog.db.synctable.SyncDao;
import com.lanvino.common.controller.calllog.db.synctable.SyncDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room database implementation of the call log database, version 8: the calllog table, its remote
 * sync requests and the push-to-talk call log, in the schema the migrations of CallLogDatabase
 * build. Creates the schema, checks it on open and hands out lazily created DAOs.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CallLogDatabase_Impl extends CallLogDatabase {
  // Volatile, so the unlocked first read in each getter sees an instance fully built by another
  // thread; every DAO field stays null until first requested.
  private volatile CallLogBaseDao _callLogBaseDao;

  private volatile CallLogApiDao _callLogApiDao;

  private volatile SoftDelete _softDelete;

  private volatile HardDelete _hardDelete;

  private volatile SyncDao _syncDao;

  private volatile PttDao _pttDao;

  // The returned helper opens the file named in the configuration and sends create, upgrade, open
  // and validation events through the RoomOpenHelper callback built here.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version is compared with the file's: a lower file version runs the migrations
    // and then onValidateSchema. The two hash arguments are checked against room_master_table on
    // open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every column is NOT NULL, so each entity field needs a value. AUTOINCREMENT keeps SQLite
        // from reusing ids of deleted rows, so an old id never names a newer call.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `calllog` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `number` TEXT NOT NULL, `callType` TEXT NOT NULL, `date` INTEGER NOT NULL, `durationSeconds` INTEGER NOT NULL, `provisioningUser` TEXT NOT NULL, `accountId` INTEGER NOT NULL, `accountUsername` TEXT NOT NULL, `accountDomain` TEXT NOT NULL, `remoteDomain` TEXT NOT NULL, `remoteName` TEXT NOT NULL, `recordFileName` TEXT NOT NULL, `forwardedTo` TEXT NOT NULL, `hostedCollab` INTEGER NOT NULL, `externalId` TEXT NOT NULL, `unread` INTEGER NOT NULL, `uniqueId` TEXT NOT NULL, `serverId` INTEGER NOT NULL, `syncRevision` INTEGER NOT NULL, `deviceName` TEXT NOT NULL, `deleted` INTEGER NOT NULL, `videoCall` INTEGER NOT NULL)");
        // These two indices must match the set in onValidateSchema, or validation fails after the
        // next migration.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_calllog_date` ON `calllog` (`date`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_calllog_serverId` ON `calllog` (`serverId`)");
        // Once foreign keys are enabled, ON UPDATE NO ACTION rejects changing a calllog id while
        // requests still point at it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `remote_sync_requests` (`sync_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `call_log_id` INTEGER NOT NULL, `request_id` INTEGER NOT NULL, `action` TEXT NOT NULL, `try_count` INTEGER NOT NULL, FOREIGN KEY(`call_log_id`) REFERENCES `calllog`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ptt_call_log` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `owner` TEXT NOT NULL, `sessionType` TEXT NOT NULL, `callType` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `remoteId` TEXT NOT NULL, `remoteDisplayName` TEXT NOT NULL, `seen` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash written here equals the one handed to RoomOpenHelper below; when they differ on
        // a later open, Room refuses the file as having an unknown schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e33d3ad2bd84be82d77225a26e7ba25c')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // The referencing table is dropped before calllog, the table its foreign key points at.
        _db.execSQL("DROP TABLE IF EXISTS `remote_sync_requests`");
        _db.execSQL("DROP TABLE IF EXISTS `calllog`");
        _db.execSQL("DROP TABLE IF EXISTS `ptt_call_log`");
        // Each registered callback learns that a destructive migration dropped all data; with no
        // callback list, nothing is told.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs only for a new file, after createAllTables, so callbacks see the fresh schema.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set first so the tracker setup and callbacks below work on this connection.
        mDatabase = _db;
        // remote_sync_requests rows go with their call log row only while foreign keys are on.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Prepares the InvalidationTracker on this connection, so writes to the tables named in
        // createInvalidationTracker can be reported to observers.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops full-text-search sync triggers before migrations; none of the three tables is an
        // FTS table, so nothing matches here.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each expected column gives its name, type, NOT NULL flag, primary key position (1 for
        // id, 0 otherwise) and no default, matching the CREATE TABLE statement above.
        final HashMap<String, TableInfo.Column> _columnsCalllog = new HashMap<String, TableInfo.Column>(22);
        _columnsCalllog.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // The twelve TEXT columns share one definition; a column present in the table but missing
        // from this map fails validation.
        for (String _name : new String[]{"number", "callType", "provisioningUser", "accountUsername", "accountDomain", "remoteDomain", "remoteName", "recordFileName", "forwardedTo", "externalId", "uniqueId", "deviceName"}) {
          _columnsCalllog.put(_name, new TableInfo.Column(_name, "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        }
        // Nine INTEGER columns: together with id and the twelve TEXT ones they give the 22 the map
        // was sized for.
        for (String _name : new String[]{"date", "durationSeconds", "accountId", "hostedCollab", "unread", "serverId", "syncRevision", "deleted", "videoCall"}) {
          _columnsCalllog.put(_name, new TableInfo.Column(_name, "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        }
        final HashSet<TableInfo.ForeignKey> _foreignKeysCalllog = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCalllog = new HashSet<TableInfo.Index>(2);
        _indicesCalllog.add(new TableInfo.Index("index_calllog_date", false, Arrays.asList("date")));
        _indicesCalllog.add(new TableInfo.Index("index_calllog_serverId", false, Arrays.asList("serverId")));
        final TableInfo _infoCalllog = new TableInfo("calllog", _columnsCalllog, _foreignKeysCalllog, _indicesCalllog);
        // TableInfo.read asks SQLite for the table as it exists in the file, so a migration that
        // produced a different shape is caught here.
        final TableInfo _existingCalllog = TableInfo.read(_db, "calllog");
        // A mismatch names the entity class and prints both schemas; Room then aborts the open
        // instead of running on a wrong schema.
        if (! _infoCalllog.equals(_existingCalllog)) {
          return new RoomOpenHelper.ValidationResult(false, "calllog(com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity).\n"
                  + " Expected:\n" + _infoCalllog + "\n"
                  + " Found:\n" + _existingCalllog);
        }
        final HashMap<String, TableInfo.Column> _columnsSync = new HashMap<String, TableInfo.Column>(5);
        _columnsSync.put("sync_id", new TableInfo.Column("sync_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSync.put("call_log_id", new TableInfo.Column("call_log_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSync.put("request_id", new TableInfo.Column("request_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSync.put("action", new TableInfo.Column("action", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSync.put("try_count", new TableInfo.Column("try_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSync = new HashSet<TableInfo.ForeignKey>(1);
        // The arguments are the referenced table, ON DELETE, ON UPDATE, then the local and
        // referenced columns, so CASCADE and NO ACTION must match createAllTables.
        _foreignKeysSync.add(new TableInfo.ForeignKey("calllog", "CASCADE", "NO ACTION", Arrays.asList("call_log_id"), Arrays.asList("id")));
        // No index is expected on call_log_id, so a migration must not add one.
        final HashSet<TableInfo.Index> _indicesSync = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSync = new TableInfo("remote_sync_requests", _columnsSync, _foreignKeysSync, _indicesSync);
        final TableInfo _existingSync = TableInfo.read(_db, "remote_sync_requests");
        if (! _infoSync.equals(_existingSync)) {
          return new RoomOpenHelper.ValidationResult(false, "remote_sync_requests(com.lanvino.common.controller.calllog.db.synctable.SyncEntity).\n"
                  + " Expected:\n" + _infoSync + "\n"
                  + " Found:\n" + _existingSync);
        }
        // ptt_call_log follows the same pattern with eight columns: id, five TEXT and two INTEGER.
        final HashMap<String, TableInfo.Column> _columnsPtt = new HashMap<String, TableInfo.Column>(8);
        _columnsPtt.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        for (String _name : new String[]{"owner", "sessionType", "callType", "remoteId", "remoteDisplayName"}) {
          _columnsPtt.put(_name, new TableInfo.Column(_name, "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        }
        _columnsPtt.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPtt.put("seen", new TableInfo.Column("seen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoPtt = new TableInfo("ptt_call_log", _columnsPtt, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingPtt = TableInfo.read(_db, "ptt_call_log");
        if (! _infoPtt.equals(_existingPtt)) {
          return new RoomOpenHelper.ValidationResult(false, "ptt_call_log(com.lanvino.common.controller.calllog.db.pttcalllogtable.PttCallLogEntity).\n"
                  + " Expected:\n" + _infoPtt + "\n"
                  + " Found:\n" + _existingPtt);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "e33d3ad2bd84be82d77225a26e7ba25c", "e33d3ad2bd84be82d77225a26e7ba25c");
    // The file name comes from the configuration, and a null name gives an in-memory database; the
    // configured factory chooses the actual SQLite helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables and no views, so both maps stay empty.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only writes to these three tables are reported to invalidation observers, so a query on
    // calllog can re-run after an insert.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "calllog", "remote_sync_requests", "ptt_call_log");
  }

  @Override
  public void clearAllTables() {
    // The deletes and VACUUM block, so this throws on the main thread unless the builder allowed
    // main thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Foreign keys are switched off so tables can be emptied in any order.
      _db.execSQL("PRAGMA foreign_keys = FALSE");
      // All three deletes share one transaction: either every table is emptied or, after a
      // failure, none.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `remote_sync_requests`");
      _db.execSQL("DELETE FROM `calllog`");
      _db.execSQL("DELETE FROM `ptt_call_log`");
      super.setTransactionSuccessful();
    } finally {
      // Always ends the transaction; if setTransactionSuccessful did not run, the deletes are
      // rolled back.
      super.endTransaction();
      // Foreign keys are turned back on even after a failed delete, so the cascade holds for later
      // writes.
      _db.execSQL("PRAGMA foreign_keys = TRUE");
      final Cursor _cursor = _db.query("PRAGMA wal_checkpoint(FULL)");
      _cursor.close();
      // SQLite rejects VACUUM inside a transaction, so it is skipped while an outer transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CallLogBaseDao callLogDao() {
    // Fast path without the lock once the DAO exists; the volatile read sees an instance built by
    // another thread.
    if (_callLogBaseDao != null) {
      return _callLogBaseDao;
    } else {
      synchronized(this) {
        // Checked again under the lock, so two racing threads build only one CallLogBaseDao_Impl.
        if(_callLogBaseDao == null) {
          _callLogBaseDao = new CallLogBaseDao_Impl(this);
        }
        return _callLogBaseDao;
      }
    }
  }

  // Same double-checked creation as callLogDao. All six getters lock on this database object, so
  // building one DAO briefly holds up the others.
  @Override
  public CallLogApiDao apiDao() {
    if (_callLogApiDao != null) {
      return _callLogApiDao;
    } else {
      synchronized(this) {
        if(_callLogApiDao == null) {
          _callLogApiDao = new CallLogApiDao_Impl(this);
        }
        return _callLogApiDao;
      }
    }
  }

  @Override
  public SoftDelete softDeleteDao() {
    if (_softDelete != null) {
      return _softDelete;
    } else {
      synchronized(this) {
        if(_softDelete == null) {
          _softDelete = new SoftDelete_Impl(this);
        }
        return _softDelete;
      }
    }
  }

  @Override
  public HardDelete hardDeleteDao() {
    if (_hardDelete != null) {
      return _hardDelete;
    } else {
      synchronized(this) {
        if(_hardDelete == null) {
          _hardDelete = new HardDelete_Impl(this);
        }
        return _hardDelete;
      }
    }
  }

  @Override
  public SyncDao syncDao() {
    if (_syncDao != null) {
      return _syncDao;
    } else {
      synchronized(this) {
        if(_syncDao == null) {
          _syncDao = new SyncDao_Impl(this);
        }
        return _syncDao;
      }
    }
  }

  @Override
  public PttDao pttCallLogDao() {
    if (_pttDao != null) {
      return _pttDao;
    } else {
      synchronized(this) {
        if(_pttDao == null) {
          // Like every DAO here, it is constructed with this database object.
          _pttDao = new PttDao_Impl(this);
        }
        return _pttDao;
      }
    }
  }
}
