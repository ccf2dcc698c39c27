/*
 * Implements the Room database behind conversations, messages and sync requests. It builds the
 * SQLite open helper whose callback creates, drops and checks three tables, registers those same
 * tables with an invalidation tracker, and hands out one lazily built DAO of each kind. When the
 * file is opened, the schema version 7 and the identity hash decide whether Room creates it,
 * migrates it or only checks it. Checking compares each table with the expected columns and
 * indices and stops at the first mismatch. The DAO getters pass this instance to their DAOs and
 * lock on it, while clearAllTables empties all three tables in one transaction and then compacts
 * the file.
 */
package com.lanvino.common.controller.im.storiodb;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.lanvino.common.controller.im.storiodb.sync.ImSyncDao;
import com.lanvino.common.controller.im.storiodb.sync.ImSyncDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete database that the rest of the code reaches through the abstract getters; the table
 * names and column layouts below must stay identical in create, validate, drop, clear and the
 * tracker list.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ImDatabase_Impl extends ImDatabase {

  // Volatile so the unlocked null check in the getters sees a fully built DAO published by another
  // thread.
  private volatile ImConversationDao _imConversationDao;

  private volatile InstantMessageDao _instantMessageDao;

  private volatile ImSyncDao _imSyncDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version 7 is the schema version Room compares with the stored one to pick
    // create, migrate or open; a schema change needs a new version together with matching create
    // and validation code.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // A nullable column such as remoteKey has no NOT NULL here, and the validation below must
        // mark it non-null false, or every open fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Conversations` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `participants` TEXT NOT NULL, `displayName` TEXT NOT NULL, `contactId` INTEGER NOT NULL, `accountId` TEXT NOT NULL, `modTime` INTEGER NOT NULL, `remoteKey` TEXT, `deleted` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Messages` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `conversationId` INTEGER NOT NULL, `status` INTEGER NOT NULL, `time` INTEGER NOT NULL, `modTime` INTEGER NOT NULL, `message` TEXT NOT NULL, `externalId` TEXT NOT NULL, `deleted` INTEGER NOT NULL, `error` INTEGER NOT NULL, `serverId` INTEGER NOT NULL, `xmppThreadId` TEXT, `syncRev` INTEGER NOT NULL, `remoteAddress` TEXT NOT NULL, `fileTransferState` INTEGER NOT NULL, `filePath` TEXT, `fileSize` INTEGER NOT NULL, `isFileUpload` INTEGER NOT NULL, `swiped` INTEGER NOT NULL)");
        // Non-unique composite index, so lookups by conversation ordered by time can use it; it is
        // also listed in the Messages validation.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_Messages_conversationId_time` ON `Messages` (`conversationId`, `time`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sync_requests` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `record_id` INTEGER NOT NULL, `request_id` INTEGER NOT NULL, `record_type` TEXT NOT NULL, `request_type` TEXT NOT NULL, `try_count` INTEGER NOT NULL)");
        // Room keeps the identity hash in row 42 of this table and compares it with the hash
        // passed to RoomOpenHelper on later opens, so the two literals must be equal.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '61b535678600a785bc812fe52ecf72c1')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs only on a destructive migration; all stored conversations, messages and pending
        // sync requests are lost and then rebuilt by createAllTables.
        _db.execSQL("DROP TABLE IF EXISTS `Conversations`");
        _db.execSQL("DROP TABLE IF EXISTS `Messages`");
        _db.execSQL("DROP TABLE IF EXISTS `sync_requests`");
        // mCallbacks may be null when no callbacks were registered on the builder, hence the guard
        // before each loop.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Called after the tables exist on first creation, so registered callbacks may already
        // write rows.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before the tracker starts, because the tracker and later queries
        // work through this handle.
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
        // Removes Room's full-text sync triggers before migrations run so that they cannot fire on
        // tables that are being changed.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(
          SupportSQLiteDatabase _db) {
        // Each Column gives name, SQL type, not-null flag, primary key position (0 when not part
        // of the key), default value and origin; for example _id is INTEGER, not null and key
        // position 1.
        final HashMap<String, TableInfo.Column> _columnsConversations = new HashMap<String, TableInfo.Column>(9);
        _columnsConversations.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsConversations.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsConversations.put("participants", new TableInfo.Column("participants", "TEXT", true, 0, null, 1));
        _columnsConversations.put("displayName", new TableInfo.Column("displayName", "TEXT", true, 0, null, 1));
        _columnsConversations.put("contactId", new TableInfo.Column("contactId", "INTEGER", true, 0, null, 1));
        _columnsConversations.put("accountId", new TableInfo.Column("accountId", "TEXT", true, 0, null, 1));
        _columnsConversations.put("modTime", new TableInfo.Column("modTime", "INTEGER", true, 0, null, 1));
        _columnsConversations.put("remoteKey", new TableInfo.Column("remoteKey", "TEXT", false, 0, null, 1));
        _columnsConversations.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConversations = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConversations = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoConversations = new TableInfo("Conversations", _columnsConversations, _foreignKeysConversations, _indicesConversations);
        final TableInfo _existingConversations = TableInfo.read(_db, "Conversations");
        // TableInfo equality covers the columns, foreign keys and indices, so an extra column or a
        // changed nullability in the real table gives false here and the open is refused with this
        // message.
        if (!_infoConversations.equals(_existingConversations)) {
          return new RoomOpenHelper.ValidationResult(false, "Conversations(com.lanvino.common.controller.im.storiodb.entities.ImConversationData).\n"
                  + " Expected:\n" + _infoConversations + "\n"
                  + " Found:\n" + _existingConversations);
        }
        // The capacity of 18 is the exact column count of the Messages CREATE statement above.
        final HashMap<String, TableInfo.Column> _columnsMessages = new HashMap<String, TableInfo.Column>(18);
        _columnsMessages.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsMessages.put("conversationId", new TableInfo.Column("conversationId", "INTEGER", true, 0, null, 1));
        _columnsMessages.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
        _columnsMessages.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
        _columnsMessages.put("modTime", new TableInfo.Column("modTime", "INTEGER", true, 0, null, 1));
        _columnsMessages.put("message", new TableInfo.Column("message", "TEXT", true, 0, null, 1));
        _columnsMessages.put("externalId", new TableInfo.Column("externalId", "TEXT", true, 0, null, 1));
        _columnsMessages.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, 1));
        _columnsMessages.put("error", new TableInfo.Column("error", "INTEGER", true, 0, null, 1));
        _columnsMessages.put("serverId", new TableInfo.Column("serverId", "INTEGER", true, 0, null, 1));
        _columnsMessages.put("xmppThreadId", new TableInfo.Column("xmppThreadId", "TEXT", false, 0, null, 1));
        _columnsMessages.put("syncRev", new TableInfo.Column("syncRev", "INTEGER", true, 0, null, 1));
        _columnsMessages.put("remoteAddress", new TableInfo.Column("remoteAddress", "TEXT", true, 0, null, 1));
        _columnsMessages.put("fileTransferState", new TableInfo.Column("fileTransferState", "INTEGER", true, 0, null, 1));
        _columnsMessages.put("filePath", new TableInfo.Column("filePath", "TEXT", false, 0, null, 1));
        _columnsMessages.put("fileSize", new TableInfo.Column("fileSize", "INTEGER", true, 0, null, 1));
        _columnsMessages.put("isFileUpload", new TableInfo.Column("isFileUpload", "INTEGER", true, 0, null, 1));
        _columnsMessages.put("swiped", new TableInfo.Column("swiped", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessages = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessages = new HashSet<TableInfo.Index>(1);
        // Must name the same index and the same column order (conversationId, time) as the CREATE
        // INDEX statement, or validation fails.
        _indicesMessages.add(new TableInfo.Index("index_Messages_conversationId_time", false, Arrays.asList("conversationId", "time")));
        final TableInfo _infoMessages = new TableInfo("Messages", _columnsMessages, _foreignKeysMessages, _indicesMessages);
        final TableInfo _existingMessages = TableInfo.read(_db, "Messages");
        if (!_infoMessages.equals(_existingMessages)) {
          return new RoomOpenHelper.ValidationResult(false, "Messages(com.lanvino.common.controller.im.storiodb.entities.InstantMessageData).\n"
                  + " Expected:\n" + _infoMessages + "\n"
                  + " Found:\n" + _existingMessages);
        }
        // sync_requests uses snake_case names and id instead of _id as its key, unlike the other
        // two tables.
        final HashMap<String, TableInfo.Column> _columnsSyncRequests = new HashMap<String, TableInfo.Column>(6);
        _columnsSyncRequests.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsSyncRequests.put("record_id", new TableInfo.Column("record_id", "INTEGER", true, 0, null, 1));
        _columnsSyncRequests.put("request_id", new TableInfo.Column("request_id", "INTEGER", true, 0, null, 1));
        _columnsSyncRequests.put("record_type", new TableInfo.Column("record_type", "TEXT", true, 0, null, 1));
        _columnsSyncRequests.put("request_type", new TableInfo.Column("request_type", "TEXT", true, 0, null, 1));
        _columnsSyncRequests.put("try_count", new TableInfo.Column("try_count", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncRequests = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSyncRequests = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSyncRequests = new TableInfo("sync_requests", _columnsSyncRequests, _foreignKeysSyncRequests, _indicesSyncRequests);
        final TableInfo _existingSyncRequests = TableInfo.read(_db, "sync_requests");
        if (!_infoSyncRequests.equals(_existingSyncRequests)) {
          return new RoomOpenHelper.ValidationResult(false, "sync_requests(com.lanvino.common.controller.im.storiodb.sync.SyncRequestEntity).\n"
                  + " Expected:\n" + _infoSyncRequests + "\n"
                  + " Found:\n" + _existingSyncRequests);
        }
        // Reached only when all three tables matched, so a valid result means the whole schema was
        // checked.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // Nothing runs after migration here; the triggers dropped before migration are not recreated
      // in this method.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "61b535678600a785bc812fe52ecf72c1", "565b1a56f83f752404cfcec53ffc437b");
    // The file name and the callback come from the builder configuration, and the factory there
    // decides which SQLite helper implementation is used.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no full-text shadow tables and no views to track.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Observers are notified only for these three table names, so a new table must be added here
    // to trigger updates.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Conversations","Messages","sync_requests");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes commit together; if one throws, the transaction ends without success and
      // the tables stay unchanged.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Conversations`");
      _db.execSQL("DELETE FROM `Messages`");
      _db.execSQL("DELETE FROM `sync_requests`");
      super.setTransactionSuccessful();
    } finally {
      // The transaction is ended before the checkpoint and VACUUM, which cannot do their work
      // inside an open transaction.
      super.endTransaction();
      // A full WAL checkpoint writes the logged changes into the main file; the returned cursor is
      // closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM is skipped when an outer transaction is still open, for example when this call was
      // nested inside another transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ImConversationDao getConversationDao() {
    // Fast path without locking once the DAO exists; the field is volatile, so this read is safe
    // to publish.
    if (_imConversationDao != null) {
      return _imConversationDao;
    } else {
      // The second null check inside the lock makes sure that two threads racing past the first
      // check still build only one DAO.
      synchronized(this) {
        if(_imConversationDao == null) {
          _imConversationDao = new ImConversationDao_Impl(this);
        }
        return _imConversationDao;
      }
    }
  }

  // Same double-checked pattern as the conversation getter, with its own field, but locking on the
  // same instance.
  @Override
  public InstantMessageDao getMessageDao() {
    if (_instantMessageDao != null) {
      return _instantMessageDao;
    } else {
      synchronized(this) {
        if(_instantMessageDao == null) {
          _instantMessageDao = new InstantMessageDao_Impl(this);
        }
        return _instantMessageDao;
      }
    }
  }

  // Lazily builds the single sync DAO; all three getters lock on this database, so their first
  // builds run one at a time.
  @Override
  public ImSyncDao getSyncDao() {
    if (_imSyncDao != null) {
      return _imSyncDao;
    } else {
      synchronized(this) {
        if(_imSyncDao == null) {
          _imSyncDao = new ImSyncDao_Impl(this);
        }
        return _imSyncDao;
      }
    }
  }
}
