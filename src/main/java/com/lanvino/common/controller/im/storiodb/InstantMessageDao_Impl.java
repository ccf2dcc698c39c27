/*
 * Converts rows of the Messages table to InstantMessageData objects and back, implementing
 * InstantMessageDao on top of one RoomDatabase. The constructor builds three entity adapters and
 * three reusable shared statements. The adapters are an insert-or-replace keyed on _id, a delete
 * by _id and an update-or-replace by _id; the shared statements change or delete a whole
 * conversation. Each write method wraps its adapter or statement in begin,
 * setTransactionSuccessful and end, so a write either commits fully or rolls back. Each read
 * method binds its arguments into a pooled RoomSQLiteQuery, walks a Cursor, copies every column
 * into a fresh InstantMessageData, and frees the cursor and query in finally. Queries that take
 * arrays build their SQL per call, adding one IN placeholder per element. The Rx variants put off
 * running the query until subscription, and the Flowables run it again whenever the tables they
 * observe change.
 */
package com.lanvino.common.controller.im.storiodb;

import android.database.Cursor;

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

import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Holds no per-call state of its own. The shared statements are borrowed for the length of one
 * call and handed back in finally, so the methods can be called one after another on the same
 * instance.
 */
public final class InstantMessageDao_Impl implements InstantMessageDao {
    /**
     * The one database that every transaction, query, adapter and shared statement in this class
     * runs against; the adapters and statements are created with it in the constructor.
     */
    private final RoomDatabase __db;
    /**
     * Writes all 18 Messages columns for one entity and reports the key of the written row. insert
     * uses it.
     */
    private final EntityInsertionAdapter<InstantMessageData> __insertionAdapterOfInstantMessageData;
    /**
     * Deletes by primary key only; the delete methods use it for single entities and for lists.
     */
    private final EntityDeletionOrUpdateAdapter<InstantMessageData> __deletionAdapterOfInstantMessageData;
    /**
     * Rewrites every column of the row whose _id equals the entity's id; the update methods use
     * it.
     */
    private final EntityDeletionOrUpdateAdapter<InstantMessageData> __updateAdapterOfInstantMessageData;
    /**
     * Compiled once and reused by deleteMessagesForConversation. Only the conversation id changes
     * between calls.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteMessagesForConversation;
    /**
     * Reused by markMessagesInConversationRead; it needs three arguments per call: the new status,
     * the conversation and the old status.
     */
    private final SharedSQLiteStatement __preparedStmtOfMarkMessagesInConversationRead;
    /**
     * Reused by markConversationSwiped; its single argument is the conversation id.
     */
    private final SharedSQLiteStatement __preparedStmtOfMarkConversationSwiped;

    /**
     * Only builds the adapters and statements. Their SQL text is returned by createQuery when a
     * statement is first needed, not here.
     */
    public InstantMessageDao_Impl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfInstantMessageData = new EntityInsertionAdapter<InstantMessageData>(database) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE means a row that collides on a unique key such as _id is
                // deleted and replaced instead of the insert failing. nullif(?, 0) turns an id of
                // 0 into NULL, so a message with id 0 gets its key from the database. Any other id
                // creates or overwrites the row with that exact key.
                return "INSERT OR REPLACE INTO `Messages` (`_id`,`conversationId`,`status`,`time`,`modTime`,`message`,`externalId`,`deleted`,`error`,`serverId`,`xmppThreadId`,`syncRev`,`remoteAddress`,`fileTransferState`,`filePath`,`fileSize`,`isFileUpload`,`swiped`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, InstantMessageData value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getConversationId());
                stmt.bindLong(3, value.getStatus());
                stmt.bindLong(4, value.getTime());
                stmt.bindLong(5, value.getModTime());
                // Nullable text columns are bound with bindNull when the value is null, because
                // bindString does not accept null. message, externalId, xmppThreadId,
                // remoteAddress and filePath all follow this pattern.
                if (value.getMessage() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getMessage());
                }
                if (value.getExternalId() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getExternalId());
                }
                final int _tmp;
                // Booleans are stored as the integers 1 and 0. The readers further down turn any
                // non-zero stored value back into true.
                _tmp = value.getDeleted() ? 1 : 0;
                stmt.bindLong(8, _tmp);
                stmt.bindLong(9, value.getError());
                stmt.bindLong(10, value.getServerId());
                if (value.getXmppThreadId() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getXmppThreadId());
                }
                stmt.bindLong(12, value.getSyncRev());
                if (value.getRemoteAddress() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getRemoteAddress());
                }
                stmt.bindLong(14, value.getFileTransferState());
                if (value.getFilePath() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getFilePath());
                }
                stmt.bindLong(16, value.getFileSize());
                final int _tmp_1;
                // isFileUpload is read straight from the field rather than through a getter,
                // unlike every other column here.
                _tmp_1 = value.isFileUpload ? 1 : 0;
                stmt.bindLong(17, _tmp_1);
                final int _tmp_2;
                _tmp_2 = value.getSwiped() ? 1 : 0;
                stmt.bindLong(18, _tmp_2);
            }
        };
        this.__deletionAdapterOfInstantMessageData = new EntityDeletionOrUpdateAdapter<InstantMessageData>(database) {
            @Override
            public String createQuery() {
                // Only the primary key is used. All other fields of the passed entity are ignored,
                // so a stale copy still deletes the right row.
                return "DELETE FROM `Messages` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, InstantMessageData value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfInstantMessageData = new EntityDeletionOrUpdateAdapter<InstantMessageData>(database) {
            @Override
            public String createQuery() {
                // Every column, including _id, is overwritten, and the row is found by the
                // entity's id bound at placeholder 19. OR REPLACE means that if the new values
                // collide with another row's unique key, that other row is removed instead of the
                // update failing.
                return "UPDATE OR REPLACE `Messages` SET `_id` = ?,`conversationId` = ?,`status` = ?,`time` = ?,`modTime` = ?,`message` = ?,`externalId` = ?,`deleted` = ?,`error` = ?,`serverId` = ?,`xmppThreadId` = ?,`syncRev` = ?,`remoteAddress` = ?,`fileTransferState` = ?,`filePath` = ?,`fileSize` = ?,`isFileUpload` = ?,`swiped` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, InstantMessageData value) {
                // Placeholders 1 to 18 mirror the insert binding one for one. An entity whose id
                // matches no stored row changes nothing, and handle then reports 0.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getConversationId());
                stmt.bindLong(3, value.getStatus());
                stmt.bindLong(4, value.getTime());
                stmt.bindLong(5, value.getModTime());
                if (value.getMessage() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getMessage());
                }
                if (value.getExternalId() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getExternalId());
                }
                final int _tmp;
                _tmp = value.getDeleted() ? 1 : 0;
                stmt.bindLong(8, _tmp);
                stmt.bindLong(9, value.getError());
                stmt.bindLong(10, value.getServerId());
                if (value.getXmppThreadId() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getXmppThreadId());
                }
                stmt.bindLong(12, value.getSyncRev());
                if (value.getRemoteAddress() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getRemoteAddress());
                }
                stmt.bindLong(14, value.getFileTransferState());
                if (value.getFilePath() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getFilePath());
                }
                stmt.bindLong(16, value.getFileSize());
                final int _tmp_1;
                _tmp_1 = value.isFileUpload ? 1 : 0;
                stmt.bindLong(17, _tmp_1);
                final int _tmp_2;
                _tmp_2 = value.getSwiped() ? 1 : 0;
                stmt.bindLong(18, _tmp_2);
                // The WHERE key reads the same getId value as the SET _id at placeholder 1, so an
                // update through this adapter never changes a row's key.
                stmt.bindLong(19, value.getId());
            }
        };
        this.__preparedStmtOfDeleteMessagesForConversation = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Removes every message of the conversation in one statement, whatever the deleted
                // flag or status of each message.
                final String _query = "\n        DELETE  \n        FROM Messages\n        WHERE conversationId = ?\n        ";
                return _query;
            }
        };
        this.__preparedStmtOfMarkMessagesInConversationRead = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The first placeholder is the status to write and the last is the status to
                // match. Only rows currently holding the old status move; rows in any other status
                // stay as they are.
                final String _query = "\n        UPDATE Messages\n        SET status = ?\n        WHERE conversationId = ?\n          AND status = ?\n        ";
                return _query;
            }
        };
        this.__preparedStmtOfMarkConversationSwiped = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Writes the literal 1 into swiped for every message of the conversation, without
                // looking at status or deleted.
                final String _query = "\nUPDATE Messages\nSET swiped = 1\nWHERE conversationId = ?\n";
                return _query;
            }
        };
    }

    @Override
    public long insert(final InstantMessageData entity) {
        // Checks that this blocking write is not called from inside a suspending transaction
        // before it opens a transaction of its own.
        __db.assertNotSuspendingTransaction();
        // The insert gets its own transaction. When the caller already holds one on this thread,
        // this one nests inside it and commits only with the outer one.
        __db.beginTransaction();
        try {
            // Returns the rowid SQLite reports for the written row. With an id of 0 this is the
            // key the database just assigned; with a given id it is that id.
            long _result = __insertionAdapterOfInstantMessageData.insertAndReturnId(entity);
            // Without this call the endTransaction in finally would roll the insert back. It
            // therefore has to come after the write and before the return.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            // Runs on both success and exception, so a failed insert is rolled back and the
            // transaction is always closed before the exception propagates.
            __db.endTransaction();
        }
    }

    @Override
    public int delete(final InstantMessageData entity) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            int _total = 0;
            // handle reports the number of rows removed: 1 when a row with this _id existed, 0
            // when none did. The count is returned unchanged.
            _total += __deletionAdapterOfInstantMessageData.handle(entity);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int delete(final List<? extends InstantMessageData> entities) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            int _total = 0;
            // handleMultiple runs the same delete once per entity and sums the counts, all inside
            // this one transaction, so on an exception none of the deletes commit. For five
            // entities of which two are no longer stored, the result is 3; an empty list returns
            // 0.
            _total += __deletionAdapterOfInstantMessageData.handleMultiple(entities);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int update(final InstantMessageData entity) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            int _total = 0;
            // Returns 1 when the row with the entity's _id was rewritten and 0 when no such row
            // exists. A missing row is not inserted by this path; insert has to be used for that.
            _total += __updateAdapterOfInstantMessageData.handle(entity);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int update(final List<? extends InstantMessageData> entities) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            int _total = 0;
            // Each entity is updated in turn within the one transaction. For three entities where
            // one has no stored row the total is 2, and an exception on any of them rolls back all
            // three.
            _total += __updateAdapterOfInstantMessageData.handleMultiple(entities);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteMessagesForConversation(final long conversationId) {
        __db.assertNotSuspendingTransaction();
        // Borrows the shared compiled statement. If another call holds it, a new one is prepared
        // for this call, so the release below matters for reuse.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMessagesForConversation.acquire();
        int _argIndex = 1;
        // Only the argument value changes between calls; the SQL text is fixed in the constructor.
        _stmt.bindLong(_argIndex, conversationId);
        __db.beginTransaction();
        try {
            // The count of removed rows is dropped. A conversation with no messages deletes
            // nothing and the call still commits normally.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Releasing after endTransaction hands the statement back so the next call can reuse
            // it instead of compiling a fresh one.
            __preparedStmtOfDeleteMessagesForConversation.release(_stmt);
        }
    }

    @Override
    public void markMessagesInConversationRead(final long conversationId, final int old, final int _new) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkMessagesInConversationRead.acquire();
        int _argIndex = 1;
        // Binding follows the order of the placeholders in the SQL text, not the parameter list:
        // _new fills SET at 1, conversationId goes to 2 and old goes to 3.
        _stmt.bindLong(_argIndex, _new);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, conversationId);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, old);
        __db.beginTransaction();
        try {
            // A single UPDATE changes all matching rows together inside this transaction, so
            // readers never see half of a conversation moved.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // The statement goes back to its shared slot whether the update succeeded or threw.
            __preparedStmtOfMarkMessagesInConversationRead.release(_stmt);
        }
    }

    @Override
    public void markConversationSwiped(final long convId) {
        __db.assertNotSuspendingTransaction();
        // Only the conversation id is bound; the value written into swiped is fixed in the SQL.
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkConversationSwiped.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, convId);
        __db.beginTransaction();
        try {
            // Messages that are already swiped are written with 1 again, which leaves them as they
            // were.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfMarkConversationSwiped.release(_stmt);
        }
    }

    @Override
    public InstantMessageData getById(final long id) {
        final String _sql = "\n        SELECT * \n        FROM Messages \n        WHERE _id = ?\n        ";
        // Takes a pooled query object sized for one argument. It must be released in finally so
        // that it goes back to the pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        // The check runs before the query because this read is blocking and must not be called
        // from a suspending transaction.
        __db.assertNotSuspendingTransaction();
        // Runs the query on the calling thread with no transaction. false means the cursor is used
        // as returned rather than copied, and null means the query cannot be cancelled.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name once, before any row is read.
            // getColumnIndexOrThrow throws if a column is missing, so a table without one of these
            // 18 columns fails here instead of yielding a half-filled object.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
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
            // Stays null unless the cursor has a first row, which is how a missing id turns into a
            // null result.
            InstantMessageData _result = null;
            // Only the first row is read; because _id is the key used by the adapters, at most one
            // row is expected.
            if (_cursor.moveToFirst()) {
                final InstantMessageData _item = new InstantMessageData();
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                _item.setConversationId(_cursor.getLong(_cursorIndexOfConversationId));
                // status is read with getInt and time with getLong, matching the widths of the
                // setters they feed.
                _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                _item.setTime(_cursor.getLong(_cursorIndexOfTime));
                _item.setModTime(_cursor.getLong(_cursorIndexOfModTime));
                // getString gives null for a NULL column, so optional text fields come back as
                // null rather than an empty string.
                _item.setMessage(_cursor.getString(_cursorIndexOfMessage));
                _item.setExternalId(_cursor.getString(_cursorIndexOfExternalId));
                final boolean _tmpDeleted;
                // Any non-zero integer reads as true, which matches the 1 and 0 written by the
                // adapters.
                _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted) != 0;
                _item.setDeleted(_tmpDeleted);
                _item.setError(_cursor.getInt(_cursorIndexOfError));
                _item.setServerId(_cursor.getLong(_cursorIndexOfServerId));
                _item.setXmppThreadId(_cursor.getString(_cursorIndexOfXmppThreadId));
                _item.setSyncRev(_cursor.getLong(_cursorIndexOfSyncRev));
                _item.setRemoteAddress(_cursor.getString(_cursorIndexOfRemoteAddress));
                _item.setFileTransferState(_cursor.getInt(_cursorIndexOfFileTransferState));
                _item.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
                _item.setFileSize(_cursor.getLong(_cursorIndexOfFileSize));
                final boolean _tmpIsFileUpload;
                _tmpIsFileUpload = _cursor.getInt(_cursorIndexOfIsFileUpload) != 0;
                // Set on the field directly, mirroring the direct field read in the insert
                // binding.
                _item.isFileUpload = _tmpIsFileUpload;
                final boolean _tmpSwiped;
                _tmpSwiped = _cursor.getInt(_cursorIndexOfSwiped) != 0;
                _item.setSwiped(_tmpSwiped);
                _result = _item;
            }
            return _result;
        } finally {
            // The cursor is closed before the query is released, and both happen even when mapping
            // a column throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public InstantMessageData getMessageByExternalId(final String externalId) {
        // Finds a message by externalId. If several rows share the value, which one is returned is
        // not fixed, because the query has no ORDER BY.
        final String _sql = "\n        SELECT * \n        FROM Messages \n        WHERE externalId = ?        \n        ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null externalId is bound as SQL NULL. Since externalId = NULL is never true in SQL,
        // such a call finds no row and returns null, even when rows with a NULL externalId exist.
        if (externalId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, externalId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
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
            InstantMessageData _result = null;
            // Only the first match is mapped, and any later rows with the same externalId are
            // dropped.
            if (_cursor.moveToFirst()) {
                final InstantMessageData _item = new InstantMessageData();
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                _item.setConversationId(_cursor.getLong(_cursorIndexOfConversationId));
                _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                _item.setTime(_cursor.getLong(_cursorIndexOfTime));
                _item.setModTime(_cursor.getLong(_cursorIndexOfModTime));
                _item.setMessage(_cursor.getString(_cursorIndexOfMessage));
                // externalId is read back from the row rather than copied from the argument, so
                // the returned object reflects what is stored.
                _item.setExternalId(_cursor.getString(_cursorIndexOfExternalId));
                final boolean _tmpDeleted;
                _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted) != 0;
                _item.setDeleted(_tmpDeleted);
                _item.setError(_cursor.getInt(_cursorIndexOfError));
                _item.setServerId(_cursor.getLong(_cursorIndexOfServerId));
                _item.setXmppThreadId(_cursor.getString(_cursorIndexOfXmppThreadId));
                _item.setSyncRev(_cursor.getLong(_cursorIndexOfSyncRev));
                _item.setRemoteAddress(_cursor.getString(_cursorIndexOfRemoteAddress));
                _item.setFileTransferState(_cursor.getInt(_cursorIndexOfFileTransferState));
                _item.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
                _item.setFileSize(_cursor.getLong(_cursorIndexOfFileSize));
                final boolean _tmpIsFileUpload;
                _tmpIsFileUpload = _cursor.getInt(_cursorIndexOfIsFileUpload) != 0;
                _item.isFileUpload = _tmpIsFileUpload;
                final boolean _tmpSwiped;
                _tmpSwiped = _cursor.getInt(_cursorIndexOfSwiped) != 0;
                _item.setSwiped(_tmpSwiped);
                _result = _item;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public InstantMessageData getMessageByServerId(final long serverId) {
        // Same single-row lookup, keyed on serverId. A serverId of 0 matches every row stored with
        // 0, and the method returns whichever of them SQLite yields first.
        final String _sql = "\n        SELECT *\n        FROM Messages\n        WHERE serverId = ?\n    ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // serverId is a long, so it is bound with bindLong and needs no null handling.
        _statement.bindLong(_argIndex, serverId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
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
            InstantMessageData _result = null;
            // An unknown serverId leaves the cursor empty, and the method returns null.
            if (_cursor.moveToFirst()) {
                final InstantMessageData _item = new InstantMessageData();
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                _item.setConversationId(_cursor.getLong(_cursorIndexOfConversationId));
                _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                _item.setTime(_cursor.getLong(_cursorIndexOfTime));
                _item.setModTime(_cursor.getLong(_cursorIndexOfModTime));
                _item.setMessage(_cursor.getString(_cursorIndexOfMessage));
                _item.setExternalId(_cursor.getString(_cursorIndexOfExternalId));
                final boolean _tmpDeleted;
                _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted) != 0;
                _item.setDeleted(_tmpDeleted);
                _item.setError(_cursor.getInt(_cursorIndexOfError));
                _item.setServerId(_cursor.getLong(_cursorIndexOfServerId));
                _item.setXmppThreadId(_cursor.getString(_cursorIndexOfXmppThreadId));
                _item.setSyncRev(_cursor.getLong(_cursorIndexOfSyncRev));
                _item.setRemoteAddress(_cursor.getString(_cursorIndexOfRemoteAddress));
                _item.setFileTransferState(_cursor.getInt(_cursorIndexOfFileTransferState));
                _item.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
                _item.setFileSize(_cursor.getLong(_cursorIndexOfFileSize));
                final boolean _tmpIsFileUpload;
                _tmpIsFileUpload = _cursor.getInt(_cursorIndexOfIsFileUpload) != 0;
                _item.isFileUpload = _tmpIsFileUpload;
                final boolean _tmpSwiped;
                _tmpSwiped = _cursor.getInt(_cursorIndexOfSwiped) != 0;
                _item.setSwiped(_tmpSwiped);
                _result = _item;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Single<List<InstantMessageData>> getUnreadMessages(final int[] statuses, final int deleted) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("\n");
        _stringBuilder.append("        SELECT ");
        _stringBuilder.append("*");
        _stringBuilder.append(" ");
        _stringBuilder.append("\n");
        _stringBuilder.append("        FROM Messages ");
        _stringBuilder.append("\n");
        _stringBuilder.append("        WHERE status IN (");
        // The number of IN placeholders equals statuses.length. For statuses {1, 2, 3} the clause
        // becomes status IN (?,?,?).
        final int _inputSize = statuses.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        _stringBuilder.append("\n");
        _stringBuilder.append("          AND deleted = ");
        _stringBuilder.append("?");
        _stringBuilder.append("\n");
        _stringBuilder.append("        ORDER BY time ASC");
        _stringBuilder.append("\n");
        _stringBuilder.append("        ");
        final String _sql = _stringBuilder.toString();
        // One more argument follows the list for deleted, so three statuses make four arguments in
        // all.
        final int _argCount = _inputSize + 1;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Statuses fill placeholders 1 to n in array order; a repeated status just binds the same
        // value twice and changes nothing in the result.
        for (int _item : statuses) {
            _statement.bindLong(_argIndex, _item);
            _argIndex ++;
        }
        // deleted goes right after the last status, at n + 1, which is placeholder 4 for three
        // statuses.
        _argIndex = 1 + _inputSize;
        _statement.bindLong(_argIndex, deleted);
        // The arguments are bound now, so later changes to the caller's statuses array do not
        // affect what the Single queries.
        return RxRoom.createSingle(new Callable<List<InstantMessageData>>() {
            @Override
            public List<InstantMessageData> call() throws Exception {
                // This runs on whatever scheduler the subscriber uses, and makes no check against
                // suspending transactions, unlike the blocking reads.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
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
                    // The list is sized from the cursor's row count. No match yields an empty
                    // list, not null, so the Single always succeeds with a value when the query
                    // runs.
                    final List<InstantMessageData> _result = new ArrayList<InstantMessageData>(_cursor.getCount());
                    // Rows come ordered by time ascending, oldest first, and keep that order in
                    // the list.
                    while(_cursor.moveToNext()) {
                        final InstantMessageData _item;
                        _item = new InstantMessageData();
                        _item.setId(_cursor.getLong(_cursorIndexOfId));
                        _item.setConversationId(_cursor.getLong(_cursorIndexOfConversationId));
                        _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                        _item.setTime(_cursor.getLong(_cursorIndexOfTime));
                        _item.setModTime(_cursor.getLong(_cursorIndexOfModTime));
                        _item.setMessage(_cursor.getString(_cursorIndexOfMessage));
                        _item.setExternalId(_cursor.getString(_cursorIndexOfExternalId));
                        final boolean _tmpDeleted;
                        _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted) != 0;
                        // deleted comes back as a boolean, although the query filtered on it as
                        // the integer argument deleted.
                        _item.setDeleted(_tmpDeleted);
                        _item.setError(_cursor.getInt(_cursorIndexOfError));
                        _item.setServerId(_cursor.getLong(_cursorIndexOfServerId));
                        _item.setXmppThreadId(_cursor.getString(_cursorIndexOfXmppThreadId));
                        _item.setSyncRev(_cursor.getLong(_cursorIndexOfSyncRev));
                        _item.setRemoteAddress(_cursor.getString(_cursorIndexOfRemoteAddress));
                        _item.setFileTransferState(_cursor.getInt(_cursorIndexOfFileTransferState));
                        _item.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
                        _item.setFileSize(_cursor.getLong(_cursorIndexOfFileSize));
                        final boolean _tmpIsFileUpload;
                        _tmpIsFileUpload = _cursor.getInt(_cursorIndexOfIsFileUpload) != 0;
                        _item.isFileUpload = _tmpIsFileUpload;
                        final boolean _tmpSwiped;
                        _tmpSwiped = _cursor.getInt(_cursorIndexOfSwiped) != 0;
                        _item.setSwiped(_tmpSwiped);
                        // Each row builds a fresh object, so no instance is shared between list
                        // entries.
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed here. The query object has to outlive this call,
                    // because a later subscription runs it again.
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
    public Single<List<InstantMessageData>> getUnreadMessagesNotSwiped(final int[] statuses,
            final int swiped, final int deleted) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("\n");
        _stringBuilder.append("        SELECT ");
        _stringBuilder.append("*");
        _stringBuilder.append("\n");
        _stringBuilder.append("        FROM Messages ");
        _stringBuilder.append("\n");
        _stringBuilder.append("        WHERE status IN (");
        final int _inputSize = statuses.length;
        // One placeholder per status, exactly as in getUnreadMessages; the two fixed filters come
        // after the list.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        _stringBuilder.append("\n");
        _stringBuilder.append("          AND swiped = ");
        _stringBuilder.append("?");
        _stringBuilder.append("\n");
        _stringBuilder.append("          AND deleted = ");
        _stringBuilder.append("?");
        _stringBuilder.append("\n");
        _stringBuilder.append("        ORDER BY time ASC          ");
        _stringBuilder.append("\n");
        _stringBuilder.append("        ");
        final String _sql = _stringBuilder.toString();
        // Two arguments follow the list. For statuses {4, 5} the total is 4, with swiped at 3 and
        // deleted at 4.
        final int _argCount = _inputSize + 2;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (int _item : statuses) {
            _statement.bindLong(_argIndex, _item);
            _argIndex ++;
        }
        _argIndex = 1 + _inputSize;
        // swiped sits at n + 1, just after the last status, matching its place in the SQL text.
        _statement.bindLong(_argIndex, swiped);
        _argIndex = 1 + _inputSize + 1;
        // deleted is last, at n + 2.
        _statement.bindLong(_argIndex, deleted);
        return RxRoom.createSingle(new Callable<List<InstantMessageData>>() {
            @Override
            public List<InstantMessageData> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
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
                    // An empty result gives an empty list. The order is oldest first, because the
                    // SQL sorts by time ascending.
                    final List<InstantMessageData> _result = new ArrayList<InstantMessageData>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final InstantMessageData _item;
                        _item = new InstantMessageData();
                        _item.setId(_cursor.getLong(_cursorIndexOfId));
                        _item.setConversationId(_cursor.getLong(_cursorIndexOfConversationId));
                        _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                        _item.setTime(_cursor.getLong(_cursorIndexOfTime));
                        _item.setModTime(_cursor.getLong(_cursorIndexOfModTime));
                        _item.setMessage(_cursor.getString(_cursorIndexOfMessage));
                        _item.setExternalId(_cursor.getString(_cursorIndexOfExternalId));
                        final boolean _tmpDeleted;
                        _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted) != 0;
                        // Stored non-zero deleted values map to true, just as in the other
                        // readers.
                        _item.setDeleted(_tmpDeleted);
                        _item.setError(_cursor.getInt(_cursorIndexOfError));
                        _item.setServerId(_cursor.getLong(_cursorIndexOfServerId));
                        _item.setXmppThreadId(_cursor.getString(_cursorIndexOfXmppThreadId));
                        _item.setSyncRev(_cursor.getLong(_cursorIndexOfSyncRev));
                        _item.setRemoteAddress(_cursor.getString(_cursorIndexOfRemoteAddress));
                        _item.setFileTransferState(_cursor.getInt(_cursorIndexOfFileTransferState));
                        _item.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
                        _item.setFileSize(_cursor.getLong(_cursorIndexOfFileSize));
                        final boolean _tmpIsFileUpload;
                        _tmpIsFileUpload = _cursor.getInt(_cursorIndexOfIsFileUpload) != 0;
                        _item.isFileUpload = _tmpIsFileUpload;
                        final boolean _tmpSwiped;
                        _tmpSwiped = _cursor.getInt(_cursorIndexOfSwiped) != 0;
                        _item.setSwiped(_tmpSwiped);
                        // Entries are added in cursor order, so the list stays sorted by time.
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // As in getUnreadMessages, the query outlives this call, so that another
                    // subscription can run it again.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Returns the pooled query once the callable itself is collected.
                _statement.release();
            }
        });
    }

    @Override
    public Single<List<InstantMessageData>> getUnreadIMsNotSwiped(final int[] conversationTypes,
            final int[] statuses, final int swiped) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("\n");
        _stringBuilder.append("        SELECT ");
        _stringBuilder.append("Messages.*");
        _stringBuilder.append(" ");
        _stringBuilder.append("\n");
        _stringBuilder.append("        FROM Messages ");
        _stringBuilder.append("\n");
        // The inner join drops any message whose conversationId has no matching row in
        // Conversations.
        _stringBuilder.append("        JOIN Conversations ON Messages.conversationId = Conversations._id ");
        _stringBuilder.append("\n");
        _stringBuilder.append("        WHERE Conversations.type IN (");
        // Two separate IN lists: the first is sized by conversationTypes, the second by statuses.
        final int _inputSize = conversationTypes.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") ");
        _stringBuilder.append("\n");
        _stringBuilder.append("          AND Messages.status IN (");
        final int _inputSize_1 = statuses.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
        _stringBuilder.append(")");
        _stringBuilder.append("\n");
        _stringBuilder.append("          AND Messages.swiped = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" ");
        _stringBuilder.append("\n");
        _stringBuilder.append("        ORDER BY time ASC          ");
        _stringBuilder.append("\n");
        _stringBuilder.append("        ");
        final String _sql = _stringBuilder.toString();
        // For two types and three statuses the statement needs 2 + 3 + 1 = 6 arguments.
        final int _argCount = 0 + _inputSize + _inputSize_1 + 1;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (int _item : conversationTypes) {
            _statement.bindLong(_argIndex, _item);
            _argIndex ++;
        }
        // Statuses start right after the types; with two types, the first status goes to
        // placeholder 3.
        _argIndex = 1 + _inputSize;
        for (int _item_1 : statuses) {
            _statement.bindLong(_argIndex, _item_1);
            _argIndex ++;
        }
        // swiped comes last, at placeholder 6 in the example above.
        _argIndex = 1 + _inputSize + _inputSize_1;
        _statement.bindLong(_argIndex, swiped);
        return RxRoom.createSingle(new Callable<List<InstantMessageData>>() {
            @Override
            public List<InstantMessageData> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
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
                    // Each row yields an object built from Messages columns only; nothing from the
                    // joined Conversations row is kept.
                    final List<InstantMessageData> _result = new ArrayList<InstantMessageData>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final InstantMessageData _item_2;
                        _item_2 = new InstantMessageData();
                        _item_2.setId(_cursor.getLong(_cursorIndexOfId));
                        _item_2.setConversationId(_cursor.getLong(_cursorIndexOfConversationId));
                        _item_2.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                        _item_2.setTime(_cursor.getLong(_cursorIndexOfTime));
                        _item_2.setModTime(_cursor.getLong(_cursorIndexOfModTime));
                        _item_2.setMessage(_cursor.getString(_cursorIndexOfMessage));
                        _item_2.setExternalId(_cursor.getString(_cursorIndexOfExternalId));
                        final boolean _tmpDeleted;
                        _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted) != 0;
                        _item_2.setDeleted(_tmpDeleted);
                        _item_2.setError(_cursor.getInt(_cursorIndexOfError));
                        _item_2.setServerId(_cursor.getLong(_cursorIndexOfServerId));
                        _item_2.setXmppThreadId(_cursor.getString(_cursorIndexOfXmppThreadId));
                        _item_2.setSyncRev(_cursor.getLong(_cursorIndexOfSyncRev));
                        _item_2.setRemoteAddress(_cursor.getString(_cursorIndexOfRemoteAddress));
                        _item_2.setFileTransferState(_cursor.getInt(_cursorIndexOfFileTransferState));
                        _item_2.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
                        _item_2.setFileSize(_cursor.getLong(_cursorIndexOfFileSize));
                        final boolean _tmpIsFileUpload;
                        _tmpIsFileUpload = _cursor.getInt(_cursorIndexOfIsFileUpload) != 0;
                        _item_2.isFileUpload = _tmpIsFileUpload;
                        final boolean _tmpSwiped;
                        _tmpSwiped = _cursor.getInt(_cursorIndexOfSwiped) != 0;
                        _item_2.setSwiped(_tmpSwiped);
                        // Rows are collected oldest first, following the ORDER BY time clause.
                        _result.add(_item_2);
                    }
                    return _result;
                } finally {
                    // The cursor is closed after each run, while the query stays bound for the
                    // next subscription.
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
    public Flowable<Integer> getFlowableThreadCountBy(final int[] categories,
            final int[] statuses) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("\n");
        _stringBuilder.append("        SELECT COUNT(DISTINCT(Conversations._id)) ");
        _stringBuilder.append("\n");
        _stringBuilder.append("        FROM Messages ");
        _stringBuilder.append("\n");
        _stringBuilder.append("        JOIN Conversations ON Messages.conversationId = Conversations._id ");
        _stringBuilder.append("\n");
        _stringBuilder.append("        WHERE Conversations.type IN (");
        final int _inputSize = categories.length;
        // One placeholder per category goes into the Conversations.type list.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") ");
        _stringBuilder.append("\n");
        _stringBuilder.append("          AND Messages.status IN (");
        final int _inputSize_1 = statuses.length;
        // Then one placeholder per status goes into the Messages.status list; there is no trailing
        // fixed argument.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
        _stringBuilder.append(")");
        _stringBuilder.append("\n");
        _stringBuilder.append("        ");
        final String _sql = _stringBuilder.toString();
        // The argument count is just the two list sizes: two categories and two statuses give 4.
        final int _argCount = 0 + _inputSize + _inputSize_1;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (int _item : categories) {
            _statement.bindLong(_argIndex, _item);
            _argIndex ++;
        }
        // Statuses start after the categories. With three categories the first status is bound at
        // 4.
        _argIndex = 1 + _inputSize;
        for (int _item_1 : statuses) {
            _statement.bindLong(_argIndex, _item_1);
            _argIndex ++;
        }
        // Passing both table names makes the Flowable run the count again and emit it whenever
        // Messages or Conversations changes through this database.
        return RxRoom.createFlowable(__db, false, new String[]{"Messages","Conversations"}, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final Integer _result;
                    // COUNT always yields exactly one non-null row, so for this query the null
                    // branches are not taken and each emission is a number.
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
                    // Only the cursor is closed per run; the query is kept for the next table
                    // change.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled query returns only when this callable is collected, after the
                // Flowable no longer holds it.
                _statement.release();
            }
        });
    }

    @Override
    public int getNumberOfMessages(final int[] categories, final int[] statuses,
            final int deleted) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("\n");
        // Counting Messages._id means each joined message counts once. Three matching messages in
        // one conversation give 3.
        _stringBuilder.append("        SELECT COUNT(Messages._id) ");
        _stringBuilder.append("\n");
        _stringBuilder.append("        FROM Messages ");
        _stringBuilder.append("\n");
        _stringBuilder.append("        JOIN Conversations ON Messages.conversationId = Conversations._id ");
        _stringBuilder.append("\n");
        _stringBuilder.append("        WHERE Conversations.type IN (");
        final int _inputSize = categories.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") ");
        _stringBuilder.append("\n");
        _stringBuilder.append("          AND Messages.status IN (");
        final int _inputSize_1 = statuses.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
        _stringBuilder.append(")         ");
        _stringBuilder.append("\n");
        _stringBuilder.append("          AND Messages.deleted = ");
        _stringBuilder.append("?");
        _stringBuilder.append("\n");
        _stringBuilder.append("        ");
        final String _sql = _stringBuilder.toString();
        // Two categories and one status need 2 + 1 + 1 = 4 arguments, with deleted at 4.
        final int _argCount = 0 + _inputSize + _inputSize_1 + 1;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (int _item : categories) {
            _statement.bindLong(_argIndex, _item);
            _argIndex ++;
        }
        _argIndex = 1 + _inputSize;
        for (int _item_1 : statuses) {
            _statement.bindLong(_argIndex, _item_1);
            _argIndex ++;
        }
        // deleted follows both lists, at placeholder n + m + 1.
        _argIndex = 1 + _inputSize + _inputSize_1;
        _statement.bindLong(_argIndex, deleted);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // COUNT returns one row even when nothing matches, and its value is then 0. The else
            // branch only covers an empty cursor.
            if(_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            // The query is released at once here, because this count runs only once per call.
            _statement.release();
        }
    }

    @Override
    public List<InstantMessageData> getUnfinishedFileTransfers(final int[] statuses) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("\n");
        _stringBuilder.append("        SELECT ");
        _stringBuilder.append("*");
        _stringBuilder.append(" ");
        _stringBuilder.append("\n");
        _stringBuilder.append("        FROM Messages");
        _stringBuilder.append("\n");
        _stringBuilder.append("        WHERE status IN (");
        // An empty statuses array produces IN (), which SQLite evaluates as false, so the result
        // is then an empty list.
        final int _inputSize = statuses.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        _stringBuilder.append("\n");
        _stringBuilder.append("        ");
        final String _sql = _stringBuilder.toString();
        // The argument count equals the number of statuses; for {7, 8} the query takes two
        // arguments.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (int _item : statuses) {
            _statement.bindLong(_argIndex, _item);
            _argIndex ++;
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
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
            // The list's starting capacity equals the number of matching rows, so filling it needs
            // no regrowth.
            final List<InstantMessageData> _result = new ArrayList<InstantMessageData>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final InstantMessageData _item_1;
                _item_1 = new InstantMessageData();
                _item_1.setId(_cursor.getLong(_cursorIndexOfId));
                _item_1.setConversationId(_cursor.getLong(_cursorIndexOfConversationId));
                _item_1.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                _item_1.setTime(_cursor.getLong(_cursorIndexOfTime));
                _item_1.setModTime(_cursor.getLong(_cursorIndexOfModTime));
                _item_1.setMessage(_cursor.getString(_cursorIndexOfMessage));
                _item_1.setExternalId(_cursor.getString(_cursorIndexOfExternalId));
                final boolean _tmpDeleted;
                _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted) != 0;
                _item_1.setDeleted(_tmpDeleted);
                _item_1.setError(_cursor.getInt(_cursorIndexOfError));
                _item_1.setServerId(_cursor.getLong(_cursorIndexOfServerId));
                _item_1.setXmppThreadId(_cursor.getString(_cursorIndexOfXmppThreadId));
                _item_1.setSyncRev(_cursor.getLong(_cursorIndexOfSyncRev));
                _item_1.setRemoteAddress(_cursor.getString(_cursorIndexOfRemoteAddress));
                _item_1.setFileTransferState(_cursor.getInt(_cursorIndexOfFileTransferState));
                _item_1.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
                _item_1.setFileSize(_cursor.getLong(_cursorIndexOfFileSize));
                final boolean _tmpIsFileUpload;
                _tmpIsFileUpload = _cursor.getInt(_cursorIndexOfIsFileUpload) != 0;
                // isFileUpload comes back through the field, as on every other read path.
                _item_1.isFileUpload = _tmpIsFileUpload;
                final boolean _tmpSwiped;
                _tmpSwiped = _cursor.getInt(_cursorIndexOfSwiped) != 0;
                _item_1.setSwiped(_tmpSwiped);
                _result.add(_item_1);
            }
            return _result;
        } finally {
            _cursor.close();
            // Cursor and pooled query are both freed whether or not mapping succeeded.
            _statement.release();
        }
    }

    @Override
    public InstantMessageData getLastMessageForConversation(final long conversationId,
            final int deleted, final int status) {
        // There is no LIMIT, so the full ordered result is produced and only its first row is
        // read.
        final String _sql = "\n        SELECT * \n        FROM Messages\n        WHERE conversationId = ?\n          AND deleted = ?\n          AND status != ?\n        ORDER BY time DESC  \n        ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, conversationId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, deleted);
        _argIndex = 3;
        // status fills the != comparison, so one chosen status is excluded instead of being
        // required.
        _statement.bindLong(_argIndex, status);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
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
            InstantMessageData _result = null;
            // With time sorted descending, the first row is the latest one; two messages with
            // equal time have no set winner.
            if (_cursor.moveToFirst()) {
                final InstantMessageData _item = new InstantMessageData();
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                _item.setConversationId(_cursor.getLong(_cursorIndexOfConversationId));
                _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                _item.setTime(_cursor.getLong(_cursorIndexOfTime));
                _item.setModTime(_cursor.getLong(_cursorIndexOfModTime));
                _item.setMessage(_cursor.getString(_cursorIndexOfMessage));
                _item.setExternalId(_cursor.getString(_cursorIndexOfExternalId));
                final boolean _tmpDeleted;
                _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted) != 0;
                _item.setDeleted(_tmpDeleted);
                _item.setError(_cursor.getInt(_cursorIndexOfError));
                _item.setServerId(_cursor.getLong(_cursorIndexOfServerId));
                _item.setXmppThreadId(_cursor.getString(_cursorIndexOfXmppThreadId));
                _item.setSyncRev(_cursor.getLong(_cursorIndexOfSyncRev));
                _item.setRemoteAddress(_cursor.getString(_cursorIndexOfRemoteAddress));
                _item.setFileTransferState(_cursor.getInt(_cursorIndexOfFileTransferState));
                _item.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
                _item.setFileSize(_cursor.getLong(_cursorIndexOfFileSize));
                final boolean _tmpIsFileUpload;
                _tmpIsFileUpload = _cursor.getInt(_cursorIndexOfIsFileUpload) != 0;
                _item.isFileUpload = _tmpIsFileUpload;
                final boolean _tmpSwiped;
                _tmpSwiped = _cursor.getInt(_cursorIndexOfSwiped) != 0;
                _item.setSwiped(_tmpSwiped);
                _result = _item;
            }
            return _result;
        } finally {
            _cursor.close();
            // Cursor and query are released even when the method returns null.
            _statement.release();
        }
    }

    @Override
    public InstantMessageData getLastMessageForConversation2(final long conversationId,
            final int status) {
        // Two arguments: the conversation at 1 and the excluded status at 2.
        final String _sql = "\n        SELECT * \n        FROM Messages\n        WHERE conversationId = ?\n          AND status != ?\n        ORDER BY time DESC  \n        ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, conversationId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, status);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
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
            InstantMessageData _result = null;
            // No matching row leaves the result null; otherwise only the newest row is mapped.
            if (_cursor.moveToFirst()) {
                final InstantMessageData _item = new InstantMessageData();
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                _item.setConversationId(_cursor.getLong(_cursorIndexOfConversationId));
                _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                _item.setTime(_cursor.getLong(_cursorIndexOfTime));
                _item.setModTime(_cursor.getLong(_cursorIndexOfModTime));
                _item.setMessage(_cursor.getString(_cursorIndexOfMessage));
                _item.setExternalId(_cursor.getString(_cursorIndexOfExternalId));
                final boolean _tmpDeleted;
                _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted) != 0;
                _item.setDeleted(_tmpDeleted);
                _item.setError(_cursor.getInt(_cursorIndexOfError));
                _item.setServerId(_cursor.getLong(_cursorIndexOfServerId));
                _item.setXmppThreadId(_cursor.getString(_cursorIndexOfXmppThreadId));
                _item.setSyncRev(_cursor.getLong(_cursorIndexOfSyncRev));
                _item.setRemoteAddress(_cursor.getString(_cursorIndexOfRemoteAddress));
                _item.setFileTransferState(_cursor.getInt(_cursorIndexOfFileTransferState));
                _item.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
                _item.setFileSize(_cursor.getLong(_cursorIndexOfFileSize));
                final boolean _tmpIsFileUpload;
                _tmpIsFileUpload = _cursor.getInt(_cursorIndexOfIsFileUpload) != 0;
                _item.isFileUpload = _tmpIsFileUpload;
                final boolean _tmpSwiped;
                _tmpSwiped = _cursor.getInt(_cursorIndexOfSwiped) != 0;
                _item.setSwiped(_tmpSwiped);
                _result = _item;
            }
            return _result;
        } finally {
            _cursor.close();
            // The pooled query is returned in every case, including when moveToFirst finds
            // nothing.
            _statement.release();
        }
    }

    @Override
    public InstantMessageData getLatestSyncedMessageForConversation(final long conversationId) {
        // NOT syncRev = 0 reads as NOT (syncRev = 0), so any non-zero revision qualifies, while a
        // NULL syncRev would not. The newest qualifying row by time is returned.
        final String _sql = "\n        SELECT *\n        FROM Messages\n        WHERE conversationId = ?\n          AND deleted = 0\n          AND NOT syncRev = 0\n        ORDER BY time DESC\n        ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, conversationId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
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
            InstantMessageData _result = null;
            // Only the latest qualifying row is mapped; if nothing in the conversation qualifies,
            // the result is null.
            if (_cursor.moveToFirst()) {
                final InstantMessageData _item = new InstantMessageData();
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                _item.setConversationId(_cursor.getLong(_cursorIndexOfConversationId));
                _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                _item.setTime(_cursor.getLong(_cursorIndexOfTime));
                _item.setModTime(_cursor.getLong(_cursorIndexOfModTime));
                _item.setMessage(_cursor.getString(_cursorIndexOfMessage));
                _item.setExternalId(_cursor.getString(_cursorIndexOfExternalId));
                final boolean _tmpDeleted;
                _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted) != 0;
                _item.setDeleted(_tmpDeleted);
                _item.setError(_cursor.getInt(_cursorIndexOfError));
                _item.setServerId(_cursor.getLong(_cursorIndexOfServerId));
                _item.setXmppThreadId(_cursor.getString(_cursorIndexOfXmppThreadId));
                _item.setSyncRev(_cursor.getLong(_cursorIndexOfSyncRev));
                _item.setRemoteAddress(_cursor.getString(_cursorIndexOfRemoteAddress));
                _item.setFileTransferState(_cursor.getInt(_cursorIndexOfFileTransferState));
                _item.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
                _item.setFileSize(_cursor.getLong(_cursorIndexOfFileSize));
                final boolean _tmpIsFileUpload;
                _tmpIsFileUpload = _cursor.getInt(_cursorIndexOfIsFileUpload) != 0;
                _item.isFileUpload = _tmpIsFileUpload;
                final boolean _tmpSwiped;
                _tmpSwiped = _cursor.getInt(_cursorIndexOfSwiped) != 0;
                _item.setSwiped(_tmpSwiped);
                _result = _item;
            }
            return _result;
        } finally {
            _cursor.close();
            // Released after the cursor closes, as in the other blocking single-row reads.
            _statement.release();
        }
    }

    @Override
    public int getNumberOfUnreadMessagesForConversation(final long conversationId,
            final int[] unreadStatuses, final int deleted) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("\n");
        _stringBuilder.append("        SELECT COUNT(*) ");
        _stringBuilder.append("\n");
        _stringBuilder.append("        FROM Messages");
        _stringBuilder.append("\n");
        _stringBuilder.append("        WHERE conversationId = ");
        _stringBuilder.append("?");
        _stringBuilder.append("\n");
        _stringBuilder.append("          AND deleted = ");
        _stringBuilder.append("?");
        _stringBuilder.append("\n");
        _stringBuilder.append("          AND status IN(");
        final int _inputSize = unreadStatuses.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        _stringBuilder.append("\n");
        _stringBuilder.append("        ");
        final String _sql = _stringBuilder.toString();
        // Here the two fixed arguments come before the list: conversationId at 1, deleted at 2 and
        // the statuses from 3. For {1, 2} the statement takes 4 arguments.
        final int _argCount = 2 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, conversationId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, deleted);
        // List binding starts at 3 because conversationId and deleted appear first in the SQL
        // text.
        _argIndex = 3;
        for (int _item : unreadStatuses) {
            _statement.bindLong(_argIndex, _item);
            _argIndex ++;
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // COUNT(*) always gives one row, so a conversation with no matching message returns 0
            // from the first row.
            if(_cursor.moveToFirst()) {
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

    @Override
    public List<InstantMessageData> getUnreadMessagesForConversation(final long conversationId,
            final int[] unreadStatuses, final int deleted) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("\n");
        _stringBuilder.append("        SELECT ");
        _stringBuilder.append("*");
        _stringBuilder.append(" ");
        _stringBuilder.append("\n");
        _stringBuilder.append("        FROM Messages");
        _stringBuilder.append("\n");
        _stringBuilder.append("        WHERE conversationId = ");
        _stringBuilder.append("?");
        _stringBuilder.append("\n");
        _stringBuilder.append("          AND status IN(");
        final int _inputSize = unreadStatuses.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        _stringBuilder.append("\n");
        _stringBuilder.append("          AND deleted = ");
        _stringBuilder.append("?");
        _stringBuilder.append("\n");
        _stringBuilder.append("        ORDER BY time ASC            ");
        _stringBuilder.append("\n");
        _stringBuilder.append("        ");
        final String _sql = _stringBuilder.toString();
        // conversationId comes first and deleted last. For statuses {1, 2} they sit at
        // placeholders 1 and 4, with the statuses at 2 and 3.
        final int _argCount = 1 + _inputSize + 1;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, conversationId);
        _argIndex = 2;
        for (int _item : unreadStatuses) {
            _statement.bindLong(_argIndex, _item);
            _argIndex ++;
        }
        // 2 + n puts deleted right after the last status.
        _argIndex = 2 + _inputSize;
        _statement.bindLong(_argIndex, deleted);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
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
            // An empty status list or an unknown conversation yields an empty list rather than
            // null.
            final List<InstantMessageData> _result = new ArrayList<InstantMessageData>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final InstantMessageData _item_1;
                _item_1 = new InstantMessageData();
                _item_1.setId(_cursor.getLong(_cursorIndexOfId));
                _item_1.setConversationId(_cursor.getLong(_cursorIndexOfConversationId));
                _item_1.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                _item_1.setTime(_cursor.getLong(_cursorIndexOfTime));
                _item_1.setModTime(_cursor.getLong(_cursorIndexOfModTime));
                _item_1.setMessage(_cursor.getString(_cursorIndexOfMessage));
                _item_1.setExternalId(_cursor.getString(_cursorIndexOfExternalId));
                final boolean _tmpDeleted;
                _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted) != 0;
                _item_1.setDeleted(_tmpDeleted);
                _item_1.setError(_cursor.getInt(_cursorIndexOfError));
                _item_1.setServerId(_cursor.getLong(_cursorIndexOfServerId));
                _item_1.setXmppThreadId(_cursor.getString(_cursorIndexOfXmppThreadId));
                _item_1.setSyncRev(_cursor.getLong(_cursorIndexOfSyncRev));
                _item_1.setRemoteAddress(_cursor.getString(_cursorIndexOfRemoteAddress));
                _item_1.setFileTransferState(_cursor.getInt(_cursorIndexOfFileTransferState));
                _item_1.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
                _item_1.setFileSize(_cursor.getLong(_cursorIndexOfFileSize));
                final boolean _tmpIsFileUpload;
                _tmpIsFileUpload = _cursor.getInt(_cursorIndexOfIsFileUpload) != 0;
                _item_1.isFileUpload = _tmpIsFileUpload;
                final boolean _tmpSwiped;
                _tmpSwiped = _cursor.getInt(_cursorIndexOfSwiped) != 0;
                _item_1.setSwiped(_tmpSwiped);
                _result.add(_item_1);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<InstantMessageData> getNMessageWithOffsetForConversation(final long conversationId,
            final int deleted, final int offset, final int limit) {
        // A negative limit means no upper bound in SQLite. An offset past the last row yields an
        // empty list.
        final String _sql = "\n        SELECT * \n        FROM Messages\n        WHERE conversationId = ?\n          AND deleted = ?          \n        ORDER BY time DESC\n        LIMIT ?\n        OFFSET ?        \n        ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, conversationId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, deleted);
        _argIndex = 3;
        // The parameters arrive as (offset, limit) but the SQL has LIMIT before OFFSET, so limit
        // is bound at 3 and offset at 4.
        _statement.bindLong(_argIndex, limit);
        _argIndex = 4;
        _statement.bindLong(_argIndex, offset);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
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
            // The list holds at most limit entries, sized from what the cursor actually returned.
            final List<InstantMessageData> _result = new ArrayList<InstantMessageData>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final InstantMessageData _item;
                _item = new InstantMessageData();
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                _item.setConversationId(_cursor.getLong(_cursorIndexOfConversationId));
                _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                _item.setTime(_cursor.getLong(_cursorIndexOfTime));
                _item.setModTime(_cursor.getLong(_cursorIndexOfModTime));
                _item.setMessage(_cursor.getString(_cursorIndexOfMessage));
                _item.setExternalId(_cursor.getString(_cursorIndexOfExternalId));
                final boolean _tmpDeleted;
                _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted) != 0;
                _item.setDeleted(_tmpDeleted);
                _item.setError(_cursor.getInt(_cursorIndexOfError));
                _item.setServerId(_cursor.getLong(_cursorIndexOfServerId));
                _item.setXmppThreadId(_cursor.getString(_cursorIndexOfXmppThreadId));
                _item.setSyncRev(_cursor.getLong(_cursorIndexOfSyncRev));
                _item.setRemoteAddress(_cursor.getString(_cursorIndexOfRemoteAddress));
                _item.setFileTransferState(_cursor.getInt(_cursorIndexOfFileTransferState));
                _item.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
                _item.setFileSize(_cursor.getLong(_cursorIndexOfFileSize));
                final boolean _tmpIsFileUpload;
                _tmpIsFileUpload = _cursor.getInt(_cursorIndexOfIsFileUpload) != 0;
                _item.isFileUpload = _tmpIsFileUpload;
                final boolean _tmpSwiped;
                _tmpSwiped = _cursor.getInt(_cursorIndexOfSwiped) != 0;
                _item.setSwiped(_tmpSwiped);
                _result.add(_item);
            }
            // Entries stay newest first, so the caller reverses them if it shows oldest first.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<InstantMessageData> getAllMessagesForConversationIsSync(final long conversationId,
            final int deleted, final int status) {
        final String _sql = "\n        SELECT *\n        FROM Messages        \n        WHERE conversationId = ?\n          AND deleted = ?\n          AND serverId <> ?\n        ORDER BY time DESC  \n        ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, conversationId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, deleted);
        _argIndex = 3;
        _statement.bindLong(_argIndex, status);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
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
            // No match gives an empty list; the ordering comes from the ORDER BY time DESC clause.
            final List<InstantMessageData> _result = new ArrayList<InstantMessageData>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final InstantMessageData _item;
                _item = new InstantMessageData();
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                _item.setConversationId(_cursor.getLong(_cursorIndexOfConversationId));
                _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                _item.setTime(_cursor.getLong(_cursorIndexOfTime));
                _item.setModTime(_cursor.getLong(_cursorIndexOfModTime));
                _item.setMessage(_cursor.getString(_cursorIndexOfMessage));
                _item.setExternalId(_cursor.getString(_cursorIndexOfExternalId));
                final boolean _tmpDeleted;
                _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted) != 0;
                _item.setDeleted(_tmpDeleted);
                _item.setError(_cursor.getInt(_cursorIndexOfError));
                _item.setServerId(_cursor.getLong(_cursorIndexOfServerId));
                _item.setXmppThreadId(_cursor.getString(_cursorIndexOfXmppThreadId));
                _item.setSyncRev(_cursor.getLong(_cursorIndexOfSyncRev));
                _item.setRemoteAddress(_cursor.getString(_cursorIndexOfRemoteAddress));
                _item.setFileTransferState(_cursor.getInt(_cursorIndexOfFileTransferState));
                _item.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
                _item.setFileSize(_cursor.getLong(_cursorIndexOfFileSize));
                final boolean _tmpIsFileUpload;
                _tmpIsFileUpload = _cursor.getInt(_cursorIndexOfIsFileUpload) != 0;
                _item.isFileUpload = _tmpIsFileUpload;
                final boolean _tmpSwiped;
                _tmpSwiped = _cursor.getInt(_cursorIndexOfSwiped) != 0;
                _item.setSwiped(_tmpSwiped);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<InstantMessageData> getAllMessagesForConversationIsNotSync(final long conversationId,
            final int deleted) {
        final String _sql = "\n        SELECT *\n        FROM Messages        \n        WHERE conversationId = ?\n          AND deleted = ?          \n        ORDER BY time DESC  \n        ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, conversationId);
        _argIndex = 2;
        // Only two arguments are bound, since the SQL has only two placeholders.
        _statement.bindLong(_argIndex, deleted);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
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
            // The whole conversation is loaded at once, so the list size grows with the number of
            // stored messages.
            final List<InstantMessageData> _result = new ArrayList<InstantMessageData>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final InstantMessageData _item;
                _item = new InstantMessageData();
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                _item.setConversationId(_cursor.getLong(_cursorIndexOfConversationId));
                _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                _item.setTime(_cursor.getLong(_cursorIndexOfTime));
                _item.setModTime(_cursor.getLong(_cursorIndexOfModTime));
                _item.setMessage(_cursor.getString(_cursorIndexOfMessage));
                _item.setExternalId(_cursor.getString(_cursorIndexOfExternalId));
                final boolean _tmpDeleted;
                _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted) != 0;
                _item.setDeleted(_tmpDeleted);
                _item.setError(_cursor.getInt(_cursorIndexOfError));
                _item.setServerId(_cursor.getLong(_cursorIndexOfServerId));
                _item.setXmppThreadId(_cursor.getString(_cursorIndexOfXmppThreadId));
                _item.setSyncRev(_cursor.getLong(_cursorIndexOfSyncRev));
                _item.setRemoteAddress(_cursor.getString(_cursorIndexOfRemoteAddress));
                _item.setFileTransferState(_cursor.getInt(_cursorIndexOfFileTransferState));
                _item.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
                _item.setFileSize(_cursor.getLong(_cursorIndexOfFileSize));
                final boolean _tmpIsFileUpload;
                _tmpIsFileUpload = _cursor.getInt(_cursorIndexOfIsFileUpload) != 0;
                _item.isFileUpload = _tmpIsFileUpload;
                final boolean _tmpSwiped;
                _tmpSwiped = _cursor.getInt(_cursorIndexOfSwiped) != 0;
                _item.setSwiped(_tmpSwiped);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<InstantMessageData> getAllTextMessagesForConversationWithErrorStatus(
            final long conversationId, final int[] statuses) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("\n");
        _stringBuilder.append("        SELECT ");
        _stringBuilder.append("*");
        _stringBuilder.append("\n");
        _stringBuilder.append("        FROM Messages        ");
        _stringBuilder.append("\n");
        _stringBuilder.append("        WHERE conversationId = ");
        _stringBuilder.append("?");
        _stringBuilder.append("\n");
        _stringBuilder.append("          AND status in (");
        final int _inputSize = statuses.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")         ");
        _stringBuilder.append("\n");
        _stringBuilder.append("        ORDER BY time ASC  ");
        _stringBuilder.append("\n");
        _stringBuilder.append("        ");
        final String _sql = _stringBuilder.toString();
        // One argument for conversationId plus one per status; statuses start at placeholder 2.
        final int _argCount = 1 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, conversationId);
        _argIndex = 2;
        // For statuses {3, 6} the values go to placeholders 2 and 3, after the conversation id at
        // 1.
        for (int _item : statuses) {
            _statement.bindLong(_argIndex, _item);
            _argIndex ++;
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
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
            // An empty statuses array produces IN (), which matches nothing, so the list comes
            // back empty.
            final List<InstantMessageData> _result = new ArrayList<InstantMessageData>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final InstantMessageData _item_1;
                _item_1 = new InstantMessageData();
                _item_1.setId(_cursor.getLong(_cursorIndexOfId));
                _item_1.setConversationId(_cursor.getLong(_cursorIndexOfConversationId));
                _item_1.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                _item_1.setTime(_cursor.getLong(_cursorIndexOfTime));
                _item_1.setModTime(_cursor.getLong(_cursorIndexOfModTime));
                _item_1.setMessage(_cursor.getString(_cursorIndexOfMessage));
                _item_1.setExternalId(_cursor.getString(_cursorIndexOfExternalId));
                final boolean _tmpDeleted;
                _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted) != 0;
                _item_1.setDeleted(_tmpDeleted);
                _item_1.setError(_cursor.getInt(_cursorIndexOfError));
                _item_1.setServerId(_cursor.getLong(_cursorIndexOfServerId));
                _item_1.setXmppThreadId(_cursor.getString(_cursorIndexOfXmppThreadId));
                _item_1.setSyncRev(_cursor.getLong(_cursorIndexOfSyncRev));
                _item_1.setRemoteAddress(_cursor.getString(_cursorIndexOfRemoteAddress));
                _item_1.setFileTransferState(_cursor.getInt(_cursorIndexOfFileTransferState));
                _item_1.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
                _item_1.setFileSize(_cursor.getLong(_cursorIndexOfFileSize));
                final boolean _tmpIsFileUpload;
                _tmpIsFileUpload = _cursor.getInt(_cursorIndexOfIsFileUpload) != 0;
                _item_1.isFileUpload = _tmpIsFileUpload;
                final boolean _tmpSwiped;
                _tmpSwiped = _cursor.getInt(_cursorIndexOfSwiped) != 0;
                _item_1.setSwiped(_tmpSwiped);
                _result.add(_item_1);
            }
            return _result;
        } finally {
            _cursor.close();
            // Released in finally, like every other blocking read in this class.
            _statement.release();
        }
    }

    @Override
    public Flowable<Integer> trackAllMessageChanges() {
        // The UNION with a bare SELECT 1 makes the query return exactly one row with value 1
        // whether Messages is empty or not. UNION removes the duplicate 1 and LIMIT keeps a single
        // row.
        final String _sql = "\nSELECT 1\nFROM Messages\nUNION SELECT 1\nLIMIT 1";
        // No arguments are bound, so the same query object serves every run.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Only Messages is observed, so changes to other tables, Conversations included, emit
        // nothing.
        return RxRoom.createFlowable(__db, false, new String[]{"Messages"}, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final Integer _result;
                    if(_cursor.moveToFirst()) {
                        final Integer _tmp;
                        // Since the query always yields the value 1, the null branches are not
                        // taken.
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
                // The argument-free query goes back to the pool once this callable is collected.
                _statement.release();
            }
        });
    }
}
