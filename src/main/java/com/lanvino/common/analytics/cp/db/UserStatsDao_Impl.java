/*
 * Room DAO for the user_stats table. insert and update each write one UserStats row in a
 * transaction of their own, and get reads a user's newest row. The two statement adapters are
 * built once in the constructor and reused by every call. get maps the cursor columns by name into
 * a UserStats.
 */
package com.lanvino.common.analytics.cp.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * DAO for the user_stats table. An id of 0 is inserted as NULL so SQLite assigns the next one.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserStatsDao_Impl implements UserStatsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<UserStats> __insertionAdapterOfUserStats;

  private final EntityDeletionOrUpdateAdapter<UserStats> __updateAdapterOfUserStats;

  public UserStatsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserStats = new EntityInsertionAdapter<UserStats>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint failure abort the statement and throw, so insert ends its
        // transaction without marking it successful.
        return "INSERT OR ABORT INTO `user_stats` (`id`,`username`,`report_period_start`,`number_of_crashes`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserStats value) {
        stmt.bindLong(1, value.getId());
        stmt.bindString(2, value.getUsername());
        stmt.bindLong(3, value.getReportPeriodStart());
        stmt.bindLong(4, value.getNumberOfCrashes());
      }
    };
    this.__updateAdapterOfUserStats = new EntityDeletionOrUpdateAdapter<UserStats>(__db) {
      @Override
      public String createQuery() {
        // The row is matched by its id. The id is bound twice, once as the new value and once in
        // the WHERE clause, so this update never changes it.
        return "UPDATE OR ABORT `user_stats` SET `id` = ?,`username` = ?,`report_period_start` = ?,`number_of_crashes` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserStats value) {
        stmt.bindLong(1, value.getId());
        stmt.bindString(2, value.getUsername());
        stmt.bindLong(3, value.getReportPeriodStart());
        stmt.bindLong(4, value.getNumberOfCrashes());
        stmt.bindLong(5, value.getId());
      }
    };
  }

  @Override
  public long insert(final UserStats userStats) {
    // Room throws here if the caller is inside a coroutine transaction, because this is a blocking
    // call.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The result is the new row id, or -1 if SQLite inserted no row.
      long _result = __insertionAdapterOfUserStats.insertAndReturnId(userStats);
      // Without this mark, the endTransaction in finally rolls back, so an exception from the
      // insert leaves the table unchanged.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final UserStats userStats) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows the update touched, which is 0 when no row has this id.
      _total += __updateAdapterOfUserStats.handle(userStats);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public UserStats get(final String username) {
    // DESC with LIMIT 1 keeps only the row with the largest report_period_start: if a user has
    // rows starting at 100 and 200, the one at 200 is returned.
    final String _sql = "SELECT * FROM user_stats WHERE username = ? ORDER BY report_period_start DESC LIMIT 1;";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, username);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is read directly rather than first copied into memory, and null means
    // no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name, so the order of the SELECT * columns does not
      // matter; a missing column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfReportPeriodStart = CursorUtil.getColumnIndexOrThrow(_cursor, "report_period_start");
      final int _cursorIndexOfNumberOfCrashes = CursorUtil.getColumnIndexOrThrow(_cursor, "number_of_crashes");
      final UserStats _result;
      if(_cursor.moveToFirst()) {
        _result = new UserStats(_cursor.getLong(_cursorIndexOfId), _cursor.getString(_cursorIndexOfUsername),
                _cursor.getLong(_cursorIndexOfReportPeriodStart), _cursor.getInt(_cursorIndexOfNumberOfCrashes));
      } else {
        // A user with no row gets null, not an empty UserStats.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and the pooled statement are released whether reading succeeded or threw.
      _cursor.close();
      _statement.release();
    }
  }
}
