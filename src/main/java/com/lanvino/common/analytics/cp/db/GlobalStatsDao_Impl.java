/*
 * Reads and writes global_stats rows through the shared RoomDatabase. insert and update each run
 * their adapter inside a transaction, so a failed statement rolls back. get binds one id, maps the
 * first row the query returns into a GlobalStats, and returns null when no row matches. The
 * adapters hold each statement's SQL and the order in which entity fields bind to its
 * placeholders.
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class GlobalStatsDao_Impl implements GlobalStatsDao {
  private final RoomDatabase __db;

  // Compiles its INSERT once and reuses it. Placeholders 1 to 5 follow the column list order.
  private final EntityInsertionAdapter<GlobalStats> __insertionAdapterOfGlobalStats;

  private final EntityDeletionOrUpdateAdapter<GlobalStats> __updateAdapterOfGlobalStats;

  public GlobalStatsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGlobalStats = new EntityInsertionAdapter<GlobalStats>(__db) {
      @Override
      public String createQuery() {
        // ABORT means inserting an existing id fails and leaves the stored row as it is.
        return "INSERT OR ABORT INTO `global_stats` (`id`,`installation_date`,`client_launch_time`,`successful_provision_attempts`,`failed_provision_attempts`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GlobalStats value) {
        // The bind order must match the column list in createQuery. Swapping two lines would store
        // each value in the other's column without any error.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getInstallationDate());
        stmt.bindLong(3, value.getClientLaunchTime());
        stmt.bindLong(4, value.getSuccessfulProvisionAttempts());
        stmt.bindLong(5, value.getFailedProvisionAttempts());
      }
    };
    this.__updateAdapterOfGlobalStats = new EntityDeletionOrUpdateAdapter<GlobalStats>(__db) {
      @Override
      public String createQuery() {
        // The id is both set and matched from the same entity value, so the row key never changes.
        // OR REPLACE applies only to other constraint conflicts the update hits.
        return "UPDATE OR REPLACE `global_stats` SET `id` = ?,`installation_date` = ?,`client_launch_time` = ?,`successful_provision_attempts` = ?,`failed_provision_attempts` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GlobalStats value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getInstallationDate());
        stmt.bindLong(3, value.getClientLaunchTime());
        stmt.bindLong(4, value.getSuccessfulProvisionAttempts());
        stmt.bindLong(5, value.getFailedProvisionAttempts());
        // The sixth placeholder is the WHERE id. For example, updating an entity with id 1 touches
        // only the row whose id is 1.
        stmt.bindLong(6, value.getId());
      }
    };
  }

  // Returns the new row's rowid, which for an INTEGER PRIMARY KEY is the id itself. An id that
  // already exists makes the insert throw, and the transaction ends without success.
  @Override
  public long insert(final GlobalStats globalStats) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfGlobalStats.insertAndReturnId(globalStats);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final GlobalStats globalStats) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed: 0 when no row has the entity's id, otherwise 1,
      // because id is the key.
      int _total = 0;
      _total += __updateAdapterOfGlobalStats.handle(globalStats);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public GlobalStats get(final long id) {
    final String _sql = "\n"
            + "SELECT *\n"
            + "FROM global_stats\n"
            + "WHERE id = ?\n";
    // Takes a pooled query with one argument slot. The finally block releases it back to the pool
    // after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Throws if the result lacks a column that the entity needs.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfInstallationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "installation_date");
      final int _cursorIndexOfClientLaunchTime = CursorUtil.getColumnIndexOrThrow(_cursor, "client_launch_time");
      final int _cursorIndexOfSuccessfulProvisionAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "successful_provision_attempts");
      final int _cursorIndexOfFailedProvisionAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "failed_provision_attempts");
      final GlobalStats _result;
      // At most one row can match, because id is the primary key. An empty result yields null
      // instead of a default object.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpInstallationDate;
        _tmpInstallationDate = _cursor.getLong(_cursorIndexOfInstallationDate);
        final long _tmpClientLaunchTime;
        _tmpClientLaunchTime = _cursor.getLong(_cursorIndexOfClientLaunchTime);
        final int _tmpSuccessfulProvisionAttempts;
        // Both provision counts are read as int, while the id and the two time fields are read as
        // long.
        _tmpSuccessfulProvisionAttempts = _cursor.getInt(_cursorIndexOfSuccessfulProvisionAttempts);
        final int _tmpFailedProvisionAttempts;
        _tmpFailedProvisionAttempts = _cursor.getInt(_cursorIndexOfFailedProvisionAttempts);
        _result = new GlobalStats(_tmpId,_tmpInstallationDate,_tmpClientLaunchTime,_tmpSuccessfulProvisionAttempts,_tmpFailedProvisionAttempts);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
