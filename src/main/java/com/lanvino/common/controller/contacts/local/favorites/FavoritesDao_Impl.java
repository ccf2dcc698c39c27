/*
 * Implements FavoritesDao on a RoomDatabase against the favorites_room table. The constructor
 * builds three statement adapters once; they bind a FavoriteDataItem's fields to positional
 * parameters for insert, for delete by _id and for update by _id. Each write method wraps its
 * adapter call in its own transaction. Blocking queries acquire a pooled RoomSQLiteQuery, map each
 * cursor row back into a FavoriteDataItem field by field, and release the statement in finally.
 * Flowable queries hand the same mapping to RxRoom, which re-runs it whenever favorites_room is
 * invalidated, so their statement must outlive any single run.
 */
package com.lanvino.common.controller.contacts.local.favorites;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FavoritesDao_Impl implements FavoritesDao {
  // This is the shared database that every adapter and query runs against.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FavoriteDataItem> __insertionAdapterOfFavoriteDataItem;

  private final EntityDeletionOrUpdateAdapter<FavoriteDataItem> __deletionAdapterOfFavoriteDataItem;

  private final EntityDeletionOrUpdateAdapter<FavoriteDataItem> __updateAdapterOfFavoriteDataItem;

  public FavoritesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The binding order must match the column list in createQuery: 1 _id, 2 contactID, 3 owner, 4
    // name, 5 preferred_address, 6 preferred_action, 7 image_uri.
    this.__insertionAdapterOfFavoriteDataItem = new EntityInsertionAdapter<FavoriteDataItem>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite picks a new rowid. Any other id either
        // inserts under that key or, through OR REPLACE, overwrites the row that already has it.
        return "INSERT OR REPLACE INTO `favorites_room` (`_id`,`contactID`,`owner`,`name`,`preferred_address`,`preferred_action`,`image_uri`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteDataItem value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.contactID);
        // A null string is bound as SQL NULL rather than passed to bindString.
        if (value.mOwner == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.mOwner);
        }
        if (value.name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.name);
        }
        if (value.preferredAddress == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.preferredAddress);
        }
        stmt.bindLong(6, value.preferredAction);
        if (value.imageUri == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.imageUri);
        }
      }
    };
    // Only the primary key is bound, so deletion matches on _id alone, and an item whose id is 0
    // or absent from the table deletes nothing.
    this.__deletionAdapterOfFavoriteDataItem = new EntityDeletionOrUpdateAdapter<FavoriteDataItem>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `favorites_room` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteDataItem value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfFavoriteDataItem = new EntityDeletionOrUpdateAdapter<FavoriteDataItem>(__db) {
      @Override
      public String createQuery() {
        // The eighth parameter is the _id for the WHERE clause. OR REPLACE lets an update that
        // hits a constraint conflict replace the conflicting row instead of failing.
        return "UPDATE OR REPLACE `favorites_room` SET `_id` = ?,`contactID` = ?,`owner` = ?,`name` = ?,`preferred_address` = ?,`preferred_action` = ?,`image_uri` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteDataItem value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.contactID);
        if (value.mOwner == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.mOwner);
        }
        if (value.name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.name);
        }
        if (value.preferredAddress == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.preferredAddress);
        }
        stmt.bindLong(6, value.preferredAction);
        if (value.imageUri == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.imageUri);
        }
        // This is the same value as parameter 1, so the matched row keeps its current key.
        stmt.bindLong(8, value.id);
      }
    };
  }

  @Override
  public long insert(final FavoriteDataItem item) {
    // This Room check rejects a blocking call made while a suspending transaction is in progress.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The call returns the rowid of the inserted or replacing row.
      long _result = __insertionAdapterOfFavoriteDataItem.insertAndReturnId(item);
      // Without setTransactionSuccessful, the endTransaction in finally rolls back, so an
      // exception from the adapter leaves the table unchanged.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insert(final List<? extends FavoriteDataItem> favoriteDataItems) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rows go in one transaction, the ids come back in list order, and a failure on any row
      // rolls back the whole batch.
      List<Long> _result = __insertionAdapterOfFavoriteDataItem.insertAndReturnIdsList(favoriteDataItems);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final FavoriteDataItem item) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows the DELETE touched, which is 0 or 1 here because _id is
      // the primary key.
      _total += __deletionAdapterOfFavoriteDataItem.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final List<? extends FavoriteDataItem> items) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once per item and sums the affected counts, so an empty
      // list returns 0.
      _total += __deletionAdapterOfFavoriteDataItem.handleMultiple(items);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final FavoriteDataItem item) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // This returns 1 when a row with the item's _id existed and 0 otherwise; an update never
      // inserts a missing row.
      _total += __updateAdapterOfFavoriteDataItem.handle(item);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final List<? extends FavoriteDataItem> favoriteDataItems) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Counts are summed across the list inside a single transaction, so a failure part way
      // leaves no item updated.
      _total += __updateAdapterOfFavoriteDataItem.handleMultiple(favoriteDataItems);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<FavoriteDataItem> getAll() {
    // The query returns every row regardless of owner, sorted by name using SQLite's default text
    // ordering.
    final String _sql = "\n"
            + "        SELECT * \n"
            + "        FROM favorites_room \n"
            + "        ORDER BY name";
    // The statement comes from Room's statement pool and is released in finally so it can be
    // reused.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once before the loop; a missing column throws rather than
      // reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfContactID = CursorUtil.getColumnIndexOrThrow(_cursor, "contactID");
      final int _cursorIndexOfMOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPreferredAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "preferred_address");
      final int _cursorIndexOfPreferredAction = CursorUtil.getColumnIndexOrThrow(_cursor, "preferred_action");
      final int _cursorIndexOfImageUri = CursorUtil.getColumnIndexOrThrow(_cursor, "image_uri");
      // getCount only sizes the list, so an empty table yields an empty list and never null.
      final List<FavoriteDataItem> _result = new ArrayList<FavoriteDataItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FavoriteDataItem _item;
        _item = new FavoriteDataItem();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.contactID = _cursor.getInt(_cursorIndexOfContactID);
        // getString returns null for a NULL column, and that null is assigned as is.
        _item.mOwner = _cursor.getString(_cursorIndexOfMOwner);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.preferredAddress = _cursor.getString(_cursorIndexOfPreferredAddress);
        _item.preferredAction = _cursor.getInt(_cursorIndexOfPreferredAction);
        _item.imageUri = _cursor.getString(_cursorIndexOfImageUri);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed first, then the statement goes back to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FavoriteDataItem> getAllFavoritesByOwnerAndEmptyOwner(final String owner) {
    // IS also matches NULL, so a null owner selects rows whose owner is '' or NULL. Any other
    // owner selects its own rows plus the shared empty-owner rows.
    final String _sql = "\n"
            + "        SELECT * FROM \n"
            + "        favorites_room \n"
            + "        WHERE owner = '' OR owner IS ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (owner == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, owner);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfContactID = CursorUtil.getColumnIndexOrThrow(_cursor, "contactID");
      final int _cursorIndexOfMOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPreferredAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "preferred_address");
      final int _cursorIndexOfPreferredAction = CursorUtil.getColumnIndexOrThrow(_cursor, "preferred_action");
      final int _cursorIndexOfImageUri = CursorUtil.getColumnIndexOrThrow(_cursor, "image_uri");
      final List<FavoriteDataItem> _result = new ArrayList<FavoriteDataItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FavoriteDataItem _item;
        _item = new FavoriteDataItem();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.contactID = _cursor.getInt(_cursorIndexOfContactID);
        _item.mOwner = _cursor.getString(_cursorIndexOfMOwner);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.preferredAddress = _cursor.getString(_cursorIndexOfPreferredAddress);
        _item.preferredAction = _cursor.getInt(_cursorIndexOfPreferredAction);
        _item.imageUri = _cursor.getString(_cursorIndexOfImageUri);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Flowable<List<FavoriteDataItem>> getAllFavoritesByOwnerAndEmptyOwnerFlowable(
      final String owner) {
    final String _sql = "\n"
            + "        SELECT * FROM \n"
            + "        favorites_room \n"
            + "        WHERE owner = '' OR owner IS ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (owner == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, owner);
    }
    // RxRoom re-runs the callable after each change to favorites_room and emits the fresh list,
    // while the bound owner stays fixed for the life of the Flowable.
    return RxRoom.createFlowable(__db, false, new String[]{"favorites_room"}, new Callable<List<FavoriteDataItem>>() {
      @Override
      public List<FavoriteDataItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfContactID = CursorUtil.getColumnIndexOrThrow(_cursor, "contactID");
          final int _cursorIndexOfMOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPreferredAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "preferred_address");
          final int _cursorIndexOfPreferredAction = CursorUtil.getColumnIndexOrThrow(_cursor, "preferred_action");
          final int _cursorIndexOfImageUri = CursorUtil.getColumnIndexOrThrow(_cursor, "image_uri");
          final List<FavoriteDataItem> _result = new ArrayList<FavoriteDataItem>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FavoriteDataItem _item;
            _item = new FavoriteDataItem();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.contactID = _cursor.getInt(_cursorIndexOfContactID);
            _item.mOwner = _cursor.getString(_cursorIndexOfMOwner);
            _item.name = _cursor.getString(_cursorIndexOfName);
            _item.preferredAddress = _cursor.getString(_cursorIndexOfPreferredAddress);
            _item.preferredAction = _cursor.getInt(_cursorIndexOfPreferredAction);
            _item.imageUri = _cursor.getString(_cursorIndexOfImageUri);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement is reused on every re-query, so it is released only when the callable itself
      // is garbage collected, not after each run.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public FavoriteDataItem getByContactIdAndOwner(final int contactId, final String owner) {
    // Example: contactId 7 with owner "a" matches both a (7, "a") row and a (7, "") row; there is
    // no ORDER BY, so the query does not fix which one comes back.
    final String _sql = "\n"
            + "        SELECT * FROM \n"
            + "        favorites_room \n"
            + "        WHERE contactID IS ? \n"
            + "        AND (owner IS ? OR owner = '')";
    // There are two arguments: contactId bound as a long at index 1 and owner at index 2.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, contactId);
    _argIndex = 2;
    if (owner == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, owner);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfContactID = CursorUtil.getColumnIndexOrThrow(_cursor, "contactID");
      final int _cursorIndexOfMOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPreferredAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "preferred_address");
      final int _cursorIndexOfPreferredAction = CursorUtil.getColumnIndexOrThrow(_cursor, "preferred_action");
      final int _cursorIndexOfImageUri = CursorUtil.getColumnIndexOrThrow(_cursor, "image_uri");
      final FavoriteDataItem _result;
      // Only the first row is mapped, and an empty result returns null.
      if(_cursor.moveToFirst()) {
        _result = new FavoriteDataItem();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.contactID = _cursor.getInt(_cursorIndexOfContactID);
        _result.mOwner = _cursor.getString(_cursorIndexOfMOwner);
        _result.name = _cursor.getString(_cursorIndexOfName);
        _result.preferredAddress = _cursor.getString(_cursorIndexOfPreferredAddress);
        _result.preferredAction = _cursor.getInt(_cursorIndexOfPreferredAction);
        _result.imageUri = _cursor.getString(_cursorIndexOfImageUri);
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
  public Flowable<Integer> trackAllChanges() {
    // The UNION with a constant SELECT 1 makes the query yield exactly one row holding 1 even when
    // the table is empty. As a result the Flowable emits 1 on subscription and again after each
    // change to favorites_room, acting as a change tick.
    final String _sql = "\nSELECT 1\nFROM favorites_room\nUNION SELECT 1\nLIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createFlowable(__db, false, new String[]{"favorites_room"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // A missing row or a NULL column maps to a null Integer instead of throwing.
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
  public Flowable<List<Integer>> getContactIds(final String owner) {
    // Unlike the other owner filters this one uses =, so a null owner compares as unknown and only
    // rows with owner '' are returned.
    final String _sql = "\nSELECT contactID\nFROM favorites_room\nWHERE owner = ? OR owner = ''\n";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (owner == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, owner);
    }
    return RxRoom.createFlowable(__db, false, new String[]{"favorites_room"}, new Callable<List<Integer>>() {
      @Override
      public List<Integer> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Integer _item;
            // Each contactID is boxed into an Integer, and a NULL value becomes a null list entry.
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getInt(0);
            }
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
}
