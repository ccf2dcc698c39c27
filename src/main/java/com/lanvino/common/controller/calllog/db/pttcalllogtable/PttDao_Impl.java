/*
 * Carries out PttDao on top of Room's statement helpers. Each write is built once in the
 * constructor as an adapter or shared statement. Each call binds it and runs it inside a
 * transaction that commits only if no exception is thrown. Reads bind a pooled RoomSQLiteQuery
 * when the method is called, run it when subscribed and map the rows through readEntities, and the
 * Flowable reads run again after each change to ptt_call_log. bindEntity and readEntities must
 * keep the same column order as the SQL and the constructor call.
 */
package com.lanvino.common.controller.calllog.db.pttcalllogtable;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements PttDao over the ptt_call_log table, in the form of the other Room DAO implementations
 * of this database: writes run in their own transaction, reads query when subscribed.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PttDao_Impl implements PttDao {
  // Every statement and transaction in this class runs on this database.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PttCallLogEntity> __insertionAdapterOfPttCallLogEntity;

  private final EntityDeletionOrUpdateAdapter<PttCallLogEntity> __deletionAdapterOfPttCallLogEntity;

  private final EntityDeletionOrUpdateAdapter<PttCallLogEntity> __updateAdapterOfPttCallLogEntity;

  // Each shared statement is compiled once and handed out by acquire. Every acquire is paired with
  // a release in a finally block.
  private final SharedSQLiteStatement __preparedStmtOfDeleteRest;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllByType;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfMarkAllAsSeen;

  // Convert the enum fields to the text stored in sessionType and callType, and back.
  private final PttSessionTypeConverter __pttSessionTypeConverter = new PttSessionTypeConverter();

  private final PttCallTypeConverter __pttCallTypeConverter = new PttCallTypeConverter();

  public PttDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPttCallLogEntity = new EntityInsertionAdapter<PttCallLogEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores an id of 0 as NULL, so SQLite assigns a new id and insertAndReturnId
        // returns it. An id of 12 instead overwrites row 12, or inserts it as row 12 if it does
        // not exist.
        return "INSERT OR REPLACE INTO `ptt_call_log` (`id`,`owner`,`sessionType`,`callType`,`createdAt`,`remoteId`,`remoteDisplayName`,`seen`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PttCallLogEntity value) {
        // Positions 1 to 8 follow the column list of the insert.
        bindEntity(stmt, value);
      }
    };
    this.__deletionAdapterOfPttCallLogEntity = new EntityDeletionOrUpdateAdapter<PttCallLogEntity>(__db) {
      @Override
      public String createQuery() {
        // Only the id is bound, so the delete matches by id alone, not by owner.
        return "DELETE FROM `ptt_call_log` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PttCallLogEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfPttCallLogEntity = new EntityDeletionOrUpdateAdapter<PttCallLogEntity>(__db) {
      @Override
      public String createQuery() {
        // The SET list has the same eight columns in the same order as the insert, which lets
        // bindEntity fill positions 1 to 8, and position 9 is the WHERE id. OR ABORT makes a
        // constraint clash throw, so the surrounding transaction rolls back.
        return "UPDATE OR ABORT `ptt_call_log` SET `id` = ?,`owner` = ?,`sessionType` = ?,`callType` = ?,`createdAt` = ?,`remoteId` = ?,`remoteDisplayName` = ?,`seen` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PttCallLogEntity value) {
        bindEntity(stmt, value);
        // The same id goes in the WHERE, so the row is found by its id and all its other columns
        // are rewritten.
        stmt.bindLong(9, value.getId());
      }
    };
    this.__preparedStmtOfDeleteRest = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // owner appears twice in the SQL and is bound twice, at positions 1 and 2; the LIMIT is
        // position 3.
        return "DELETE FROM ptt_call_log WHERE owner = ? AND id NOT IN (SELECT id FROM ptt_call_log WHERE owner = ? ORDER BY createdAt DESC LIMIT ?)";
      }
    };
    this.__preparedStmtOfDeleteAllByType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM ptt_call_log WHERE callType = ?";
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM ptt_call_log WHERE id = ? AND owner = ?";
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM ptt_call_log WHERE owner = ?";
      }
    };
    this.__preparedStmtOfMarkAllAsSeen = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE ptt_call_log SET seen = 1 WHERE seen = 0 AND owner = ?";
      }
    };
  }

  // Strings go through bindString, so a null field is stored as SQL NULL, and seen is stored as 1
  // or 0.
  private void bindEntity(SupportSQLiteStatement stmt, PttCallLogEntity value) {
    stmt.bindLong(1, value.getId());
    bindString(stmt, 2, value.getOwner());
    bindString(stmt, 3, __pttSessionTypeConverter.fromSessionType(value.getSessionType()));
    bindString(stmt, 4, __pttCallTypeConverter.fromCallType(value.getCallType()));
    stmt.bindLong(5, value.getCreatedAt());
    bindString(stmt, 6, value.getRemoteId());
    bindString(stmt, 7, value.getRemoteDisplayName());
    stmt.bindLong(8, value.getSeen() ? 1 : 0);
  }

  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public Single<Long> put(final PttCallLogEntity entity) {
    return Single.fromCallable(new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // The transaction is marked successful only after the insert returns, so an exception
          // leaves nothing written.
          long _result = __insertionAdapterOfPttCallLogEntity.insertAndReturnId(entity);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Single<List<Long>> put(final List<PttCallLogEntity> entities) {
    return Single.fromCallable(new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        __db.beginTransaction();
        try {
          // All entries are written in one transaction, so a failure partway through rolls back
          // the whole list.
          List<Long> _result = __insertionAdapterOfPttCallLogEntity.insertAndReturnIdsList(entities);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Single<Integer> update(final PttCallLogEntity entity) {
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        int _total = 0;
        __db.beginTransaction();
        try {
          // handle returns the number of rows changed, which is 0 when no row has the entity's id.
          _total +=__updateAdapterOfPttCallLogEntity.handle(entity);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Single<Integer> update(final List<PttCallLogEntity> entities) {
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        int _total = 0;
        __db.beginTransaction();
        try {
          // Gives the sum over all entities, written in one transaction.
          _total +=__updateAdapterOfPttCallLogEntity.handleMultiple(entities);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable delete(final PttCallLogEntity entity) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfPttCallLogEntity.handle(entity);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Completable delete(final List<PttCallLogEntity> entities) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfPttCallLogEntity.handleMultiple(entities);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public void deleteRest(final int amount, final String owner) {
    // Runs at once on the caller's thread, unlike the Completable deletes.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRest.acquire();
    bindString(_stmt, 1, owner);
    bindString(_stmt, 2, owner);
    // For example, an owner with rows created at 1 to 5 and amount 2 keeps the rows at 4 and 5 and
    // loses three. Amount 0 deletes all of the owner's rows.
    _stmt.bindLong(3, amount);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in finally, so the shared statement is handed back even when the delete throws.
      __preparedStmtOfDeleteRest.release(_stmt);
    }
  }

  // Shared body of the four Completable statements. It binds args in order from position 1 and
  // runs the statement in its own transaction. Nothing runs until subscription, and each
  // subscription acquires and binds the statement again.
  private Completable executeShared(final SharedSQLiteStatement statement, final Object... args) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        final SupportSQLiteStatement _stmt = statement.acquire();
        int _argIndex = 1;
        for (Object arg : args) {
          // A long id passed through the Object varargs arrives boxed as Long, which tells it
          // apart from owner text. Every other argument is cast to String, and a null is bound as
          // SQL NULL.
          if (arg instanceof Long) {
            _stmt.bindLong(_argIndex, (Long) arg);
          } else {
            bindString(_stmt, _argIndex, (String) arg);
          }
          _argIndex++;
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          statement.release(_stmt);
        }
      }
    });
  }

  @Override
  public Completable deleteAllByType(final PttCallType type) {
    // The enum is converted to its stored text before binding, matching what bindEntity writes.
    return executeShared(__preparedStmtOfDeleteAllByType, __pttCallTypeConverter.fromCallType(type));
  }

  @Override
  public Completable deleteById(final long id, final String owner) {
    return executeShared(__preparedStmtOfDeleteById, id, owner);
  }

  @Override
  public Completable deleteAll(final String owner) {
    return executeShared(__preparedStmtOfDeleteAll, owner);
  }

  @Override
  public Completable markAllAsSeen(final String owner) {
    return executeShared(__preparedStmtOfMarkAllAsSeen, owner);
  }

  // Column indexes are looked up by name once before the loop, and getColumnIndexOrThrow fails if
  // a column is absent. seen becomes true for any nonzero value.
  private List<PttCallLogEntity> readEntities(Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
    final int _cursorIndexOfSessionType = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionType");
    final int _cursorIndexOfCallType = CursorUtil.getColumnIndexOrThrow(_cursor, "callType");
    final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
    final int _cursorIndexOfRemoteId = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteId");
    final int _cursorIndexOfRemoteDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteDisplayName");
    final int _cursorIndexOfSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "seen");
    // The list is sized to the row count. The cursor starts before the first row, so moveToNext
    // visits every row.
    final List<PttCallLogEntity> _result = new ArrayList<PttCallLogEntity>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      _result.add(new PttCallLogEntity(
          _cursor.getLong(_cursorIndexOfId),
          _cursor.getString(_cursorIndexOfOwner),
          __pttSessionTypeConverter.toSessionType(_cursor.getString(_cursorIndexOfSessionType)),
          __pttCallTypeConverter.toSessionType(_cursor.getString(_cursorIndexOfCallType)),
          _cursor.getLong(_cursorIndexOfCreatedAt),
          _cursor.getString(_cursorIndexOfRemoteId),
          _cursor.getString(_cursorIndexOfRemoteDisplayName),
          _cursor.getInt(_cursorIndexOfSeen) != 0));
    }
    return _result;
  }

  @Override
  public Maybe<PttCallLogEntity> getByLocalId(final long id, final String owner) {
    // The query is bound when getByLocalId is called rather than at subscription, so each
    // subscription runs the same bound query.
    final String _sql = "SELECT * FROM ptt_call_log WHERE id = ? AND owner = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, id);
    if (owner == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, owner);
    }
    return Maybe.fromCallable(new Callable<PttCallLogEntity>() {
      @Override
      public PttCallLogEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<PttCallLogEntity> _list = readEntities(_cursor);
          // Returning null makes the Maybe complete empty when no row matches.
          return _list.isEmpty() ? null : _list.get(0);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query goes back to Room only when the callable is garbage collected, so it
        // stays usable for every subscription.
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<PttCallLogEntity>> getAllByOwnerAndType(final String owner, final PttCallType type) {
    final String _sql = "SELECT * FROM ptt_call_log WHERE owner = ? AND callType = ? ORDER BY createdAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    if (owner == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, owner);
    }
    // The type is bound as its stored text, the same text bindEntity writes.
    _statement.bindString(2, __pttCallTypeConverter.fromCallType(type));
    return Single.fromCallable(new Callable<List<PttCallLogEntity>>() {
      @Override
      public List<PttCallLogEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readEntities(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<Integer> countOfUnseenMissedLogs(final String owner) {
    final String _sql = "SELECT COUNT(id) FROM ptt_call_log WHERE owner = ? AND callType = 'MISSED' AND seen = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (owner == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, owner);
    }
    // createFlowable watches ptt_call_log and runs the callable again after each write to it;
    // false means the read is not wrapped in a transaction.
    return RxRoom.createFlowable(__db, false, new String[]{"ptt_call_log"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // COUNT yields one row, so this returns its value. The guard gives 0 if the cursor is
          // empty or the value is NULL.
          return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getInt(0) : 0;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<List<PttCallLogEntity>> changesBy(final String owner) {
    final String _sql = "SELECT * FROM ptt_call_log WHERE owner = ? ORDER BY createdAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (owner == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, owner);
    }
    // Emits the owner's full list newest first, and again after every change to ptt_call_log, even
    // a change to another owner's rows.
    return RxRoom.createFlowable(__db, false, new String[]{"ptt_call_log"}, new Callable<List<PttCallLogEntity>>() {
      @Override
      public List<PttCallLogEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readEntities(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
