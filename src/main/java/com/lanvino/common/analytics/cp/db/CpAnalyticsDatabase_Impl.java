/*
 * Defines the Room database for four analytics tables (global_stats, user_stats, account_stats,
 * call) at schema version 3. createOpenHelper builds a RoomOpenHelper delegate that creates, drops
 * and validates those tables, then passes it as the callback to the open-helper factory taken from
 * the DatabaseConfiguration. When the database opens, the delegate stores it and starts the
 * invalidation tracker, which watches the same four table names listed in
 * createInvalidationTracker. Each DAO getter builds its implementation on first use and caches it,
 * so all DAOs share this one database instance. clearAllTables empties the four tables in one
 * transaction, then checkpoints the log and vacuums the file.
 */
package com.lanvino.common.analytics.cp.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class CpAnalyticsDatabase_Impl extends CpAnalyticsDatabase {
  /**
   * Each of the four cached DAO fields is null until its getter first runs. They are volatile so
   * that a thread taking the getter's unlocked fast path sees a fully built instance that another
   * thread stored.
   */
  private volatile GlobalStatsDao _globalStatsDao;

  private volatile UserStatsDao _userStatsDao;

  private volatile AccountStatsDao _accountStatsDao;

  private volatile CallDao _callDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 3 passed to the delegate is the schema version. The two strings after the delegate are
    // identity hashes. RoomOpenHelper compares them with the hash stored in room_master_table when
    // it opens an existing file, and a mismatch stops the open instead of running against tables
    // of another shape.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      // Runs when the file has no schema yet. IF NOT EXISTS keeps a table that is already there
      // untouched instead of failing.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // global_stats has no AUTOINCREMENT, so the caller supplies id. The DAO's INSERT OR
        // ABORT then fails for an id that a row already has.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `global_stats` (`id` INTEGER NOT NULL, `installation_date` INTEGER NOT NULL, `client_launch_time` INTEGER NOT NULL, `successful_provision_attempts` INTEGER NOT NULL, `failed_provision_attempts` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // With AUTOINCREMENT, SQLite picks ids for user_stats, account_stats and call that never
        // reuse the id of a deleted row. This differs from global_stats, where the caller must
        // supply the id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_stats` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `username` TEXT NOT NULL, `report_period_start` INTEGER NOT NULL, `number_of_crashes` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `account_stats` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `username` TEXT NOT NULL, `account_identifier` TEXT NOT NULL, `failed_registrations` INTEGER NOT NULL, `outgoing_ims` INTEGER NOT NULL, `incoming_ims` INTEGER NOT NULL)");
        // failed_dialed_call_reason is the only column in the four tables that allows NULL. The
        // matching Column in onValidateSchema sets notNull to false, and the two must change
        // together.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `call` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `username` TEXT NOT NULL, `account_identifier` TEXT NOT NULL, `serial_number` TEXT NOT NULL, `call_start` INTEGER NOT NULL, `call_duration` INTEGER NOT NULL, `is_incoming` INTEGER NOT NULL, `call_successful` INTEGER NOT NULL, `failed_dialed_call_reason` INTEGER, `number_of_digits_dialed` INTEGER NOT NULL, `call_transfer` INTEGER NOT NULL, `local_conference` INTEGER NOT NULL, `max_conference_participants` INTEGER NOT NULL, `video_conference` INTEGER NOT NULL, `audio_in_codec` TEXT NOT NULL, `audio_out_codec` TEXT NOT NULL, `media_encryption` TEXT NOT NULL, `recorded_call` INTEGER NOT NULL, `bluetooth_device` TEXT NOT NULL, `usb_device` TEXT NOT NULL, `one_way_audio` INTEGER NOT NULL, `poor_network_quality_indicated` INTEGER NOT NULL, `data_network_type` TEXT NOT NULL, `network_ip_change` INTEGER NOT NULL, `video_out_device` TEXT NOT NULL, `video_out_codec` TEXT NOT NULL, `video_out_layout` TEXT NOT NULL, `video_out_width` INTEGER NOT NULL, `video_out_height` INTEGER NOT NULL, `video_in_codec` TEXT NOT NULL, `video_in_layout` TEXT NOT NULL, `video_in_width` INTEGER NOT NULL, `video_in_height` INTEGER NOT NULL, `vqm_report` TEXT NOT NULL)");
        // room_master_table keeps a single row with key 42 holding the schema hash. INSERT OR
        // REPLACE overwrites that row when tables are recreated, so it never gains a second row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd519f9ebb3957a13c7a1cfbc2ef90379')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the four data tables and leaves room_master_table, whose row createAllTables
        // overwrites afterwards. Callbacks are told only after all four drops succeed.
        _db.execSQL("DROP TABLE IF EXISTS `global_stats`");
        _db.execSQL("DROP TABLE IF EXISTS `user_stats`");
        _db.execSQL("DROP TABLE IF EXISTS `account_stats`");
        _db.execSQL("DROP TABLE IF EXISTS `call`");
        // mCallbacks can be null when no callbacks were registered, so each of the three
        // notification loops is guarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Notifies callbacks after the tables exist, so a callback can seed rows into them.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database is stored and the invalidation tracker is set up before any callback
        // runs. A callback that writes through a DAO is then seen by observers.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops any triggers that keep FTS tables in sync before migrations run. None of the four
        // tables here is an FTS table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Empty, because no FTS triggers are defined here that would need rebuilding.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // For each table in turn, builds the expected TableInfo and compares it with TableInfo.read
      // from the real file. The first table that differs returns a failure, so later tables are
      // not checked. The failure message names the table and its entity class, then prints the
      // expected and found layouts.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsGlobalStats = new HashMap<String, TableInfo.Column>(5);
        // The Column arguments are name, SQL type, notNull, position in the primary key (1 is the
        // first key column, 0 means not part of the key), default value, and source. For example,
        // id here is INTEGER, not null, key position 1. A change to createAllTables needs the same
        // change here, or validation fails.
        _columnsGlobalStats.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGlobalStats.put("installation_date", new TableInfo.Column("installation_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGlobalStats.put("client_launch_time", new TableInfo.Column("client_launch_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGlobalStats.put("successful_provision_attempts", new TableInfo.Column("successful_provision_attempts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGlobalStats.put("failed_provision_attempts", new TableInfo.Column("failed_provision_attempts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No table has foreign keys or indices, so every set is empty. Adding an index to a table
        // needs a matching entry here.
        final HashSet<TableInfo.ForeignKey> _foreignKeysGlobalStats = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGlobalStats = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGlobalStats = new TableInfo("global_stats", _columnsGlobalStats, _foreignKeysGlobalStats, _indicesGlobalStats);
        final TableInfo _existingGlobalStats = TableInfo.read(_db, "global_stats");
        if (! _infoGlobalStats.equals(_existingGlobalStats)) {
          return new RoomOpenHelper.ValidationResult(false, "global_stats(com.lanvino.common.analytics.cp.db.GlobalStats).\n"
                  + " Expected:\n" + _infoGlobalStats + "\n"
                  + " Found:\n" + _existingGlobalStats);
        }
        final HashMap<String, TableInfo.Column> _columnsUserStats = new HashMap<String, TableInfo.Column>(4);
        _columnsUserStats.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserStats.put("username", new TableInfo.Column("username", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserStats.put("report_period_start", new TableInfo.Column("report_period_start", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserStats.put("number_of_crashes", new TableInfo.Column("number_of_crashes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserStats = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserStats = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserStats = new TableInfo("user_stats", _columnsUserStats, _foreignKeysUserStats, _indicesUserStats);
        final TableInfo _existingUserStats = TableInfo.read(_db, "user_stats");
        if (! _infoUserStats.equals(_existingUserStats)) {
          return new RoomOpenHelper.ValidationResult(false, "user_stats(com.lanvino.common.analytics.cp.db.UserStats).\n"
                  + " Expected:\n" + _infoUserStats + "\n"
                  + " Found:\n" + _existingUserStats);
        }
        final HashMap<String, TableInfo.Column> _columnsAccountStats = new HashMap<String, TableInfo.Column>(6);
        _columnsAccountStats.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountStats.put("username", new TableInfo.Column("username", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountStats.put("account_identifier", new TableInfo.Column("account_identifier", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountStats.put("failed_registrations", new TableInfo.Column("failed_registrations", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountStats.put("outgoing_ims", new TableInfo.Column("outgoing_ims", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccountStats.put("incoming_ims", new TableInfo.Column("incoming_ims", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAccountStats = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAccountStats = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAccountStats = new TableInfo("account_stats", _columnsAccountStats, _foreignKeysAccountStats, _indicesAccountStats);
        final TableInfo _existingAccountStats = TableInfo.read(_db, "account_stats");
        if (! _infoAccountStats.equals(_existingAccountStats)) {
          return new RoomOpenHelper.ValidationResult(false, "account_stats(com.lanvino.common.analytics.cp.db.AccountStats).\n"
                  + " Expected:\n" + _infoAccountStats + "\n"
                  + " Found:\n" + _existingAccountStats);
        }
        // The initial capacity of 34 equals the number of columns in `call` that are put below.
        final HashMap<String, TableInfo.Column> _columnsCall = new HashMap<String, TableInfo.Column>(34);
        _columnsCall.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("username", new TableInfo.Column("username", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("account_identifier", new TableInfo.Column("account_identifier", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("serial_number", new TableInfo.Column("serial_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("call_start", new TableInfo.Column("call_start", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("call_duration", new TableInfo.Column("call_duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("is_incoming", new TableInfo.Column("is_incoming", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("call_successful", new TableInfo.Column("call_successful", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Nullable, so notNull is false, matching the CREATE statement.
        _columnsCall.put("failed_dialed_call_reason", new TableInfo.Column("failed_dialed_call_reason", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("number_of_digits_dialed", new TableInfo.Column("number_of_digits_dialed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("call_transfer", new TableInfo.Column("call_transfer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("local_conference", new TableInfo.Column("local_conference", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("max_conference_participants", new TableInfo.Column("max_conference_participants", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("video_conference", new TableInfo.Column("video_conference", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("audio_in_codec", new TableInfo.Column("audio_in_codec", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("audio_out_codec", new TableInfo.Column("audio_out_codec", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("media_encryption", new TableInfo.Column("media_encryption", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("recorded_call", new TableInfo.Column("recorded_call", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("bluetooth_device", new TableInfo.Column("bluetooth_device", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("usb_device", new TableInfo.Column("usb_device", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("one_way_audio", new TableInfo.Column("one_way_audio", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("poor_network_quality_indicated", new TableInfo.Column("poor_network_quality_indicated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("data_network_type", new TableInfo.Column("data_network_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("network_ip_change", new TableInfo.Column("network_ip_change", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("video_out_device", new TableInfo.Column("video_out_device", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("video_out_codec", new TableInfo.Column("video_out_codec", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("video_out_layout", new TableInfo.Column("video_out_layout", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("video_out_width", new TableInfo.Column("video_out_width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("video_out_height", new TableInfo.Column("video_out_height", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("video_in_codec", new TableInfo.Column("video_in_codec", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("video_in_layout", new TableInfo.Column("video_in_layout", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("video_in_width", new TableInfo.Column("video_in_width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("video_in_height", new TableInfo.Column("video_in_height", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCall.put("vqm_report", new TableInfo.Column("vqm_report", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCall = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCall = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCall = new TableInfo("call", _columnsCall, _foreignKeysCall, _indicesCall);
        final TableInfo _existingCall = TableInfo.read(_db, "call");
        if (! _infoCall.equals(_existingCall)) {
          return new RoomOpenHelper.ValidationResult(false, "call(com.lanvino.common.analytics.cp.db.Call).\n"
                  + " Expected:\n" + _infoCall + "\n"
                  + " Found:\n" + _existingCall);
        }
        // Reached only when all four tables match their expected layouts.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d519f9ebb3957a13c7a1cfbc2ef90379", "41ed3559bf7173ac3344b05b5aa0a835");
    // The database file name comes from the configuration, and the callback above drives create,
    // migrate, validate and open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables and no views, so both maps are empty. The table names that follow must
    // match the real tables, or observers of a missing name never hear about changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "global_stats","user_stats","account_stats","call");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the database was built to allow main-thread
    // queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes share one transaction, so a failure partway rolls every table back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `global_stats`");
      _db.execSQL("DELETE FROM `user_stats`");
      _db.execSQL("DELETE FROM `account_stats`");
      _db.execSQL("DELETE FROM `call`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even after an exception and commits only if setTransactionSuccessful was reached.
      super.endTransaction();
      // A full checkpoint moves write-ahead log pages into the main file before VACUUM shrinks it.
      // The result cursor is closed right away because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller still holds an outer transaction,
      // the vacuum is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked locking: the unlocked read serves the common case, and the second check inside
   * the lock stops two racing threads from each creating a DAO. The other three getters follow the
   * same pattern.
   */
  @Override
  public GlobalStatsDao getGlobalStatsDao() {
    if (_globalStatsDao != null) {
      return _globalStatsDao;
    } else {
      synchronized(this) {
        if(_globalStatsDao == null) {
          _globalStatsDao = new GlobalStatsDao_Impl(this);
        }
        return _globalStatsDao;
      }
    }
  }

  @Override
  public UserStatsDao getUserStatsDao() {
    if (_userStatsDao != null) {
      return _userStatsDao;
    } else {
      synchronized(this) {
        if(_userStatsDao == null) {
          _userStatsDao = new UserStatsDao_Impl(this);
        }
        return _userStatsDao;
      }
    }
  }

  @Override
  public AccountStatsDao getAccountStatsDao() {
    if (_accountStatsDao != null) {
      return _accountStatsDao;
    } else {
      synchronized(this) {
        if(_accountStatsDao == null) {
          _accountStatsDao = new AccountStatsDao_Impl(this);
        }
        return _accountStatsDao;
      }
    }
  }

  @Override
  public CallDao getCallDao() {
    if (_callDao != null) {
      return _callDao;
    } else {
      synchronized(this) {
        if(_callDao == null) {
          _callDao = new CallDao_Impl(this);
        }
        return _callDao;
      }
    }
  }
}
