/*
 * Stores and loads a buddy's phone entries in the Room table phones, mapping each VCardPhoneEntity
 * field to one of fifteen columns. These are the id, the buddy id, the number, a preferred flag
 * and eleven type flags. Inserts go through one adapter, and the two deletes reuse compiled
 * statements; each write runs inside its own transaction. The two reads run a fresh query and
 * rebuild entities column by column. Every flag is written as 1 or 0, and any nonzero value reads
 * back as true.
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
public final class VCardPhoneDao_Impl implements VCardPhoneDao {
    // Database behind every statement, transaction and cursor in this class.
    private final RoomDatabase db;

    // Created once and reused for every insertAll call; its createQuery and bind must agree on the
    // fifteen parameter positions.
    private final EntityInsertionAdapter<VCardPhoneEntity> insertionAdapter;

    // Compiled statement borrowed with acquire and returned with release, so repeated calls can
    // reuse it.
    private final SharedSQLiteStatement deleteAllStatement;

    // Same borrow and release rule, with the buddy id bound as its only parameter on each call.
    private final SharedSQLiteStatement deleteForBuddyStatement;

    public VCardPhoneDao_Impl(RoomDatabase db) {
        this.db = db;
        this.insertionAdapter = new EntityInsertionAdapter<VCardPhoneEntity>(db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE overwrites a stored row that clashes on a unique key instead
                // of failing. nullif stores NULL rather than 0 when the entity's id is 0; if id is
                // an integer primary key, SQLite then assigns the next rowid. The fifteen
                // placeholders match the fifteen columns named, in the same order.
                return "INSERT OR REPLACE INTO `phones` (`id`,`xmpp_buddy_id`,`phoneNumber`,`is_preferred`,`type_cell`,`type_home`,`type_work`,`type_voice`,`type_fax`,`type_pager`,`type_video`,`type_bbs`,`type_modem`,`type_isdn`,`type_pcs`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VCardPhoneEntity value) {
                // Positions are 1-based and follow the column list above. Moving or adding a
                // column means renumbering every later bind as well as the column lookups in both
                // read methods.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getXmppBuddyId());
                // A null number is bound as SQL NULL, because bindString does not accept null.
                if (value.getPhoneNumber() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getPhoneNumber());
                }
                final int _tmp;
                // Position 4 holds the preferred flag; positions 5 to 15 hold the type flags in
                // the order cell, home, work, voice, fax, pager, video, bbs, modem, isdn, pcs.
                _tmp = value.isPreferred() ? 1 : 0;
                stmt.bindLong(4, _tmp);
                final int _tmp_1;
                // Example: a number flagged only cell and voice binds 1 at positions 5 and 8 and 0
                // at positions 6, 7 and 9 to 15.
                _tmp_1 = value.getTypeCell() ? 1 : 0;
                stmt.bindLong(5, _tmp_1);
                final int _tmp_2;
                _tmp_2 = value.getTypeHome() ? 1 : 0;
                stmt.bindLong(6, _tmp_2);
                final int _tmp_3;
                _tmp_3 = value.getTypeWork() ? 1 : 0;
                stmt.bindLong(7, _tmp_3);
                final int _tmp_4;
                _tmp_4 = value.getTypeVoice() ? 1 : 0;
                stmt.bindLong(8, _tmp_4);
                final int _tmp_5;
                _tmp_5 = value.getTypeFax() ? 1 : 0;
                stmt.bindLong(9, _tmp_5);
                final int _tmp_6;
                _tmp_6 = value.getTypePager() ? 1 : 0;
                stmt.bindLong(10, _tmp_6);
                final int _tmp_7;
                _tmp_7 = value.getTypeVideo() ? 1 : 0;
                stmt.bindLong(11, _tmp_7);
                final int _tmp_8;
                _tmp_8 = value.getTypeBbs() ? 1 : 0;
                stmt.bindLong(12, _tmp_8);
                final int _tmp_9;
                _tmp_9 = value.getTypeModem() ? 1 : 0;
                stmt.bindLong(13, _tmp_9);
                final int _tmp_10;
                _tmp_10 = value.getTypeIsdn() ? 1 : 0;
                stmt.bindLong(14, _tmp_10);
                final int _tmp_11;
                _tmp_11 = value.getTypePcs() ? 1 : 0;
                // pcs is the last column, so this bind fills the fifteenth and final placeholder.
                stmt.bindLong(15, _tmp_11);
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                // There is no WHERE clause, so every row in phones is removed, whichever buddy it
                // belongs to.
                final String _query = "\n" +
                        "DELETE\n" +
                        "FROM phones\n" +
                        "    ";
                return _query;
            }
        };
        this.deleteForBuddyStatement = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                // The single placeholder is filled in deleteForBuddy before the statement runs.
                final String _query = "\n" +
                        "DELETE\n" +
                        "FROM phones\n" +
                        "WHERE xmpp_buddy_id = ?\n" +
                        "    ";
                return _query;
            }
        };
    }

    @Override
    public void insertAll(final List<VCardPhoneEntity> phones) {
        // Throws when called from a context that inherited a suspending transaction, so this
        // blocking work does not run inside it.
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // All entities are inserted in list order inside one transaction. If one fails,
            // setTransactionSuccessful is skipped and endTransaction rolls back the rows already
            // inserted in this call. An empty list simply commits.
            insertionAdapter.insert(phones);
            db.setTransactionSuccessful();
        } finally {
            // Always ends the transaction, committing only when setTransactionSuccessful was
            // reached.
            db.endTransaction();
        }
    }

    @Override
    public void deleteAllInTable() {
        db.assertNotSuspendingTransaction();
        // Borrowed before the transaction begins and returned in the finally block, after the
        // transaction has ended.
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
        // Binding happens outside the transaction. An id with no stored phones deletes nothing and
        // still commits.
        _stmt.bindLong(1, xmppBuddyId);
        db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // Returns the statement even when the delete throws, so the next call can borrow it
            // again.
            deleteForBuddyStatement.release(_stmt);
        }
    }

    @Override
    public List<VCardPhoneEntity> getAllPhonesForBuddy(final long xmppBuddyId) {
        final String _sql = "\n" +
                "SELECT *\n" +
                "FROM phones\n" +
                "WHERE xmpp_buddy_id = ?\n";
        // Pooled query object with one argument slot. It is released in the finally block and must
        // not be used after that.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, xmppBuddyId);
        db.assertNotSuspendingTransaction();
        // false returns the cursor directly, without copying the rows into memory first; null
        // means no cancellation signal.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            // Each lookup throws if the named column is absent, so a schema mismatch fails before
            // any row is built.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfXmppBuddyId = CursorUtil.getColumnIndexOrThrow(_cursor, "xmpp_buddy_id");
            // The name must match the phoneNumber column spelled this way in the insert; the other
            // columns use underscores.
            final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneNumber");
            final int _cursorIndexOfIsPreferred = CursorUtil.getColumnIndexOrThrow(_cursor, "is_preferred");
            final int _cursorIndexOfTypeCell = CursorUtil.getColumnIndexOrThrow(_cursor, "type_cell");
            final int _cursorIndexOfTypeHome = CursorUtil.getColumnIndexOrThrow(_cursor, "type_home");
            final int _cursorIndexOfTypeWork = CursorUtil.getColumnIndexOrThrow(_cursor, "type_work");
            final int _cursorIndexOfTypeVoice = CursorUtil.getColumnIndexOrThrow(_cursor, "type_voice");
            final int _cursorIndexOfTypeFax = CursorUtil.getColumnIndexOrThrow(_cursor, "type_fax");
            final int _cursorIndexOfTypePager = CursorUtil.getColumnIndexOrThrow(_cursor, "type_pager");
            final int _cursorIndexOfTypeVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "type_video");
            final int _cursorIndexOfTypeBbs = CursorUtil.getColumnIndexOrThrow(_cursor, "type_bbs");
            final int _cursorIndexOfTypeModem = CursorUtil.getColumnIndexOrThrow(_cursor, "type_modem");
            final int _cursorIndexOfTypeIsdn = CursorUtil.getColumnIndexOrThrow(_cursor, "type_isdn");
            final int _cursorIndexOfTypePcs = CursorUtil.getColumnIndexOrThrow(_cursor, "type_pcs");
            // Sized to the number of matching rows. If there are none, the loop body never runs
            // and an empty list is returned, never null.
            final List<VCardPhoneEntity> _result = new ArrayList<VCardPhoneEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final VCardPhoneEntity _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final long _tmpXmppBuddyId;
                _tmpXmppBuddyId = _cursor.getLong(_cursorIndexOfXmppBuddyId);
                final String _tmpPhoneNumber;
                // A NULL number comes back as null, which mirrors the bindNull case on insert.
                _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
                final boolean _tmpIsPreferred;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsPreferred);
                // Only 0 reads as false. The 1 written by bind, or any other nonzero value, reads
                // as true.
                _tmpIsPreferred = _tmp != 0;
                final boolean _tmpTypeCell;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfTypeCell);
                // The eleven type flags are decoded the same way, in the same order as positions 5
                // to 15 of the insert.
                _tmpTypeCell = _tmp_1 != 0;
                final boolean _tmpTypeHome;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfTypeHome);
                _tmpTypeHome = _tmp_2 != 0;
                final boolean _tmpTypeWork;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfTypeWork);
                _tmpTypeWork = _tmp_3 != 0;
                final boolean _tmpTypeVoice;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfTypeVoice);
                _tmpTypeVoice = _tmp_4 != 0;
                final boolean _tmpTypeFax;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfTypeFax);
                _tmpTypeFax = _tmp_5 != 0;
                final boolean _tmpTypePager;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfTypePager);
                _tmpTypePager = _tmp_6 != 0;
                final boolean _tmpTypeVideo;
                final int _tmp_7;
                _tmp_7 = _cursor.getInt(_cursorIndexOfTypeVideo);
                _tmpTypeVideo = _tmp_7 != 0;
                final boolean _tmpTypeBbs;
                final int _tmp_8;
                _tmp_8 = _cursor.getInt(_cursorIndexOfTypeBbs);
                _tmpTypeBbs = _tmp_8 != 0;
                final boolean _tmpTypeModem;
                final int _tmp_9;
                _tmp_9 = _cursor.getInt(_cursorIndexOfTypeModem);
                _tmpTypeModem = _tmp_9 != 0;
                final boolean _tmpTypeIsdn;
                final int _tmp_10;
                _tmp_10 = _cursor.getInt(_cursorIndexOfTypeIsdn);
                _tmpTypeIsdn = _tmp_10 != 0;
                final boolean _tmpTypePcs;
                final int _tmp_11;
                _tmp_11 = _cursor.getInt(_cursorIndexOfTypePcs);
                _tmpTypePcs = _tmp_11 != 0;
                // Arguments must follow the VCardPhoneEntity constructor order. Any two flags
                // swapped here would still compile but would attach, for example, a fax flag to
                // the pager field.
                _item = new VCardPhoneEntity(_tmpId,_tmpXmppBuddyId,_tmpPhoneNumber,_tmpIsPreferred,_tmpTypeCell,_tmpTypeHome,_tmpTypeWork,_tmpTypeVoice,_tmpTypeFax,_tmpTypePager,_tmpTypeVideo,_tmpTypeBbs,_tmpTypeModem,_tmpTypeIsdn,_tmpTypePcs);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closes the cursor and returns the query object to the pool on both the normal and
            // the exception path.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<VCardPhoneEntity> getAllPhones() {
        final String _sql = "\n" +
                "SELECT *\n" +
                "FROM phones\n";
        // No placeholders, so there are zero argument slots. Every row in phones is returned for
        // all buddies, in no specified order.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        db.assertNotSuspendingTransaction();
        // Same direct cursor and no cancellation signal as the per-buddy read.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfXmppBuddyId = CursorUtil.getColumnIndexOrThrow(_cursor, "xmpp_buddy_id");
            final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneNumber");
            final int _cursorIndexOfIsPreferred = CursorUtil.getColumnIndexOrThrow(_cursor, "is_preferred");
            final int _cursorIndexOfTypeCell = CursorUtil.getColumnIndexOrThrow(_cursor, "type_cell");
            final int _cursorIndexOfTypeHome = CursorUtil.getColumnIndexOrThrow(_cursor, "type_home");
            final int _cursorIndexOfTypeWork = CursorUtil.getColumnIndexOrThrow(_cursor, "type_work");
            final int _cursorIndexOfTypeVoice = CursorUtil.getColumnIndexOrThrow(_cursor, "type_voice");
            final int _cursorIndexOfTypeFax = CursorUtil.getColumnIndexOrThrow(_cursor, "type_fax");
            final int _cursorIndexOfTypePager = CursorUtil.getColumnIndexOrThrow(_cursor, "type_pager");
            final int _cursorIndexOfTypeVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "type_video");
            final int _cursorIndexOfTypeBbs = CursorUtil.getColumnIndexOrThrow(_cursor, "type_bbs");
            final int _cursorIndexOfTypeModem = CursorUtil.getColumnIndexOrThrow(_cursor, "type_modem");
            final int _cursorIndexOfTypeIsdn = CursorUtil.getColumnIndexOrThrow(_cursor, "type_isdn");
            final int _cursorIndexOfTypePcs = CursorUtil.getColumnIndexOrThrow(_cursor, "type_pcs");
            // An empty table yields an empty list; each row becomes one entity, decoded exactly as
            // in getAllPhonesForBuddy.
            final List<VCardPhoneEntity> _result = new ArrayList<VCardPhoneEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final VCardPhoneEntity _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final long _tmpXmppBuddyId;
                _tmpXmppBuddyId = _cursor.getLong(_cursorIndexOfXmppBuddyId);
                final String _tmpPhoneNumber;
                _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
                final boolean _tmpIsPreferred;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsPreferred);
                _tmpIsPreferred = _tmp != 0;
                final boolean _tmpTypeCell;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfTypeCell);
                _tmpTypeCell = _tmp_1 != 0;
                final boolean _tmpTypeHome;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfTypeHome);
                _tmpTypeHome = _tmp_2 != 0;
                final boolean _tmpTypeWork;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfTypeWork);
                _tmpTypeWork = _tmp_3 != 0;
                final boolean _tmpTypeVoice;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfTypeVoice);
                _tmpTypeVoice = _tmp_4 != 0;
                final boolean _tmpTypeFax;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfTypeFax);
                _tmpTypeFax = _tmp_5 != 0;
                final boolean _tmpTypePager;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfTypePager);
                _tmpTypePager = _tmp_6 != 0;
                final boolean _tmpTypeVideo;
                final int _tmp_7;
                _tmp_7 = _cursor.getInt(_cursorIndexOfTypeVideo);
                _tmpTypeVideo = _tmp_7 != 0;
                final boolean _tmpTypeBbs;
                final int _tmp_8;
                _tmp_8 = _cursor.getInt(_cursorIndexOfTypeBbs);
                _tmpTypeBbs = _tmp_8 != 0;
                final boolean _tmpTypeModem;
                final int _tmp_9;
                _tmp_9 = _cursor.getInt(_cursorIndexOfTypeModem);
                _tmpTypeModem = _tmp_9 != 0;
                final boolean _tmpTypeIsdn;
                final int _tmp_10;
                _tmp_10 = _cursor.getInt(_cursorIndexOfTypeIsdn);
                _tmpTypeIsdn = _tmp_10 != 0;
                final boolean _tmpTypePcs;
                final int _tmp_11;
                _tmp_11 = _cursor.getInt(_cursorIndexOfTypePcs);
                _tmpTypePcs = _tmp_11 != 0;
                _item = new VCardPhoneEntity(_tmpId,_tmpXmppBuddyId,_tmpPhoneNumber,_tmpIsPreferred,_tmpTypeCell,_tmpTypeHome,_tmpTypeWork,_tmpTypeVoice,_tmpTypeFax,_tmpTypePager,_tmpTypeVideo,_tmpTypeBbs,_tmpTypeModem,_tmpTypeIsdn,_tmpTypePcs);
                _result.add(_item);
            }
            // The caller gets the filled list only after the finally block has closed the cursor
            // and released the query.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
