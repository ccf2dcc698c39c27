/*
 * Stores and reads the rows of the remote_sync_requests table through Room, where each row links a
 * call log id to an Action, a request id and a try count. Write methods run at once on the
 * caller's thread, each inside its own database transaction. They use insert, update and delete
 * adapters or shared prepared statements, all built once in the constructor and reused on every
 * call. Read methods bind their arguments when called but query only when the returned Maybe or
 * Single is subscribed. They map rows to SyncEntity, or to CallLogSyncReq and CallLogAllSyncReq
 * objects when the calllog table is joined in. Action and CallType values are stored as strings
 * and converted through the two converter fields on the way in and out.
 */
package com.lanvino.common.controller.calllog.db.synctable;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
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

import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every field is final and assigned once, in the constructor or its initializer, so each adapter,
 * shared statement and converter stays bound to the one database passed in for the life of this
 * object.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SyncDao_Impl implements SyncDao {
  // Database that every statement here compiles against; every write method begins, marks and ends
  // a transaction on it around its work.
  private final RoomDatabase __db;

  // Insert adapter whose SQL aborts on a constraint conflict, so a clashing row makes put throw
  // instead of replacing or skipping anything.
  private final EntityInsertionAdapter<SyncEntity> __insertionAdapterOfSyncEntity;

  // Delete adapter keyed only by sync_id, so every other field of the entity passed to delete is
  // ignored.
  private final EntityDeletionOrUpdateAdapter<SyncEntity> __deletionAdapterOfSyncEntity;

  // Update adapter that rewrites all five columns of the row whose sync_id equals the entity's id.
  private final EntityDeletionOrUpdateAdapter<SyncEntity> __updateAdapterOfSyncEntity;

  // Shared statement that removes every row of the table and takes no arguments.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Shared statement that removes the rows for one request_id, with that id as its only argument.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByRequestId;

  // Shared statement that removes the rows for one call log id and action, whatever their
  // request_id.
  private final SharedSQLiteStatement __preparedStmtOfDeleteBy;

  // Shared statement that removes the rows for one call log id and action, but only where
  // request_id is -1.
  private final SharedSQLiteStatement __preparedStmtOfDeletePendingBy;

  // Converts Action to and from the string held in the `action` column; used by every write that
  // binds an action and by every read that maps one back.
  private final ActionConverter __actionConverter = new ActionConverter();

  // Turns the calllog callType string back into a CallType; only the joined reads that build a
  // CallLogEntity use it.
  private final CallTypeConverter __callTypeConverter = new CallTypeConverter();

  // The adapters and shared statements only hold their SQL text here; createQuery supplies it when
  // a statement is first acquired, so building this object runs no SQL against the database.
  public SyncDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds the five SyncEntity fields to the five placeholders in the same order as the column
    // list in the INSERT text, so the two must change together.
    this.__insertionAdapterOfSyncEntity = new EntityInsertionAdapter<SyncEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores NULL instead of 0 in sync_id, so an entity whose id is still 0 never
        // writes the literal key 0. Example: id 0 binds NULL, while id 42 is written as 42.
        return "INSERT OR ABORT INTO `remote_sync_requests` (`sync_id`,`call_log_id`,`request_id`,`action`,`try_count`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SyncEntity value) {
        // Parameter 1 is the value nullif compares with 0; any non-zero id goes into sync_id
        // unchanged.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getCallLogId());
        stmt.bindLong(3, value.getRequestId());
        // The converter's string form is what the reads later pass back to toActionType; when it
        // returns null the column gets SQL NULL rather than a text value.
        final String _tmp = __actionConverter.fromActionType(value.getAction());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        // try_count is stored as given; nothing here increments or checks it.
        stmt.bindLong(5, value.getTryCount());
      }
    };
    // An entity whose id matches no row deletes nothing and raises no error.
    this.__deletionAdapterOfSyncEntity = new EntityDeletionOrUpdateAdapter<SyncEntity>(__db) {
      @Override
      public String createQuery() {
        // Only sync_id appears in the WHERE clause, so one placeholder is bound from the entity.
        return "DELETE FROM `remote_sync_requests` WHERE `sync_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SyncEntity value) {
        // The entity's id is the sole key; call log id, action and counts on the passed object
        // have no effect on which row goes.
        stmt.bindLong(1, value.getId());
      }
    };
    // Every column is written from the entity, so fields left stale on the passed object overwrite
    // the stored values.
    this.__updateAdapterOfSyncEntity = new EntityDeletionOrUpdateAdapter<SyncEntity>(__db) {
      @Override
      public String createQuery() {
        // Parameters 1 to 5 set the columns and parameter 6 selects the row; OR ABORT makes a
        // constraint failure throw rather than skip.
        return "UPDATE OR ABORT `remote_sync_requests` SET `sync_id` = ?,`call_log_id` = ?,`request_id` = ?,`action` = ?,`try_count` = ? WHERE `sync_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SyncEntity value) {
        // Same five-value binding order as the insert adapter, shifted by nothing, so SET
        // placeholders 1 to 5 line up with the column list.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getCallLogId());
        stmt.bindLong(3, value.getRequestId());
        final String _tmp = __actionConverter.fromActionType(value.getAction());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        stmt.bindLong(5, value.getTryCount());
        // The id is bound a second time for the WHERE clause; since parameter 1 carries the same
        // value, an update never moves a row to a new sync_id.
        stmt.bindLong(6, value.getId());
      }
    };
    // Takes no arguments, so acquiring it needs no binding before execution.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause: every row goes, including rows for any call log or request id.
        final String _query = "DELETE FROM remote_sync_requests";
        return _query;
      }
    };
    // Callers bind the request id at index 1 after acquiring this statement.
    this.__preparedStmtOfDeleteByRequestId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite treats == the same as = here, so only rows whose request_id equals the bound
        // value match.
        final String _query = "DELETE FROM remote_sync_requests WHERE request_id == ?";
        return _query;
      }
    };
    // Callers bind the call log id at index 1 and the action string at index 2.
    this.__preparedStmtOfDeleteBy = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // request_id is not part of the filter, so rows for that log and action are removed
        // whether or not a request id was stored.
        final String _query = "DELETE FROM remote_sync_requests WHERE call_log_id = ? AND `action` = ?";
        return _query;
      }
    };
    // Same two arguments as the statement above, plus a fixed request_id filter written into the
    // SQL.
    this.__preparedStmtOfDeletePendingBy = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Example: rows (log 5, action A, request -1) and (log 5, action A, request 12) exist;
        // with log 5 and action A only the first is deleted.
        final String _query = "DELETE FROM remote_sync_requests WHERE call_log_id = ? AND `action` = ? AND request_id = -1";
        return _query;
      }
    };
  }

  // Inserts one row and returns the rowid SQLite reports for it; an abort throws out of the try,
  // so setTransactionSuccessful is skipped and endTransaction rolls the insert back.
  @Override
  public long put(final SyncEntity item) {
    // Room's guard that throws if this blocking call is made while a suspending Room transaction
    // is in progress.
    __db.assertNotSuspendingTransaction();
    // Begin before the insert so that setTransactionSuccessful then endTransaction decide together
    // whether the row is kept.
    __db.beginTransaction();
    try {
      // insertAndReturnId gives the rowid of the inserted row.
      long _result = __insertionAdapterOfSyncEntity.insertAndReturnId(item);
      // Reached only when the insert returned normally; without this call endTransaction would
      // roll the row back even though no error occurred.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on both success and exception, so the transaction is never left open on the database.
      __db.endTransaction();
    }
  }

  // All items go in within one transaction, so one aborted insert discards every row from the same
  // list; the returned ids follow the list order, and an empty list returns an empty list.
  @Override
  public List<Long> put(final List<SyncEntity> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each item is bound and executed in turn through the same insert adapter, collecting one
      // rowid per item.
      List<Long> _result = __insertionAdapterOfSyncEntity.insertAndReturnIdsList(items);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes by the entity's sync_id in its own transaction; nothing is returned, so a caller
  // cannot tell whether a row existed.
  @Override
  public void delete(final SyncEntity item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the id and executes the DELETE; its row count is dropped here.
      __deletionAdapterOfSyncEntity.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns how many rows matched the entity's id and were rewritten, 0 when none did.
  @Override
  public int update(final SyncEntity item) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the rows changed by this one UPDATE, so for a single item the total equals
      // that count.
      _total +=__updateAdapterOfSyncEntity.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Updates every item in one transaction and returns the sum of rows changed. Example: three
  // entities, of which two ids exist in the table, gives 2.
  @Override
  public int update(final List<SyncEntity> item) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handleMultiple executes the UPDATE once per item and adds the per-item counts; a throw
      // part way rolls back the items already updated.
      _total +=__updateAdapterOfSyncEntity.handleMultiple(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // The statement is acquired before the transaction begins and released only after it ends, so it
  // is handed back for reuse even when the delete throws.
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement, or a new one if it is already in use.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction so the statement is not reused while its transaction is
      // still open.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Returns the number of rows removed for the given request id, 0 when none matched.
  @Override
  public int deleteByRequestId(final long requestId) {
    __db.assertNotSuspendingTransaction();
    // Arguments are bound before beginTransaction; binding does not touch the table, so it needs
    // no transaction.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByRequestId.acquire();
    int _argIndex = 1;
    // The request id is the only parameter, at index 1.
    _stmt.bindLong(_argIndex, requestId);
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the count of rows the DELETE removed.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByRequestId.release(_stmt);
    }
  }

  // Removes every row for this log and action, with no count returned and no filter on request_id.
  @Override
  public void deleteBy(final long logId, final Action action) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBy.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, logId);
    _argIndex = 2;
    // The action is passed through the same converter used on insert, so the string compared
    // matches what put stored for that action.
    final String _tmp = __actionConverter.fromActionType(action);
    // A null string binds SQL NULL, and `action` = NULL is never true in SQL, so nothing is
    // deleted in that case.
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp);
    }
    __db.beginTransaction();
    try {
      // The removed count is not kept, so callers learn nothing about how many rows went.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteBy.release(_stmt);
    }
  }

  // Like deleteBy but limited to rows whose request_id is -1, and it returns the number removed.
  @Override
  public int deletePendingBy(final long logId, final Action action) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePendingBy.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, logId);
    _argIndex = 2;
    // Same null rule as deleteBy: a null string matches no row, so the result is 0.
    final String _tmp = __actionConverter.fromActionType(action);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp);
    }
    __db.beginTransaction();
    try {
      // Returned to the caller after the transaction is marked successful; the finally block still
      // ends the transaction and releases the statement.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePendingBy.release(_stmt);
    }
  }

  // Binds syncId now but runs the query only when the Maybe is subscribed; with no matching row
  // the callable returns null, which Maybe.fromCallable turns into completion with no item.
  @Override
  public Maybe<SyncEntity> get(final long syncId) {
    final String _sql = "SELECT * FROM remote_sync_requests WHERE sync_id = ?";
    // Takes a pooled query object sized for one argument; finalize below hands it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound at call time, so later changes to the caller's variable do not affect this query.
    _statement.bindLong(_argIndex, syncId);
    // The callable runs again on each subscription, so each subscriber sees the table as it is at
    // that moment.
    return Maybe.fromCallable(new Callable<SyncEntity>() {
      @Override
      public SyncEntity call() throws Exception {
        // Queries without the copy flag, since the rows are read in a single forward pass.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up once by name before reading rows; a missing column
          // throws here rather than returning a half-filled entity.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_id");
          final int _cursorIndexOfCallLogId = CursorUtil.getColumnIndexOrThrow(_cursor, "call_log_id");
          final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
          final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
          final int _cursorIndexOfTryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "try_count");
          final SyncEntity _result;
          // Only the first row is mapped; any further rows with the same sync_id are not read.
          if(_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpCallLogId;
            _tmpCallLogId = _cursor.getLong(_cursorIndexOfCallLogId);
            final long _tmpRequestId;
            _tmpRequestId = _cursor.getLong(_cursorIndexOfRequestId);
            final Action _tmpAction;
            final String _tmp;
            // A NULL action column reads as a null string, and the converter decides what Action
            // that becomes.
            _tmp = _cursor.getString(_cursorIndexOfAction);
            _tmpAction = __actionConverter.toActionType(_tmp);
            final int _tmpTryCount;
            _tmpTryCount = _cursor.getInt(_cursorIndexOfTryCount);
            // Arguments follow SyncEntity's constructor order: id, call log id, request id,
            // action, try count.
            _result = new SyncEntity(_tmpId,_tmpCallLogId,_tmpRequestId,_tmpAction,_tmpTryCount);
          } else {
            // No row gives null, which makes the Maybe complete empty instead of emitting an item.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is released only when this callable is garbage collected, so every
      // subscription made before then reuses the same bound query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Emits a list of every row whose request_id equals id; the list is empty, never null, when none
  // match.
  @Override
  public Single<List<SyncEntity>> getByRequestId(final long id) {
    final String _sql = "SELECT * FROM remote_sync_requests WHERE request_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // RxRoom.createSingle defers the query to subscription time, as Maybe.fromCallable does for
    // the other reads.
    return RxRoom.createSingle(new Callable<List<SyncEntity>>() {
      @Override
      public List<SyncEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_id");
          final int _cursorIndexOfCallLogId = CursorUtil.getColumnIndexOrThrow(_cursor, "call_log_id");
          final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
          final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
          final int _cursorIndexOfTryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "try_count");
          // Sized from the cursor's row count so the list holds every row without growing.
          final List<SyncEntity> _result = new ArrayList<SyncEntity>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits each row once, in the
          // order SQLite returns them.
          while(_cursor.moveToNext()) {
            final SyncEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpCallLogId;
            _tmpCallLogId = _cursor.getLong(_cursorIndexOfCallLogId);
            final long _tmpRequestId;
            _tmpRequestId = _cursor.getLong(_cursorIndexOfRequestId);
            final Action _tmpAction;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfAction);
            _tmpAction = __actionConverter.toActionType(_tmp);
            final int _tmpTryCount;
            _tmpTryCount = _cursor.getInt(_cursorIndexOfTryCount);
            // Each row becomes its own entity; rows are never merged, even with equal field
            // values.
            _item = new SyncEntity(_tmpId,_tmpCallLogId,_tmpRequestId,_tmpAction,_tmpTryCount);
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

  // Returns the call log with this id together with every sync row pointing at it. The calllog row
  // is read first, and its id is used as a key to load the sync rows in a second query. The Maybe
  // completes empty when no calllog row has that id.
  @Override
  public Maybe<CallLogAllSyncReq> getJoinedByCallLogId(final long logId) {
    // Only calllog is selected here; the sync rows come from the separate query run by the private
    // fetch method.
    final String _sql = "SELECT * FROM calllog WHERE calllog.id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, logId);
    return Maybe.fromCallable(new Callable<CallLogAllSyncReq>() {
      @Override
      public CallLogAllSyncReq call() throws Exception {
        // Unlike the single-pass reads, this passes true for DBUtil's copy flag; the rows are then
        // walked twice, once to collect keys and once to build the result.
        final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
        try {
          // All 22 calllog columns are resolved up front; a missing one throws before any row is
          // mapped.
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
          // Maps each calllog id to the list that will collect its sync rows; the fetch method
          // fills these lists in place.
          final LongSparseArray<ArrayList<SyncEntity>> _collectionItems = new LongSparseArray<ArrayList<SyncEntity>>();
          while (_cursor.moveToNext()) {
            final long _tmpKey;
            // Rows with a NULL id get no list, so no sync rows are loaded for them.
            if (!_cursor.isNull(_cursorIndexOfId)) {
              _tmpKey = _cursor.getLong(_cursorIndexOfId);
              // Duplicate ids reuse the list already registered, so each distinct id gets exactly
              // one list and appears once in the IN query.
              ArrayList<SyncEntity> _tmpRelation = _collectionItems.get(_tmpKey);
              if (_tmpRelation == null) {
                _tmpRelation = new ArrayList<SyncEntity>();
                _collectionItems.put(_tmpKey, _tmpRelation);
              }
            }
          }
          // Rewinds to before the first row after the key pass; moveToFirst below then reads that
          // row again.
          _cursor.moveToPosition(-1);
          // Runs before the entity is built so the lists already hold their sync rows when
          // attached. Example: calllog id 7 with sync rows 3 and 5 leaves key 7 holding both
          // entities, in cursor order.
          __fetchRelationshipremoteSyncRequestsAscomBriaCommonControllerCalllogDbSynctableSyncEntity(_collectionItems);
          final CallLogAllSyncReq _result;
          // Only the first calllog row is turned into a result.
          if(_cursor.moveToFirst()) {
            final CallLogEntity _tmpCallLog;
            // The CallLogEntity is built only if at least one of its 22 columns is non-NULL; a row
            // with all of them NULL gives a null callLog.
            if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfNumber) && _cursor.isNull(_cursorIndexOfCallType) && _cursor.isNull(_cursorIndexOfDate) && _cursor.isNull(_cursorIndexOfDurationSeconds) && _cursor.isNull(_cursorIndexOfProvisioningUser) && _cursor.isNull(_cursorIndexOfAccountId) && _cursor.isNull(_cursorIndexOfAccountUsername) && _cursor.isNull(_cursorIndexOfAccountDomain) && _cursor.isNull(_cursorIndexOfRemoteDomain) && _cursor.isNull(_cursorIndexOfRemoteName) && _cursor.isNull(_cursorIndexOfRecordFileName) && _cursor.isNull(_cursorIndexOfForwardedTo) && _cursor.isNull(_cursorIndexOfHostedCollab) && _cursor.isNull(_cursorIndexOfExternalId) && _cursor.isNull(_cursorIndexOfUnread) && _cursor.isNull(_cursorIndexOfUniqueId) && _cursor.isNull(_cursorIndexOfServerId) && _cursor.isNull(_cursorIndexOfSyncRevision) && _cursor.isNull(_cursorIndexOfDeviceName) && _cursor.isNull(_cursorIndexOfDeleted) && _cursor.isNull(_cursorIndexOfVideoCall))) {
              final long _tmpId;
              // Columns that are NULL on their own read here as 0, false or a null string,
              // depending on the getter used.
              _tmpId = _cursor.getLong(_cursorIndexOfId);
              final String _tmpNumber;
              _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
              final CallType _tmpCallType;
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfCallType);
              // callType is stored as a string and turned back into a CallType by the converter.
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
              // Booleans are stored as integers, and any non-zero value counts as true. Example: 1
              // gives true, 0 gives false.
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
              // Arguments must follow CallLogEntity's constructor order exactly; neighbouring
              // parameters of the same type, such as the several strings, would still compile if
              // swapped but would mix up their values.
              _tmpCallLog = new CallLogEntity(_tmpId,_tmpNumber,_tmpCallType,_tmpDate,_tmpDurationSeconds,_tmpProvisioningUser,_tmpAccountId,_tmpAccountUsername,_tmpAccountDomain,_tmpRemoteDomain,_tmpRemoteName,_tmpRecordFileName,_tmpForwardedTo,_tmpHostedCollab,_tmpExternalId,_tmpUnread,_tmpUniqueId,_tmpServerId,_tmpSyncRevision,_tmpDeviceName,_tmpDeleted,_tmpVideoCall);
            } else  {
              _tmpCallLog = null;
            }
            final ArrayList<SyncEntity> _tmpAllItemsForId;
            final long _tmpKey_1;
            // The same id used as a key in the first pass is read again to find its list.
            if (! _cursor.isNull(_cursorIndexOfId)) {
              _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
              _tmpAllItemsForId = _collectionItems.get(_tmpKey_1);
            } else  {
              _tmpAllItemsForId = null;
            }
            ArrayList<SyncEntity> _tmpItems = _tmpAllItemsForId;
            // items is never null: a call log without sync rows gets a fresh empty list.
            if (_tmpItems == null) {
              _tmpItems = new ArrayList<SyncEntity>();
            }
            // The pair is filled through its public fields rather than a constructor.
            _result = new CallLogAllSyncReq();
            _result.callLog = _tmpCallLog;
            _result.items = _tmpItems;
          } else {
            // No calllog row gives null, so the Maybe completes without emitting.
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

  // Returns one pair for the given sync id and call log id, or completes empty when either id
  // matches no row.
  @Override
  public Maybe<CallLogSyncReq> getJoinedByCallLogAndSyncId(final long syncId, final long logId) {
    // The two conditions filter each table on its own and do not compare call_log_id with logId,
    // so the sync row in the pair is chosen only by syncId.
    final String _sql = "SELECT * FROM calllog, remote_sync_requests WHERE remote_sync_requests.sync_id = ? AND calllog.id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, syncId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, logId);
    return Maybe.fromCallable(new Callable<CallLogSyncReq>() {
      @Override
      public CallLogSyncReq call() throws Exception {
        // Single forward read of the cross product, so no copy flag is needed.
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
          // The sync table's key column is sync_id, so its index gets the _1 suffix to sit apart
          // from the calllog id index.
          final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_id");
          final int _cursorIndexOfCallLogId = CursorUtil.getColumnIndexOrThrow(_cursor, "call_log_id");
          final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
          final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
          final int _cursorIndexOfTryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "try_count");
          final CallLogSyncReq _result;
          // Only the first joined row is used for the result.
          if(_cursor.moveToFirst()) {
            final CallLogEntity _tmpCallLog;
            // Same all-NULL rule as the other joined reads: the call log half is null only if
            // every calllog column is NULL.
            if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfNumber) && _cursor.isNull(_cursorIndexOfCallType) && _cursor.isNull(_cursorIndexOfDate) && _cursor.isNull(_cursorIndexOfDurationSeconds) && _cursor.isNull(_cursorIndexOfProvisioningUser) && _cursor.isNull(_cursorIndexOfAccountId) && _cursor.isNull(_cursorIndexOfAccountUsername) && _cursor.isNull(_cursorIndexOfAccountDomain) && _cursor.isNull(_cursorIndexOfRemoteDomain) && _cursor.isNull(_cursorIndexOfRemoteName) && _cursor.isNull(_cursorIndexOfRecordFileName) && _cursor.isNull(_cursorIndexOfForwardedTo) && _cursor.isNull(_cursorIndexOfHostedCollab) && _cursor.isNull(_cursorIndexOfExternalId) && _cursor.isNull(_cursorIndexOfUnread) && _cursor.isNull(_cursorIndexOfUniqueId) && _cursor.isNull(_cursorIndexOfServerId) && _cursor.isNull(_cursorIndexOfSyncRevision) && _cursor.isNull(_cursorIndexOfDeviceName) && _cursor.isNull(_cursorIndexOfDeleted) && _cursor.isNull(_cursorIndexOfVideoCall))) {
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
              _tmpCallLog = new CallLogEntity(_tmpId,_tmpNumber,_tmpCallType,_tmpDate,_tmpDurationSeconds,_tmpProvisioningUser,_tmpAccountId,_tmpAccountUsername,_tmpAccountDomain,_tmpRemoteDomain,_tmpRemoteName,_tmpRecordFileName,_tmpForwardedTo,_tmpHostedCollab,_tmpExternalId,_tmpUnread,_tmpUniqueId,_tmpServerId,_tmpSyncRevision,_tmpDeviceName,_tmpDeleted,_tmpVideoCall);
            } else  {
              _tmpCallLog = null;
            }
            final SyncEntity _tmpItem;
            // The sync half is built only if at least one of its five columns is non-NULL;
            // otherwise item is null.
            if (! (_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfCallLogId) && _cursor.isNull(_cursorIndexOfRequestId) && _cursor.isNull(_cursorIndexOfAction) && _cursor.isNull(_cursorIndexOfTryCount))) {
              final long _tmpId_1;
              _tmpId_1 = _cursor.getLong(_cursorIndexOfId_1);
              final long _tmpCallLogId;
              _tmpCallLogId = _cursor.getLong(_cursorIndexOfCallLogId);
              final long _tmpRequestId;
              _tmpRequestId = _cursor.getLong(_cursorIndexOfRequestId);
              final Action _tmpAction;
              final String _tmp_5;
              _tmp_5 = _cursor.getString(_cursorIndexOfAction);
              _tmpAction = __actionConverter.toActionType(_tmp_5);
              final int _tmpTryCount;
              _tmpTryCount = _cursor.getInt(_cursorIndexOfTryCount);
              // Built in the same field order as in get, so both reads yield equal entities for
              // the same row.
              _tmpItem = new SyncEntity(_tmpId_1,_tmpCallLogId,_tmpRequestId,_tmpAction,_tmpTryCount);
            } else  {
              _tmpItem = null;
            }
            // callLog and item are set independently, so either can be null on its own.
            _result = new CallLogSyncReq();
            _result.callLog = _tmpCallLog;
            _result.item = _tmpItem;
          } else {
            // An empty join gives null, and the Maybe completes empty.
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

  // Emits one pair for each sync row joined to a call log that has the given provisioningUser. A
  // call log with three sync rows therefore appears three times, once in each of three separate
  // pairs.
  @Override
  public Single<List<CallLogSyncReq>> getAllJoinedItemsBy(final String provisioningUser) {
    // The join condition links calllog.id to call_log_id, and then provisioningUser narrows the
    // result to one user's call logs.
    final String _sql = "\n"
            + "        SELECT * FROM calllog, remote_sync_requests\n"
            + "        WHERE calllog.id = remote_sync_requests.call_log_id AND\n"
            + "              calllog.provisioningUser = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null user binds SQL NULL, and `= NULL` matches no row, so the list comes back empty.
    if (provisioningUser == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, provisioningUser);
    }
    return RxRoom.createSingle(new Callable<List<CallLogSyncReq>>() {
      @Override
      public List<CallLogSyncReq> call() throws Exception {
        // Rows are read once in order, so the cursor is not copied.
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
          final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_id");
          final int _cursorIndexOfCallLogId = CursorUtil.getColumnIndexOrThrow(_cursor, "call_log_id");
          final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
          final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
          final int _cursorIndexOfTryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "try_count");
          // Presized to the joined row count, one slot per pair.
          final List<CallLogSyncReq> _result = new ArrayList<CallLogSyncReq>(_cursor.getCount());
          // Each joined row becomes its own pair; rows that share a call log are not grouped.
          while(_cursor.moveToNext()) {
            final CallLogSyncReq _item;
            final CallLogEntity _tmpCallLog;
            // A call log half is skipped only when every one of its columns is NULL for this row.
            if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfNumber) && _cursor.isNull(_cursorIndexOfCallType) && _cursor.isNull(_cursorIndexOfDate) && _cursor.isNull(_cursorIndexOfDurationSeconds) && _cursor.isNull(_cursorIndexOfProvisioningUser) && _cursor.isNull(_cursorIndexOfAccountId) && _cursor.isNull(_cursorIndexOfAccountUsername) && _cursor.isNull(_cursorIndexOfAccountDomain) && _cursor.isNull(_cursorIndexOfRemoteDomain) && _cursor.isNull(_cursorIndexOfRemoteName) && _cursor.isNull(_cursorIndexOfRecordFileName) && _cursor.isNull(_cursorIndexOfForwardedTo) && _cursor.isNull(_cursorIndexOfHostedCollab) && _cursor.isNull(_cursorIndexOfExternalId) && _cursor.isNull(_cursorIndexOfUnread) && _cursor.isNull(_cursorIndexOfUniqueId) && _cursor.isNull(_cursorIndexOfServerId) && _cursor.isNull(_cursorIndexOfSyncRevision) && _cursor.isNull(_cursorIndexOfDeviceName) && _cursor.isNull(_cursorIndexOfDeleted) && _cursor.isNull(_cursorIndexOfVideoCall))) {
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
              _tmpCallLog = new CallLogEntity(_tmpId,_tmpNumber,_tmpCallType,_tmpDate,_tmpDurationSeconds,_tmpProvisioningUser,_tmpAccountId,_tmpAccountUsername,_tmpAccountDomain,_tmpRemoteDomain,_tmpRemoteName,_tmpRecordFileName,_tmpForwardedTo,_tmpHostedCollab,_tmpExternalId,_tmpUnread,_tmpUniqueId,_tmpServerId,_tmpSyncRevision,_tmpDeviceName,_tmpDeleted,_tmpVideoCall);
            } else  {
              _tmpCallLog = null;
            }
            final SyncEntity _tmpItem;
            // The sync half of the row is checked the same way, across all five sync columns.
            if (! (_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfCallLogId) && _cursor.isNull(_cursorIndexOfRequestId) && _cursor.isNull(_cursorIndexOfAction) && _cursor.isNull(_cursorIndexOfTryCount))) {
              final long _tmpId_1;
              _tmpId_1 = _cursor.getLong(_cursorIndexOfId_1);
              final long _tmpCallLogId;
              _tmpCallLogId = _cursor.getLong(_cursorIndexOfCallLogId);
              final long _tmpRequestId;
              _tmpRequestId = _cursor.getLong(_cursorIndexOfRequestId);
              final Action _tmpAction;
              final String _tmp_5;
              _tmp_5 = _cursor.getString(_cursorIndexOfAction);
              _tmpAction = __actionConverter.toActionType(_tmp_5);
              final int _tmpTryCount;
              _tmpTryCount = _cursor.getInt(_cursorIndexOfTryCount);
              _tmpItem = new SyncEntity(_tmpId_1,_tmpCallLogId,_tmpRequestId,_tmpAction,_tmpTryCount);
            } else  {
              _tmpItem = null;
            }
            _item = new CallLogSyncReq();
            _item.callLog = _tmpCallLog;
            // item holds the single sync row from this joined row, unlike CallLogAllSyncReq which
            // holds a list.
            _item.item = _tmpItem;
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

  // Returns the first joined pair for this call log id and action, limited to call logs with the
  // given provisioningUser; it completes empty when nothing matches.
  @Override
  public Maybe<CallLogSyncReq> getByActionAndLogId(final long logId, final Action action,
      final String provisioningUser) {
    // The inner join drops sync rows whose call log is missing, and the WHERE clause then applies
    // all three filters together.
    final String _sql = "\n"
            + "        SELECT * FROM calllog\n"
            + "        INNER JOIN remote_sync_requests\n"
            + "        ON calllog.id = remote_sync_requests.call_log_id\n"
            + "        WHERE remote_sync_requests.call_log_id = ? AND\n"
            + "              remote_sync_requests.`action` = ? AND\n"
            + "              calllog.provisioningUser = ?";
    // Three arguments are bound in order: the call log id, the action string and the
    // provisioningUser.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, logId);
    _argIndex = 2;
    final String _tmp;
    // A null action string binds NULL, which matches no row.
    _tmp = __actionConverter.fromActionType(action);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 3;
    // A null user likewise binds NULL and matches nothing, so the Maybe completes empty.
    if (provisioningUser == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, provisioningUser);
    }
    // Nothing runs until subscription; each subscription reruns the query with the values bound
    // here.
    return Maybe.fromCallable(new Callable<CallLogSyncReq>() {
      @Override
      public CallLogSyncReq call() throws Exception {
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
          final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_id");
          final int _cursorIndexOfCallLogId = CursorUtil.getColumnIndexOrThrow(_cursor, "call_log_id");
          final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
          final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
          final int _cursorIndexOfTryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "try_count");
          final CallLogSyncReq _result;
          // If several sync rows share this log and action, only the first one returned is used.
          if(_cursor.moveToFirst()) {
            final CallLogEntity _tmpCallLog;
            if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfNumber) && _cursor.isNull(_cursorIndexOfCallType) && _cursor.isNull(_cursorIndexOfDate) && _cursor.isNull(_cursorIndexOfDurationSeconds) && _cursor.isNull(_cursorIndexOfProvisioningUser) && _cursor.isNull(_cursorIndexOfAccountId) && _cursor.isNull(_cursorIndexOfAccountUsername) && _cursor.isNull(_cursorIndexOfAccountDomain) && _cursor.isNull(_cursorIndexOfRemoteDomain) && _cursor.isNull(_cursorIndexOfRemoteName) && _cursor.isNull(_cursorIndexOfRecordFileName) && _cursor.isNull(_cursorIndexOfForwardedTo) && _cursor.isNull(_cursorIndexOfHostedCollab) && _cursor.isNull(_cursorIndexOfExternalId) && _cursor.isNull(_cursorIndexOfUnread) && _cursor.isNull(_cursorIndexOfUniqueId) && _cursor.isNull(_cursorIndexOfServerId) && _cursor.isNull(_cursorIndexOfSyncRevision) && _cursor.isNull(_cursorIndexOfDeviceName) && _cursor.isNull(_cursorIndexOfDeleted) && _cursor.isNull(_cursorIndexOfVideoCall))) {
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
              _tmpCallLog = new CallLogEntity(_tmpId,_tmpNumber,_tmpCallType,_tmpDate,_tmpDurationSeconds,_tmpProvisioningUser,_tmpAccountId,_tmpAccountUsername,_tmpAccountDomain,_tmpRemoteDomain,_tmpRemoteName,_tmpRecordFileName,_tmpForwardedTo,_tmpHostedCollab,_tmpExternalId,_tmpUnread,_tmpUniqueId,_tmpServerId,_tmpSyncRevision,_tmpDeviceName,_tmpDeleted,_tmpVideoCall);
            } else  {
              _tmpCallLog = null;
            }
            final SyncEntity _tmpItem;
            // The sync half is built unless all five of its columns are NULL for this row.
            if (! (_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfCallLogId) && _cursor.isNull(_cursorIndexOfRequestId) && _cursor.isNull(_cursorIndexOfAction) && _cursor.isNull(_cursorIndexOfTryCount))) {
              final long _tmpId_1;
              _tmpId_1 = _cursor.getLong(_cursorIndexOfId_1);
              final long _tmpCallLogId;
              _tmpCallLogId = _cursor.getLong(_cursorIndexOfCallLogId);
              final long _tmpRequestId;
              _tmpRequestId = _cursor.getLong(_cursorIndexOfRequestId);
              final Action _tmpAction;
              final String _tmp_5;
              _tmp_5 = _cursor.getString(_cursorIndexOfAction);
              _tmpAction = __actionConverter.toActionType(_tmp_5);
              final int _tmpTryCount;
              _tmpTryCount = _cursor.getInt(_cursorIndexOfTryCount);
              _tmpItem = new SyncEntity(_tmpId_1,_tmpCallLogId,_tmpRequestId,_tmpAction,_tmpTryCount);
            } else  {
              _tmpItem = null;
            }
            _result = new CallLogSyncReq();
            _result.callLog = _tmpCallLog;
            _result.item = _tmpItem;
          } else {
            // No joined row gives null, and the Maybe completes empty.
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

  // Builds the same SQL, arguments and mapping as getByActionAndLogId and returns the same kind of
  // deferred Maybe. Like it, this method does not touch the database until the Maybe is
  // subscribed.
  @Override
  public Maybe<CallLogSyncReq> getByActionAndLogIdBlocking(final long logId, final Action action,
      final String provisioningUser) {
    // Same query text as in getByActionAndLogId.
    final String _sql = "\n"
            + "        SELECT * FROM calllog\n"
            + "        INNER JOIN remote_sync_requests\n"
            + "        ON calllog.id = remote_sync_requests.call_log_id\n"
            + "        WHERE remote_sync_requests.call_log_id = ? AND\n"
            + "              remote_sync_requests.`action` = ? AND\n"
            + "              calllog.provisioningUser = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, logId);
    _argIndex = 2;
    final String _tmp;
    _tmp = __actionConverter.fromActionType(action);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 3;
    if (provisioningUser == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, provisioningUser);
    }
    // The returned Maybe is created the same way as in the non-blocking variant.
    return Maybe.fromCallable(new Callable<CallLogSyncReq>() {
      @Override
      public CallLogSyncReq call() throws Exception {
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
          final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_id");
          final int _cursorIndexOfCallLogId = CursorUtil.getColumnIndexOrThrow(_cursor, "call_log_id");
          final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
          final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
          final int _cursorIndexOfTryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "try_count");
          final CallLogSyncReq _result;
          // Only the first row is read, as in the non-blocking variant.
          if(_cursor.moveToFirst()) {
            final CallLogEntity _tmpCallLog;
            if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfNumber) && _cursor.isNull(_cursorIndexOfCallType) && _cursor.isNull(_cursorIndexOfDate) && _cursor.isNull(_cursorIndexOfDurationSeconds) && _cursor.isNull(_cursorIndexOfProvisioningUser) && _cursor.isNull(_cursorIndexOfAccountId) && _cursor.isNull(_cursorIndexOfAccountUsername) && _cursor.isNull(_cursorIndexOfAccountDomain) && _cursor.isNull(_cursorIndexOfRemoteDomain) && _cursor.isNull(_cursorIndexOfRemoteName) && _cursor.isNull(_cursorIndexOfRecordFileName) && _cursor.isNull(_cursorIndexOfForwardedTo) && _cursor.isNull(_cursorIndexOfHostedCollab) && _cursor.isNull(_cursorIndexOfExternalId) && _cursor.isNull(_cursorIndexOfUnread) && _cursor.isNull(_cursorIndexOfUniqueId) && _cursor.isNull(_cursorIndexOfServerId) && _cursor.isNull(_cursorIndexOfSyncRevision) && _cursor.isNull(_cursorIndexOfDeviceName) && _cursor.isNull(_cursorIndexOfDeleted) && _cursor.isNull(_cursorIndexOfVideoCall))) {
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
              _tmpCallLog = new CallLogEntity(_tmpId,_tmpNumber,_tmpCallType,_tmpDate,_tmpDurationSeconds,_tmpProvisioningUser,_tmpAccountId,_tmpAccountUsername,_tmpAccountDomain,_tmpRemoteDomain,_tmpRemoteName,_tmpRecordFileName,_tmpForwardedTo,_tmpHostedCollab,_tmpExternalId,_tmpUnread,_tmpUniqueId,_tmpServerId,_tmpSyncRevision,_tmpDeviceName,_tmpDeleted,_tmpVideoCall);
            } else  {
              _tmpCallLog = null;
            }
            final SyncEntity _tmpItem;
            if (! (_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfCallLogId) && _cursor.isNull(_cursorIndexOfRequestId) && _cursor.isNull(_cursorIndexOfAction) && _cursor.isNull(_cursorIndexOfTryCount))) {
              final long _tmpId_1;
              _tmpId_1 = _cursor.getLong(_cursorIndexOfId_1);
              final long _tmpCallLogId;
              _tmpCallLogId = _cursor.getLong(_cursorIndexOfCallLogId);
              final long _tmpRequestId;
              _tmpRequestId = _cursor.getLong(_cursorIndexOfRequestId);
              final Action _tmpAction;
              final String _tmp_5;
              _tmp_5 = _cursor.getString(_cursorIndexOfAction);
              _tmpAction = __actionConverter.toActionType(_tmp_5);
              final int _tmpTryCount;
              _tmpTryCount = _cursor.getInt(_cursorIndexOfTryCount);
              _tmpItem = new SyncEntity(_tmpId_1,_tmpCallLogId,_tmpRequestId,_tmpAction,_tmpTryCount);
            } else  {
              _tmpItem = null;
            }
            _result = new CallLogSyncReq();
            _result.callLog = _tmpCallLog;
            _result.item = _tmpItem;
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

  // Deletes the rows with request_id -1 and the given action for every call log id in the list,
  // all in one transaction. Example: ids [4, 9, 12] build "IN (?,?,?)" with the action bound at
  // index 4.
  @Override
  public void deletePendingBy(final List<Long> logsIds, final Action action) {
    __db.assertNotSuspendingTransaction();
    // The SQL is assembled per call because the number of placeholders depends on the list size.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM remote_sync_requests WHERE call_log_id IN (");
    // The list size decides both how many placeholders are written and where the action parameter
    // sits.
    final int _inputSize = logsIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND `action` = ");
    _stringBuilder.append("?");
    // The request_id filter is fixed text in the SQL, so only rows with -1 can be deleted here.
    _stringBuilder.append(" AND request_id = -1");
    final String _sql = _stringBuilder.toString();
    // Compiled fresh on every call, since no shared statement fits a changing placeholder count.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Long _item : logsIds) {
      // A null element binds NULL, which no call_log_id equals, so that slot matches nothing.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The action follows the last id placeholder. Example: 3 ids put the action at index 4.
    _argIndex = 1 + _inputSize;
    final String _tmp;
    // A null action string binds NULL, and then no row is deleted.
    _tmp = __actionConverter.fromActionType(action);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp);
    }
    // Begins only after every argument is bound, so a binding error leaves no open transaction.
    __db.beginTransaction();
    try {
      // The count of deleted rows is not returned.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Fills each list in the map with the sync rows whose call_log_id equals that list's key. Keys
  // are bound as IN parameters. A map of more than 999 entries is split and each part handled by a
  // recursive call on the same lists.
  private void __fetchRelationshipremoteSyncRequestsAscomBriaCommonControllerCalllogDbSynctableSyncEntity(
      final LongSparseArray<ArrayList<SyncEntity>> _collectionitemsremote_sync_requests) {
    // An empty map runs no query at all.
    if (_collectionitemsremote_sync_requests.isEmpty()) {
      return;
    }
    // Split into chunks of 999 keys to stay within SQLite's bind parameter limit
    if (_collectionitemsremote_sync_requests.size() > 999) {
      // Example: 2500 keys are sent in three parts of 999, 999 and 502; each part has at most 999
      // entries, so the recursive call goes straight to the query.
      LongSparseArray<ArrayList<SyncEntity>> _tmpInnerMap = new LongSparseArray<ArrayList<SyncEntity>>(999);
      final int _limit = _collectionitemsremote_sync_requests.size();
      int _mapIndex = 0;
      int _tmpIndex = 0;
      while(_mapIndex < _limit) {
        // The list objects themselves go into the part, so rows added in the recursive call land
        // in the caller's map too.
        _tmpInnerMap.put(_collectionitemsremote_sync_requests.keyAt(_mapIndex), _collectionitemsremote_sync_requests.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // A full part is queried right away and replaced with a new empty one.
        if(_tmpIndex == 999) {
          __fetchRelationshipremoteSyncRequestsAscomBriaCommonControllerCalllogDbSynctableSyncEntity(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<SyncEntity>>(999);
          _tmpIndex = 0;
        }
      }
      // Sends the last part, which has fewer than 999 keys, unless the total was an exact multiple
      // of 999.
      if(_tmpIndex > 0) {
        __fetchRelationshipremoteSyncRequestsAscomBriaCommonControllerCalllogDbSynctableSyncEntity(_tmpInnerMap);
      }
      // Returns so the oversized map itself is never bound as one query.
      return;
    }
    // Only the five sync columns are selected, so the cursor holds no calllog data.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `sync_id`,`call_log_id`,`request_id`,`action`,`try_count` FROM `remote_sync_requests` WHERE `call_log_id` IN (");
    final int _inputSize = _collectionitemsremote_sync_requests.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One parameter per key and no others.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in the map's index order, and IN ignores that order.
    for (int i = 0; i < _collectionitemsremote_sync_requests.size(); i++) {
      long _item = _collectionitemsremote_sync_requests.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    // Rows come back in whatever order SQLite returns, and each is appended in that order.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // getColumnIndex returns -1 rather than throwing; if call_log_id is missing the lists are
      // left as they were.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "call_log_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      // The other columns are looked up the same way, and a missing one gets a default value below
      // instead of an exception.
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "sync_id");
      final int _cursorIndexOfCallLogId = CursorUtil.getColumnIndex(_cursor, "call_log_id");
      final int _cursorIndexOfRequestId = CursorUtil.getColumnIndex(_cursor, "request_id");
      final int _cursorIndexOfAction = CursorUtil.getColumnIndex(_cursor, "action");
      final int _cursorIndexOfTryCount = CursorUtil.getColumnIndex(_cursor, "try_count");
      while (_cursor.moveToNext()) {
        // Rows whose call_log_id is NULL are skipped.
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey;
          _tmpKey = _cursor.getLong(_itemKeyIndex);
          // Rows whose key has no list in this map are skipped.
          final ArrayList<SyncEntity> _tmpRelation = _collectionitemsremote_sync_requests.get(_tmpKey);
          if (_tmpRelation != null) {
            final SyncEntity _item_1;
            final long _tmpId;
            // A missing column yields 0 for the numeric fields and null for the action.
            if (_cursorIndexOfId == -1) {
              _tmpId = 0;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            final long _tmpCallLogId;
            if (_cursorIndexOfCallLogId == -1) {
              _tmpCallLogId = 0;
            } else {
              _tmpCallLogId = _cursor.getLong(_cursorIndexOfCallLogId);
            }
            final long _tmpRequestId;
            if (_cursorIndexOfRequestId == -1) {
              _tmpRequestId = 0;
            } else {
              _tmpRequestId = _cursor.getLong(_cursorIndexOfRequestId);
            }
            // When the action column is present, its string goes through the same converter as in
            // the other reads.
            final Action _tmpAction;
            if (_cursorIndexOfAction == -1) {
              _tmpAction = null;
            } else {
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfAction);
              _tmpAction = __actionConverter.toActionType(_tmp);
            }
            final int _tmpTryCount;
            if (_cursorIndexOfTryCount == -1) {
              _tmpTryCount = 0;
            } else {
              _tmpTryCount = _cursor.getInt(_cursorIndexOfTryCount);
            }
            // Built in the same argument order as every other SyncEntity read.
            _item_1 = new SyncEntity(_tmpId,_tmpCallLogId,_tmpRequestId,_tmpAction,_tmpTryCount);
            // Appended to the caller's list; no sorting or de-duplication is done.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      // Closed in finally, so the cursor is released even when a column read or converter throws.
      _cursor.close();
    }
  }
}
