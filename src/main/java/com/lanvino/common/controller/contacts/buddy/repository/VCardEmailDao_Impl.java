/*
 * Stores and loads a buddy's email entries in the Room table emails, one column per
 * VCardEmailEntity field. Writes go through one insertion adapter and two reusable delete
 * statements, each run inside its own database transaction. The two reads run a fresh query, walk
 * the cursor and rebuild entities from the same columns the insert binds. Flags are written as 1
 * or 0, and any nonzero value reads back as true. Every method blocks the calling thread and first
 * checks that it is not running inside a suspending transaction.
 */
package com.lanvino.common.controller.contacts.buddy.repository;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class VCardEmailDao_Impl implements VCardEmailDao {
    // Database shared by the adapter, both delete statements and both queries; every method opens
    // its transaction or cursor on it.
    private final RoomDatabase db;

    // Built once in the constructor and reused by every insertAll call to bind and run one insert
    // per entity.
    private final EntityInsertionAdapter<VCardEmailEntity> insertionAdapter;

    // Compiled statement borrowed with acquire and handed back with release, so repeated calls can
    // reuse it.
    private final SharedSQLiteStatement deleteAllStatement;

    // Same borrow and release rule as deleteAllStatement, with one parameter that is bound per
    // call.
    private final SharedSQLiteStatement deleteForBuddyStatement;

    public VCardEmailDao_Impl(RoomDatabase db) {
        this.db = db;
        this.insertionAdapter = new EntityInsertionAdapter<VCardEmailEntity>(db) {
            @Override
            public String createQuery() {
                // With INSERT OR REPLACE, a row that clashes on a unique key replaces the stored
                // one instead of failing. nullif turns a bound id of 0 into NULL, so an entity
                // that was never saved does not store 0 as its id; if id is an integer primary
                // key, SQLite then picks the next rowid.
                return "INSERT OR REPLACE INTO `emails` (`id`,`xmpp_buddy_id`,`email_address`,`is_preferred`,`type_home`,`type_work`,`type_internet`,`type_x400`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VCardEmailEntity value) {
                // Parameter positions are 1-based and follow the column list in createQuery, so
                // adding or moving a column means renumbering every later bind.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getXmppBuddyId());
                // A null address is bound as SQL NULL, because bindString does not accept null.
                if (value.getEmailAddress() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getEmailAddress());
                }
                final int _tmp;
                // Example: preferred true, home false, work true, internet false and x400 false
                // bind 1, 0, 1, 0, 0 at positions 4 to 8.
                _tmp = value.isPreferred() ? 1 : 0;
                stmt.bindLong(4, _tmp);
                final int _tmp_1;
                _tmp_1 = value.getTypeHome() ? 1 : 0;
                stmt.bindLong(5, _tmp_1);
                final int _tmp_2;
                _tmp_2 = value.getTypeWork() ? 1 : 0;
                stmt.bindLong(6, _tmp_2);
                final int _tmp_3;
                _tmp_3 = value.getTypeInternet() ? 1 : 0;
                stmt.bindLong(7, _tmp_3);
                final int _tmp_4;
                _tmp_4 = value.getTypeX400() ? 1 : 0;
                stmt.bindLong(8, _tmp_4);
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                // There is no WHERE clause, so running this removes every row in emails. The
                // newlines and trailing spaces do not change the SQL.
                final String _query = "\n" +
                        "DELETE\n" +
                        "FROM emails\n" +
                        "    ";
                return _query;
            }
        };
        this.deleteForBuddyStatement = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                final String _query = "\n" +
                        "DELETE\n" +
                        "FROM emails\n" +
                        "WHERE xmpp_buddy_id = ?\n" +
                        "    ";
                return _query;
            }
        };
    }

    @Override
    public void insertAll(final List<VCardEmailEntity> emails) {
        // Throws when called from a context that inherited a suspending transaction, so this
        // blocking work is not mixed into it.
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // Inserts the entities in list order within one transaction. If any insert throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back the whole batch.
            // An empty list commits with no change.
            insertionAdapter.insert(emails);
            db.setTransactionSuccessful();
        } finally {
            // Runs even on failure; without it the transaction would stay open on this connection.
            db.endTransaction();
        }
    }

    @Override
    public void deleteAllInTable() {
        db.assertNotSuspendingTransaction();
        // Acquired before the transaction begins and released in the finally block after
        // endTransaction, whether or not the delete succeeded.
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            deleteAllStatement.release(_stmt);
        }
    }

    @Override
    public void deleteForBuddy(final long xmppBuddyId) {
        db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteForBuddyStatement.acquire();
        // Bound before the transaction starts. A buddy id with no rows deletes nothing and still
        // commits.
        _stmt.bindLong(1, xmppBuddyId);
        db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            deleteForBuddyStatement.release(_stmt);
        }
    }

    @Override
    public List<VCardEmailEntity> getAllEmailsForBuddy(final long xmppBuddyId) {
        final String _sql = "\n" +
                "SELECT *\n" +
                "FROM emails\n" +
                "WHERE xmpp_buddy_id = ?\n";
        // Borrows a pooled query object sized for one argument. The finally block releases it, so
        // it must not be used after the method returns.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, xmppBuddyId);
        db.assertNotSuspendingTransaction();
        // false returns the cursor as the query produced it, without first copying the rows into
        // memory; null means no cancellation signal.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            // Columns are looked up by name, so their order in the table does not matter. A
            // missing column throws here, before any row is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfXmppBuddyId = CursorUtil.getColumnIndexOrThrow(_cursor, "xmpp_buddy_id");
            final int _cursorIndexOfEmailAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "email_address");
            final int _cursorIndexOfIsPreferred = CursorUtil.getColumnIndexOrThrow(_cursor, "is_preferred");
            final int _cursorIndexOfTypeHome = CursorUtil.getColumnIndexOrThrow(_cursor, "type_home");
            final int _cursorIndexOfTypeWork = CursorUtil.getColumnIndexOrThrow(_cursor, "type_work");
            final int _cursorIndexOfTypeInternet = CursorUtil.getColumnIndexOrThrow(_cursor, "type_internet");
            final int _cursorIndexOfTypeX400 = CursorUtil.getColumnIndexOrThrow(_cursor, "type_x400");
            // Sized to the row count. With no matching rows the loop is skipped and an empty list,
            // never null, is returned.
            final List<VCardEmailEntity> _result = new ArrayList<VCardEmailEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final VCardEmailEntity _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final long _tmpXmppBuddyId;
                _tmpXmppBuddyId = _cursor.getLong(_cursorIndexOfXmppBuddyId);
                final String _tmpEmailAddress;
                // getString yields null for a NULL address, the counterpart of the bindNull case
                // on insert.
                _tmpEmailAddress = _cursor.getString(_cursorIndexOfEmailAddress);
                final boolean _tmpIsPreferred;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsPreferred);
                // Any nonzero stored value reads as true, so the 1 and 0 written by bind come back
                // as true and false.
                _tmpIsPreferred = _tmp != 0;
                final boolean _tmpTypeHome;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfTypeHome);
                _tmpTypeHome = _tmp_1 != 0;
                final boolean _tmpTypeWork;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfTypeWork);
                _tmpTypeWork = _tmp_2 != 0;
                final boolean _tmpTypeInternet;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfTypeInternet);
                _tmpTypeInternet = _tmp_3 != 0;
                final boolean _tmpTypeX400;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfTypeX400);
                _tmpTypeX400 = _tmp_4 != 0;
                // Arguments must follow the constructor order of VCardEmailEntity. Swapping two
                // booleans here would still compile but would mix up the flags.
                _item = new VCardEmailEntity(_tmpId,_tmpXmppBuddyId,_tmpEmailAddress,_tmpIsPreferred,_tmpTypeHome,_tmpTypeWork,_tmpTypeInternet,_tmpTypeX400);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Runs even if reading a row throws, so the cursor is closed before the query object
            // goes back to the pool.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<VCardEmailEntity> getAllEmails() {
        final String _sql = "\n" +
                "SELECT *\n" +
                "FROM emails\n";
        // Zero arguments, since this query has no placeholder. It returns every row of emails for
        // all buddies, mapped exactly as in getAllEmailsForBuddy.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfXmppBuddyId = CursorUtil.getColumnIndexOrThrow(_cursor, "xmpp_buddy_id");
            final int _cursorIndexOfEmailAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "email_address");
            final int _cursorIndexOfIsPreferred = CursorUtil.getColumnIndexOrThrow(_cursor, "is_preferred");
            final int _cursorIndexOfTypeHome = CursorUtil.getColumnIndexOrThrow(_cursor, "type_home");
            final int _cursorIndexOfTypeWork = CursorUtil.getColumnIndexOrThrow(_cursor, "type_work");
            final int _cursorIndexOfTypeInternet = CursorUtil.getColumnIndexOrThrow(_cursor, "type_internet");
            final int _cursorIndexOfTypeX400 = CursorUtil.getColumnIndexOrThrow(_cursor, "type_x400");
            final List<VCardEmailEntity> _result = new ArrayList<VCardEmailEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final VCardEmailEntity _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final long _tmpXmppBuddyId;
                _tmpXmppBuddyId = _cursor.getLong(_cursorIndexOfXmppBuddyId);
                final String _tmpEmailAddress;
                _tmpEmailAddress = _cursor.getString(_cursorIndexOfEmailAddress);
                final boolean _tmpIsPreferred;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsPreferred);
                _tmpIsPreferred = _tmp != 0;
                final boolean _tmpTypeHome;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfTypeHome);
                _tmpTypeHome = _tmp_1 != 0;
                final boolean _tmpTypeWork;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfTypeWork);
                _tmpTypeWork = _tmp_2 != 0;
                final boolean _tmpTypeInternet;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfTypeInternet);
                _tmpTypeInternet = _tmp_3 != 0;
                final boolean _tmpTypeX400;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfTypeX400);
                _tmpTypeX400 = _tmp_4 != 0;
                _item = new VCardEmailEntity(_tmpId,_tmpXmppBuddyId,_tmpEmailAddress,_tmpIsPreferred,_tmpTypeHome,_tmpTypeWork,_tmpTypeInternet,_tmpTypeX400);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
