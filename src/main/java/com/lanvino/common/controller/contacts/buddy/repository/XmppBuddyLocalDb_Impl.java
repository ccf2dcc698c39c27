/*
 * Creates and opens the SQLite schema behind an XMPP buddy store: one `buddies` table for each
 * contact's identity and vCard fields, plus `phones` and `emails` tables whose rows point back to
 * a buddy through `xmpp_buddy_id`. Room's open helper calls the delegate below to create the
 * tables on a fresh file, drop them on a destructive migration, and check after each open that the
 * live schema still matches what the entities expect. An invalidation tracker watches the three
 * tables, `clearAllTables` wipes their rows, and the three DAO getters each build their DAO once
 * and share it with every caller.
 */
package com.lanvino.common.controller.contacts.buddy.repository;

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
 * The three DAO fields are volatile so that a DAO built under the lock in one thread is seen fully
 * built by a later lock-free read in another thread.
 */
public final class XmppBuddyLocalDb_Impl extends XmppBuddyLocalDb {
  private volatile BuddyDao _buddyDao;

  private volatile VCardPhoneDao _vCardPhoneDao;

  private volatile VCardEmailDao _vCardEmailDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is built with schema version 3. The callbacks below run in Room's order: create
    // or migrate, then validate, then open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // `group` is quoted because GROUP is an SQL keyword. Without the backquotes this statement
        // and every query on that column would fail to parse.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `buddies` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `account_identifier` TEXT NOT NULL, `bare_jid` TEXT NOT NULL, `display_name` TEXT, `group` TEXT, `vc_prefix` TEXT, `vc_given_name` TEXT, `vc_middle_name` TEXT, `vc_family_name` TEXT, `vc_suffix` TEXT, `vc_formatted_name` TEXT, `vc_organization` TEXT, `vc_softphone` TEXT, `vc_url` TEXT, `vc_collab` TEXT, `vc_avatar` BLOB)");
        // Lookups of a buddy by account or by bare JID use these two non-unique indexes. Duplicate
        // JIDs or accounts are therefore allowed by the schema.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_buddies_account_identifier` ON `buddies` (`account_identifier`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_buddies_bare_jid` ON `buddies` (`bare_jid`)");
        // Each phone type flag is stored as INTEGER NOT NULL, so one number can carry several
        // types at once, for example both cell and work set to 1.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `phones` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `xmpp_buddy_id` INTEGER NOT NULL, `phoneNumber` TEXT NOT NULL, `is_preferred` INTEGER NOT NULL, `type_cell` INTEGER NOT NULL, `type_home` INTEGER NOT NULL, `type_work` INTEGER NOT NULL, `type_voice` INTEGER NOT NULL, `type_fax` INTEGER NOT NULL, `type_pager` INTEGER NOT NULL, `type_video` INTEGER NOT NULL, `type_bbs` INTEGER NOT NULL, `type_modem` INTEGER NOT NULL, `type_isdn` INTEGER NOT NULL, `type_pcs` INTEGER NOT NULL)");
        // `xmpp_buddy_id` is indexed but has no foreign key. Deleting a buddy therefore leaves its
        // phone and email rows in place unless the caller removes them itself.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_phones_xmpp_buddy_id` ON `phones` (`xmpp_buddy_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `emails` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `xmpp_buddy_id` INTEGER NOT NULL, `email_address` TEXT NOT NULL, `is_preferred` INTEGER NOT NULL, `type_home` INTEGER NOT NULL, `type_work` INTEGER NOT NULL, `type_internet` INTEGER NOT NULL, `type_x400` INTEGER NOT NULL)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_emails_xmpp_buddy_id` ON `emails` (`xmpp_buddy_id`)");
        // The master table holds one row under a fixed id, and INSERT OR REPLACE keeps it at one
        // row. Its hash must equal the first hash passed to `RoomOpenHelper` below; if the two
        // differ, opening an existing file fails the identity check.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '82996528af0523a8a9deaa25a8144232')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the three entity tables are dropped. The listeners are then told that data was
        // lost, so they can react to the destructive migration.
        _db.execSQL("DROP TABLE IF EXISTS `buddies`");
        _db.execSQL("DROP TABLE IF EXISTS `phones`");
        _db.execSQL("DROP TABLE IF EXISTS `emails`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // This runs only when the file was just created, after `createAllTables`. It is not called
        // on later opens.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database must be stored before the invalidation tracker starts, because the tracker
        // and the DAOs reach the database through this field.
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
        // This clears any full-text sync triggers before migrating. The schema has no FTS tables,
        // so normally there is nothing to drop.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing is needed after a migration. Schema checking happens in `onValidateSchema`.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The map size matches the sixteen columns in the `buddies` CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsBuddies = new HashMap<String, TableInfo.Column>(16);
        // The Column arguments are name, SQL type, not-null, position in the primary key (0 means
        // not part of it), and default value. For example, `id` is required and is the first and
        // only key column.
        _columnsBuddies.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuddies.put("account_identifier", new TableInfo.Column("account_identifier", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuddies.put("bare_jid", new TableInfo.Column("bare_jid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuddies.put("display_name", new TableInfo.Column("display_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuddies.put("group", new TableInfo.Column("group", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuddies.put("vc_prefix", new TableInfo.Column("vc_prefix", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuddies.put("vc_given_name", new TableInfo.Column("vc_given_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuddies.put("vc_middle_name", new TableInfo.Column("vc_middle_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuddies.put("vc_family_name", new TableInfo.Column("vc_family_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuddies.put("vc_suffix", new TableInfo.Column("vc_suffix", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuddies.put("vc_formatted_name", new TableInfo.Column("vc_formatted_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuddies.put("vc_organization", new TableInfo.Column("vc_organization", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuddies.put("vc_softphone", new TableInfo.Column("vc_softphone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuddies.put("vc_url", new TableInfo.Column("vc_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuddies.put("vc_collab", new TableInfo.Column("vc_collab", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBuddies.put("vc_avatar", new TableInfo.Column("vc_avatar", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty foreign-key sets are expected. A table that had gained a foreign key would fail to
        // match here.
        final HashSet<TableInfo.ForeignKey> _foreignKeysBuddies = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBuddies = new HashSet<TableInfo.Index>(2);
        _indicesBuddies.add(new TableInfo.Index("index_buddies_account_identifier", false, Arrays.asList("account_identifier")));
        _indicesBuddies.add(new TableInfo.Index("index_buddies_bare_jid", false, Arrays.asList("bare_jid")));
        final TableInfo _infoBuddies = new TableInfo("buddies", _columnsBuddies, _foreignKeysBuddies, _indicesBuddies);
        // The actual table shape is read from the open database, and the whole description
        // (columns, keys and indexes) is compared. A missing index, such as
        // `index_buddies_bare_jid`, is enough to fail.
        final TableInfo _existingBuddies = TableInfo.read(_db, "buddies");
        // Checking stops at the first table that differs. The returned message names that table's
        // entity and lists the expected and found shapes, so if both `buddies` and `phones`
        // differ, only `buddies` is reported.
        if (! _infoBuddies.equals(_existingBuddies)) {
          return new RoomOpenHelper.ValidationResult(false, "buddies(com.lanvino.common.controller.contacts.buddy.repository.XmppBuddyEntity).\n"
                  + " Expected:\n" + _infoBuddies + "\n"
                  + " Found:\n" + _existingBuddies);
        }
        // The phones description lists 15 columns: id, buddy id, number, preferred flag and eleven
        // type flags.
        final HashMap<String, TableInfo.Column> _columnsPhones = new HashMap<String, TableInfo.Column>(15);
        _columnsPhones.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("xmpp_buddy_id", new TableInfo.Column("xmpp_buddy_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("phoneNumber", new TableInfo.Column("phoneNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("is_preferred", new TableInfo.Column("is_preferred", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("type_cell", new TableInfo.Column("type_cell", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("type_home", new TableInfo.Column("type_home", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("type_work", new TableInfo.Column("type_work", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("type_voice", new TableInfo.Column("type_voice", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("type_fax", new TableInfo.Column("type_fax", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("type_pager", new TableInfo.Column("type_pager", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("type_video", new TableInfo.Column("type_video", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("type_bbs", new TableInfo.Column("type_bbs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("type_modem", new TableInfo.Column("type_modem", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("type_isdn", new TableInfo.Column("type_isdn", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhones.put("type_pcs", new TableInfo.Column("type_pcs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPhones = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPhones = new HashSet<TableInfo.Index>(1);
        _indicesPhones.add(new TableInfo.Index("index_phones_xmpp_buddy_id", false, Arrays.asList("xmpp_buddy_id")));
        final TableInfo _infoPhones = new TableInfo("phones", _columnsPhones, _foreignKeysPhones, _indicesPhones);
        final TableInfo _existingPhones = TableInfo.read(_db, "phones");
        if (! _infoPhones.equals(_existingPhones)) {
          return new RoomOpenHelper.ValidationResult(false, "phones(com.lanvino.common.controller.contacts.buddy.repository.VCardPhoneEntity).\n"
                  + " Expected:\n" + _infoPhones + "\n"
                  + " Found:\n" + _existingPhones);
        }
        // The emails description lists 8 columns: id, buddy id, address, preferred flag and four
        // type flags.
        final HashMap<String, TableInfo.Column> _columnsEmails = new HashMap<String, TableInfo.Column>(8);
        _columnsEmails.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmails.put("xmpp_buddy_id", new TableInfo.Column("xmpp_buddy_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmails.put("email_address", new TableInfo.Column("email_address", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmails.put("is_preferred", new TableInfo.Column("is_preferred", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmails.put("type_home", new TableInfo.Column("type_home", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmails.put("type_work", new TableInfo.Column("type_work", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmails.put("type_internet", new TableInfo.Column("type_internet", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmails.put("type_x400", new TableInfo.Column("type_x400", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEmails = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEmails = new HashSet<TableInfo.Index>(1);
        _indicesEmails.add(new TableInfo.Index("index_emails_xmpp_buddy_id", false, Arrays.asList("xmpp_buddy_id")));
        final TableInfo _infoEmails = new TableInfo("emails", _columnsEmails, _foreignKeysEmails, _indicesEmails);
        final TableInfo _existingEmails = TableInfo.read(_db, "emails");
        if (! _infoEmails.equals(_existingEmails)) {
          return new RoomOpenHelper.ValidationResult(false, "emails(com.lanvino.common.controller.contacts.buddy.repository.VCardEmailEntity).\n"
                  + " Expected:\n" + _infoEmails + "\n"
                  + " Found:\n" + _existingEmails);
        }
        // The schema is reported valid only after all three tables have matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "82996528af0523a8a9deaa25a8144232", "0da6de9cb334950b53385ffb93758596");
    // The helper uses the context and file name from Room's configuration, with the callback above
    // attached. Without that callback the tables would never be created or validated.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration creates the helper, so the SQLite implementation
    // underneath can be swapped without changing this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The maps are empty because there are no FTS shadow tables and no views. Only the three named
    // tables produce change notifications.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "buddies","phones","emails");
  }

  @Override
  public void clearAllTables() {
    // This throws if called on the main thread, because deleting every row and running VACUUM
    // block the caller.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes run in one transaction, so if one fails none of them take effect once
      // `endTransaction` runs without the success mark.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `buddies`");
      _db.execSQL("DELETE FROM `phones`");
      _db.execSQL("DELETE FROM `emails`");
      super.setTransactionSuccessful();
    } finally {
      // Ending the transaction happens in `finally`, so the transaction is closed even when a
      // delete throws.
      super.endTransaction();
      // A full WAL checkpoint writes the logged changes into the main file before VACUUM rebuilds
      // it. The returned cursor is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses to run VACUUM inside a transaction. If the caller was already in an outer
      // transaction, VACUUM is skipped and the rows stay deleted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public BuddyDao buddyDao() {
    // After the first call this lock-free read returns the cached DAO. The check inside
    // `synchronized` stops two threads that both saw null from each building their own instance.
    if (_buddyDao != null) {
      return _buddyDao;
    } else {
      synchronized(this) {
        if(_buddyDao == null) {
          _buddyDao = new BuddyDao_Impl(this);
        }
        return _buddyDao;
      }
    }
  }

  @Override
  public VCardPhoneDao phoneDao() {
    // This uses the same lazy, checked-twice pattern as `buddyDao`, locking on the database
    // object.
    if (_vCardPhoneDao != null) {
      return _vCardPhoneDao;
    } else {
      synchronized(this) {
        if(_vCardPhoneDao == null) {
          _vCardPhoneDao = new VCardPhoneDao_Impl(this);
        }
        return _vCardPhoneDao;
      }
    }
  }

  @Override
  public VCardEmailDao emailDao() {
    // This uses the same lazy, checked-twice pattern as `buddyDao`, so every caller shares a
    // single email DAO per database instance.
    if (_vCardEmailDao != null) {
      return _vCardEmailDao;
    } else {
      synchronized(this) {
        if(_vCardEmailDao == null) {
          _vCardEmailDao = new VCardEmailDao_Impl(this);
        }
        return _vCardEmailDao;
      }
    }
  }
}
