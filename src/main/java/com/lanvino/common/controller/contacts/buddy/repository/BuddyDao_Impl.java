/*
 * Implements the buddy DAO on a Room database for the buddies table, turning each XmppBuddyEntity
 * into a sixteen-column row and back. The constructor builds four reusable statement helpers:
 * insert-or-replace, delete by id, update by id, and delete all. The write methods run these
 * inside their own transactions. The three read methods fill a RoomSQLiteQuery, walk the resulting
 * cursor and rebuild entities column by column. Every public method first calls
 * assertNotSuspendingTransaction. The read methods and deleteAllInTable hand back their cursor,
 * pooled query or shared statement in a finally block, so an exception still returns them.
 */
package com.lanvino.common.controller.contacts.buddy.repository;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BuddyDao_Impl implements BuddyDao {
  // The database that every adapter and query is bound to. It supplies the transaction calls and
  // the query entry point used by each method.
  private final RoomDatabase __db;

  // Prepared once per DAO and reused for every insert call.
  private final EntityInsertionAdapter<XmppBuddyEntity> __insertionAdapterOfXmppBuddyEntity;

  // Deletes by primary key only; the other fields of the passed entity play no part.
  private final EntityDeletionOrUpdateAdapter<XmppBuddyEntity> __deletionAdapterOfXmppBuddyEntity;

  // Rewrites all sixteen columns of the row whose id equals the entity's id.
  private final EntityDeletionOrUpdateAdapter<XmppBuddyEntity> __updateAdapterOfXmppBuddyEntity;

  // Shared statement for deleteAllInTable. It is acquired and released around each call so later
  // calls can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllInTable;

  // Builds all four statement helpers up front so that each later call reuses the same SQL text,
  // all tied to the one database passed in.
  public BuddyDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The binding order below must match the column list in the query: position 1 is id, 2 is the
    // account identifier, 3 is the bare JID, and so on up to 16 for the avatar blob.
    this.__insertionAdapterOfXmppBuddyEntity = new EntityInsertionAdapter<XmppBuddyEntity>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row that clashes on a unique or primary key is removed and the new
        // one written, instead of the insert failing. nullif(?, 0) turns an id of 0 into NULL, so
        // an entity with id 0 gets a key chosen by SQLite when id is an integer primary key, while
        // a non-zero id targets that exact row.
        return "INSERT OR REPLACE INTO `buddies` (`id`,`account_identifier`,`bare_jid`,`display_name`,`group`,`vc_prefix`,`vc_given_name`,`vc_middle_name`,`vc_family_name`,`vc_suffix`,`vc_formatted_name`,`vc_organization`,`vc_softphone`,`vc_url`,`vc_collab`,`vc_avatar`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, XmppBuddyEntity value) {
        // The id is a primitive long, so it is bound directly. Each other column is checked first,
        // and a Java null goes through bindNull rather than bindString or bindBlob.
        stmt.bindLong(1, value.getId());
        if (value.getAccountIdentifier() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAccountIdentifier());
        }
        if (value.getBareJid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBareJid());
        }
        if (value.getDisplayName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDisplayName());
        }
        if (value.getGroup() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getGroup());
        }
        if (value.getVcardPrefix() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getVcardPrefix());
        }
        if (value.getVcardGivenName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getVcardGivenName());
        }
        if (value.getVcardMiddleName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getVcardMiddleName());
        }
        if (value.getVcardFamilyName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getVcardFamilyName());
        }
        if (value.getVcardSuffix() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getVcardSuffix());
        }
        if (value.getVcardFormattedName() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getVcardFormattedName());
        }
        if (value.getVcardOrganization() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getVcardOrganization());
        }
        if (value.getVcardSoftphone() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getVcardSoftphone());
        }
        if (value.getVcardUrl() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getVcardUrl());
        }
        if (value.getVcardCollab() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getVcardCollab());
        }
        if (value.getVcardAvatar() == null) {
          stmt.bindNull(16);
        } else {
          // The avatar is the one byte-array column and is bound as a blob; the others are bound
          // as text.
          stmt.bindBlob(16, value.getVcardAvatar());
        }
      }
    };
    this.__deletionAdapterOfXmppBuddyEntity = new EntityDeletionOrUpdateAdapter<XmppBuddyEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `buddies` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, XmppBuddyEntity value) {
        // Only the primary key is bound, so any entity carrying a stored id removes that row,
        // whatever its other fields hold.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfXmppBuddyEntity = new EntityDeletionOrUpdateAdapter<XmppBuddyEntity>(__db) {
      @Override
      public String createQuery() {
        // The WHERE clause picks the row by id. OR REPLACE settles any unique-key clash caused by
        // the new values by removing the clashing row.
        return "UPDATE OR REPLACE `buddies` SET `id` = ?,`account_identifier` = ?,`bare_jid` = ?,`display_name` = ?,`group` = ?,`vc_prefix` = ?,`vc_given_name` = ?,`vc_middle_name` = ?,`vc_family_name` = ?,`vc_suffix` = ?,`vc_formatted_name` = ?,`vc_organization` = ?,`vc_softphone` = ?,`vc_url` = ?,`vc_collab` = ?,`vc_avatar` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, XmppBuddyEntity value) {
        // Parameters 1 to 16 are the new column values, in the same order as the insert binding.
        stmt.bindLong(1, value.getId());
        if (value.getAccountIdentifier() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAccountIdentifier());
        }
        if (value.getBareJid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBareJid());
        }
        if (value.getDisplayName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDisplayName());
        }
        if (value.getGroup() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getGroup());
        }
        if (value.getVcardPrefix() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getVcardPrefix());
        }
        if (value.getVcardGivenName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getVcardGivenName());
        }
        if (value.getVcardMiddleName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getVcardMiddleName());
        }
        if (value.getVcardFamilyName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getVcardFamilyName());
        }
        if (value.getVcardSuffix() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getVcardSuffix());
        }
        if (value.getVcardFormattedName() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getVcardFormattedName());
        }
        if (value.getVcardOrganization() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getVcardOrganization());
        }
        if (value.getVcardSoftphone() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getVcardSoftphone());
        }
        if (value.getVcardUrl() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getVcardUrl());
        }
        if (value.getVcardCollab() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getVcardCollab());
        }
        if (value.getVcardAvatar() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindBlob(16, value.getVcardAvatar());
        }
        // Parameter 17 feeds the WHERE clause. Because it is the same id as parameter 1, an update
        // never moves a row to a different key, and an entity whose id matches no row changes
        // nothing.
        stmt.bindLong(17, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAllInTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row of the table is removed. The newlines and spaces
        // are only layout inside the SQL text.
        final String _query = "\nDELETE\nFROM buddies\n    ";
        return _query;
      }
    };
  }

  // Returns the SQLite rowid of the written row, which for an integer primary key is the id
  // itself. Per the SupportSQLiteStatement contract, a failed insert yields -1.
  @Override
  public long insert(final XmppBuddyEntity buddy) {
    // Throws if called from inside a suspending Room transaction, where this blocking call is not
    // allowed. The same guard opens every public method here.
    __db.assertNotSuspendingTransaction();
    // The pattern is begin, mark successful, end. If the adapter throws, setTransactionSuccessful
    // is skipped and endTransaction in the finally block rolls the write back.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfXmppBuddyEntity.insertAndReturnId(buddy);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final XmppBuddyEntity buddy) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted, which this void method drops. An id not in the
      // table deletes nothing and raises no error.
      __deletionAdapterOfXmppBuddyEntity.handle(buddy);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final XmppBuddyEntity buddy) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An id not present updates zero rows and the count is discarded, so callers get no sign
      // that nothing changed.
      __updateAdapterOfXmppBuddyEntity.handle(buddy);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllInTable() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released only after endTransaction, so
    // the shared statement is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllInTable.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete reports how many rows were removed; that count goes unused.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllInTable.release(_stmt);
    }
  }

  @Override
  public List<XmppBuddyEntity> getAllBuddies() {
    final String _sql = "\nSELECT *\nFROM buddies\n";
    // Takes zero bind arguments because the SQL has no placeholders. The pooled query object is
    // handed back in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs without an explicit transaction. false asks Room not to copy the cursor first, and null
    // means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once per query rather than once per row. A missing
      // column throws at this point instead of reading the wrong field later.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAccountIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "account_identifier");
      final int _cursorIndexOfBareJid = CursorUtil.getColumnIndexOrThrow(_cursor, "bare_jid");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "display_name");
      final int _cursorIndexOfGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "group");
      final int _cursorIndexOfVcardPrefix = CursorUtil.getColumnIndexOrThrow(_cursor, "vc_prefix");
      final int _cursorIndexOfVcardGivenName = CursorUtil.getColumnIndexOrThrow(_cursor, "vc_given_name");
      final int _cursorIndexOfVcardMiddleName = CursorUtil.getColumnIndexOrThrow(_cursor, "vc_middle_name");
      final int _cursorIndexOfVcardFamilyName = CursorUtil.getColumnIndexOrThrow(_cursor, "vc_family_name");
      final int _cursorIndexOfVcardSuffix = CursorUtil.getColumnIndexOrThrow(_cursor, "vc_suffix");
      final int _cursorIndexOfVcardFormattedName = CursorUtil.getColumnIndexOrThrow(_cursor, "vc_formatted_name");
      final int _cursorIndexOfVcardOrganization = CursorUtil.getColumnIndexOrThrow(_cursor, "vc_organization");
      final int _cursorIndexOfVcardSoftphone = CursorUtil.getColumnIndexOrThrow(_cursor, "vc_softphone");
      final int _cursorIndexOfVcardUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "vc_url");
      final int _cursorIndexOfVcardCollab = CursorUtil.getColumnIndexOrThrow(_cursor, "vc_collab");
      final int _cursorIndexOfVcardAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "vc_avatar");
      // Sized to the row count, so an empty table gives an empty list, never null.
      final List<XmppBuddyEntity> _result = new ArrayList<XmppBuddyEntity>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row once and the loop
      // body never runs on an empty result.
      while(_cursor.moveToNext()) {
        final XmppBuddyEntity _item;
        final long _tmpId;
        // id is read as a primitive long with no null check. Each nullable column below is tested
        // with isNull first, so a SQL NULL becomes a Java null.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpAccountIdentifier;
        if (_cursor.isNull(_cursorIndexOfAccountIdentifier)) {
          _tmpAccountIdentifier = null;
        } else {
          _tmpAccountIdentifier = _cursor.getString(_cursorIndexOfAccountIdentifier);
        }
        final String _tmpBareJid;
        if (_cursor.isNull(_cursorIndexOfBareJid)) {
          _tmpBareJid = null;
        } else {
          _tmpBareJid = _cursor.getString(_cursorIndexOfBareJid);
        }
        final String _tmpDisplayName;
        if (_cursor.isNull(_cursorIndexOfDisplayName)) {
          _tmpDisplayName = null;
        } else {
          _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        }
        final String _tmpGroup;
        if (_cursor.isNull(_cursorIndexOfGroup)) {
          _tmpGroup = null;
        } else {
          _tmpGroup = _cursor.getString(_cursorIndexOfGroup);
        }
        final String _tmpVcardPrefix;
        if (_cursor.isNull(_cursorIndexOfVcardPrefix)) {
          _tmpVcardPrefix = null;
        } else {
          _tmpVcardPrefix = _cursor.getString(_cursorIndexOfVcardPrefix);
        }
        final String _tmpVcardGivenName;
        if (_cursor.isNull(_cursorIndexOfVcardGivenName)) {
          _tmpVcardGivenName = null;
        } else {
          _tmpVcardGivenName = _cursor.getString(_cursorIndexOfVcardGivenName);
        }
        final String _tmpVcardMiddleName;
        if (_cursor.isNull(_cursorIndexOfVcardMiddleName)) {
          _tmpVcardMiddleName = null;
        } else {
          _tmpVcardMiddleName = _cursor.getString(_cursorIndexOfVcardMiddleName);
        }
        final String _tmpVcardFamilyName;
        if (_cursor.isNull(_cursorIndexOfVcardFamilyName)) {
          _tmpVcardFamilyName = null;
        } else {
          _tmpVcardFamilyName = _cursor.getString(_cursorIndexOfVcardFamilyName);
        }
        final String _tmpVcardSuffix;
        if (_cursor.isNull(_cursorIndexOfVcardSuffix)) {
          _tmpVcardSuffix = null;
        } else {
          _tmpVcardSuffix = _cursor.getString(_cursorIndexOfVcardSuffix);
        }
        final String _tmpVcardFormattedName;
        if (_cursor.isNull(_cursorIndexOfVcardFormattedName)) {
          _tmpVcardFormattedName = null;
        } else {
          _tmpVcardFormattedName = _cursor.getString(_cursorIndexOfVcardFormattedName);
        }
        final String _tmpVcardOrganization;
        if (_cursor.isNull(_cursorIndexOfVcardOrganization)) {
          _tmpVcardOrganization = null;
        } else {
          _tmpVcardOrganization = _cursor.getString(_cursorIndexOfVcardOrganization);
        }
        final String _tmpVcardSoftphone;
        if (_cursor.isNull(_cursorIndexOfVcardSoftphone)) {
          _tmpVcardSoftphone = null;
        } else {
          _tmpVcardSoftphone = _cursor.getString(_cursorIndexOfVcardSoftphone);
        }
        final String _tmpVcardUrl;
        if (_cursor.isNull(_cursorIndexOfVcardUrl)) {
          _tmpVcardUrl = null;
        } else {
          _tmpVcardUrl = _cursor.getString(_cursorIndexOfVcardUrl);
        }
        final String _tmpVcardCollab;
        if (_cursor.isNull(_cursorIndexOfVcardCollab)) {
          _tmpVcardCollab = null;
        } else {
          _tmpVcardCollab = _cursor.getString(_cursorIndexOfVcardCollab);
        }
        // The avatar is read back as raw bytes, mirroring the blob binding on write.
        final byte[] _tmpVcardAvatar;
        if (_cursor.isNull(_cursorIndexOfVcardAvatar)) {
          _tmpVcardAvatar = null;
        } else {
          _tmpVcardAvatar = _cursor.getBlob(_cursorIndexOfVcardAvatar);
        }
        // The argument order matches the column order of the insert statement. Swapping two String
        // arguments here would still compile but would mix up fields.
        _item = new XmppBuddyEntity(_tmpId,_tmpAccountIdentifier,_tmpBareJid,_tmpDisplayName,_tmpGroup,_tmpVcardPrefix,_tmpVcardGivenName,_tmpVcardMiddleName,_tmpVcardFamilyName,_tmpVcardSuffix,_tmpVcardFormattedName,_tmpVcardOrganization,_tmpVcardSoftphone,_tmpVcardUrl,_tmpVcardCollab,_tmpVcardAvatar);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if a column lookup or row read throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the buddies whose account identifier is one of the given values. The SQL is built on
  // each call because the number of placeholders depends on the list size.
  @Override
  public List<XmppBuddyEntity> getAllBuddies(List<String> filterAccountIdentifiers) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("\n");
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append("\n");
    _stringBuilder.append("FROM buddies");
    _stringBuilder.append("\n");
    _stringBuilder.append("WHERE account_identifier IN (");
    final int _inputSize = filterAccountIdentifiers.size();
    // Appends one ? per element, joined by commas. For three identifiers the clause reads
    // account_identifier IN (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    _stringBuilder.append("\n");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the list size, since the IN list holds the only placeholders.
    final int _argCount = 0 + _inputSize;
    // Takes a pooled query object sized for _argCount bindings. It must be released, which happens
    // in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Bind positions start at 1, following SQLite's numbering, and advance once per element in
    // list order. For example, ["a","b"] binds "a" at 1 and "b" at 2.
    for (String _item : filterAccountIdentifiers) {
      // A null identifier is bound as NULL. NULL never compares equal under IN, so that entry
      // matches no row.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    // All binding is done before the query runs. The cursor handling below is the same as in the
    // unfiltered getAllBuddies.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAccountIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "account_identifier");
      final int _cursorIndexOfBareJid = CursorUtil.getColumnIndexOrThrow(_cursor, "bare_jid");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "display_name");
      final int _cursorIndexOfGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "group");
      final int _cursorIndexOfVcardPrefix = CursorUtil.getColumnIndexOrThrow(_cursor, "vc_prefix");
      final int _cursorIndexOfVcardGivenName = CursorUtil.getColumnIndexOrThrow(_cursor, "vc_given_name");
      final int _cursorIndexOfVcardMiddleName = CursorUtil.getColumnIndexOrThrow(_cursor, "vc_middle_name");
      final int _cursorIndexOfVcardFamilyName = CursorUtil.getColumnIndexOrThrow(_cursor, "vc_family_name");
      final int _cursorIndexOfVcardSuffix = CursorUtil.getColumnIndexOrThrow(_cursor, "vc_suffix");
      final int _cursorIndexOfVcardFormattedName = CursorUtil.getColumnIndexOrThrow(_cursor, "vc_formatted_name");
      final int _cursorIndexOfVcardOrganization = CursorUtil.getColumnIndexOrThrow(_cursor, "vc_organization");
      final int _cursorIndexOfVcardSoftphone = CursorUtil.getColumnIndexOrThrow(_cursor, "vc_softphone");
      final int _cursorIndexOfVcardUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "vc_url");
      final int _cursorIndexOfVcardCollab = CursorUtil.getColumnIndexOrThrow(_cursor, "vc_collab");
      final int _cursorIndexOfVcardAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "vc_avatar");
      final List<XmppBuddyEntity> _result = new ArrayList<XmppBuddyEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final XmppBuddyEntity _item_1;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpAccountIdentifier;
        if (_cursor.isNull(_cursorIndexOfAccountIdentifier)) {
          _tmpAccountIdentifier = null;
        } else {
          _tmpAccountIdentifier = _cursor.getString(_cursorIndexOfAccountIdentifier);
        }
        final String _tmpBareJid;
        if (_cursor.isNull(_cursorIndexOfBareJid)) {
          _tmpBareJid = null;
        } else {
          _tmpBareJid = _cursor.getString(_cursorIndexOfBareJid);
        }
        final String _tmpDisplayName;
        if (_cursor.isNull(_cursorIndexOfDisplayName)) {
          _tmpDisplayName = null;
        } else {
          _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        }
        final String _tmpGroup;
        if (_cursor.isNull(_cursorIndexOfGroup)) {
          _tmpGroup = null;
        } else {
          _tmpGroup = _cursor.getString(_cursorIndexOfGroup);
        }
        final String _tmpVcardPrefix;
        if (_cursor.isNull(_cursorIndexOfVcardPrefix)) {
          _tmpVcardPrefix = null;
        } else {
          _tmpVcardPrefix = _cursor.getString(_cursorIndexOfVcardPrefix);
        }
        final String _tmpVcardGivenName;
        if (_cursor.isNull(_cursorIndexOfVcardGivenName)) {
          _tmpVcardGivenName = null;
        } else {
          _tmpVcardGivenName = _cursor.getString(_cursorIndexOfVcardGivenName);
        }
        final String _tmpVcardMiddleName;
        if (_cursor.isNull(_cursorIndexOfVcardMiddleName)) {
          _tmpVcardMiddleName = null;
        } else {
          _tmpVcardMiddleName = _cursor.getString(_cursorIndexOfVcardMiddleName);
        }
        final String _tmpVcardFamilyName;
        if (_cursor.isNull(_cursorIndexOfVcardFamilyName)) {
          _tmpVcardFamilyName = null;
        } else {
          _tmpVcardFamilyName = _cursor.getString(_cursorIndexOfVcardFamilyName);
        }
        final String _tmpVcardSuffix;
        if (_cursor.isNull(_cursorIndexOfVcardSuffix)) {
          _tmpVcardSuffix = null;
        } else {
          _tmpVcardSuffix = _cursor.getString(_cursorIndexOfVcardSuffix);
        }
        final String _tmpVcardFormattedName;
        if (_cursor.isNull(_cursorIndexOfVcardFormattedName)) {
          _tmpVcardFormattedName = null;
        } else {
          _tmpVcardFormattedName = _cursor.getString(_cursorIndexOfVcardFormattedName);
        }
        final String _tmpVcardOrganization;
        if (_cursor.isNull(_cursorIndexOfVcardOrganization)) {
          _tmpVcardOrganization = null;
        } else {
          _tmpVcardOrganization = _cursor.getString(_cursorIndexOfVcardOrganization);
        }
        final String _tmpVcardSoftphone;
        if (_cursor.isNull(_cursorIndexOfVcardSoftphone)) {
          _tmpVcardSoftphone = null;
        } else {
          _tmpVcardSoftphone = _cursor.getString(_cursorIndexOfVcardSoftphone);
        }
        final String _tmpVcardUrl;
        if (_cursor.isNull(_cursorIndexOfVcardUrl)) {
          _tmpVcardUrl = null;
        } else {
          _tmpVcardUrl = _cursor.getString(_cursorIndexOfVcardUrl);
        }
        final String _tmpVcardCollab;
        if (_cursor.isNull(_cursorIndexOfVcardCollab)) {
          _tmpVcardCollab = null;
        } else {
          _tmpVcardCollab = _cursor.getString(_cursorIndexOfVcardCollab);
        }
        final byte[] _tmpVcardAvatar;
        if (_cursor.isNull(_cursorIndexOfVcardAvatar)) {
          _tmpVcardAvatar = null;
        } else {
          _tmpVcardAvatar = _cursor.getBlob(_cursorIndexOfVcardAvatar);
        }
        // Uses the same column-to-argument order as the other readers, so all three stay in step
        // with the entity constructor.
        _item_1 = new XmppBuddyEntity(_tmpId,_tmpAccountIdentifier,_tmpBareJid,_tmpDisplayName,_tmpGroup,_tmpVcardPrefix,_tmpVcardGivenName,_tmpVcardMiddleName,_tmpVcardFamilyName,_tmpVcardSuffix,_tmpVcardFormattedName,_tmpVcardOrganization,_tmpVcardSoftphone,_tmpVcardUrl,_tmpVcardCollab,_tmpVcardAvatar);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up the buddy stored for one account identifier and bare JID pair, or returns null when
  // none exists.
  @Override
  public XmppBuddyEntity getBuddy(String accountIdentifier, String bareJid) {
    final String _sql = "\nSELECT *\nFROM buddies\nWHERE account_identifier = ? AND bare_jid = ?\n";
    // Exactly two placeholders, bound in order: 1 is the account identifier and 2 is the bare JID.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null argument binds NULL. Because = NULL is never true in SQL, the lookup then returns
    // null rather than finding rows whose column is null.
    if (accountIdentifier == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, accountIdentifier);
    }
    _argIndex = 2;
    if (bareJid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, bareJid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAccountIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "account_identifier");
      final int _cursorIndexOfBareJid = CursorUtil.getColumnIndexOrThrow(_cursor, "bare_jid");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "display_name");
      final int _cursorIndexOfGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "group");
      final int _cursorIndexOfVcardPrefix = CursorUtil.getColumnIndexOrThrow(_cursor, "vc_prefix");
      final int _cursorIndexOfVcardGivenName = CursorUtil.getColumnIndexOrThrow(_cursor, "vc_given_name");
      final int _cursorIndexOfVcardMiddleName = CursorUtil.getColumnIndexOrThrow(_cursor, "vc_middle_name");
      final int _cursorIndexOfVcardFamilyName = CursorUtil.getColumnIndexOrThrow(_cursor, "vc_family_name");
      final int _cursorIndexOfVcardSuffix = CursorUtil.getColumnIndexOrThrow(_cursor, "vc_suffix");
      final int _cursorIndexOfVcardFormattedName = CursorUtil.getColumnIndexOrThrow(_cursor, "vc_formatted_name");
      final int _cursorIndexOfVcardOrganization = CursorUtil.getColumnIndexOrThrow(_cursor, "vc_organization");
      final int _cursorIndexOfVcardSoftphone = CursorUtil.getColumnIndexOrThrow(_cursor, "vc_softphone");
      final int _cursorIndexOfVcardUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "vc_url");
      final int _cursorIndexOfVcardCollab = CursorUtil.getColumnIndexOrThrow(_cursor, "vc_collab");
      final int _cursorIndexOfVcardAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "vc_avatar");
      final XmppBuddyEntity _result;
      // Only the first row is read. If several rows share the pair, which one comes back depends
      // on SQLite's row order, since the query has no ORDER BY.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpAccountIdentifier;
        if (_cursor.isNull(_cursorIndexOfAccountIdentifier)) {
          _tmpAccountIdentifier = null;
        } else {
          _tmpAccountIdentifier = _cursor.getString(_cursorIndexOfAccountIdentifier);
        }
        final String _tmpBareJid;
        if (_cursor.isNull(_cursorIndexOfBareJid)) {
          _tmpBareJid = null;
        } else {
          _tmpBareJid = _cursor.getString(_cursorIndexOfBareJid);
        }
        final String _tmpDisplayName;
        if (_cursor.isNull(_cursorIndexOfDisplayName)) {
          _tmpDisplayName = null;
        } else {
          _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        }
        final String _tmpGroup;
        if (_cursor.isNull(_cursorIndexOfGroup)) {
          _tmpGroup = null;
        } else {
          _tmpGroup = _cursor.getString(_cursorIndexOfGroup);
        }
        final String _tmpVcardPrefix;
        if (_cursor.isNull(_cursorIndexOfVcardPrefix)) {
          _tmpVcardPrefix = null;
        } else {
          _tmpVcardPrefix = _cursor.getString(_cursorIndexOfVcardPrefix);
        }
        final String _tmpVcardGivenName;
        if (_cursor.isNull(_cursorIndexOfVcardGivenName)) {
          _tmpVcardGivenName = null;
        } else {
          _tmpVcardGivenName = _cursor.getString(_cursorIndexOfVcardGivenName);
        }
        final String _tmpVcardMiddleName;
        if (_cursor.isNull(_cursorIndexOfVcardMiddleName)) {
          _tmpVcardMiddleName = null;
        } else {
          _tmpVcardMiddleName = _cursor.getString(_cursorIndexOfVcardMiddleName);
        }
        final String _tmpVcardFamilyName;
        if (_cursor.isNull(_cursorIndexOfVcardFamilyName)) {
          _tmpVcardFamilyName = null;
        } else {
          _tmpVcardFamilyName = _cursor.getString(_cursorIndexOfVcardFamilyName);
        }
        final String _tmpVcardSuffix;
        if (_cursor.isNull(_cursorIndexOfVcardSuffix)) {
          _tmpVcardSuffix = null;
        } else {
          _tmpVcardSuffix = _cursor.getString(_cursorIndexOfVcardSuffix);
        }
        final String _tmpVcardFormattedName;
        if (_cursor.isNull(_cursorIndexOfVcardFormattedName)) {
          _tmpVcardFormattedName = null;
        } else {
          _tmpVcardFormattedName = _cursor.getString(_cursorIndexOfVcardFormattedName);
        }
        final String _tmpVcardOrganization;
        if (_cursor.isNull(_cursorIndexOfVcardOrganization)) {
          _tmpVcardOrganization = null;
        } else {
          _tmpVcardOrganization = _cursor.getString(_cursorIndexOfVcardOrganization);
        }
        final String _tmpVcardSoftphone;
        if (_cursor.isNull(_cursorIndexOfVcardSoftphone)) {
          _tmpVcardSoftphone = null;
        } else {
          _tmpVcardSoftphone = _cursor.getString(_cursorIndexOfVcardSoftphone);
        }
        final String _tmpVcardUrl;
        if (_cursor.isNull(_cursorIndexOfVcardUrl)) {
          _tmpVcardUrl = null;
        } else {
          _tmpVcardUrl = _cursor.getString(_cursorIndexOfVcardUrl);
        }
        final String _tmpVcardCollab;
        if (_cursor.isNull(_cursorIndexOfVcardCollab)) {
          _tmpVcardCollab = null;
        } else {
          _tmpVcardCollab = _cursor.getString(_cursorIndexOfVcardCollab);
        }
        final byte[] _tmpVcardAvatar;
        if (_cursor.isNull(_cursorIndexOfVcardAvatar)) {
          _tmpVcardAvatar = null;
        } else {
          _tmpVcardAvatar = _cursor.getBlob(_cursorIndexOfVcardAvatar);
        }
        _result = new XmppBuddyEntity(_tmpId,_tmpAccountIdentifier,_tmpBareJid,_tmpDisplayName,_tmpGroup,_tmpVcardPrefix,_tmpVcardGivenName,_tmpVcardMiddleName,_tmpVcardFamilyName,_tmpVcardSuffix,_tmpVcardFormattedName,_tmpVcardOrganization,_tmpVcardSoftphone,_tmpVcardUrl,_tmpVcardCollab,_tmpVcardAvatar);
      } else {
        // No matching row gives null rather than an exception, so callers must check the result.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and pooled query are released on both the found and the not-found paths.
      _cursor.close();
      _statement.release();
    }
  }
}
