/*
 * Is the Room database for the rooms and messages tables. createOpenHelper wires a RoomOpenHelper
 * delegate that creates, drops, validates and opens the schema at version 7, and Room calls these
 * hooks when the file is created, migrated or opened. The invalidation tracker watches both tables
 * and clearAllTables empties them. Each DAO getter builds its DAO once, on first call, over this
 * database.
 */
package com.lanvino.common.controller.im.roomdb;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The chat-room database (Room 2.2 form, written by hand as no annotation processor runs). The
 * schema is the one the migrations of ImProviderDb end at (version 7): rooms as rebuilt in 5 -> 6,
 * messages as rebuilt in 4 -> 5 plus the isFileUpload and filePath columns of 6 -> 7.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ImProviderDb_Impl extends ImProviderDb {
  // Is written into room_master_table by createAllTables and passed to RoomOpenHelper, which
  // checks it against the stored value on open; a schema change needs a new value here.
  private static final String IDENTITY_HASH = "6c0f1e4a2b9d3c7e8f5a1b2c3d4e5f60";

  // Is volatile so that a DAO published inside the synchronized block is seen fully built by
  // threads taking the unlocked fast path.
  private volatile ChatRoomDao _chatRoomDao;

  private volatile MessageDao _messageDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // At version 7, a file at an older version goes through the configured migrations, and
    // onValidateSchema then checks the result.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every rooms column is NOT NULL, and AUTOINCREMENT keeps SQLite from reusing the id of a
        // deleted room.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `rooms` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `chatKey` TEXT NOT NULL, `jid` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `owners` TEXT NOT NULL, `members` TEXT NOT NULL, `invited` TEXT NOT NULL, `password` TEXT NOT NULL, `color` INTEGER NOT NULL, `accountId` TEXT NOT NULL, `publicRoom` INTEGER NOT NULL, `modTime` INTEGER NOT NULL, `creationTime` INTEGER NOT NULL, `state` TEXT NOT NULL, `joinTime` INTEGER NOT NULL, `topic` TEXT NOT NULL, `notificationsLevel` TEXT NOT NULL, `isOpen` INTEGER NOT NULL, `isModerated` INTEGER NOT NULL, `isPersistent` INTEGER NOT NULL, `roomCreator` TEXT NOT NULL, `anonymousMode` TEXT NOT NULL)");
        // Unlike rooms, id has no AUTOINCREMENT, so a NULL id takes a fresh rowid and ids of
        // deleted rows can come back. DEFAULT 0 lets rows that predate isFileUpload hold the NOT
        // NULL column, and filePath alone may be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `messages` (`id` INTEGER PRIMARY KEY NOT NULL, `chatId` INTEGER NOT NULL, `chatType` INTEGER NOT NULL, `status` INTEGER NOT NULL, `creationTime` INTEGER NOT NULL, `modificationTime` INTEGER NOT NULL, `text` TEXT NOT NULL, `externalId` TEXT NOT NULL, `read` INTEGER NOT NULL, `remoteAddress` TEXT NOT NULL, `isFileUpload` INTEGER NOT NULL DEFAULT 0, `filePath` TEXT)");
        // Is UNIQUE, so no two messages share an externalId; a duplicate insert hits a constraint
        // error unless the statement says how to resolve it.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_messages_externalId` ON `messages` (`externalId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the data tables; registered callbacks then get onDestructiveMigration with
        // the emptied database.
        _db.execSQL("DROP TABLE IF EXISTS `rooms`");
        _db.execSQL("DROP TABLE IF EXISTS `messages`");
        // mCallbacks is null when no callback was added, hence this check here and in onCreate and
        // onOpen.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker starts and before callbacks run, so both see the
        // open database.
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
        // Removes Room's FTS sync triggers ahead of migrations; this schema declares no FTS table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Builds the expected TableInfo for each table and compares it with TableInfo.read from the
      // file. rooms is checked first, and the first mismatch returns invalid with both forms in
      // the message.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsRooms = new HashMap<String, TableInfo.Column>(24);
        // The Column arguments are name, type, notNull, primary-key position, default and origin;
        // id alone has position 1.
        _columnsRooms.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        for (String name : new String[]{"type", "color", "publicRoom", "modTime", "creationTime", "joinTime", "isOpen", "isModerated", "isPersistent"}) {
          // Each listed name gets an INTEGER NOT NULL column, and a file column missing from these
          // lists makes validation fail.
          _columnsRooms.put(name, new TableInfo.Column(name, "INTEGER", true, 0, null, 1));
        }
        for (String name : new String[]{"chatKey", "jid", "name", "description", "owners", "members", "invited", "password", "accountId", "state", "topic", "notificationsLevel", "roomCreator", "anonymousMode"}) {
          _columnsRooms.put(name, new TableInfo.Column(name, "TEXT", true, 0, null, 1));
        }
        final TableInfo _infoRooms = new TableInfo("rooms", _columnsRooms, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingRooms = TableInfo.read(_db, "rooms");
        // TableInfo.equals compares name, columns, foreign keys and indices, so an extra or
        // missing index also fails.
        if (!_infoRooms.equals(_existingRooms)) {
          return new RoomOpenHelper.ValidationResult(false, "rooms(com.lanvino.common.controller.im.roomdb.entities.ChatRoom).\n"
                  + " Expected:\n" + _infoRooms + "\n"
                  + " Found:\n" + _existingRooms);
        }
        final HashMap<String, TableInfo.Column> _columnsMessages = new HashMap<String, TableInfo.Column>(12);
        _columnsMessages.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        for (String name : new String[]{"chatId", "chatType", "status", "creationTime", "modificationTime", "read", "isFileUpload"}) {
          _columnsMessages.put(name, new TableInfo.Column(name, "INTEGER", true, 0, null, 1));
        }
        for (String name : new String[]{"text", "externalId", "remoteAddress"}) {
          _columnsMessages.put(name, new TableInfo.Column(name, "TEXT", true, 0, null, 1));
        }
        // filePath is the only column expected to be nullable, matching the one messages column
        // without NOT NULL.
        _columnsMessages.put("filePath", new TableInfo.Column("filePath", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.Index> _indicesMessages = new HashSet<TableInfo.Index>(1);
        // The index must exist under this exact name, unique, on externalId alone.
        _indicesMessages.add(new TableInfo.Index("index_messages_externalId", true, Arrays.asList("externalId")));
        final TableInfo _infoMessages = new TableInfo("messages", _columnsMessages, new HashSet<TableInfo.ForeignKey>(0), _indicesMessages);
        final TableInfo _existingMessages = TableInfo.read(_db, "messages");
        if (!_infoMessages.equals(_existingMessages)) {
          return new RoomOpenHelper.ValidationResult(false, "messages(com.lanvino.common.controller.im.roomdb.entities.Message).\n"
                  + " Expected:\n" + _infoMessages + "\n"
                  + " Found:\n" + _existingMessages);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Writes to rooms or messages notify observers of those tables; there are no views or shadow
    // tables to map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "rooms", "messages");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the database allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `rooms`");
      _db.execSQL("DELETE FROM `messages`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The WAL checkpoint runs only after the transaction ends, pushing the logged deletes into
      // the main file before VACUUM.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so when a caller's outer transaction is still open the
      // file is not compacted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ChatRoomDao getChatRoomDao() {
    // Once the DAO exists this is a fast path with no lock; the check inside the lock stops two
    // threads from building two DAOs.
    if (_chatRoomDao != null) {
      return _chatRoomDao;
    } else {
      synchronized (this) {
        if (_chatRoomDao == null) {
          _chatRoomDao = new ChatRoomDao_Impl(this);
        }
        return _chatRoomDao;
      }
    }
  }

  @Override
  public MessageDao getMessageDao() {
    // Uses the same once-only creation as getChatRoomDao, guarded by the same lock.
    if (_messageDao != null) {
      return _messageDao;
    } else {
      synchronized (this) {
        if (_messageDao == null) {
          _messageDao = new MessageDao_Impl(this);
        }
        return _messageDao;
      }
    }
  }
}
