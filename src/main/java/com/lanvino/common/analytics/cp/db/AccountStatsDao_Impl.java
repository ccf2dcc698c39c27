/*
 * Stores and reads per-user, per-account counters (failed registrations, outgoing and incoming
 * IMs) in the account_stats table through a RoomDatabase. The constructor builds three reusable
 * statement helpers once: an insert, an update keyed by id and a delete by username. insert,
 * update and deleteForUser each run their helper inside a transaction. The two get overloads bind
 * their arguments, run a SELECT and map each cursor row into an AccountStats, closing the cursor
 * and releasing the query in finally blocks. Every method first checks that it is not being called
 * from inside a suspending transaction.
 */
package com.lanvino.common.analytics.cp.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * All state is final and set in the constructor, and the instance is bound to the database passed
 * in.
 */
public final class AccountStatsDao_Impl implements AccountStatsDao {
  private final RoomDatabase __db;

  /**
   * Used only by insert; turns an AccountStats into the six bound values of the INSERT.
   */
  private final EntityInsertionAdapter<AccountStats> __insertionAdapterOfAccountStats;

  /**
   * Used only by update; binds the same six columns plus the id again for the WHERE clause.
   */
  private final EntityDeletionOrUpdateAdapter<AccountStats> __updateAdapterOfAccountStats;

  /**
   * Shared by every deleteForUser call; each call must pair acquire with release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteForUser;

  public AccountStatsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAccountStats = new EntityInsertionAdapter<AccountStats>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL before it reaches the table, so an entity built
        // with id 0 is stored without that literal id, while a nonzero id such as 5 is written as
        // 5 and, with OR REPLACE, a constraint conflict deletes the clashing row instead of
        // failing.
        return "INSERT OR REPLACE INTO `account_stats` (`id`,`username`,`account_identifier`,`failed_registrations`,`outgoing_ims`,`incoming_ims`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AccountStats value) {
        stmt.bindLong(1, value.getId());
        // Null strings are bound as SQL NULL through bindNull and never passed to bindString.
        if (value.getUsername() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUsername());
        }
        if (value.getAccountIdentifier() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAccountIdentifier());
        }
        stmt.bindLong(4, value.getFailedRegistrations());
        stmt.bindLong(5, value.getOutgoingIms());
        stmt.bindLong(6, value.getIncomingIms());
      }
    };
    this.__updateAdapterOfAccountStats = new EntityDeletionOrUpdateAdapter<AccountStats>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a constraint conflict during the update removes the clashing row rather
        // than aborting the statement.
        return "UPDATE OR REPLACE `account_stats` SET `id` = ?,`username` = ?,`account_identifier` = ?,`failed_registrations` = ?,`outgoing_ims` = ?,`incoming_ims` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AccountStats value) {
        stmt.bindLong(1, value.getId());
        if (value.getUsername() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUsername());
        }
        if (value.getAccountIdentifier() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAccountIdentifier());
        }
        stmt.bindLong(4, value.getFailedRegistrations());
        stmt.bindLong(5, value.getOutgoingIms());
        stmt.bindLong(6, value.getIncomingIms());
        // Parameter 7 is the WHERE id and repeats parameter 1, so the row keeps its id: an entity
        // with id 7 rewrites row 7 in place, and if no row has id 7 nothing changes and the count
        // is 0.
        stmt.bindLong(7, value.getId());
      }
    };
    this.__preparedStmtOfDeleteForUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only matches on username, so it removes the rows for every account of that user at once.
        final String _query = "\nDELETE\nFROM account_stats\nWHERE username = ?\n";
        return _query;
      }
    };
  }

  @Override
  public long insert(final AccountStats accountStats) {
    // Fails fast if called from inside a suspending transaction, before any transaction is opened
    // here.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the written row; with an id of 0 this is the id SQLite assigned.
      final long _result = __insertionAdapterOfAccountStats.insertAndReturnId(accountStats);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // endTransaction commits only if setTransactionSuccessful was reached; an exception from the
      // adapter skips it and the work is rolled back.
      __db.endTransaction();
    }
  }

  @Override
  public int update(final AccountStats accountStats) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows changed, so the result is 0 or the count matched by id.
      _total += __updateAdapterOfAccountStats.handle(accountStats);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteForUser(final String username) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken here and has to be returned through release, which the finally
    // block below does.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteForUser.acquire();
    int _argIndex = 1;
    // A null username is bound as NULL; since username = NULL is never true in SQL, the delete
    // then removes nothing.
    if (username == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, username);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends and even when the delete throws, so the shared
      // statement is available to the next call.
      __preparedStmtOfDeleteForUser.release(_stmt);
    }
  }

  @Override
  public AccountStats get(final String username, final String accountSipId) {
    // Both parameters must match; a null in either binds NULL, which matches no row, so the method
    // returns null.
    final String _sql = "\nSELECT *\nFROM account_stats\nWHERE username = ?\n  AND account_identifier = ?\n  ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (username == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, username);
    }
    _argIndex = 2;
    if (accountSipId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, accountSipId);
    }
    __db.assertNotSuspendingTransaction();
    // The cursor is opened outside any transaction; it is closed in the finally block below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before reading rows, and a missing column
      // throws instead of reading the wrong one.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfAccountIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "account_identifier");
      final int _cursorIndexOfFailedRegistrations = CursorUtil.getColumnIndexOrThrow(_cursor, "failed_registrations");
      final int _cursorIndexOfOutgoingIms = CursorUtil.getColumnIndexOrThrow(_cursor, "outgoing_ims");
      final int _cursorIndexOfIncomingIms = CursorUtil.getColumnIndexOrThrow(_cursor, "incoming_ims");
      final AccountStats _result;
      // Only the first row is read; if several rows share the username and account identifier,
      // which one comes first is not fixed because the query has no ORDER BY.
      if (_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpUsername;
        if (_cursor.isNull(_cursorIndexOfUsername)) {
          _tmpUsername = null;
        } else {
          _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
        }
        final String _tmpAccountIdentifier;
        if (_cursor.isNull(_cursorIndexOfAccountIdentifier)) {
          _tmpAccountIdentifier = null;
        } else {
          _tmpAccountIdentifier = _cursor.getString(_cursorIndexOfAccountIdentifier);
        }
        final int _tmpFailedRegistrations;
        // The three counters are read as int while id is read as long, matching the types passed
        // to the AccountStats constructor.
        _tmpFailedRegistrations = _cursor.getInt(_cursorIndexOfFailedRegistrations);
        final int _tmpOutgoingIms;
        _tmpOutgoingIms = _cursor.getInt(_cursorIndexOfOutgoingIms);
        final int _tmpIncomingIms;
        _tmpIncomingIms = _cursor.getInt(_cursorIndexOfIncomingIms);
        _result = new AccountStats(_tmpId,_tmpUsername,_tmpAccountIdentifier,_tmpFailedRegistrations,_tmpOutgoingIms,_tmpIncomingIms);
      } else {
        // No matching row gives null rather than an exception, so callers must check for it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The query object goes back to its pool only after the cursor is closed.
      _statement.release();
    }
  }

  @Override
  public List<AccountStats> get(final String username) {
    // Returns all of the user's accounts; a null username binds NULL and so yields an empty list.
    final String _sql = "\nSELECT *\nFROM account_stats\nWHERE username = ?  \n  ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (username == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, username);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfAccountIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "account_identifier");
      final int _cursorIndexOfFailedRegistrations = CursorUtil.getColumnIndexOrThrow(_cursor, "failed_registrations");
      final int _cursorIndexOfOutgoingIms = CursorUtil.getColumnIndexOrThrow(_cursor, "outgoing_ims");
      final int _cursorIndexOfIncomingIms = CursorUtil.getColumnIndexOrThrow(_cursor, "incoming_ims");
      // Sized to the row count up front; with no rows the method returns an empty list, never
      // null.
      final List<AccountStats> _result = new ArrayList<AccountStats>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits every row exactly once.
      while(_cursor.moveToNext()) {
        final AccountStats _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpUsername;
        if (_cursor.isNull(_cursorIndexOfUsername)) {
          _tmpUsername = null;
        } else {
          _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
        }
        final String _tmpAccountIdentifier;
        if (_cursor.isNull(_cursorIndexOfAccountIdentifier)) {
          _tmpAccountIdentifier = null;
        } else {
          _tmpAccountIdentifier = _cursor.getString(_cursorIndexOfAccountIdentifier);
        }
        final int _tmpFailedRegistrations;
        _tmpFailedRegistrations = _cursor.getInt(_cursorIndexOfFailedRegistrations);
        final int _tmpOutgoingIms;
        _tmpOutgoingIms = _cursor.getInt(_cursorIndexOfOutgoingIms);
        final int _tmpIncomingIms;
        _tmpIncomingIms = _cursor.getInt(_cursorIndexOfIncomingIms);
        _item = new AccountStats(_tmpId,_tmpUsername,_tmpAccountIdentifier,_tmpFailedRegistrations,_tmpOutgoingIms,_tmpIncomingIms);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Same cleanup order as the single-row get: cursor first, then the pooled query.
      _statement.release();
    }
  }
}
