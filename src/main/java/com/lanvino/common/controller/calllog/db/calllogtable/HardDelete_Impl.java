/*
 * Permanently removes call log rows from the calllog table. Rows can be chosen by row id, by
 * server id, by a list of either, by call type and user, as all rows of a user, or as all but the
 * newest rows of a user. Each fixed-text delete holds one reusable SharedSQLiteStatement, built in
 * the constructor, taken with acquire and handed back with release. List-based deletes build and
 * compile their SQL on every call because the number of placeholders varies. Every method first
 * asserts that no suspending transaction is active, then runs its single statement in its own
 * transaction, so a failing statement leaves the table unchanged.
 */
package com.lanvino.common.controller.calllog.db.calllogtable;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class HardDelete_Impl implements HardDelete {
  private final RoomDatabase __db;

  // Turns CallType values into the strings bound against the callType column; only
  // delete(CallType[], String) uses it.
  private final CallTypeConverter __callTypeConverter = new CallTypeConverter();

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteRest;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByServerId;

  // Each shared statement is tied to __db and gets its SQL text from its createQuery override.
  public HardDelete_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM calllog WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Both placeholders receive the same user value. A null user makes the first test true, so
        // every row is deleted. A non-null user deletes only the rows whose provisioningUser
        // equals it.
        final String _query = "DELETE FROM calllog WHERE ? IS NULL OR provisioningUser IS ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteRest = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Keeps the newest "amount" rows by date and deletes older rows of the given user. The
        // LIMIT subquery is limited to the same user. A null user matches nothing through "=", so
        // nothing is deleted.
        final String _query = "DELETE FROM calllog WHERE id NOT IN (SELECT id FROM calllog WHERE provisioningUser = ?2 ORDER BY date DESC LIMIT ?1) AND provisioningUser = ?2";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByServerId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM calllog WHERE serverId = ?";
        return _query;
      }
    };
  }

  @Override
  public void delete(final long id) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared statement, so the value bound below must be set on every call
    // before it runs.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    // Only after setTransactionSuccessful does endTransaction commit; if executeUpdateDelete
    // throws, endTransaction rolls the delete back.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release sits in finally so the shared statement is returned for reuse even when the delete
      // fails.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void deleteAll(final String provisioningUser) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    int _argIndex = 1;
    // The same user value goes to both placeholders of the query, at index 1 here and at index 2
    // below.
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
    // Index 1 fills ?1, the LIMIT, and index 2 fills ?2, which the SQL uses twice, so two bound
    // values cover three uses. Example: amount 3 with five rows for the user keeps the three
    // newest and deletes two. Amount 0 empties the subquery and deletes all of that user's rows. A
    // negative amount means no limit in SQLite, so nothing is deleted.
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
  public void deleteByServerId(final long serverId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByServerId.acquire();
    int _argIndex = 1;
    // Matches on serverId rather than on the row id used by delete(long).
    _stmt.bindLong(_argIndex, serverId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByServerId.release(_stmt);
    }
  }

  @Override
  public void delete(final List<Long> ids) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM calllog WHERE id IN (");
    final int _inputSize = ids.size();
    // Adds one placeholder per element; three ids give "IN (?,?,?)".
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled fresh on each call and never released into a shared pool, since its text depends on
    // the list size.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : ids) {
      // A null element is bound as NULL, which IN never matches, so that entry removes nothing.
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
    _stringBuilder.append("DELETE FROM calllog WHERE callType IN (");
    // Type values take indexes 1 to n and the user takes n+1 and n+2. Example: two types fill 1
    // and 2, and the user fills 3 and 4.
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
      // A type the converter maps to null is bound as NULL and so matches no row.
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
    // As in deleteAll, a null user makes the user test true, so matching types are deleted for
    // every user.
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

  @Override
  public void deleteByServerIds(final List<Long> serverIds) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM calllog WHERE serverId IN (");
    final int _inputSize = serverIds.size();
    // Builds the same per-element IN list as delete(List<Long>), but against serverId.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : serverIds) {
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
}
