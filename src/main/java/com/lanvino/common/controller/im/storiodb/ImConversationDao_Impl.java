/*
 * Is the Room implementation of ImConversationDao. Three adapters prepare the insert, delete and
 * update statements and share bindColumns for the columns after _id, and each write method wraps
 * its adapter in its own transaction. Reads go through queryList, which maps every cursor row to a
 * new ImConversationData and releases the statement, while queryOne keeps the first row.
 * getConversationIdsFlowable instead keeps its statement for repeated runs.
 */
package com.lanvino.common.controller.im.storiodb;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lanvino.common.controller.im.storiodb.entities.ImConversationData;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for the Conversations table (Room 2.2 form, written by hand as no annotation processor
 * runs). Writes run in their own transaction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ImConversationDao_Impl implements ImConversationDao {
    private final RoomDatabase __db;
    // Is built once in the constructor and reused by every write.
    private final EntityInsertionAdapter<ImConversationData> __insertionAdapterOfImConversationData;
    private final EntityDeletionOrUpdateAdapter<ImConversationData> __deletionAdapterOfImConversationData;
    private final EntityDeletionOrUpdateAdapter<ImConversationData> __updateAdapterOfImConversationData;

    public ImConversationDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfImConversationData = new EntityInsertionAdapter<ImConversationData>(__db) {
            @Override
            public String createQuery() {
                // The column order fixes the bind indices: _id is 1, then type through deleted
                // take 2 to 9.
                return "INSERT OR REPLACE INTO `Conversations` (`_id`,`type`,`participants`,`displayName`,`contactId`,`accountId`,`modTime`,`remoteKey`,`deleted`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ImConversationData value) {
                // A conversation not stored yet has no id; NULL lets SQLite assign one.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getId());
                }
                // first = 2 puts type at 2, participants at 3, and so on up to deleted at 9.
                bindColumns(stmt, value, 2);
            }
        };
        this.__deletionAdapterOfImConversationData = new EntityDeletionOrUpdateAdapter<ImConversationData>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `Conversations` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ImConversationData value) {
                // A null id binds NULL, and _id = NULL matches no row, so such a delete removes
                // nothing and returns 0.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getId());
                }
            }
        };
        this.__updateAdapterOfImConversationData = new EntityDeletionOrUpdateAdapter<ImConversationData>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `Conversations` SET `_id` = ?,`type` = ?,`participants` = ?,`displayName` = ?,`contactId` = ?,`accountId` = ?,`modTime` = ?,`remoteKey` = ?,`deleted` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ImConversationData value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                    // Index 10 is the WHERE _id; with a null id it matches no row, so the update
                    // changes nothing.
                    stmt.bindNull(10);
                } else {
                    stmt.bindLong(1, value.getId());
                    // The same id goes to SET and WHERE, so an update never moves a row to another
                    // id.
                    stmt.bindLong(10, value.getId());
                }
                // Fills 2 to 9 exactly as for insert, leaving 10 for the WHERE clause bound above.
                bindColumns(stmt, value, 2);
            }
        };
    }

    /**
     * Binds type .. deleted from the given index on.
     */
    private static void bindColumns(SupportSQLiteStatement stmt, ImConversationData value, int first) {
        stmt.bindLong(first, value.getType());
        // Strings go through bindString, so a null value is stored as NULL.
        bindString(stmt, first + 1, value.getParticipants());
        bindString(stmt, first + 2, value.getDisplayName());
        stmt.bindLong(first + 3, value.getContactId());
        bindString(stmt, first + 4, value.getAccountId());
        stmt.bindLong(first + 5, value.getModTime());
        bindString(stmt, first + 6, value.getRemoteKey());
        // The Boolean is stored as 1 or 0, and queryList reads any non-zero value back as true.
        stmt.bindLong(first + 7, value.isDeleted() ? 1 : 0);
    }

    private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    @Override
    public long insert(final ImConversationData item) {
        // Is Room's check that this blocking write is not made from within a suspending
        // transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Returns the row id SQLite gives the insert; with REPLACE, an existing _id keeps that
            // id.
            final long _result = __insertionAdapterOfImConversationData.insertAndReturnId(item);
            // The transaction is marked successful only after the insert returns, so an exception
            // rolls it back in endTransaction.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int update(final ImConversationData item) {
        int _total = 0;
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle returns the rows affected, so the total is 0 or 1 for one item.
            _total += __updateAdapterOfImConversationData.handle(item);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int delete(final ImConversationData item) {
        int _total = 0;
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            _total += __deletionAdapterOfImConversationData.handle(item);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public ImConversationData getById(final long id) {
        // RoomSQLiteQuery.acquire draws a statement from a shared pool, and queryList puts it
        // back.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Conversations WHERE _id = ?", 1);
        _statement.bindLong(1, id);
        return queryOne(_statement);
    }

    @Override
    public List<ImConversationData> getAll() {
        return queryList(RoomSQLiteQuery.acquire("SELECT * FROM Conversations", 0));
    }

    @Override
    public List<ImConversationData> getAllConversationsByType(final int type) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Conversations WHERE type = ?", 1);
        _statement.bindLong(1, type);
        return queryList(_statement);
    }

    @Override
    public ImConversationData getConversationByParticipants(final String participants) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Conversations WHERE participants = ? LIMIT 1", 1);
        // A null argument binds NULL, and participants = NULL is never true, so the result is then
        // always null.
        if (participants == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, participants);
        }
        return queryOne(_statement);
    }

    @Override
    public ImConversationData getConversationByRemoteKeyAndType(final String remoteKey, final int type) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Conversations WHERE remoteKey = ? AND type = ? LIMIT 1", 2);
        // The same NULL rule applies: a null remoteKey finds nothing.
        if (remoteKey == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, remoteKey);
        }
        _statement.bindLong(2, type);
        return queryOne(_statement);
    }

    @Override
    public List<ImConversationData> getAllImConversationsByModTime(final int firstType, final int secondType) {
        // Both ModTime methods share queryByTwoTypes; only the types passed in differ.
        return queryByTwoTypes(firstType, secondType);
    }

    @Override
    public List<ImConversationData> getAllSmsConversationsByModTime(final int firstType, final int secondType) {
        return queryByTwoTypes(firstType, secondType);
    }

    private List<ImConversationData> queryByTwoTypes(final int firstType, final int secondType) {
        // deleted = 0 matches the 0 that bindColumns stores for false, and the newest modTime
        // comes first.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Conversations WHERE type IN (?, ?) AND deleted = 0 ORDER BY modTime DESC", 2);
        _statement.bindLong(1, firstType);
        _statement.bindLong(2, secondType);
        return queryList(_statement);
    }

    @Override
    public Flowable<List<Long>> getConversationIdsFlowable() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT _id FROM Conversations", 0);
        // The Flowable reruns the callable each time Conversations is invalidated and emits a
        // fresh list; false runs each query outside a transaction.
        return RxRoom.createFlowable(__db, false, new String[]{"Conversations"}, new Callable<List<Long>>() {
            @Override
            public List<Long> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        // Column 0 is _id, the only column selected.
                        _result.add(_cursor.getLong(0));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Every rerun reuses this statement, so it is released only when the callable is
                // collected, not after each query.
                _statement.release();
            }
        });
    }

    // Reads the whole result and keeps the first row, or returns null when the query found
    // nothing.
    private ImConversationData queryOne(final RoomSQLiteQuery _statement) {
        final List<ImConversationData> _list = queryList(_statement);
        return _list.isEmpty() ? null : _list.get(0);
    }

    private List<ImConversationData> queryList(final RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        // false skips copying the cursor. The finally block closes the cursor and releases the
        // statement, so a statement passed in can't be used again.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indices are looked up once per query, and a missing column throws before any
            // row is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfParticipants = CursorUtil.getColumnIndexOrThrow(_cursor, "participants");
            final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
            final int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "contactId");
            final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
            final int _cursorIndexOfModTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modTime");
            final int _cursorIndexOfRemoteKey = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteKey");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            // Is sized to the row count, so an empty result gives an empty list, not null.
            final List<ImConversationData> _result = new ArrayList<ImConversationData>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ImConversationData _item = new ImConversationData();
                // A NULL _id comes back as a null id rather than 0.
                _item.setId(_cursor.isNull(_cursorIndexOfId) ? null : _cursor.getLong(_cursorIndexOfId));
                _item.setType(_cursor.getInt(_cursorIndexOfType));
                _item.setParticipants(_cursor.getString(_cursorIndexOfParticipants));
                _item.setDisplayName(_cursor.getString(_cursorIndexOfDisplayName));
                _item.setContactId(_cursor.getInt(_cursorIndexOfContactId));
                _item.setAccountId(_cursor.getString(_cursorIndexOfAccountId));
                _item.setModTime(_cursor.getLong(_cursorIndexOfModTime));
                _item.setRemoteKey(_cursor.getString(_cursorIndexOfRemoteKey));
                _item.setDeleted(_cursor.getInt(_cursorIndexOfDeleted) != 0);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
