package com.lanvino.common.controller.calllog.db.calllogtable;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Data-access implementation for the calllog table. Every write runs in its own transaction, and
 * every read maps all 22 columns by name into a CallLogEntity.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CallLogBaseDao_Impl implements CallLogBaseDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CallLogEntity> __insertionAdapterOfCallLogEntity;

  private final CallTypeConverter __callTypeConverter = new CallTypeConverter();

  private final EntityDeletionOrUpdateAdapter<CallLogEntity> __updateAdapterOfCallLogEntity;

  private final SharedSQLiteStatement __preparedStmtOfUpdateRecordFileName;

  private final SharedSQLiteStatement __preparedStmtOfMarkAllRead;

  public CallLogBaseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCallLogEntity = new EntityInsertionAdapter<CallLogEntity>(__db) {
      @Override
      public String createQuery() {
        // The id is bound through nullif(?, 0), so an entity whose id is 0 is stored with a NULL
        // key and SQLite assigns a fresh rowid. Any other id goes through INSERT OR REPLACE, which
        // deletes the row holding that id and writes this one in its place.
        return "INSERT OR REPLACE INTO `calllog` (`id`,`number`,`callType`,`date`,`durationSeconds`,`provisioningUser`,`accountId`,`accountUsername`,`accountDomain`,`remoteDomain`,`remoteName`,`recordFileName`,`forwardedTo`,`hostedCollab`,`externalId`,`unread`,`uniqueId`,`serverId`,`syncRevision`,`deviceName`,`deleted`,`videoCall`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CallLogEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNumber());
        }
        // The converter may return null for a call type, which is then stored as SQL NULL.
        final String _tmp = __callTypeConverter.fromCallType(value.getCallType());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        stmt.bindLong(4, value.getDate());
        stmt.bindLong(5, value.getDurationSeconds());
        if (value.getProvisioningUser() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getProvisioningUser());
        }
        stmt.bindLong(7, value.getAccountId());
        if (value.getAccountUsername() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAccountUsername());
        }
        if (value.getAccountDomain() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getAccountDomain());
        }
        if (value.getRemoteDomain() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getRemoteDomain());
        }
        if (value.getRemoteName() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getRemoteName());
        }
        if (value.getRecordFileName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getRecordFileName());
        }
        if (value.getForwardedTo() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getForwardedTo());
        }
        // Booleans are stored as 0 or 1 integers. Reads treat any non-zero value as true.
        final int _tmp_1 = value.getHostedCollab() ? 1 : 0;
        stmt.bindLong(14, _tmp_1);
        if (value.getExternalId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getExternalId());
        }
        final int _tmp_2 = value.getUnread() ? 1 : 0;
        stmt.bindLong(16, _tmp_2);
        if (value.getUniqueId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getUniqueId());
        }
        stmt.bindLong(18, value.getServerId());
        stmt.bindLong(19, value.getSyncRevision());
        if (value.getDeviceName() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getDeviceName());
        }
        final int _tmp_3 = value.getDeleted() ? 1 : 0;
        stmt.bindLong(21, _tmp_3);
        final int _tmp_4 = value.getVideoCall() ? 1 : 0;
        stmt.bindLong(22, _tmp_4);
      }
    };
    this.__updateAdapterOfCallLogEntity = new EntityDeletionOrUpdateAdapter<CallLogEntity>(__db) {
      @Override
      public String createQuery() {
        // The id is bound twice, as the new value and in the WHERE clause. The row is therefore
        // located by its current id, and zero rows change if no such id exists. OR ABORT rolls
        // back this statement on a constraint failure.
        return "UPDATE OR ABORT `calllog` SET `id` = ?,`number` = ?,`callType` = ?,`date` = ?,`durationSeconds` = ?,`provisioningUser` = ?,`accountId` = ?,`accountUsername` = ?,`accountDomain` = ?,`remoteDomain` = ?,`remoteName` = ?,`recordFileName` = ?,`forwardedTo` = ?,`hostedCollab` = ?,`externalId` = ?,`unread` = ?,`uniqueId` = ?,`serverId` = ?,`syncRevision` = ?,`deviceName` = ?,`deleted` = ?,`videoCall` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CallLogEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNumber());
        }
        final String _tmp = __callTypeConverter.fromCallType(value.getCallType());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        stmt.bindLong(4, value.getDate());
        stmt.bindLong(5, value.getDurationSeconds());
        if (value.getProvisioningUser() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getProvisioningUser());
        }
        stmt.bindLong(7, value.getAccountId());
        if (value.getAccountUsername() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAccountUsername());
        }
        if (value.getAccountDomain() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getAccountDomain());
        }
        if (value.getRemoteDomain() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getRemoteDomain());
        }
        if (value.getRemoteName() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getRemoteName());
        }
        if (value.getRecordFileName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getRecordFileName());
        }
        if (value.getForwardedTo() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getForwardedTo());
        }
        final int _tmp_1 = value.getHostedCollab() ? 1 : 0;
        stmt.bindLong(14, _tmp_1);
        if (value.getExternalId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getExternalId());
        }
        final int _tmp_2 = value.getUnread() ? 1 : 0;
        stmt.bindLong(16, _tmp_2);
        if (value.getUniqueId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getUniqueId());
        }
        stmt.bindLong(18, value.getServerId());
        stmt.bindLong(19, value.getSyncRevision());
        if (value.getDeviceName() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getDeviceName());
        }
        final int _tmp_3 = value.getDeleted() ? 1 : 0;
        stmt.bindLong(21, _tmp_3);
        final int _tmp_4 = value.getVideoCall() ? 1 : 0;
        stmt.bindLong(22, _tmp_4);
        // Binds the WHERE id, the 23rd placeholder. It must stay the last binding and match the
        // primary key value used above.
        stmt.bindLong(23, value.getId());
      }
    };
    // A single shared statement. Concurrent callers take turns through acquire and release instead
    // of each compiling its own.
    this.__preparedStmtOfUpdateRecordFileName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "\n"
                + "        UPDATE calllog\n"
                + "        SET recordFileName = ?\n"
                + "        WHERE id = ?\n"
                + "    ";
        return _query;
      }
    };
    // Only rows that are currently unread are touched, so a repeated call changes nothing further.
    this.__preparedStmtOfMarkAllRead = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A NULL argument makes "? IS NULL" true and matches every owner. A non-null argument is
        // compared with IS, which never yields NULL, so rows whose provisioningUser is NULL are
        // excluded rather than left undecided.
        final String _query = "\n"
                + "        UPDATE calllog\n"
                + "        SET unread = 0\n"
                + "        WHERE unread = 1 AND (? IS NULL OR provisioningUser IS ?)";
        return _query;
      }
    };
  }

  @Override
  public Single<Long> put(final CallLogEntity log) {
    return Single.fromCallable(new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // The insert runs inside a transaction, so a failure leaves no partial row. The
        // transaction is ended in finally either way, but it is committed only if
        // setTransactionSuccessful was reached.
        __db.beginTransaction();
        try {
          long _result = __insertionAdapterOfCallLogEntity.insertAndReturnId(log);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Single<List<Long>> put(final List<CallLogEntity> logs) {
    return Single.fromCallable(new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        __db.beginTransaction();
        try {
          // All rows are inserted within one transaction, so either all of them are written or
          // none are. The returned ids follow the order of the input list.
          List<Long> _result = __insertionAdapterOfCallLogEntity.insertAndReturnIdsList(logs);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Single<Integer> update(final CallLogEntity log) {
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        int _total = 0;
        __db.beginTransaction();
        try {
          // Returns the number of rows actually changed. A result of 0 means no row had this
          // entity's id.
          _total +=__updateAdapterOfCallLogEntity.handle(log);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Single<Integer> update(final List<CallLogEntity> logs) {
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        int _total = 0;
        __db.beginTransaction();
        try {
          // The sum of changed rows across the list, all in one transaction.
          _total +=__updateAdapterOfCallLogEntity.handleMultiple(logs);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Single<Integer> updateRecordFileName(final long id, final String fileName) {
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // The shared statement is acquired before binding and released in finally. Releasing it
        // lets the next caller reuse it, so it must not be kept after this call.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRecordFileName.acquire();
        int _argIndex = 1;
        // A null fileName clears the column to NULL.
        if (fileName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, fileName);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
          // Returns the number of rows changed, which is 0 when no row has this id.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateRecordFileName.release(_stmt);
        }
      }
    });
  }

  @Override
  public Completable markAllRead(final String provisioningUser) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAllRead.acquire();
        int _argIndex = 1;
        // The same value is bound to both placeholders because the SQL uses it twice: once to test
        // for "no filter" and once to compare against the column.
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
          // The number of rows changed is ignored; the Completable completes even if no row was
          // unread.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
          __preparedStmtOfMarkAllRead.release(_stmt);
        }
      }
    });
  }

  @Override
  public Maybe<CallLogEntity> get(final long id, final String provisioningUser,
      final boolean isDeletVersion) {
    final String _sql = "\n"
            + "        SELECT * FROM calllog\n"
            + "        WHERE id IS ? AND (? IS NULL OR provisioningUser IS ?) AND deleted = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    // Placeholder order: 1 = id, 2 and 3 = the same provisioningUser (the null test and the
    // comparison), 4 = the deleted flag stored as 0 or 1.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    if (provisioningUser == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, provisioningUser);
    }
    _argIndex = 3;
    if (provisioningUser == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, provisioningUser);
    }
    _argIndex = 4;
    // Booleans are stored as integers. true is bound as 1, and is read back as true for any
    // non-zero value.
    final int _tmp = isDeletVersion ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    return Maybe.fromCallable(new Callable<CallLogEntity>() {
      @Override
      public CallLogEntity call() throws Exception {
        // Runs at subscription time on the subscriber's thread. The cursor is always closed in
        // finally, even if mapping throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name, so the mapping does not depend on the column order that
          // SELECT * produces. A missing column throws.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
          final int _cursorIndexOfCallType = CursorUtil.getColumnIndexOrThrow(_cursor, "callType");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfDurationSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSeconds");
          final int _cursorIndexOfProvisioningUser = CursorUtil.getColumnIndexOrThrow(_cursor, "provisioningUser");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
          final int _cursorIndexOfAccountUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "accountUsername");
          final int _cursorIndexOfAccountDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "accountDomain");
          final int _cursorIndexOfRemoteDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteDomain");
          final int _cursorIndexOfRemoteName = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteName");
          final int _cursorIndexOfRecordFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "recordFileName");
          final int _cursorIndexOfForwardedTo = CursorUtil.getColumnIndexOrThrow(_cursor, "forwardedTo");
          final int _cursorIndexOfHostedCollab = CursorUtil.getColumnIndexOrThrow(_cursor, "hostedCollab");
          final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
          final int _cursorIndexOfUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "unread");
          final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "uniqueId");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
          final int _cursorIndexOfSyncRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "syncRevision");
          final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfVideoCall = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCall");
          final CallLogEntity _result;
          // At most one row is read; if the filters match several rows, only the first is used. An
          // empty cursor gives null, which Maybe turns into completion without a value.
          if(_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpNumber;
            _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
            final CallType _tmpCallType;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfCallType);
            // Stored text goes back through the same converter used on writes, so both directions
            // must stay in sync.
            _tmpCallType = __callTypeConverter.toCallType(_tmp);
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            final int _tmpDurationSeconds;
            _tmpDurationSeconds = _cursor.getInt(_cursorIndexOfDurationSeconds);
            final String _tmpProvisioningUser;
            _tmpProvisioningUser = _cursor.getString(_cursorIndexOfProvisioningUser);
            final int _tmpAccountId;
            _tmpAccountId = _cursor.getInt(_cursorIndexOfAccountId);
            final String _tmpAccountUsername;
            _tmpAccountUsername = _cursor.getString(_cursorIndexOfAccountUsername);
            final String _tmpAccountDomain;
            _tmpAccountDomain = _cursor.getString(_cursorIndexOfAccountDomain);
            final String _tmpRemoteDomain;
            _tmpRemoteDomain = _cursor.getString(_cursorIndexOfRemoteDomain);
            final String _tmpRemoteName;
            _tmpRemoteName = _cursor.getString(_cursorIndexOfRemoteName);
            final String _tmpRecordFileName;
            _tmpRecordFileName = _cursor.getString(_cursorIndexOfRecordFileName);
            final String _tmpForwardedTo;
            _tmpForwardedTo = _cursor.getString(_cursorIndexOfForwardedTo);
            final boolean _tmpHostedCollab;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfHostedCollab);
            _tmpHostedCollab = _tmp_1 != 0;
            final String _tmpExternalId;
            _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
            final boolean _tmpUnread;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfUnread);
            _tmpUnread = _tmp_2 != 0;
            final String _tmpUniqueId;
            _tmpUniqueId = _cursor.getString(_cursorIndexOfUniqueId);
            final long _tmpServerId;
            _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
            final long _tmpSyncRevision;
            _tmpSyncRevision = _cursor.getLong(_cursorIndexOfSyncRevision);
            final String _tmpDeviceName;
            _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
            final boolean _tmpDeleted;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfDeleted);
            _tmpDeleted = _tmp_3 != 0;
            final boolean _tmpVideoCall;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfVideoCall);
            _tmpVideoCall = _tmp_4 != 0;
            _result = new CallLogEntity(_tmpId,_tmpNumber,_tmpCallType,_tmpDate,_tmpDurationSeconds,_tmpProvisioningUser,_tmpAccountId,_tmpAccountUsername,_tmpAccountDomain,_tmpRemoteDomain,_tmpRemoteName,_tmpRecordFileName,_tmpForwardedTo,_tmpHostedCollab,_tmpExternalId,_tmpUnread,_tmpUniqueId,_tmpServerId,_tmpSyncRevision,_tmpDeviceName,_tmpDeleted,_tmpVideoCall);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement is bound once, outside the callable, and may run each time the Maybe is
      // subscribed. It is therefore released only when the callable is garbage collected, not
      // after the first query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public CallLogEntity getBlocking(final long id, final String provisioningUser,
      final boolean isDeletVersion) {
    final String _sql = "\n"
            + "        SELECT * FROM calllog\n"
            + "        WHERE id IS ? AND (? IS NULL OR provisioningUser IS ?) AND deleted = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    if (provisioningUser == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, provisioningUser);
    }
    _argIndex = 3;
    if (provisioningUser == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, provisioningUser);
    }
    _argIndex = 4;
    final int _tmp = isDeletVersion ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    // Throws if called from within a suspending transaction on this thread. Callers must not
    // invoke this from inside such a transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfCallType = CursorUtil.getColumnIndexOrThrow(_cursor, "callType");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfDurationSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSeconds");
      final int _cursorIndexOfProvisioningUser = CursorUtil.getColumnIndexOrThrow(_cursor, "provisioningUser");
      final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
      final int _cursorIndexOfAccountUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "accountUsername");
      final int _cursorIndexOfAccountDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "accountDomain");
      final int _cursorIndexOfRemoteDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteDomain");
      final int _cursorIndexOfRemoteName = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteName");
      final int _cursorIndexOfRecordFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "recordFileName");
      final int _cursorIndexOfForwardedTo = CursorUtil.getColumnIndexOrThrow(_cursor, "forwardedTo");
      final int _cursorIndexOfHostedCollab = CursorUtil.getColumnIndexOrThrow(_cursor, "hostedCollab");
      final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
      final int _cursorIndexOfUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "unread");
      final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "uniqueId");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
      final int _cursorIndexOfSyncRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "syncRevision");
      final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfVideoCall = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCall");
      final CallLogEntity _result;
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        final CallType _tmpCallType;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCallType);
        _tmpCallType = __callTypeConverter.toCallType(_tmp_1);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final int _tmpDurationSeconds;
        _tmpDurationSeconds = _cursor.getInt(_cursorIndexOfDurationSeconds);
        final String _tmpProvisioningUser;
        _tmpProvisioningUser = _cursor.getString(_cursorIndexOfProvisioningUser);
        final int _tmpAccountId;
        _tmpAccountId = _cursor.getInt(_cursorIndexOfAccountId);
        final String _tmpAccountUsername;
        _tmpAccountUsername = _cursor.getString(_cursorIndexOfAccountUsername);
        final String _tmpAccountDomain;
        _tmpAccountDomain = _cursor.getString(_cursorIndexOfAccountDomain);
        final String _tmpRemoteDomain;
        _tmpRemoteDomain = _cursor.getString(_cursorIndexOfRemoteDomain);
        final String _tmpRemoteName;
        _tmpRemoteName = _cursor.getString(_cursorIndexOfRemoteName);
        final String _tmpRecordFileName;
        _tmpRecordFileName = _cursor.getString(_cursorIndexOfRecordFileName);
        final String _tmpForwardedTo;
        _tmpForwardedTo = _cursor.getString(_cursorIndexOfForwardedTo);
        final boolean _tmpHostedCollab;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfHostedCollab);
        _tmpHostedCollab = _tmp_2 != 0;
        final String _tmpExternalId;
        _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
        final boolean _tmpUnread;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfUnread);
        _tmpUnread = _tmp_3 != 0;
        final String _tmpUniqueId;
        _tmpUniqueId = _cursor.getString(_cursorIndexOfUniqueId);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        final long _tmpSyncRevision;
        _tmpSyncRevision = _cursor.getLong(_cursorIndexOfSyncRevision);
        final String _tmpDeviceName;
        _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
        final boolean _tmpDeleted;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfDeleted);
        _tmpDeleted = _tmp_4 != 0;
        final boolean _tmpVideoCall;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfVideoCall);
        _tmpVideoCall = _tmp_5 != 0;
        _result = new CallLogEntity(_tmpId,_tmpNumber,_tmpCallType,_tmpDate,_tmpDurationSeconds,_tmpProvisioningUser,_tmpAccountId,_tmpAccountUsername,_tmpAccountDomain,_tmpRemoteDomain,_tmpRemoteName,_tmpRecordFileName,_tmpForwardedTo,_tmpHostedCollab,_tmpExternalId,_tmpUnread,_tmpUniqueId,_tmpServerId,_tmpSyncRevision,_tmpDeviceName,_tmpDeleted,_tmpVideoCall);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // A blocking query runs once, so the statement goes back to the pool immediately after the
      // cursor is closed.
      _statement.release();
    }
  }

  @Override
  public CallLogEntity getById(final long id) {
    final String _sql = "SELECT * FROM calllog WHERE id IS ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfCallType = CursorUtil.getColumnIndexOrThrow(_cursor, "callType");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfDurationSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSeconds");
      final int _cursorIndexOfProvisioningUser = CursorUtil.getColumnIndexOrThrow(_cursor, "provisioningUser");
      final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
      final int _cursorIndexOfAccountUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "accountUsername");
      final int _cursorIndexOfAccountDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "accountDomain");
      final int _cursorIndexOfRemoteDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteDomain");
      final int _cursorIndexOfRemoteName = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteName");
      final int _cursorIndexOfRecordFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "recordFileName");
      final int _cursorIndexOfForwardedTo = CursorUtil.getColumnIndexOrThrow(_cursor, "forwardedTo");
      final int _cursorIndexOfHostedCollab = CursorUtil.getColumnIndexOrThrow(_cursor, "hostedCollab");
      final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
      final int _cursorIndexOfUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "unread");
      final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "uniqueId");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
      final int _cursorIndexOfSyncRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "syncRevision");
      final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfVideoCall = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCall");
      final CallLogEntity _result;
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        final CallType _tmpCallType;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfCallType);
        _tmpCallType = __callTypeConverter.toCallType(_tmp);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final int _tmpDurationSeconds;
        _tmpDurationSeconds = _cursor.getInt(_cursorIndexOfDurationSeconds);
        final String _tmpProvisioningUser;
        _tmpProvisioningUser = _cursor.getString(_cursorIndexOfProvisioningUser);
        final int _tmpAccountId;
        _tmpAccountId = _cursor.getInt(_cursorIndexOfAccountId);
        final String _tmpAccountUsername;
        _tmpAccountUsername = _cursor.getString(_cursorIndexOfAccountUsername);
        final String _tmpAccountDomain;
        _tmpAccountDomain = _cursor.getString(_cursorIndexOfAccountDomain);
        final String _tmpRemoteDomain;
        _tmpRemoteDomain = _cursor.getString(_cursorIndexOfRemoteDomain);
        final String _tmpRemoteName;
        _tmpRemoteName = _cursor.getString(_cursorIndexOfRemoteName);
        final String _tmpRecordFileName;
        _tmpRecordFileName = _cursor.getString(_cursorIndexOfRecordFileName);
        final String _tmpForwardedTo;
        _tmpForwardedTo = _cursor.getString(_cursorIndexOfForwardedTo);
        final boolean _tmpHostedCollab;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfHostedCollab);
        _tmpHostedCollab = _tmp_1 != 0;
        final String _tmpExternalId;
        _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
        final boolean _tmpUnread;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfUnread);
        _tmpUnread = _tmp_2 != 0;
        final String _tmpUniqueId;
        _tmpUniqueId = _cursor.getString(_cursorIndexOfUniqueId);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        final long _tmpSyncRevision;
        _tmpSyncRevision = _cursor.getLong(_cursorIndexOfSyncRevision);
        final String _tmpDeviceName;
        _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
        final boolean _tmpDeleted;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfDeleted);
        _tmpDeleted = _tmp_3 != 0;
        final boolean _tmpVideoCall;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfVideoCall);
        _tmpVideoCall = _tmp_4 != 0;
        _result = new CallLogEntity(_tmpId,_tmpNumber,_tmpCallType,_tmpDate,_tmpDurationSeconds,_tmpProvisioningUser,_tmpAccountId,_tmpAccountUsername,_tmpAccountDomain,_tmpRemoteDomain,_tmpRemoteName,_tmpRecordFileName,_tmpForwardedTo,_tmpHostedCollab,_tmpExternalId,_tmpUnread,_tmpUniqueId,_tmpServerId,_tmpSyncRevision,_tmpDeviceName,_tmpDeleted,_tmpVideoCall);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Single<List<CallLogEntity>> getAll(final String provisioningUser,
      final boolean isDeletVersion) {
    final String _sql = "\n"
            + "        SELECT * FROM calllog\n"
            + "        WHERE (? IS NULL OR provisioningUser IS ?) AND deleted = ?\n"
            + "        ORDER BY date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (provisioningUser == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, provisioningUser);
    }
    _argIndex = 2;
    if (provisioningUser == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, provisioningUser);
    }
    _argIndex = 3;
    final int _tmp = isDeletVersion ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    // Emits a list once per subscription. The bound statement is reused on each subscribe and
    // released in finalize.
    return RxRoom.createSingle(new Callable<List<CallLogEntity>>() {
      @Override
      public List<CallLogEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
          final int _cursorIndexOfCallType = CursorUtil.getColumnIndexOrThrow(_cursor, "callType");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfDurationSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSeconds");
          final int _cursorIndexOfProvisioningUser = CursorUtil.getColumnIndexOrThrow(_cursor, "provisioningUser");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
          final int _cursorIndexOfAccountUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "accountUsername");
          final int _cursorIndexOfAccountDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "accountDomain");
          final int _cursorIndexOfRemoteDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteDomain");
          final int _cursorIndexOfRemoteName = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteName");
          final int _cursorIndexOfRecordFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "recordFileName");
          final int _cursorIndexOfForwardedTo = CursorUtil.getColumnIndexOrThrow(_cursor, "forwardedTo");
          final int _cursorIndexOfHostedCollab = CursorUtil.getColumnIndexOrThrow(_cursor, "hostedCollab");
          final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
          final int _cursorIndexOfUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "unread");
          final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "uniqueId");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
          final int _cursorIndexOfSyncRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "syncRevision");
          final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfVideoCall = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCall");
          // The list is presized to the cursor's row count, so it does not need to grow while rows
          // are read.
          final List<CallLogEntity> _result = new ArrayList<CallLogEntity>(_cursor.getCount());
          // Starts before the first row; moveToNext both advances and ends the loop. An empty
          // result yields an empty list, never null.
          while(_cursor.moveToNext()) {
            final CallLogEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpNumber;
            _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
            final CallType _tmpCallType;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfCallType);
            _tmpCallType = __callTypeConverter.toCallType(_tmp_1);
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            final int _tmpDurationSeconds;
            _tmpDurationSeconds = _cursor.getInt(_cursorIndexOfDurationSeconds);
            final String _tmpProvisioningUser;
            _tmpProvisioningUser = _cursor.getString(_cursorIndexOfProvisioningUser);
            final int _tmpAccountId;
            _tmpAccountId = _cursor.getInt(_cursorIndexOfAccountId);
            final String _tmpAccountUsername;
            _tmpAccountUsername = _cursor.getString(_cursorIndexOfAccountUsername);
            final String _tmpAccountDomain;
            _tmpAccountDomain = _cursor.getString(_cursorIndexOfAccountDomain);
            final String _tmpRemoteDomain;
            _tmpRemoteDomain = _cursor.getString(_cursorIndexOfRemoteDomain);
            final String _tmpRemoteName;
            _tmpRemoteName = _cursor.getString(_cursorIndexOfRemoteName);
            final String _tmpRecordFileName;
            _tmpRecordFileName = _cursor.getString(_cursorIndexOfRecordFileName);
            final String _tmpForwardedTo;
            _tmpForwardedTo = _cursor.getString(_cursorIndexOfForwardedTo);
            final boolean _tmpHostedCollab;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfHostedCollab);
            _tmpHostedCollab = _tmp_2 != 0;
            final String _tmpExternalId;
            _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
            final boolean _tmpUnread;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfUnread);
            _tmpUnread = _tmp_3 != 0;
            final String _tmpUniqueId;
            _tmpUniqueId = _cursor.getString(_cursorIndexOfUniqueId);
            final long _tmpServerId;
            _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
            final long _tmpSyncRevision;
            _tmpSyncRevision = _cursor.getLong(_cursorIndexOfSyncRevision);
            final String _tmpDeviceName;
            _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
            final boolean _tmpDeleted;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfDeleted);
            _tmpDeleted = _tmp_4 != 0;
            final boolean _tmpVideoCall;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfVideoCall);
            _tmpVideoCall = _tmp_5 != 0;
            _item = new CallLogEntity(_tmpId,_tmpNumber,_tmpCallType,_tmpDate,_tmpDurationSeconds,_tmpProvisioningUser,_tmpAccountId,_tmpAccountUsername,_tmpAccountDomain,_tmpRemoteDomain,_tmpRemoteName,_tmpRecordFileName,_tmpForwardedTo,_tmpHostedCollab,_tmpExternalId,_tmpUnread,_tmpUniqueId,_tmpServerId,_tmpSyncRevision,_tmpDeviceName,_tmpDeleted,_tmpVideoCall);
            _result.add(_item);
          }
          return _result;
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
  public Maybe<CallLogEntity> getLast(final CallType type, final String provisioningUser) {
    final String _sql = "\n"
            + "        SELECT * FROM calllog\n"
            + "        WHERE (callType IS ? AND provisioningUser IS ?) AND deleted = 0\n"
            + "        ORDER BY date DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final String _tmp = __callTypeConverter.fromCallType(type);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    if (provisioningUser == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, provisioningUser);
    }
    return Maybe.fromCallable(new Callable<CallLogEntity>() {
      @Override
      public CallLogEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
          final int _cursorIndexOfCallType = CursorUtil.getColumnIndexOrThrow(_cursor, "callType");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfDurationSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSeconds");
          final int _cursorIndexOfProvisioningUser = CursorUtil.getColumnIndexOrThrow(_cursor, "provisioningUser");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
          final int _cursorIndexOfAccountUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "accountUsername");
          final int _cursorIndexOfAccountDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "accountDomain");
          final int _cursorIndexOfRemoteDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteDomain");
          final int _cursorIndexOfRemoteName = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteName");
          final int _cursorIndexOfRecordFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "recordFileName");
          final int _cursorIndexOfForwardedTo = CursorUtil.getColumnIndexOrThrow(_cursor, "forwardedTo");
          final int _cursorIndexOfHostedCollab = CursorUtil.getColumnIndexOrThrow(_cursor, "hostedCollab");
          final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
          final int _cursorIndexOfUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "unread");
          final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "uniqueId");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
          final int _cursorIndexOfSyncRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "syncRevision");
          final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfVideoCall = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCall");
          final CallLogEntity _result;
          if(_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpNumber;
            _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
            final CallType _tmpCallType;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfCallType);
            _tmpCallType = __callTypeConverter.toCallType(_tmp_1);
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            final int _tmpDurationSeconds;
            _tmpDurationSeconds = _cursor.getInt(_cursorIndexOfDurationSeconds);
            final String _tmpProvisioningUser;
            _tmpProvisioningUser = _cursor.getString(_cursorIndexOfProvisioningUser);
            final int _tmpAccountId;
            _tmpAccountId = _cursor.getInt(_cursorIndexOfAccountId);
            final String _tmpAccountUsername;
            _tmpAccountUsername = _cursor.getString(_cursorIndexOfAccountUsername);
            final String _tmpAccountDomain;
            _tmpAccountDomain = _cursor.getString(_cursorIndexOfAccountDomain);
            final String _tmpRemoteDomain;
            _tmpRemoteDomain = _cursor.getString(_cursorIndexOfRemoteDomain);
            final String _tmpRemoteName;
            _tmpRemoteName = _cursor.getString(_cursorIndexOfRemoteName);
            final String _tmpRecordFileName;
            _tmpRecordFileName = _cursor.getString(_cursorIndexOfRecordFileName);
            final String _tmpForwardedTo;
            _tmpForwardedTo = _cursor.getString(_cursorIndexOfForwardedTo);
            final boolean _tmpHostedCollab;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfHostedCollab);
            _tmpHostedCollab = _tmp_2 != 0;
            final String _tmpExternalId;
            _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
            final boolean _tmpUnread;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfUnread);
            _tmpUnread = _tmp_3 != 0;
            final String _tmpUniqueId;
            _tmpUniqueId = _cursor.getString(_cursorIndexOfUniqueId);
            final long _tmpServerId;
            _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
            final long _tmpSyncRevision;
            _tmpSyncRevision = _cursor.getLong(_cursorIndexOfSyncRevision);
            final String _tmpDeviceName;
            _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
            final boolean _tmpDeleted;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfDeleted);
            _tmpDeleted = _tmp_4 != 0;
            final boolean _tmpVideoCall;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfVideoCall);
            _tmpVideoCall = _tmp_5 != 0;
            _result = new CallLogEntity(_tmpId,_tmpNumber,_tmpCallType,_tmpDate,_tmpDurationSeconds,_tmpProvisioningUser,_tmpAccountId,_tmpAccountUsername,_tmpAccountDomain,_tmpRemoteDomain,_tmpRemoteName,_tmpRecordFileName,_tmpForwardedTo,_tmpHostedCollab,_tmpExternalId,_tmpUnread,_tmpUniqueId,_tmpServerId,_tmpSyncRevision,_tmpDeviceName,_tmpDeleted,_tmpVideoCall);
          } else {
            _result = null;
          }
          return _result;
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
  public Single<List<CallLogEntity>> getAllUnread(final String provisioningUser) {
    // This uses "=" rather than IS, so a null provisioningUser matches no rows and yields an empty
    // list. A null argument therefore does not mean "all users" here, unlike the other queries.
    final String _sql = "\n"
            + "        SELECT * FROM calllog\n"
            + "        WHERE unread = 1 AND deleted = 0 AND provisioningUser = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (provisioningUser == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, provisioningUser);
    }
    return RxRoom.createSingle(new Callable<List<CallLogEntity>>() {
      @Override
      public List<CallLogEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
          final int _cursorIndexOfCallType = CursorUtil.getColumnIndexOrThrow(_cursor, "callType");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfDurationSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSeconds");
          final int _cursorIndexOfProvisioningUser = CursorUtil.getColumnIndexOrThrow(_cursor, "provisioningUser");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
          final int _cursorIndexOfAccountUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "accountUsername");
          final int _cursorIndexOfAccountDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "accountDomain");
          final int _cursorIndexOfRemoteDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteDomain");
          final int _cursorIndexOfRemoteName = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteName");
          final int _cursorIndexOfRecordFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "recordFileName");
          final int _cursorIndexOfForwardedTo = CursorUtil.getColumnIndexOrThrow(_cursor, "forwardedTo");
          final int _cursorIndexOfHostedCollab = CursorUtil.getColumnIndexOrThrow(_cursor, "hostedCollab");
          final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
          final int _cursorIndexOfUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "unread");
          final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "uniqueId");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
          final int _cursorIndexOfSyncRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "syncRevision");
          final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfVideoCall = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCall");
          final List<CallLogEntity> _result = new ArrayList<CallLogEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CallLogEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpNumber;
            _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
            final CallType _tmpCallType;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfCallType);
            _tmpCallType = __callTypeConverter.toCallType(_tmp);
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            final int _tmpDurationSeconds;
            _tmpDurationSeconds = _cursor.getInt(_cursorIndexOfDurationSeconds);
            final String _tmpProvisioningUser;
            _tmpProvisioningUser = _cursor.getString(_cursorIndexOfProvisioningUser);
            final int _tmpAccountId;
            _tmpAccountId = _cursor.getInt(_cursorIndexOfAccountId);
            final String _tmpAccountUsername;
            _tmpAccountUsername = _cursor.getString(_cursorIndexOfAccountUsername);
            final String _tmpAccountDomain;
            _tmpAccountDomain = _cursor.getString(_cursorIndexOfAccountDomain);
            final String _tmpRemoteDomain;
            _tmpRemoteDomain = _cursor.getString(_cursorIndexOfRemoteDomain);
            final String _tmpRemoteName;
            _tmpRemoteName = _cursor.getString(_cursorIndexOfRemoteName);
            final String _tmpRecordFileName;
            _tmpRecordFileName = _cursor.getString(_cursorIndexOfRecordFileName);
            final String _tmpForwardedTo;
            _tmpForwardedTo = _cursor.getString(_cursorIndexOfForwardedTo);
            final boolean _tmpHostedCollab;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfHostedCollab);
            _tmpHostedCollab = _tmp_1 != 0;
            final String _tmpExternalId;
            _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
            final boolean _tmpUnread;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfUnread);
            _tmpUnread = _tmp_2 != 0;
            final String _tmpUniqueId;
            _tmpUniqueId = _cursor.getString(_cursorIndexOfUniqueId);
            final long _tmpServerId;
            _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
            final long _tmpSyncRevision;
            _tmpSyncRevision = _cursor.getLong(_cursorIndexOfSyncRevision);
            final String _tmpDeviceName;
            _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
            final boolean _tmpDeleted;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfDeleted);
            _tmpDeleted = _tmp_3 != 0;
            final boolean _tmpVideoCall;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfVideoCall);
            _tmpVideoCall = _tmp_4 != 0;
            _item = new CallLogEntity(_tmpId,_tmpNumber,_tmpCallType,_tmpDate,_tmpDurationSeconds,_tmpProvisioningUser,_tmpAccountId,_tmpAccountUsername,_tmpAccountDomain,_tmpRemoteDomain,_tmpRemoteName,_tmpRecordFileName,_tmpForwardedTo,_tmpHostedCollab,_tmpExternalId,_tmpUnread,_tmpUniqueId,_tmpServerId,_tmpSyncRevision,_tmpDeviceName,_tmpDeleted,_tmpVideoCall);
            _result.add(_item);
          }
          return _result;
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
  public Flowable<List<CallLogEntity>> callLogChanges(final String provisioningUser) {
    final String _sql = "\n"
            + "        SELECT * FROM calllog\n"
            + "        WHERE (? IS NULL OR provisioningUser IS ?) AND deleted = 0\n"
            + "        ORDER BY date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (provisioningUser == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, provisioningUser);
    }
    _argIndex = 2;
    if (provisioningUser == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, provisioningUser);
    }
    // The Flowable re-runs the query whenever the calllog table is invalidated, so every insert,
    // update or delete on calllog emits a new list. The statement is reused for every run and
    // released only in finalize.
    return RxRoom.createFlowable(__db, false, new String[]{"calllog"}, new Callable<List<CallLogEntity>>() {
      @Override
      public List<CallLogEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
          final int _cursorIndexOfCallType = CursorUtil.getColumnIndexOrThrow(_cursor, "callType");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfDurationSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSeconds");
          final int _cursorIndexOfProvisioningUser = CursorUtil.getColumnIndexOrThrow(_cursor, "provisioningUser");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
          final int _cursorIndexOfAccountUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "accountUsername");
          final int _cursorIndexOfAccountDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "accountDomain");
          final int _cursorIndexOfRemoteDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteDomain");
          final int _cursorIndexOfRemoteName = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteName");
          final int _cursorIndexOfRecordFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "recordFileName");
          final int _cursorIndexOfForwardedTo = CursorUtil.getColumnIndexOrThrow(_cursor, "forwardedTo");
          final int _cursorIndexOfHostedCollab = CursorUtil.getColumnIndexOrThrow(_cursor, "hostedCollab");
          final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
          final int _cursorIndexOfUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "unread");
          final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "uniqueId");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
          final int _cursorIndexOfSyncRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "syncRevision");
          final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfVideoCall = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCall");
          final List<CallLogEntity> _result = new ArrayList<CallLogEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CallLogEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpNumber;
            _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
            final CallType _tmpCallType;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfCallType);
            _tmpCallType = __callTypeConverter.toCallType(_tmp);
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            final int _tmpDurationSeconds;
            _tmpDurationSeconds = _cursor.getInt(_cursorIndexOfDurationSeconds);
            final String _tmpProvisioningUser;
            _tmpProvisioningUser = _cursor.getString(_cursorIndexOfProvisioningUser);
            final int _tmpAccountId;
            _tmpAccountId = _cursor.getInt(_cursorIndexOfAccountId);
            final String _tmpAccountUsername;
            _tmpAccountUsername = _cursor.getString(_cursorIndexOfAccountUsername);
            final String _tmpAccountDomain;
            _tmpAccountDomain = _cursor.getString(_cursorIndexOfAccountDomain);
            final String _tmpRemoteDomain;
            _tmpRemoteDomain = _cursor.getString(_cursorIndexOfRemoteDomain);
            final String _tmpRemoteName;
            _tmpRemoteName = _cursor.getString(_cursorIndexOfRemoteName);
            final String _tmpRecordFileName;
            _tmpRecordFileName = _cursor.getString(_cursorIndexOfRecordFileName);
            final String _tmpForwardedTo;
            _tmpForwardedTo = _cursor.getString(_cursorIndexOfForwardedTo);
            final boolean _tmpHostedCollab;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfHostedCollab);
            _tmpHostedCollab = _tmp_1 != 0;
            final String _tmpExternalId;
            _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
            final boolean _tmpUnread;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfUnread);
            _tmpUnread = _tmp_2 != 0;
            final String _tmpUniqueId;
            _tmpUniqueId = _cursor.getString(_cursorIndexOfUniqueId);
            final long _tmpServerId;
            _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
            final long _tmpSyncRevision;
            _tmpSyncRevision = _cursor.getLong(_cursorIndexOfSyncRevision);
            final String _tmpDeviceName;
            _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
            final boolean _tmpDeleted;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfDeleted);
            _tmpDeleted = _tmp_3 != 0;
            final boolean _tmpVideoCall;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfVideoCall);
            _tmpVideoCall = _tmp_4 != 0;
            _item = new CallLogEntity(_tmpId,_tmpNumber,_tmpCallType,_tmpDate,_tmpDurationSeconds,_tmpProvisioningUser,_tmpAccountId,_tmpAccountUsername,_tmpAccountDomain,_tmpRemoteDomain,_tmpRemoteName,_tmpRecordFileName,_tmpForwardedTo,_tmpHostedCollab,_tmpExternalId,_tmpUnread,_tmpUniqueId,_tmpServerId,_tmpSyncRevision,_tmpDeviceName,_tmpDeleted,_tmpVideoCall);
            _result.add(_item);
          }
          return _result;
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
  public Single<List<CallLogEntity>> getAllByCallTypes(final CallType[] callTypes,
      final String provisioningUser) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("\n");
    _stringBuilder.append("        SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM calllog");
    _stringBuilder.append("\n");
    _stringBuilder.append("        WHERE callType IN (");
    // The number of placeholders follows the array length. Example: three call types give "IN
    // (?,?,?)", four arguments in total, and the provisioningUser argument at index 4.
    final int _inputSize = callTypes.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // Same "=" comparison as above: a null provisioningUser returns an empty list. An empty
    // callTypes array gives "IN ()", which SQLite accepts and which matches nothing.
    _stringBuilder.append(") AND provisioningUser = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND deleted = 0");
    final String _sql = _stringBuilder.toString();
    final int _argCount = _inputSize + 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (CallType _item : callTypes) {
      final String _tmp = __callTypeConverter.fromCallType(_item);
      if (_tmp == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _tmp);
      }
      _argIndex ++;
    }
    // Resets the index after the loop so the user argument always lands just after the last call
    // type, at position callTypes.length + 1.
    _argIndex = 1 + _inputSize;
    if (provisioningUser == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, provisioningUser);
    }
    return RxRoom.createSingle(new Callable<List<CallLogEntity>>() {
      @Override
      public List<CallLogEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
          final int _cursorIndexOfCallType = CursorUtil.getColumnIndexOrThrow(_cursor, "callType");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfDurationSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSeconds");
          final int _cursorIndexOfProvisioningUser = CursorUtil.getColumnIndexOrThrow(_cursor, "provisioningUser");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
          final int _cursorIndexOfAccountUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "accountUsername");
          final int _cursorIndexOfAccountDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "accountDomain");
          final int _cursorIndexOfRemoteDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteDomain");
          final int _cursorIndexOfRemoteName = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteName");
          final int _cursorIndexOfRecordFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "recordFileName");
          final int _cursorIndexOfForwardedTo = CursorUtil.getColumnIndexOrThrow(_cursor, "forwardedTo");
          final int _cursorIndexOfHostedCollab = CursorUtil.getColumnIndexOrThrow(_cursor, "hostedCollab");
          final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
          final int _cursorIndexOfUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "unread");
          final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "uniqueId");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
          final int _cursorIndexOfSyncRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "syncRevision");
          final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfVideoCall = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCall");
          final List<CallLogEntity> _result = new ArrayList<CallLogEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CallLogEntity _item_1;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpNumber;
            _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
            final CallType _tmpCallType;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfCallType);
            _tmpCallType = __callTypeConverter.toCallType(_tmp_1);
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            final int _tmpDurationSeconds;
            _tmpDurationSeconds = _cursor.getInt(_cursorIndexOfDurationSeconds);
            final String _tmpProvisioningUser;
            _tmpProvisioningUser = _cursor.getString(_cursorIndexOfProvisioningUser);
            final int _tmpAccountId;
            _tmpAccountId = _cursor.getInt(_cursorIndexOfAccountId);
            final String _tmpAccountUsername;
            _tmpAccountUsername = _cursor.getString(_cursorIndexOfAccountUsername);
            final String _tmpAccountDomain;
            _tmpAccountDomain = _cursor.getString(_cursorIndexOfAccountDomain);
            final String _tmpRemoteDomain;
            _tmpRemoteDomain = _cursor.getString(_cursorIndexOfRemoteDomain);
            final String _tmpRemoteName;
            _tmpRemoteName = _cursor.getString(_cursorIndexOfRemoteName);
            final String _tmpRecordFileName;
            _tmpRecordFileName = _cursor.getString(_cursorIndexOfRecordFileName);
            final String _tmpForwardedTo;
            _tmpForwardedTo = _cursor.getString(_cursorIndexOfForwardedTo);
            final boolean _tmpHostedCollab;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfHostedCollab);
            _tmpHostedCollab = _tmp_2 != 0;
            final String _tmpExternalId;
            _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
            final boolean _tmpUnread;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfUnread);
            _tmpUnread = _tmp_3 != 0;
            final String _tmpUniqueId;
            _tmpUniqueId = _cursor.getString(_cursorIndexOfUniqueId);
            final long _tmpServerId;
            _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
            final long _tmpSyncRevision;
            _tmpSyncRevision = _cursor.getLong(_cursorIndexOfSyncRevision);
            final String _tmpDeviceName;
            _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
            final boolean _tmpDeleted;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfDeleted);
            _tmpDeleted = _tmp_4 != 0;
            final boolean _tmpVideoCall;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfVideoCall);
            _tmpVideoCall = _tmp_5 != 0;
            _item_1 = new CallLogEntity(_tmpId,_tmpNumber,_tmpCallType,_tmpDate,_tmpDurationSeconds,_tmpProvisioningUser,_tmpAccountId,_tmpAccountUsername,_tmpAccountDomain,_tmpRemoteDomain,_tmpRemoteName,_tmpRecordFileName,_tmpForwardedTo,_tmpHostedCollab,_tmpExternalId,_tmpUnread,_tmpUniqueId,_tmpServerId,_tmpSyncRevision,_tmpDeviceName,_tmpDeleted,_tmpVideoCall);
            _result.add(_item_1);
          }
          return _result;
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
  public Maybe<CallLogEntity> getByServerId(final long id, final String provisioningUser) {
    final String _sql = "\n"
            + "        SELECT * FROM calllog\n"
            + "        WHERE serverId IS ? AND (? IS NULL OR provisioningUser IS ?)";
    // Looks up by serverId rather than the local id. This matches both live and deleted rows.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    if (provisioningUser == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, provisioningUser);
    }
    _argIndex = 3;
    if (provisioningUser == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, provisioningUser);
    }
    return Maybe.fromCallable(new Callable<CallLogEntity>() {
      @Override
      public CallLogEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
          final int _cursorIndexOfCallType = CursorUtil.getColumnIndexOrThrow(_cursor, "callType");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfDurationSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSeconds");
          final int _cursorIndexOfProvisioningUser = CursorUtil.getColumnIndexOrThrow(_cursor, "provisioningUser");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
          final int _cursorIndexOfAccountUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "accountUsername");
          final int _cursorIndexOfAccountDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "accountDomain");
          final int _cursorIndexOfRemoteDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteDomain");
          final int _cursorIndexOfRemoteName = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteName");
          final int _cursorIndexOfRecordFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "recordFileName");
          final int _cursorIndexOfForwardedTo = CursorUtil.getColumnIndexOrThrow(_cursor, "forwardedTo");
          final int _cursorIndexOfHostedCollab = CursorUtil.getColumnIndexOrThrow(_cursor, "hostedCollab");
          final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
          final int _cursorIndexOfUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "unread");
          final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "uniqueId");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
          final int _cursorIndexOfSyncRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "syncRevision");
          final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfVideoCall = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCall");
          final CallLogEntity _result;
          if(_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpNumber;
            _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
            final CallType _tmpCallType;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfCallType);
            _tmpCallType = __callTypeConverter.toCallType(_tmp);
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            final int _tmpDurationSeconds;
            _tmpDurationSeconds = _cursor.getInt(_cursorIndexOfDurationSeconds);
            final String _tmpProvisioningUser;
            _tmpProvisioningUser = _cursor.getString(_cursorIndexOfProvisioningUser);
            final int _tmpAccountId;
            _tmpAccountId = _cursor.getInt(_cursorIndexOfAccountId);
            final String _tmpAccountUsername;
            _tmpAccountUsername = _cursor.getString(_cursorIndexOfAccountUsername);
            final String _tmpAccountDomain;
            _tmpAccountDomain = _cursor.getString(_cursorIndexOfAccountDomain);
            final String _tmpRemoteDomain;
            _tmpRemoteDomain = _cursor.getString(_cursorIndexOfRemoteDomain);
            final String _tmpRemoteName;
            _tmpRemoteName = _cursor.getString(_cursorIndexOfRemoteName);
            final String _tmpRecordFileName;
            _tmpRecordFileName = _cursor.getString(_cursorIndexOfRecordFileName);
            final String _tmpForwardedTo;
            _tmpForwardedTo = _cursor.getString(_cursorIndexOfForwardedTo);
            final boolean _tmpHostedCollab;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfHostedCollab);
            _tmpHostedCollab = _tmp_1 != 0;
            final String _tmpExternalId;
            _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
            final boolean _tmpUnread;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfUnread);
            _tmpUnread = _tmp_2 != 0;
            final String _tmpUniqueId;
            _tmpUniqueId = _cursor.getString(_cursorIndexOfUniqueId);
            final long _tmpServerId;
            _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
            final long _tmpSyncRevision;
            _tmpSyncRevision = _cursor.getLong(_cursorIndexOfSyncRevision);
            final String _tmpDeviceName;
            _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
            final boolean _tmpDeleted;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfDeleted);
            _tmpDeleted = _tmp_3 != 0;
            final boolean _tmpVideoCall;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfVideoCall);
            _tmpVideoCall = _tmp_4 != 0;
            _result = new CallLogEntity(_tmpId,_tmpNumber,_tmpCallType,_tmpDate,_tmpDurationSeconds,_tmpProvisioningUser,_tmpAccountId,_tmpAccountUsername,_tmpAccountDomain,_tmpRemoteDomain,_tmpRemoteName,_tmpRecordFileName,_tmpForwardedTo,_tmpHostedCollab,_tmpExternalId,_tmpUnread,_tmpUniqueId,_tmpServerId,_tmpSyncRevision,_tmpDeviceName,_tmpDeleted,_tmpVideoCall);
          } else {
            // No matching serverId gives null here, so the Maybe completes empty. The deleted flag
            // is not filtered, so soft-deleted rows can be returned.
            _result = null;
          }
          return _result;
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
  public Flowable<Integer> countOfUnreadMissedCallsChanges(final String provisioningUser) {
    final String _sql = "\n"
            + "        SELECT COUNT(id)\n"
            + "        FROM calllog\n"
            + "        WHERE unread = 1 AND (callType = 'MISSED' OR callType = 'BLOCKED')\n"
            + "                         AND (? IS NULL OR provisioningUser IS ?)\n"
            + "                         AND deleted = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (provisioningUser == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, provisioningUser);
    }
    _argIndex = 2;
    if (provisioningUser == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, provisioningUser);
    }
    // Re-evaluated on each change to calllog. Because COUNT always yields a row, the null branches
    // below are not taken in practice.
    return RxRoom.createFlowable(__db, false, new String[]{"calllog"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // A non-null count is returned. A null result would reach the Flowable as an emitted
          // null.
          if(_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
          } else {
            _result = null;
          }
          return _result;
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
  public Flowable<List<CallLogEntity>> countUnreadMissedCallsChanges(final String provisioningUser) {
    final String _sql = "\n"
            + "        SELECT * FROM calllog\n"
            + "        WHERE unread = 1 AND callType = 'MISSED'\n"
            + "                         AND (? IS NULL OR provisioningUser IS ?)\n"
            + "                         AND deleted = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (provisioningUser == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, provisioningUser);
    }
    _argIndex = 2;
    if (provisioningUser == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, provisioningUser);
    }
    return RxRoom.createFlowable(__db, false, new String[]{"calllog"}, new Callable<List<CallLogEntity>>() {
      @Override
      public List<CallLogEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
          final int _cursorIndexOfCallType = CursorUtil.getColumnIndexOrThrow(_cursor, "callType");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfDurationSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSeconds");
          final int _cursorIndexOfProvisioningUser = CursorUtil.getColumnIndexOrThrow(_cursor, "provisioningUser");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
          final int _cursorIndexOfAccountUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "accountUsername");
          final int _cursorIndexOfAccountDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "accountDomain");
          final int _cursorIndexOfRemoteDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteDomain");
          final int _cursorIndexOfRemoteName = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteName");
          final int _cursorIndexOfRecordFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "recordFileName");
          final int _cursorIndexOfForwardedTo = CursorUtil.getColumnIndexOrThrow(_cursor, "forwardedTo");
          final int _cursorIndexOfHostedCollab = CursorUtil.getColumnIndexOrThrow(_cursor, "hostedCollab");
          final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
          final int _cursorIndexOfUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "unread");
          final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "uniqueId");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
          final int _cursorIndexOfSyncRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "syncRevision");
          final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfVideoCall = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCall");
          final List<CallLogEntity> _result = new ArrayList<CallLogEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CallLogEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpNumber;
            _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
            final CallType _tmpCallType;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfCallType);
            _tmpCallType = __callTypeConverter.toCallType(_tmp);
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            final int _tmpDurationSeconds;
            _tmpDurationSeconds = _cursor.getInt(_cursorIndexOfDurationSeconds);
            final String _tmpProvisioningUser;
            _tmpProvisioningUser = _cursor.getString(_cursorIndexOfProvisioningUser);
            final int _tmpAccountId;
            _tmpAccountId = _cursor.getInt(_cursorIndexOfAccountId);
            final String _tmpAccountUsername;
            _tmpAccountUsername = _cursor.getString(_cursorIndexOfAccountUsername);
            final String _tmpAccountDomain;
            _tmpAccountDomain = _cursor.getString(_cursorIndexOfAccountDomain);
            final String _tmpRemoteDomain;
            _tmpRemoteDomain = _cursor.getString(_cursorIndexOfRemoteDomain);
            final String _tmpRemoteName;
            _tmpRemoteName = _cursor.getString(_cursorIndexOfRemoteName);
            final String _tmpRecordFileName;
            _tmpRecordFileName = _cursor.getString(_cursorIndexOfRecordFileName);
            final String _tmpForwardedTo;
            _tmpForwardedTo = _cursor.getString(_cursorIndexOfForwardedTo);
            final boolean _tmpHostedCollab;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfHostedCollab);
            _tmpHostedCollab = _tmp_1 != 0;
            final String _tmpExternalId;
            _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
            final boolean _tmpUnread;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfUnread);
            _tmpUnread = _tmp_2 != 0;
            final String _tmpUniqueId;
            _tmpUniqueId = _cursor.getString(_cursorIndexOfUniqueId);
            final long _tmpServerId;
            _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
            final long _tmpSyncRevision;
            _tmpSyncRevision = _cursor.getLong(_cursorIndexOfSyncRevision);
            final String _tmpDeviceName;
            _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
            final boolean _tmpDeleted;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfDeleted);
            _tmpDeleted = _tmp_3 != 0;
            final boolean _tmpVideoCall;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfVideoCall);
            _tmpVideoCall = _tmp_4 != 0;
            _item = new CallLogEntity(_tmpId,_tmpNumber,_tmpCallType,_tmpDate,_tmpDurationSeconds,_tmpProvisioningUser,_tmpAccountId,_tmpAccountUsername,_tmpAccountDomain,_tmpRemoteDomain,_tmpRemoteName,_tmpRecordFileName,_tmpForwardedTo,_tmpHostedCollab,_tmpExternalId,_tmpUnread,_tmpUniqueId,_tmpServerId,_tmpSyncRevision,_tmpDeviceName,_tmpDeleted,_tmpVideoCall);
            _result.add(_item);
          }
          return _result;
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
  public Single<Integer> getCount(final String provisioningUser) {
    // The user test is grouped in parentheses, so deleted = 0 applies in every case. With a NULL
    // argument every user's rows with deleted = 0 are counted. With a user set, only that user's
    // rows with deleted = 0 are counted.
    final String _sql = "\n"
            + "        SELECT COUNT(id)\n"
            + "        FROM calllog\n"
            + "        WHERE (? IS NULL OR provisioningUser IS ?) AND deleted = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (provisioningUser == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, provisioningUser);
    }
    _argIndex = 2;
    if (provisioningUser == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, provisioningUser);
    }
    return RxRoom.createSingle(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if(_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
          } else {
            _result = null;
          }
          // COUNT always returns one non-null row, so in practice this throw is not reached.
          // Single cannot emit null, so any null result would surface as EmptyResultSetException
          // instead.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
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
