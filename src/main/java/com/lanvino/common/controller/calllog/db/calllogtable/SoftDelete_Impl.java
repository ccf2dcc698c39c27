/*
 * Marks call log rows as deleted by setting their deleted column to 1, so the rows stay in the
 * calllog table. Rows are chosen by id, by a list of ids, by call type and user, or as all rows of
 * a user. deleteRest is the exception: it physically removes a user's rows beyond the newest
 * unflagged ones. Fixed-text statements are shared SharedSQLiteStatement objects acquired and
 * released on each call, while list-based statements are compiled on each call. Each method
 * asserts that no suspending transaction is active and runs its one statement in its own
 * transaction.
 */
package com.lanvino.common.controller.calllog.db.calllogtable;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SoftDelete_Impl implements SoftDelete {
  private final RoomDatabase __db;

  private final CallTypeConverter __callTypeConverter = new CallTypeConverter();

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteRest;

  public SoftDelete_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // In SQLite "==" is the same test as "="; a row that is already flagged simply stays
        // flagged.
        final String _query = "UPDATE calllog SET deleted = 1 WHERE id == ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A null user flags every row; a non-null user flags only rows whose provisioningUser
        // matches.
        final String _query = "UPDATE calllog SET deleted = 1 WHERE ? IS NULL OR provisioningUser IS ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteRest = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only non-flagged rows count toward the kept newest "amount". Flagged rows of the user
        // are therefore always deleted here. The subquery is limited to the same user, and a null
        // user deletes nothing.
        final String _query = "DELETE FROM calllog WHERE id NOT IN (SELECT id FROM calllog WHERE deleted = 0 AND provisioningUser = ?2 ORDER BY date DESC LIMIT ?1) AND provisioningUser = ?2";
        return _query;
      }
    };
  }

  @Override
  public void delete(final long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    // The update commits only once setTransactionSuccessful has run; a thrown exception leaves
    // endTransaction to roll it back.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Returned in finally so the shared statement can be reused after a failure.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void deleteAll(final String provisioningUser) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    int _argIndex = 1;
    // One user value feeds both placeholders: index 1 for the null test and index 2 for the match.
    if (provisioningUser == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, provisioningUser);
    }
    _argIndex = 2;
    if (provisioningUser == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, provisioningUser);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteRest(final int amount, final String provisioningUser) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRest.acquire();
    int _argIndex = 1;
    // Example with amount 2 and, newest first, rows A (unflagged), B (flagged), C (unflagged) and
    // D (unflagged): A and C are kept, while B and D are removed from the table.
    _stmt.bindLong(_argIndex, amount);
    _argIndex = 2;
    if (provisioningUser == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, provisioningUser);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteRest.release(_stmt);
    }
  }

  @Override
  public void delete(final List<Long> ids) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE calllog SET deleted = 1 WHERE id IN (");
    final int _inputSize = ids.size();
    // One placeholder per id. Null ids are bound as NULL below and match nothing.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final CallType[] types, final String provisioningUser) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE calllog SET deleted = 1 WHERE callType IN (");
    // Type values occupy indexes 1 to n, and the user fills n+1 and n+2 starting at _startArg.
    final int _inputSize = types.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND (");
    _stringBuilder.append("?");
    _stringBuilder.append(" IS NULL OR provisioningUser IS ");
    _stringBuilder.append("?");
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (CallType _item : types) {
      // The converter's string is what the callType column is compared with; a null result binds
      // NULL and flags nothing.
      final String _tmp = __callTypeConverter.fromCallType(_item);
      if (_tmp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _tmp);
      }
      _argIndex ++;
    }
    final int _startArg = _inputSize + 0;
    _argIndex = _startArg + 1;
    // A null user flags rows of the given types for every user.
    if (provisioningUser == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, provisioningUser);
    }
    _argIndex = _startArg + 2;
    if (provisioningUser == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, provisioningUser);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
