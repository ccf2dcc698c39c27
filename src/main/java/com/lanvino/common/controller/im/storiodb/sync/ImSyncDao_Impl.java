/*
 * Stores, changes and reads rows of the sync_requests table, mapping each row to a
 * SyncRequestEntity whose RecordType and RequestType values are turned into text and back by
 * RecordTypeConverter and RequestTypeConverter. The constructor builds the insert, delete and
 * update adapters and one shared delete statement once, and every write method reuses them inside
 * its own transaction, which commits only if setTransactionSuccessful is reached. Each read binds
 * its filters into a pooled RoomSQLiteQuery, walks the resulting Cursor by column index, and
 * closes the cursor and releases the query in a finally block. The pending queries select rows
 * whose request_id is -1, and two queries join Messages so each sync request is paired with its
 * InstantMessageData.
 */
package com.lanvino.common.controller.im.storiodb.sync;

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

import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ImSyncDao on one RoomDatabase. Apart from the converters and the statements built in
 * the constructor, nothing is kept between calls, so each method depends only on its arguments and
 * the table contents at call time.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ImSyncDao_Impl implements ImSyncDao {
  // Database that every method runs against; it opens and ends the transactions, runs the queries
  // and compiles the adapter statements below.
  private final RoomDatabase __db;

  // Reused by both add overloads; its bind method fills the six placeholders of the INSERT in
  // column order.
  private final EntityInsertionAdapter<SyncRequestEntity> __insertionAdapterOfSyncRequestEntity;

  // Writes RecordType as text through fromActionType and reads it back through toActionType. The
  // insert, update and every read use this one instance, so a value written here is read back by
  // the same converter.
  private final RecordTypeConverter __recordTypeConverter = new RecordTypeConverter();

  // Same role as the record converter, but for the request_type column. It is used in the same
  // places.
  private final RequestTypeConverter __requestTypeConverter = new RequestTypeConverter();

  // Deletes by primary key only; no other field of the passed entity takes part in the match.
  private final EntityDeletionOrUpdateAdapter<SyncRequestEntity> __deletionAdapterOfSyncRequestEntity;

  // Rewrites every column of the row whose id matches the entity's id.
  private final EntityDeletionOrUpdateAdapter<SyncRequestEntity> __updateAdapterOfSyncRequestEntity;

  // Holds one compiled DELETE by request_id that deleteByRequestId acquires and releases on each
  // call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByRequestId;

  public ImSyncDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSyncRequestEntity = new EntityInsertionAdapter<SyncRequestEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so an entity built with id 0 is inserted
        // without an explicit key and the database picks one. Any other id is written as given,
        // and a clash with an existing row aborts the statement.
        return "INSERT OR ABORT INTO `sync_requests` (`id`,`record_id`,`request_id`,`record_type`,`request_type`,`try_count`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SyncRequestEntity value) {
        // Placeholder indexes 1 to 6 must follow the column list in createQuery. Moving a column
        // in one place without the other would write values into the wrong columns.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getRecordId());
        stmt.bindLong(3, value.getRequestId());
        final String _tmp;
        // The enum is stored as the converter's text. When the converter yields null, NULL is
        // bound instead, because bindString cannot take a null.
        _tmp = __recordTypeConverter.fromActionType(value.getRecordType());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __requestTypeConverter.fromActionType(value.getRequestType());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        // try_count is bound last as a long, filling the sixth placeholder.
        stmt.bindLong(6, value.getTryCount());
      }
    };
    this.__deletionAdapterOfSyncRequestEntity = new EntityDeletionOrUpdateAdapter<SyncRequestEntity>(__db) {
      @Override
      public String createQuery() {
        // Only the key is needed here. For example, an entity with id 7 removes the row with id 7
        // and nothing else.
        return "DELETE FROM `sync_requests` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SyncRequestEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfSyncRequestEntity = new EntityDeletionOrUpdateAdapter<SyncRequestEntity>(__db) {
      @Override
      public String createQuery() {
        // id appears twice: once in SET and once in WHERE. Both take the same value, so the key is
        // rewritten to itself and the row keeps its identity.
        return "UPDATE OR ABORT `sync_requests` SET `id` = ?,`record_id` = ?,`request_id` = ?,`record_type` = ?,`request_type` = ?,`try_count` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SyncRequestEntity value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getRecordId());
        stmt.bindLong(3, value.getRequestId());
        final String _tmp;
        _tmp = __recordTypeConverter.fromActionType(value.getRecordType());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __requestTypeConverter.fromActionType(value.getRequestType());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        stmt.bindLong(6, value.getTryCount());
        // The seventh placeholder is the WHERE key. It is the entity's current id, so an entity
        // whose id is not in the table updates nothing.
        stmt.bindLong(7, value.getId());
      }
    };
    this.__preparedStmtOfDeleteByRequestId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This filter is not the primary key, so a single call can remove several rows that share
        // one request_id.
        final String _query = "DELETE FROM sync_requests WHERE request_id = ?";
        return _query;
      }
    };
  }

  @Override
  public long add(final SyncRequestEntity entity) {
    // Room throws here if the calling thread is inside a suspending transaction. Blocking work is
    // not allowed to run inside one.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the new row, which is the id the database assigned when the entity
      // carried 0. An abort from a key clash throws before setTransactionSuccessful, so the
      // finally block ends the transaction without committing.
      final long _result = __insertionAdapterOfSyncRequestEntity.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Must run on every path. Otherwise the transaction stays open on this connection and later
      // calls would nest inside it.
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> add(final List<SyncRequestEntity> entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns one id per input entity, in input order. The whole list shares one transaction, so
      // one aborted insert discards all rows written before it.
      final List<Long> _result = __insertionAdapterOfSyncRequestEntity.insertAndReturnIdsList(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final SyncRequestEntity entity) {
    // Counts the rows removed. An entity whose id is absent from the table gives 0 rather than an
    // error.
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfSyncRequestEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final List<SyncRequestEntity> entity) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple deletes each entity by its id and returns the total. For example, ids {3,
      // 9} where only 3 exists returns 1.
      _total +=__deletionAdapterOfSyncRequestEntity.handleMultiple(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final SyncRequestEntity entity) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An update whose id matches no row returns 0 and inserts nothing. Callers that need the row
      // to exist must check this count.
      _total +=__updateAdapterOfSyncRequestEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final List<SyncRequestEntity> entity) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All updates commit or roll back together, and the returned count adds up the rows changed
      // by each entity.
      _total +=__updateAdapterOfSyncRequestEntity.handleMultiple(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteByRequestId(final long requestIdFilter) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken from its holder before the transaction begins. It is handed
    // back in finally after endTransaction, so it can be reused on the next call.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByRequestId.acquire();
    int _argIndex = 1;
    // Only one placeholder exists, so the filter always binds at index 1.
    _stmt.bindLong(_argIndex, requestIdFilter);
    __db.beginTransaction();
    try {
      // Returns how many rows matched request_idFilter, which may be 0, 1 or more.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction. This way the statement is returned even when the
      // delete throws.
      __preparedStmtOfDeleteByRequestId.release(_stmt);
    }
  }

  @Override
  public SyncRequestEntity getByRequestId(final long requestIdFilter) {
    // There is no ORDER BY, so when several rows share one request_id, which one comes first is up
    // to SQLite.
    final String _sql = "SELECT * FROM sync_requests WHERE request_id = ?";
    // Takes a pooled query sized for one argument. The finally block releases it back to the pool
    // once the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, requestIdFilter);
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor and without a cancellation signal, so the rows are
    // read straight from this cursor.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before any row is read. A missing column
      // throws instead of silently reading the wrong index.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
      final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
      final int _cursorIndexOfRecordType = CursorUtil.getColumnIndexOrThrow(_cursor, "record_type");
      final int _cursorIndexOfRequestType = CursorUtil.getColumnIndexOrThrow(_cursor, "request_type");
      final int _cursorIndexOfTryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "try_count");
      final SyncRequestEntity _result;
      // Only the first row is read. An empty result gives null, so callers must handle a missing
      // request.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpRecordId;
        _tmpRecordId = _cursor.getLong(_cursorIndexOfRecordId);
        final long _tmpRequestId;
        _tmpRequestId = _cursor.getLong(_cursorIndexOfRequestId);
        final RecordType _tmpRecordType;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfRecordType);
        // The stored text goes back through the same converter that wrote it, restoring the
        // RecordType value.
        _tmpRecordType = __recordTypeConverter.toActionType(_tmp);
        final RequestType _tmpRequestType;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfRequestType);
        _tmpRequestType = __requestTypeConverter.toActionType(_tmp_1);
        final int _tmpTryCount;
        // try_count is read as an int, although the insert bound it with bindLong.
        _tmpTryCount = _cursor.getInt(_cursorIndexOfTryCount);
        _result = new SyncRequestEntity(_tmpId,_tmpRecordId,_tmpRequestId,_tmpRecordType,_tmpRequestType,_tmpTryCount);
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
  public List<SyncRequestEntity> getAllRequestsByRecordId(final long recordIdFilter,
      final RecordType recordTypeFilter) {
    // If the converter turns recordTypeFilter into null, NULL is bound. Since record_type = NULL
    // is never true in SQL, the result is then an empty list.
    final String _sql = "SELECT * FROM sync_requests WHERE record_id = ? AND record_type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, recordIdFilter);
    _argIndex = 2;
    final String _tmp = __recordTypeConverter.fromActionType(recordTypeFilter);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
      final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
      final int _cursorIndexOfRecordType = CursorUtil.getColumnIndexOrThrow(_cursor, "record_type");
      final int _cursorIndexOfRequestType = CursorUtil.getColumnIndexOrThrow(_cursor, "request_type");
      final int _cursorIndexOfTryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "try_count");
      // The row count sizes the list up front. A query with no matches returns an empty list,
      // never null.
      final List<SyncRequestEntity> _result = new ArrayList<SyncRequestEntity>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits every row exactly once and
      // stops when none remain.
      while(_cursor.moveToNext()) {
        final SyncRequestEntity _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpRecordId;
        _tmpRecordId = _cursor.getLong(_cursorIndexOfRecordId);
        final long _tmpRequestId;
        _tmpRequestId = _cursor.getLong(_cursorIndexOfRequestId);
        final RecordType _tmpRecordType;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfRecordType);
        _tmpRecordType = __recordTypeConverter.toActionType(_tmp_1);
        final RequestType _tmpRequestType;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfRequestType);
        _tmpRequestType = __requestTypeConverter.toActionType(_tmp_2);
        final int _tmpTryCount;
        _tmpTryCount = _cursor.getInt(_cursorIndexOfTryCount);
        _item = new SyncRequestEntity(_tmpId,_tmpRecordId,_tmpRequestId,_tmpRecordType,_tmpRequestType,_tmpTryCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SyncRequestEntity> getAllNotSentByType(final RequestType requestTypeFilter,
      final RecordType recordTypeFilter) {
    // A request_id of -1 is what separates these rows from the others. Only rows matching both
    // types with that value are returned.
    final String _sql = "\n"
            + "        SELECT * FROM sync_requests\n"
            + "        WHERE request_type = ?\n"
            + "        AND record_type = ?\n"
            + "        AND request_id = -1\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The request type fills the first placeholder and the record type the second, matching their
    // order in the WHERE clause.
    final String _tmp = __requestTypeConverter.fromActionType(requestTypeFilter);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    // A null conversion binds NULL, which matches no row, as in the other type filters.
    final String _tmp_1 = __recordTypeConverter.fromActionType(recordTypeFilter);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_1);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
      final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
      final int _cursorIndexOfRecordType = CursorUtil.getColumnIndexOrThrow(_cursor, "record_type");
      final int _cursorIndexOfRequestType = CursorUtil.getColumnIndexOrThrow(_cursor, "request_type");
      final int _cursorIndexOfTryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "try_count");
      // Each matching row becomes a fresh SyncRequestEntity. Nothing is shared between items of
      // the list.
      final List<SyncRequestEntity> _result = new ArrayList<SyncRequestEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SyncRequestEntity _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpRecordId;
        _tmpRecordId = _cursor.getLong(_cursorIndexOfRecordId);
        final long _tmpRequestId;
        _tmpRequestId = _cursor.getLong(_cursorIndexOfRequestId);
        final RecordType _tmpRecordType;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfRecordType);
        _tmpRecordType = __recordTypeConverter.toActionType(_tmp_2);
        final RequestType _tmpRequestType;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfRequestType);
        _tmpRequestType = __requestTypeConverter.toActionType(_tmp_3);
        final int _tmpTryCount;
        _tmpTryCount = _cursor.getInt(_cursorIndexOfTryCount);
        _item = new SyncRequestEntity(_tmpId,_tmpRecordId,_tmpRequestId,_tmpRecordType,_tmpRequestType,_tmpTryCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public SyncRequestEntity getPendingRequest(final long recordIdFilter,
      final RequestType requestTypeFilter, final RecordType recordTypeFilter) {
    // Combines the record id, both types and the -1 request_id. Rows already carrying another
    // request_id are left out.
    final String _sql = "\n"
            + "        SELECT * FROM sync_requests\n"
            + "        WHERE record_id = ?\n"
            + "        AND request_type = ?\n"
            + "        AND record_type = ?\n"
            + "        AND request_id = -1\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // The record id takes index 1, and the two type texts follow at 2 and 3.
    _statement.bindLong(_argIndex, recordIdFilter);
    _argIndex = 2;
    final String _tmp = __requestTypeConverter.fromActionType(requestTypeFilter);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    _argIndex = 3;
    final String _tmp_1 = __recordTypeConverter.fromActionType(recordTypeFilter);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp_1);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
      final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
      final int _cursorIndexOfRecordType = CursorUtil.getColumnIndexOrThrow(_cursor, "record_type");
      final int _cursorIndexOfRequestType = CursorUtil.getColumnIndexOrThrow(_cursor, "request_type");
      final int _cursorIndexOfTryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "try_count");
      final SyncRequestEntity _result;
      // As in getByRequestId, only the first matching row is returned, with no defined order. When
      // nothing matches, the result is null.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpRecordId;
        _tmpRecordId = _cursor.getLong(_cursorIndexOfRecordId);
        final long _tmpRequestId;
        _tmpRequestId = _cursor.getLong(_cursorIndexOfRequestId);
        final RecordType _tmpRecordType;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfRecordType);
        _tmpRecordType = __recordTypeConverter.toActionType(_tmp_2);
        final RequestType _tmpRequestType;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfRequestType);
        _tmpRequestType = __requestTypeConverter.toActionType(_tmp_3);
        final int _tmpTryCount;
        _tmpTryCount = _cursor.getInt(_cursorIndexOfTryCount);
        _result = new SyncRequestEntity(_tmpId,_tmpRecordId,_tmpRequestId,_tmpRecordType,_tmpRequestType,_tmpTryCount);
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
  public List<ImSyncEntMerge> getAllPendingImRequestsByConversation(
      final long conversationIdFilter) {
    // Joins each IM sync request to the message whose _id equals its record_id, keeping only
    // messages in the given conversation. The literal 'IM' must equal the text RecordTypeConverter
    // writes, or no row matches.
    final String _sql = "\n"
            + "        SELECT * FROM sync_requests, Messages\n"
            + "        WHERE sync_requests.record_id = Messages._id\n"
            + "        AND Messages.conversationId = ?\n"
            + "        AND sync_requests.record_type = 'IM'\n"
            + "        AND sync_requests.request_id = -1\n"
            + "    ";
    // Only the conversation id is bound. The 'IM' type and the -1 request_id are fixed in the SQL
    // text.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, conversationIdFilter);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // SELECT * spans both tables. sync_requests' key is looked up as id and Messages' key as
      // _id, so the two never collide.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
      final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
      final int _cursorIndexOfRecordType = CursorUtil.getColumnIndexOrThrow(_cursor, "record_type");
      final int _cursorIndexOfRequestType = CursorUtil.getColumnIndexOrThrow(_cursor, "request_type");
      final int _cursorIndexOfTryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "try_count");
      // Every Messages column is resolved by name as well. If any column is missing from the
      // joined result, this throws before any row is read.
      final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfModTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modTime");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfError = CursorUtil.getColumnIndexOrThrow(_cursor, "error");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
      final int _cursorIndexOfXmppThreadId = CursorUtil.getColumnIndexOrThrow(_cursor, "xmppThreadId");
      final int _cursorIndexOfSyncRev = CursorUtil.getColumnIndexOrThrow(_cursor, "syncRev");
      final int _cursorIndexOfRemoteAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteAddress");
      final int _cursorIndexOfFileTransferState = CursorUtil.getColumnIndexOrThrow(_cursor, "fileTransferState");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfIsFileUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "isFileUpload");
      final int _cursorIndexOfSwiped = CursorUtil.getColumnIndexOrThrow(_cursor, "swiped");
      // Each item pairs the two halves of one joined row. An empty conversation gives an empty
      // list.
      final List<ImSyncEntMerge> _result = new ArrayList<ImSyncEntMerge>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ImSyncEntMerge _item;
        final SyncRequestEntity _tmpRequset;
        // requset is left null only when all six sync_requests columns are NULL. If just some are
        // NULL, the Cursor returns 0 for those numbers and null for those strings.
        if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfRecordId) && _cursor.isNull(_cursorIndexOfRequestId) && _cursor.isNull(_cursorIndexOfRecordType) && _cursor.isNull(_cursorIndexOfRequestType) && _cursor.isNull(_cursorIndexOfTryCount))) {
          final long _tmpId;
          _tmpId = _cursor.getLong(_cursorIndexOfId);
          final long _tmpRecordId;
          _tmpRecordId = _cursor.getLong(_cursorIndexOfRecordId);
          final long _tmpRequestId;
          _tmpRequestId = _cursor.getLong(_cursorIndexOfRequestId);
          final RecordType _tmpRecordType;
          final String _tmp;
          _tmp = _cursor.getString(_cursorIndexOfRecordType);
          _tmpRecordType = __recordTypeConverter.toActionType(_tmp);
          final RequestType _tmpRequestType;
          final String _tmp_1;
          _tmp_1 = _cursor.getString(_cursorIndexOfRequestType);
          _tmpRequestType = __requestTypeConverter.toActionType(_tmp_1);
          final int _tmpTryCount;
          _tmpTryCount = _cursor.getInt(_cursorIndexOfTryCount);
          _tmpRequset = new SyncRequestEntity(_tmpId,_tmpRecordId,_tmpRequestId,_tmpRecordType,_tmpRequestType,_tmpTryCount);
        }  else  {
          _tmpRequset = null;
        }
        final InstantMessageData _tmpIm;
        // The message half follows the same rule as the request half: it is built unless every
        // Messages column in the row is NULL.
        if (! (_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfConversationId) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfTime) && _cursor.isNull(_cursorIndexOfModTime) && _cursor.isNull(_cursorIndexOfMessage) && _cursor.isNull(_cursorIndexOfExternalId) && _cursor.isNull(_cursorIndexOfDeleted) && _cursor.isNull(_cursorIndexOfError) && _cursor.isNull(_cursorIndexOfServerId) && _cursor.isNull(_cursorIndexOfXmppThreadId) && _cursor.isNull(_cursorIndexOfSyncRev) && _cursor.isNull(_cursorIndexOfRemoteAddress) && _cursor.isNull(_cursorIndexOfFileTransferState) && _cursor.isNull(_cursorIndexOfFilePath) && _cursor.isNull(_cursorIndexOfFileSize) && _cursor.isNull(_cursorIndexOfIsFileUpload) && _cursor.isNull(_cursorIndexOfSwiped))) {
          final InstantMessageData _tmpImInstantMessageData;
          _tmpImInstantMessageData = new InstantMessageData();
          final long _tmpId_1;
          _tmpId_1 = _cursor.getLong(_cursorIndexOfId_1);
          // Each column is copied through its setter into a new InstantMessageData, one field at a
          // time in column order.
          _tmpImInstantMessageData.setId(_tmpId_1);
          final long _tmpConversationId;
          _tmpConversationId = _cursor.getLong(_cursorIndexOfConversationId);
          _tmpImInstantMessageData.setConversationId(_tmpConversationId);
          final int _tmpStatus;
          _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
          _tmpImInstantMessageData.setStatus(_tmpStatus);
          final long _tmpTime;
          _tmpTime = _cursor.getLong(_cursorIndexOfTime);
          _tmpImInstantMessageData.setTime(_tmpTime);
          final long _tmpModTime;
          _tmpModTime = _cursor.getLong(_cursorIndexOfModTime);
          _tmpImInstantMessageData.setModTime(_tmpModTime);
          final String _tmpMessage;
          _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
          _tmpImInstantMessageData.setMessage(_tmpMessage);
          final String _tmpExternalId;
          _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
          _tmpImInstantMessageData.setExternalId(_tmpExternalId);
          final boolean _tmpDeleted;
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfDeleted);
          // Booleans are stored as integers, and any nonzero value reads as true. For example, 2
          // gives true and 0 gives false.
          _tmpDeleted = _tmp_2 != 0;
          _tmpImInstantMessageData.setDeleted(_tmpDeleted);
          final int _tmpError;
          _tmpError = _cursor.getInt(_cursorIndexOfError);
          _tmpImInstantMessageData.setError(_tmpError);
          final long _tmpServerId;
          _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
          _tmpImInstantMessageData.setServerId(_tmpServerId);
          final String _tmpXmppThreadId;
          _tmpXmppThreadId = _cursor.getString(_cursorIndexOfXmppThreadId);
          _tmpImInstantMessageData.setXmppThreadId(_tmpXmppThreadId);
          final long _tmpSyncRev;
          _tmpSyncRev = _cursor.getLong(_cursorIndexOfSyncRev);
          _tmpImInstantMessageData.setSyncRev(_tmpSyncRev);
          final String _tmpRemoteAddress;
          _tmpRemoteAddress = _cursor.getString(_cursorIndexOfRemoteAddress);
          _tmpImInstantMessageData.setRemoteAddress(_tmpRemoteAddress);
          final int _tmpFileTransferState;
          _tmpFileTransferState = _cursor.getInt(_cursorIndexOfFileTransferState);
          _tmpImInstantMessageData.setFileTransferState(_tmpFileTransferState);
          final String _tmpFilePath;
          _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
          _tmpImInstantMessageData.setFilePath(_tmpFilePath);
          final long _tmpFileSize;
          _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
          _tmpImInstantMessageData.setFileSize(_tmpFileSize);
          final boolean _tmpIsFileUpload;
          final int _tmp_3;
          _tmp_3 = _cursor.getInt(_cursorIndexOfIsFileUpload);
          _tmpIsFileUpload = _tmp_3 != 0;
          // isFileUpload is written straight to the field, whereas the neighbouring flags go
          // through setters.
          _tmpImInstantMessageData.isFileUpload = _tmpIsFileUpload;
          final boolean _tmpSwiped;
          final int _tmp_4;
          _tmp_4 = _cursor.getInt(_cursorIndexOfSwiped);
          _tmpSwiped = _tmp_4 != 0;
          _tmpImInstantMessageData.setSwiped(_tmpSwiped);
          _tmpIm = _tmpImInstantMessageData;
        }  else  {
          _tmpIm = null;
        }
        // ImSyncEntMerge carries the two objects through its requset and im fields, either of
        // which may be null under the rules above.
        _item = new ImSyncEntMerge();
        _item.requset = _tmpRequset;
        _item.im = _tmpIm;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ImSyncEntMerge> getAllImRequestsByConversation(final long conversationIdFilter) {
    // Same join as getAllPendingImRequestsByConversation, but without the request_id = -1 filter,
    // so requests that already carry a request_id are included too.
    final String _sql = "\n"
            + "        SELECT * FROM sync_requests, Messages\n"
            + "        WHERE sync_requests.record_id = Messages._id\n"
            + "        AND Messages.conversationId = ?\n"
            + "        AND sync_requests.record_type = 'IM'\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The conversation id is the only bound value. The 'IM' record type is fixed in the SQL text.
    _statement.bindLong(_argIndex, conversationIdFilter);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
      final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
      final int _cursorIndexOfRecordType = CursorUtil.getColumnIndexOrThrow(_cursor, "record_type");
      final int _cursorIndexOfRequestType = CursorUtil.getColumnIndexOrThrow(_cursor, "request_type");
      final int _cursorIndexOfTryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "try_count");
      final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfConversationId = CursorUtil.getColumnIndexOrThrow(_cursor, "conversationId");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfModTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modTime");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfError = CursorUtil.getColumnIndexOrThrow(_cursor, "error");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverId");
      final int _cursorIndexOfXmppThreadId = CursorUtil.getColumnIndexOrThrow(_cursor, "xmppThreadId");
      final int _cursorIndexOfSyncRev = CursorUtil.getColumnIndexOrThrow(_cursor, "syncRev");
      final int _cursorIndexOfRemoteAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteAddress");
      final int _cursorIndexOfFileTransferState = CursorUtil.getColumnIndexOrThrow(_cursor, "fileTransferState");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
      final int _cursorIndexOfIsFileUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "isFileUpload");
      final int _cursorIndexOfSwiped = CursorUtil.getColumnIndexOrThrow(_cursor, "swiped");
      final List<ImSyncEntMerge> _result = new ArrayList<ImSyncEntMerge>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ImSyncEntMerge _item;
        final SyncRequestEntity _tmpRequset;
        // The request is built unless all six of its columns are NULL, the same test as in the
        // pending variant.
        if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfRecordId) && _cursor.isNull(_cursorIndexOfRequestId) && _cursor.isNull(_cursorIndexOfRecordType) && _cursor.isNull(_cursorIndexOfRequestType) && _cursor.isNull(_cursorIndexOfTryCount))) {
          final long _tmpId;
          _tmpId = _cursor.getLong(_cursorIndexOfId);
          final long _tmpRecordId;
          _tmpRecordId = _cursor.getLong(_cursorIndexOfRecordId);
          final long _tmpRequestId;
          _tmpRequestId = _cursor.getLong(_cursorIndexOfRequestId);
          final RecordType _tmpRecordType;
          final String _tmp;
          _tmp = _cursor.getString(_cursorIndexOfRecordType);
          _tmpRecordType = __recordTypeConverter.toActionType(_tmp);
          final RequestType _tmpRequestType;
          final String _tmp_1;
          _tmp_1 = _cursor.getString(_cursorIndexOfRequestType);
          _tmpRequestType = __requestTypeConverter.toActionType(_tmp_1);
          final int _tmpTryCount;
          _tmpTryCount = _cursor.getInt(_cursorIndexOfTryCount);
          _tmpRequset = new SyncRequestEntity(_tmpId,_tmpRecordId,_tmpRequestId,_tmpRecordType,_tmpRequestType,_tmpTryCount);
        }  else  {
          _tmpRequset = null;
        }
        final InstantMessageData _tmpIm;
        // The message is built unless every Messages column is NULL. Its booleans below are read
        // as nonzero-means-true.
        if (! (_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfConversationId) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfTime) && _cursor.isNull(_cursorIndexOfModTime) && _cursor.isNull(_cursorIndexOfMessage) && _cursor.isNull(_cursorIndexOfExternalId) && _cursor.isNull(_cursorIndexOfDeleted) && _cursor.isNull(_cursorIndexOfError) && _cursor.isNull(_cursorIndexOfServerId) && _cursor.isNull(_cursorIndexOfXmppThreadId) && _cursor.isNull(_cursorIndexOfSyncRev) && _cursor.isNull(_cursorIndexOfRemoteAddress) && _cursor.isNull(_cursorIndexOfFileTransferState) && _cursor.isNull(_cursorIndexOfFilePath) && _cursor.isNull(_cursorIndexOfFileSize) && _cursor.isNull(_cursorIndexOfIsFileUpload) && _cursor.isNull(_cursorIndexOfSwiped))) {
          final InstantMessageData _tmpImInstantMessageData;
          _tmpImInstantMessageData = new InstantMessageData();
          final long _tmpId_1;
          _tmpId_1 = _cursor.getLong(_cursorIndexOfId_1);
          _tmpImInstantMessageData.setId(_tmpId_1);
          final long _tmpConversationId;
          _tmpConversationId = _cursor.getLong(_cursorIndexOfConversationId);
          _tmpImInstantMessageData.setConversationId(_tmpConversationId);
          final int _tmpStatus;
          _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
          _tmpImInstantMessageData.setStatus(_tmpStatus);
          final long _tmpTime;
          _tmpTime = _cursor.getLong(_cursorIndexOfTime);
          _tmpImInstantMessageData.setTime(_tmpTime);
          final long _tmpModTime;
          _tmpModTime = _cursor.getLong(_cursorIndexOfModTime);
          _tmpImInstantMessageData.setModTime(_tmpModTime);
          final String _tmpMessage;
          _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
          _tmpImInstantMessageData.setMessage(_tmpMessage);
          final String _tmpExternalId;
          _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
          _tmpImInstantMessageData.setExternalId(_tmpExternalId);
          final boolean _tmpDeleted;
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfDeleted);
          _tmpDeleted = _tmp_2 != 0;
          _tmpImInstantMessageData.setDeleted(_tmpDeleted);
          final int _tmpError;
          _tmpError = _cursor.getInt(_cursorIndexOfError);
          _tmpImInstantMessageData.setError(_tmpError);
          final long _tmpServerId;
          _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
          _tmpImInstantMessageData.setServerId(_tmpServerId);
          final String _tmpXmppThreadId;
          _tmpXmppThreadId = _cursor.getString(_cursorIndexOfXmppThreadId);
          _tmpImInstantMessageData.setXmppThreadId(_tmpXmppThreadId);
          final long _tmpSyncRev;
          _tmpSyncRev = _cursor.getLong(_cursorIndexOfSyncRev);
          _tmpImInstantMessageData.setSyncRev(_tmpSyncRev);
          final String _tmpRemoteAddress;
          _tmpRemoteAddress = _cursor.getString(_cursorIndexOfRemoteAddress);
          _tmpImInstantMessageData.setRemoteAddress(_tmpRemoteAddress);
          final int _tmpFileTransferState;
          _tmpFileTransferState = _cursor.getInt(_cursorIndexOfFileTransferState);
          _tmpImInstantMessageData.setFileTransferState(_tmpFileTransferState);
          final String _tmpFilePath;
          _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
          _tmpImInstantMessageData.setFilePath(_tmpFilePath);
          final long _tmpFileSize;
          _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
          _tmpImInstantMessageData.setFileSize(_tmpFileSize);
          final boolean _tmpIsFileUpload;
          final int _tmp_3;
          _tmp_3 = _cursor.getInt(_cursorIndexOfIsFileUpload);
          _tmpIsFileUpload = _tmp_3 != 0;
          // Assigned to the field directly, as in the pending variant, rather than through a
          // setter.
          _tmpImInstantMessageData.isFileUpload = _tmpIsFileUpload;
          final boolean _tmpSwiped;
          final int _tmp_4;
          _tmp_4 = _cursor.getInt(_cursorIndexOfSwiped);
          _tmpSwiped = _tmp_4 != 0;
          _tmpImInstantMessageData.setSwiped(_tmpSwiped);
          _tmpIm = _tmpImInstantMessageData;
        }  else  {
          _tmpIm = null;
        }
        // One merge object is added per joined row, so a request matching several messages would
        // appear once for each of them.
        _item = new ImSyncEntMerge();
        _item.requset = _tmpRequset;
        _item.im = _tmpIm;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SyncRequestEntity> getAllByIds(final List<Long> idsFilter) {
    // The SQL is assembled per call because the number of placeholders depends on the size of
    // idsFilter.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM sync_requests WHERE id IN (");
    final int _inputSize = idsFilter.size();
    // One placeholder is written per id. For example, three ids give "IN (?,?,?)".
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The pooled query is acquired with exactly as many arguments as placeholders were appended.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : idsFilter) {
      // A null element binds NULL, which equals no id, so it matches nothing. The other ids still
      // match normally.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      // Indexes start at 1 and advance once per element, keeping the placeholders and the list in
      // the same order.
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "record_id");
      final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
      final int _cursorIndexOfRecordType = CursorUtil.getColumnIndexOrThrow(_cursor, "record_type");
      final int _cursorIndexOfRequestType = CursorUtil.getColumnIndexOrThrow(_cursor, "request_type");
      final int _cursorIndexOfTryCount = CursorUtil.getColumnIndexOrThrow(_cursor, "try_count");
      // Rows come back in whatever order SQLite returns them, not in the order of idsFilter. Ids
      // with no row are simply absent from the result.
      final List<SyncRequestEntity> _result = new ArrayList<SyncRequestEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SyncRequestEntity _item_1;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpRecordId;
        _tmpRecordId = _cursor.getLong(_cursorIndexOfRecordId);
        final long _tmpRequestId;
        _tmpRequestId = _cursor.getLong(_cursorIndexOfRequestId);
        final RecordType _tmpRecordType;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfRecordType);
        _tmpRecordType = __recordTypeConverter.toActionType(_tmp);
        final RequestType _tmpRequestType;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfRequestType);
        _tmpRequestType = __requestTypeConverter.toActionType(_tmp_1);
        final int _tmpTryCount;
        _tmpTryCount = _cursor.getInt(_cursorIndexOfTryCount);
        _item_1 = new SyncRequestEntity(_tmpId,_tmpRecordId,_tmpRequestId,_tmpRecordType,_tmpRequestType,_tmpTryCount);
        _result.add(_item_1);
      }
      // The list holds one entity per matching row. Duplicate ids in the input still match each
      // row only once.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
