/*
 * Stores and reads call-log rows in the SQLite `calllog` table through Room. Each row maps to and
 * from a CallLogEntity across 22 columns kept in one fixed order. Every write runs inside a
 * database transaction and is wrapped in an RxJava Single or Completable, so nothing is written
 * until something subscribes. Reads either run at once on the calling thread or return Single,
 * Maybe or Flowable streams that query when subscribed. Most queries filter on the
 * provisioningUser column, and several treat a null user as "all users". The Flowable methods
 * re-query whenever the table changes, so the write methods here also make them emit.
 */
package com.lanvino.common.controller.calllog.db.calllogapi;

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

import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity;
import com.lanvino.common.controller.calllog.db.calllogtable.CallType;
import com.lanvino.common.controller.calllog.db.calllogtable.CallTypeConverter;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements CallLogApiDao over one RoomDatabase. The insert and update adapters and the two
 * shared update statements are built once in the constructor and reused by every call. The read
 * methods all turn a cursor row into a CallLogEntity the same way: columns are looked up by name,
 * booleans are read as nonzero integers, and callType is converted back from its stored text.
 */
@SuppressWarnings("unchecked")
public final class CallLogApiDao_Impl implements CallLogApiDao {
  /**
   * Database every statement, transaction and cursor in this class goes through. Room's
   * invalidation tracking on it is what makes the Flowable queries re-emit after writes made here.
   */
  private final RoomDatabase __db;

  /**
   * Compiled INSERT OR REPLACE used by both put overloads. It binds one CallLogEntity per
   * execution.
   */
  private final EntityInsertionAdapter<CallLogEntity> __insertionAdapterOfCallLogEntity;

  /**
   * Single converter instance shared by every path that binds or reads the callType column. Both
   * adapters use it when writing, and every read uses it when rebuilding entities.
   */
  private final CallTypeConverter __callTypeConverter = new CallTypeConverter();

  /**
   * Compiled UPDATE OR ABORT, matched on id, used by both update overloads.
   */
  private final EntityDeletionOrUpdateAdapter<CallLogEntity> __updateAdapterOfCallLogEntity;

  /**
   * Reusable two-parameter UPDATE that changes only recordFileName on one row. It must be acquired
   * before binding and released after use.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateRecordFileName;

  /**
   * Reusable UPDATE that clears the unread flag for one user or for every user.
   */
  private final SharedSQLiteStatement __preparedStmtOfMarkAllRead;

  /**
   * Builds the four statement holders against the given database. Only the SQL text and bind logic
   * are fixed here; each holder compiles its statement when it is first used.
   */
  public CallLogApiDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCallLogEntity = new EntityInsertionAdapter<CallLogEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so 0 acts as "no id yet" and the row gets a key
        // chosen by SQLite. Any other id is written as given, and OR REPLACE then overwrites an
        // existing row that clashes on a constraint. Example: put with id 0 stores the row under a
        // new key, say 15, and returns 15. Put with id 7 when row 7 exists replaces row 7 and
        // returns 7.
        return "INSERT OR REPLACE INTO `calllog` (`id`,`number`,`callType`,`date`,`durationSeconds`,`provisioningUser`,`accountId`,`accountUsername`,`accountDomain`,`remoteDomain`,`remoteName`,`recordFileName`,`forwardedTo`,`hostedCollab`,`externalId`,`unread`,`uniqueId`,`serverId`,`syncRevision`,`deviceName`,`deleted`,`videoCall`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Parameter positions must match the column list in createQuery exactly: 1 is id through 22
      // is videoCall. Reordering either side without the other would silently store values in the
      // wrong columns.
      @Override
      public void bind(SupportSQLiteStatement stmt, CallLogEntity value) {
        // The raw id is always bound here. The nullif in the SQL, not this code, decides whether 0
        // means a new row.
        stmt.bindLong(1, value.getId());
        // Each nullable text field uses the same pattern: a null getter value is bound as SQL
        // NULL, because bindString does not accept null.
        if (value.getNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNumber());
        }
        final String _tmp;
        // callType is stored as whatever text the converter produces. If the converter returns
        // null, the column is written as NULL.
        _tmp = __callTypeConverter.fromCallType(value.getCallType());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        // date is bound as a long. durationSeconds is an int widened to a long, so no value is
        // lost.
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
        final int _tmp_1;
        // Booleans are stored as 1 for true and 0 for false. The queries in this class that test
        // `unread = 1` or `deleted = 0` depend on exactly these two values being written.
        _tmp_1 = value.getHostedCollab() ? 1 : 0;
        stmt.bindLong(14, _tmp_1);
        if (value.getExternalId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getExternalId());
        }
        final int _tmp_2;
        _tmp_2 = value.getUnread() ? 1 : 0;
        stmt.bindLong(16, _tmp_2);
        if (value.getUniqueId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getUniqueId());
        }
        // serverId and syncRevision are plain longs with no null case, so an entity always writes
        // a number for them.
        stmt.bindLong(18, value.getServerId());
        stmt.bindLong(19, value.getSyncRevision());
        if (value.getDeviceName() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getDeviceName());
        }
        final int _tmp_3;
        _tmp_3 = value.getDeleted() ? 1 : 0;
        stmt.bindLong(21, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.getVideoCall() ? 1 : 0;
        stmt.bindLong(22, _tmp_4);
      }
    };
    this.__updateAdapterOfCallLogEntity = new EntityDeletionOrUpdateAdapter<CallLogEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail this statement with an exception. Because
        // update() never reaches setTransactionSuccessful in that case, the whole transaction
        // rolls back. The id column is set to its own value and also used in WHERE, so this
        // statement cannot move a row to a different id.
        return "UPDATE OR ABORT `calllog` SET `id` = ?,`number` = ?,`callType` = ?,`date` = ?,`durationSeconds` = ?,`provisioningUser` = ?,`accountId` = ?,`accountUsername` = ?,`accountDomain` = ?,`remoteDomain` = ?,`remoteName` = ?,`recordFileName` = ?,`forwardedTo` = ?,`hostedCollab` = ?,`externalId` = ?,`unread` = ?,`uniqueId` = ?,`serverId` = ?,`syncRevision` = ?,`deviceName` = ?,`deleted` = ?,`videoCall` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CallLogEntity value) {
        // Positions 1 to 22 follow the same column order as the insert; only position 23 is extra.
        stmt.bindLong(1, value.getId());
        if (value.getNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNumber());
        }
        final String _tmp;
        _tmp = __callTypeConverter.fromCallType(value.getCallType());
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
        final int _tmp_1;
        _tmp_1 = value.getHostedCollab() ? 1 : 0;
        stmt.bindLong(14, _tmp_1);
        if (value.getExternalId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getExternalId());
        }
        final int _tmp_2;
        _tmp_2 = value.getUnread() ? 1 : 0;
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
        final int _tmp_3;
        _tmp_3 = value.getDeleted() ? 1 : 0;
        stmt.bindLong(21, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.getVideoCall() ? 1 : 0;
        stmt.bindLong(22, _tmp_4);
        // Position 23 feeds `WHERE id = ?`. Example: an entity with id 7 updates row 7 and counts
        // 1. If no row 7 exists, nothing changes and the count is 0, with no error.
        stmt.bindLong(23, value.getId());
      }
    };
    // Shared statement for updateRecordFileName. Its SQL text never changes, so one compiled
    // statement can be reused across calls.
    this.__preparedStmtOfUpdateRecordFileName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Parameter 1 is the new file name and parameter 2 is the row id. updateRecordFileName
        // binds them in that order.
        final String _query = "\n"
                + "        UPDATE calllog\n"
                + "        SET recordFileName = ?\n"
                + "        WHERE id = ?\n"
                + "    ";
        return _query;
      }
    };
    // Shared statement for markAllRead.
    this.__preparedStmtOfMarkAllRead = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // `? IS NULL` is true when the user is bound as NULL, which updates every unread row.
        // Otherwise `provisioningUser IS ?` limits the update to that user. Example: user "u1"
        // clears unread only on u1's rows; rows whose provisioningUser is NULL stay unread,
        // because IS does not match NULL against "u1". The `unread = 1` condition leaves
        // already-read rows untouched.
        final String _query = "\n"
                + "        UPDATE calllog\n"
                + "        SET unread = 0\n"
                + "        WHERE unread = 1 AND (? IS NULL OR provisioningUser IS ?)";
        return _query;
      }
    };
  }

  /**
   * Returns a deferred insert. The callable runs on every subscription, so subscribing twice
   * inserts the entry twice. The Single emits the row id reported by the insert; the entry object
   * itself is not changed.
   */
  @Override
  public Single<Long> put(final CallLogEntity entry) {
    return Single.fromCallable(new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // The finally block always calls endTransaction. When setTransactionSuccessful was not
        // reached because the insert threw, this rolls the insert back, and the error reaches the
        // subscriber through the Single.
        __db.beginTransaction();
        try {
          // insertAndReturnId returns the row id SQLite reports for this insert. For an entry with
          // id 0, this is the only way the caller learns the new key.
          long _result = __insertionAdapterOfCallLogEntity.insertAndReturnId(entry);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  /**
   * Inserts the whole list in one transaction, so either every entry is stored or, if any insert
   * throws, none are. Example: three entries with ids 0, 0, 9 might yield [16, 17, 9], listed in
   * the same order as the input. An empty list writes nothing and emits an empty list.
   */
  @Override
  public Single<List<Long>> put(final List<CallLogEntity> entries) {
    return Single.fromCallable(new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        __db.beginTransaction();
        try {
          // Row ids come back in input order, which lets a caller pair each entry with its stored
          // key by index.
          List<Long> _result = __insertionAdapterOfCallLogEntity.insertAndReturnIdsList(entries);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  /**
   * Updates one row matched by the entity's id and emits the number of rows changed. That number
   * is 1 when the row exists and 0 when it does not. A constraint failure rolls back and errors
   * the Single.
   */
  @Override
  public Single<Integer> update(final CallLogEntity entry) {
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        __db.beginTransaction();
        try {
          int _total = 0;
          // handle returns the affected-row count for this one entity.
          _total += __updateAdapterOfCallLogEntity.handle(entry);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  /**
   * Updates every entry in a single transaction and emits the sum of rows changed. Example: three
   * entries where only two ids exist emits 2. Any constraint failure aborts and rolls back all of
   * them. An empty list emits 0.
   */
  @Override
  public Single<Integer> update(final List<CallLogEntity> entries) {
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        __db.beginTransaction();
        try {
          int _total = 0;
          // handleMultiple runs the update once per entity and adds up the per-row counts.
          _total += __updateAdapterOfCallLogEntity.handleMultiple(entries);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  /**
   * Changes only recordFileName on the row with the given id, leaving every other column as it is.
   * It emits the number of rows changed: 1 if the id exists, 0 otherwise.
   */
  @Override
  public Single<Integer> updateRecordFileName(final long itemId, final String newRecordFileName) {
    return Single.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // acquire hands out the reusable compiled statement. The matching release in the finally
        // block must always run so later calls can reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRecordFileName.acquire();
        int _argIndex = 1;
        // A null name is bound as SQL NULL, which clears the stored file name rather than skipping
        // the update.
        if (newRecordFileName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, newRecordFileName);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, itemId);
        // Parameters are bound before the transaction opens. Binding touches only the statement
        // object, so it does not need to run inside the transaction.
        __db.beginTransaction();
        try {
          // executeUpdateDelete returns how many rows the UPDATE changed, and that count becomes
          // the Single's value.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          // The statement is released after endTransaction, on success and on failure alike.
          // Skipping this would keep the shared statement checked out.
          __preparedStmtOfUpdateRecordFileName.release(_stmt);
        }
      }
    });
  }

  /**
   * Returns a deferred write that clears unread for one user, or for all users when user is null.
   * The Completable just completes; the number of rows changed is not reported.
   */
  @Override
  public Completable markAllRead(final String user) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAllRead.acquire();
        int _argIndex = 1;
        // The same user value fills both placeholders, because SQLite numbers each `?` separately.
        // Position 1 drives the `IS NULL` test and position 2 the comparison.
        if (user == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, user);
        }
        _argIndex = 2;
        if (user == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, user);
        }
        __db.beginTransaction();
        try {
          // The affected-row count is ignored; the caller only learns whether the update finished
          // or failed.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          // Callable<Void> has to return something, and null is the only Void value; Completable
          // ignores it.
          return null;
        } finally {
          __db.endTransaction();
          __preparedStmtOfMarkAllRead.release(_stmt);
        }
      }
    });
  }

  /**
   * Looks up one row by id, optionally limited to a user, with the deleted flag matching the
   * argument. The result is a Maybe that succeeds with the row or completes empty when nothing
   * matches.
   */
  @Override
  public Maybe<CallLogEntity> get(final long itemId, final String user, final boolean deleted) {
    // `id IS ?` compares like `=` for a non-null id. `(? IS NULL OR provisioningUser IS ?)` lets a
    // null user match any owner. `deleted = ?` requires an exact 0 or 1. Example: get(7, null,
    // false) finds row 7 for any user only if its deleted column is 0.
    final String _sql = "\n"
            + "        SELECT * FROM calllog\n"
            + "        WHERE id IS ? AND (? IS NULL OR provisioningUser IS ?) AND deleted = ?";
    // Takes a pooled query object sized for four parameters. It is bound now, at call time, but
    // run later when the Maybe is subscribed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, itemId);
    _argIndex = 2;
    if (user == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user);
    }
    _argIndex = 3;
    if (user == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user);
    }
    _argIndex = 4;
    final int _tmp;
    // The deleted flag is bound as 1 or 0 to match how booleans are written by the insert and
    // update adapters.
    _tmp = deleted ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    // Maybe.fromCallable completes empty when the callable returns null. So "no matching row"
    // shows up as an empty Maybe rather than as an error.
    return Maybe.fromCallable(new Callable<CallLogEntity>() {
      @Override
      public CallLogEntity call() throws Exception {
        // Runs the bound query on the database without copying the cursor and with no cancellation
        // signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name, so the SELECT * column order does not matter. A missing
          // column throws instead of reading the wrong field.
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
          // Only the first row is read. If more than one row ever matched, the rest would be
          // ignored.
          if(_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpNumber;
            _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfCallType);
            final CallType _tmpCallType;
            // Rebuilds the CallType from its stored text using the same converter that wrote it.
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
            // Any nonzero value reads as true, so a stored 2 would also give true, not just 1.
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
            // Arguments follow the constructor's parameter order, which happens to match the
            // column order used by the insert.
            _result = new CallLogEntity(_tmpId,_tmpNumber,_tmpCallType,_tmpDate,_tmpDurationSeconds,_tmpProvisioningUser,_tmpAccountId,_tmpAccountUsername,_tmpAccountDomain,_tmpRemoteDomain,_tmpRemoteName,_tmpRecordFileName,_tmpForwardedTo,_tmpHostedCollab,_tmpExternalId,_tmpUnread,_tmpUniqueId,_tmpServerId,_tmpSyncRevision,_tmpDeviceName,_tmpDeleted,_tmpVideoCall);
          } else {
            // No matching row gives null, which the Maybe turns into completion with no value.
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed on each run, even if mapping a column throws.
          _cursor.close();
        }
      }

      // The bound statement is released only when this callable is finalized, not in a finally
      // block. The returned Maybe keeps the callable and runs it once per subscription, so the
      // statement must stay bound until nothing can call it again.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Same query and filters as get, but it runs at once on the calling thread and returns the
   * entity or null. Because it blocks, Room's checks apply: it fails on the main thread unless the
   * database allows that.
   */
  @Override
  public CallLogEntity getBlocking(final long itemId, final String user, final boolean deleted) {
    final String _sql = "\n"
            + "        SELECT * FROM calllog\n"
            + "        WHERE id IS ? AND (? IS NULL OR provisioningUser IS ?) AND deleted = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, itemId);
    _argIndex = 2;
    if (user == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user);
    }
    _argIndex = 3;
    if (user == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user);
    }
    _argIndex = 4;
    final int _tmp;
    _tmp = deleted ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    // Throws if this thread is inside one of Room's suspending transactions, where a blocking
    // query on this thread could deadlock.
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
      // The first matching row becomes the result; no further rows are read.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCallType);
        final CallType _tmpCallType;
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
        // Null means no row matched the id, user and deleted flag together.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Here the query has run exactly once, so the pooled statement can go straight back to the
      // pool in finally.
      _statement.release();
    }
  }

  /**
   * Looks up a row by id alone. It applies no user or deleted filter, so rows flagged deleted and
   * rows of any user are returned. It runs synchronously and returns null when the id is absent.
   */
  @Override
  public CallLogEntity getById(final long itemId) {
    // `IS` matches the bound id like `=`, since the id is always a non-null long.
    final String _sql = "SELECT * FROM calllog WHERE id IS ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, itemId);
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
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfCallType);
        final CallType _tmpCallType;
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

  /**
   * Returns every row for the user, or for all users when user is null, whose deleted flag equals
   * the argument. Rows come newest first by the date column. Nothing runs until the Single is
   * subscribed.
   */
  @Override
  public Single<List<CallLogEntity>> getAll(final String user, final boolean deleted) {
    // Three parameters: user twice for the optional filter, then the deleted flag as 0 or 1.
    // Example: getAll("u1", false) yields u1's non-deleted rows sorted by date, latest first.
    final String _sql = "\n"
            + "        SELECT * FROM calllog\n"
            + "        WHERE (? IS NULL OR provisioningUser IS ?) AND deleted = ?\n"
            + "        ORDER BY date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (user == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user);
    }
    _argIndex = 2;
    if (user == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user);
    }
    _argIndex = 3;
    final int _tmp;
    _tmp = deleted ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    // RxRoom.createSingle runs the callable when subscribed and emits the list, which may be
    // empty.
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
          // The list is sized to the cursor's row count up front, so it does not have to grow
          // while rows are added.
          final List<CallLogEntity> _result = new ArrayList<CallLogEntity>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits every row in query order.
          // With no rows the loop never runs and the list stays empty.
          while(_cursor.moveToNext()) {
            final CallLogEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpNumber;
            _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfCallType);
            final CallType _tmpCallType;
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

  /**
   * Returns the most recent non-deleted row with the given call type and owner. The Maybe is empty
   * when none exists.
   */
  @Override
  public Maybe<CallLogEntity> getLast(final CallType callType, final String user) {
    // Both filters use IS, so a null user matches only rows whose provisioningUser is NULL; here
    // null does not mean "any user". `ORDER BY date DESC LIMIT 1` keeps the single row with the
    // largest date.
    final String _sql = "\n"
            + "        SELECT * FROM calllog\n"
            + "        WHERE (callType IS ? AND provisioningUser IS ?) AND deleted = 0\n"
            + "        ORDER BY date DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final String _tmp;
    // The call type is turned into the same text the insert stores. If the converter gives null,
    // `callType IS NULL` matches only rows with no stored type.
    _tmp = __callTypeConverter.fromCallType(callType);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    if (user == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user);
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
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfCallType);
            final CallType _tmpCallType;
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

  /**
   * Returns the user's unread, non-deleted rows in no stated order. The query uses `=`, so a null
   * user matches no rows and gives an empty list.
   */
  @Override
  public Single<List<CallLogEntity>> getAllUnread(final String user) {
    // `provisioningUser = ?` is never true against NULL in SQL. That is why this query differs
    // from the `IS` form used elsewhere in this class.
    final String _sql = "\n"
            + "        SELECT * FROM calllog\n"
            + "        WHERE unread = 1 AND deleted = 0 AND provisioningUser = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (user == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user);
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
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfCallType);
            final CallType _tmpCallType;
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

  /**
   * Returns a stream that emits the user's non-deleted rows, newest first, on subscription and
   * again after each change to the table. A null user means rows of every user.
   */
  @Override
  public Flowable<List<CallLogEntity>> callLogChanges(final String user) {
    final String _sql = "\n"
            + "        SELECT * FROM calllog\n"
            + "        WHERE (? IS NULL OR provisioningUser IS ?) AND deleted = 0\n"
            + "        ORDER BY date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (user == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user);
    }
    _argIndex = 2;
    if (user == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user);
    }
    // The stream is tied to the "calllog" table. Room re-runs the callable after each committed
    // write to that table, including put, update, updateRecordFileName and markAllRead here, and
    // emits the fresh list.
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
          // A new list is built on every emission, so each emitted list reflects one query run.
          final List<CallLogEntity> _result = new ArrayList<CallLogEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CallLogEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpNumber;
            _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfCallType);
            final CallType _tmpCallType;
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

      // The statement stays bound for the whole life of the stream because every table change
      // re-runs this callable. It is released only when the callable is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns the user's non-deleted rows whose call type is any of the given types. The SQL is
   * built per call because the number of placeholders depends on the array length.
   */
  @Override
  public Single<List<CallLogEntity>> getAllByCallTypes(final CallType[] callTypes,
      final String user) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("\n");
    _stringBuilder.append("        SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM calllog");
    _stringBuilder.append("\n");
    _stringBuilder.append("        WHERE callType IN (");
    // A null array throws NullPointerException here, before any query is built.
    final int _inputSize = callTypes.length;
    // Appends one comma-separated `?` per call type. Example: three types give `IN (?,?,?)`. An
    // empty array gives `IN ()`, which SQLite treats as false, so the result is empty.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // This filter uses `=`, so a null user matches no rows.
    _stringBuilder.append(") AND provisioningUser = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND deleted = 0");
    final String _sql = _stringBuilder.toString();
    // One placeholder per call type plus one for the user. Example: three types give 4 parameters,
    // with the user at position 4.
    final int _argCount = _inputSize + 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Call types fill positions 1 through n in array order. A type whose converted text is null is
    // bound as NULL and can never match inside IN.
    for (CallType _item : callTypes) {
      final String _tmp;
      _tmp = __callTypeConverter.fromCallType(_item);
      if (_tmp == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _tmp);
      }
      _argIndex ++;
    }
    // The user always sits right after the last call-type placeholder, at position n + 1.
    _argIndex = 1 + _inputSize;
    if (user == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user);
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
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfCallType);
            final CallType _tmpCallType;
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

  /**
   * Looks up a row by its server id, optionally limited to a user, with no deleted filter. The
   * Maybe succeeds with the first matching row or completes empty.
   */
  @Override
  public Maybe<CallLogEntity> getByServerId(final long serverId, final String user) {
    final String _sql = "\n"
            + "        SELECT * FROM calllog\n"
            + "        WHERE serverId IS ? AND (? IS NULL OR provisioningUser IS ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, serverId);
    _argIndex = 2;
    if (user == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user);
    }
    _argIndex = 3;
    if (user == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user);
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
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfCallType);
            final CallType _tmpCallType;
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

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Emits the count of unread, non-deleted MISSED or BLOCKED rows for a user, or for all users
   * when user is null. It re-counts after each change to the table.
   */
  @Override
  public Flowable<Integer> countOfUnreadMissedCallsChanges(final String user) {
    // The call types are compared as fixed text, so they must match what the converter stores.
    // Example: two unread missed calls plus one unread blocked call give 3.
    final String _sql = "\n"
            + "        SELECT COUNT(id)\n"
            + "        FROM calllog\n"
            + "        WHERE unread = 1 AND (callType = 'MISSED' OR callType = 'BLOCKED')\n                         AND (? IS NULL OR provisioningUser IS ?)\n                         AND deleted = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (user == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user);
    }
    _argIndex = 2;
    if (user == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user);
    }
    // Each table change triggers a fresh COUNT, so subscribers see the new number after
    // markAllRead clears the unread flags.
    return RxRoom.createFlowable(__db, false, new String[]{"calllog"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            // The count is read as a nullable Integer. A NULL column value stays null instead of
            // being read as 0.
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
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

  /**
   * Emits the matching rows themselves, not a number: every unread, non-deleted MISSED row for the
   * user, or for all users when user is null. BLOCKED rows are not included, unlike
   * countOfUnreadMissedCallsChanges.
   */
  @Override
  public Flowable<List<CallLogEntity>> countUnreadMissedCallsChanges(final String user) {
    // A caller that needs a number takes the size of the emitted list. Example: two unread missed
    // rows emit a list of 2.
    final String _sql = "\n"
            + "        SELECT * FROM calllog\n"
            + "        WHERE unread = 1 AND callType = 'MISSED'\n                         AND (? IS NULL OR provisioningUser IS ?)\n                         AND deleted = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (user == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user);
    }
    _argIndex = 2;
    if (user == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user);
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
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfCallType);
            final CallType _tmpCallType;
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

  /**
   * Counts the user's non-deleted rows, or those of all users when user is null, and emits the
   * count once through a Single.
   */
  @Override
  public Single<Integer> getCount(final String user) {
    final String _sql = "\n"
            + "        SELECT COUNT(id)\n"
            + "        FROM calllog\n"
            + "        WHERE (? IS NULL OR provisioningUser IS ?) AND deleted = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (user == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user);
    }
    _argIndex = 2;
    if (user == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user);
    }
    return RxRoom.createSingle(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          // A missing or NULL count is turned into EmptyResultSetException carrying the SQL text,
          // so the Single fails instead of emitting null.
          if(_result == null) {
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

  /**
   * Returns, synchronously, up to maxKeepCount of the user's rows whose type is not MISSED, oldest
   * date first. There is no deleted filter, so rows flagged deleted are included.
   */
  @Override
  public List<CallLogEntity> getAllNotMissed(final String user, final int maxKeepCount) {
    // `NOT callType = 'MISSED'` is NULL, not true, for a row with no stored type, so such rows are
    // left out. `ORDER BY date` is ascending, so with a limit of 2 the two oldest non-missed rows
    // come back.
    final String _sql = "\n"
            + "        SELECT * FROM calllog\n"
            + "        WHERE provisioningUser = ?\n"
            + "        AND NOT callType = 'MISSED'\n"
            + "        ORDER BY date\n"
            + "        LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (user == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user);
    }
    _argIndex = 2;
    // The limit is bound as a number. A limit of 0 returns an empty list, and SQLite treats a
    // negative limit as no limit.
    _statement.bindLong(_argIndex, maxKeepCount);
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
      final List<CallLogEntity> _result = new ArrayList<CallLogEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CallLogEntity _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfCallType);
        final CallType _tmpCallType;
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
      _statement.release();
    }
  }

  /**
   * Returns, synchronously, up to maxKeepCount of the user's MISSED rows, oldest date first. There
   * is no deleted filter. A null user matches no rows because the filter uses `=`.
   */
  @Override
  public List<CallLogEntity> getAllMissed(final String user, final int maxKeepCount) {
    final String _sql = "\n"
            + "        SELECT * FROM calllog\n"
            + "        WHERE provisioningUser = ?\n"
            + "        AND callType = 'MISSED'\n"
            + "        ORDER BY date\n"
            + "        LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (user == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, maxKeepCount);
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
      final List<CallLogEntity> _result = new ArrayList<CallLogEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CallLogEntity _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpNumber;
        _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfCallType);
        final CallType _tmpCallType;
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
      _statement.release();
    }
  }

  /**
   * Counts the user's MISSED and VOICE_MAIL rows synchronously, including rows flagged deleted and
   * regardless of unread.
   */
  @Override
  public int getMissedCallCount(final String user) {
    // The parentheses group the two call types before the AND. Without them, the user filter would
    // apply only to VOICE_MAIL rows.
    final String _sql = "\n"
            + "        SELECT COUNT(id) FROM calllog\n"
            + "        WHERE (callType = 'MISSED'\n"
            + "        OR callType = 'VOICE_MAIL')\n"
            + "        AND provisioningUser = ?\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (user == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // The value in the first row is read as a plain int. If the cursor had no row, 0 is
      // returned.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Emits the count of the user's MISSED and VOICE_MAIL rows, with the same filter as
   * getMissedCallCount. It re-counts after each change to the table; there is no unread or deleted
   * filter.
   */
  @Override
  public Flowable<Integer> missedCallCountChanges(final String user) {
    final String _sql = "\n"
            + "        SELECT COUNT(id) FROM calllog\n"
            + "        WHERE (callType = 'MISSED'\n"
            + "        OR callType = 'VOICE_MAIL')\n"
            + "        AND provisioningUser = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (user == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user);
    }
    return RxRoom.createFlowable(__db, false, new String[]{"calllog"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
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

  /**
   * Emits the total number of rows stored for the user, deleted or not. It re-counts after each
   * change to the table; a null user matches no rows.
   */
  @Override
  public Flowable<Integer> itemsCountChanges(final String user) {
    // The count covers every row of the user, so it rises after put and falls only when rows are
    // removed from the table.
    final String _sql = "SELECT COUNT(id) FROM calllog WHERE provisioningUser = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (user == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user);
    }
    return RxRoom.createFlowable(__db, false, new String[]{"calllog"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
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
}
