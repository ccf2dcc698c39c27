package com.lanvino.common.controller.im.roomdb;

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

import com.lanvino.common.controller.im.roomdb.entities.ChatRoom;
import com.lanvino.common.controller.im.roomdb.entities.ChatRoomAnonymousMode;
import com.lanvino.common.controller.im.roomdb.entities.ChatRoomNotificationLevel;
import com.lanvino.common.controller.im.roomdb.entities.ChatRoomPassword;
import com.lanvino.common.controller.im.roomdb.entities.ChatRoomState;
import com.lanvino.common.controller.im.roomdb.entities.ChatRoomTypeConverters;
import com.lanvino.common.controller.im.roomdb.entities.ChatType;
import com.lanvino.common.controller.im.roomdb.entities.ChatTypeConverters;
import com.lanvino.common.controller.im.roomdb.entities.Message;
import com.lanvino.common.controller.im.roomdb.entities.MessageReadState;
import com.lanvino.common.controller.im.roomdb.entities.MessageTypeConverters;
import com.lanvino.common.controller.im.v2.Jid;
import com.lanvino.common.util.im.ParticipantsSet;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for the rooms table, with a few read queries on messages. Writes run in their own
 * transaction; Rx queries defer the database read until subscription.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ChatRoomDao_Impl implements ChatRoomDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ChatRoom> __insertionAdapterOfChatRoom;

  private final EntityDeletionOrUpdateAdapter<ChatRoom> __deletionAdapterOfChatRoom;

  private final EntityDeletionOrUpdateAdapter<ChatRoom> __updateAdapterOfChatRoom;

  private final SharedSQLiteStatement __preparedStmtOfUpdateChatTime;

  private final ChatRoomTypeConverters __chatRoomTypeConverters = new ChatRoomTypeConverters();

  private final ChatTypeConverters __chatTypeConverters = new ChatTypeConverters();

  private final MessageTypeConverters __messageTypeConverters = new MessageTypeConverters();

  // All statements and adapters are built once per database instance and reused. The converter
  // instances are plain fields shared by every call.
  public ChatRoomDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChatRoom = new EntityInsertionAdapter<ChatRoom>(__db) {
      @Override
      public String createQuery() {
        // Binding an id of 0 turns into NULL through nullif, so SQLite assigns a fresh rowid; any
        // other id is kept. For example, a room with id 0 gets the next free rowid, while a room
        // with id 7 that already exists has its whole row deleted and rewritten by OR REPLACE, not
        // merged.
        return "INSERT OR REPLACE INTO `rooms` (`id`,`type`,`chatKey`,`jid`,`name`,`description`,`owners`,`members`,`invited`,`password`,`color`,`accountId`,`publicRoom`,`modTime`,`creationTime`,`state`,`joinTime`,`topic`,`notificationsLevel`,`isOpen`,`isModerated`,`isPersistent`,`roomCreator`,`anonymousMode`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatRoom value) {
        // Position 1 feeds nullif(?, 0) above, so an id of 0 here means "assign a new id" rather
        // than storing row 0.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getType());
        // chatKey and jid are written with toString and read back with toJid, so those converter
        // methods must round-trip.
        final String _tmp = __chatRoomTypeConverters.toString(value.getChatKey());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        final String _tmp_1 = __chatRoomTypeConverters.toString(value.getJid());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_1);
        }
        if (value.getName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDescription());
        }
        // Owners, members and invited are each flattened to one text column through the same
        // participants converter and rebuilt with toParticipantsSet on read.
        final String _tmp_2 = __chatRoomTypeConverters.toParticipantsString(value.getOwners());
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_2);
        }
        final String _tmp_3 = __chatRoomTypeConverters.toParticipantsString(value.getMembers());
        if (_tmp_3 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_3);
        }
        final String _tmp_4 = __chatRoomTypeConverters.toParticipantsString(value.getInvited());
        if (_tmp_4 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_4);
        }
        // The password column holds whatever toEncryptedPassword returns, and every read path
        // turns it back with toPlainPassword. The two converter methods must stay inverse to each
        // other, or stored passwords become unreadable.
        final String _tmp_5 = __chatRoomTypeConverters.toEncryptedPassword(value.getPassword());
        if (_tmp_5 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_5);
        }
        stmt.bindLong(11, value.getColor());
        if (value.getAccountId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getAccountId());
        }
        // Booleans are stored as 1 or 0 and read back as "not zero", so any non-zero value in the
        // column reads as true.
        final int _tmp_6 = value.getPublicRoom() ? 1 : 0;
        stmt.bindLong(13, _tmp_6);
        stmt.bindLong(14, value.getModTime());
        stmt.bindLong(15, value.getCreationTime());
        // State, notification level and anonymous mode are stored as converter strings. A
        // converter returning null stores NULL, and the read converters then receive null.
        final String _tmp_7 = __chatRoomTypeConverters.toStateString(value.getState());
        if (_tmp_7 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_7);
        }
        stmt.bindLong(17, value.getJoinTime());
        if (value.getTopic() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getTopic());
        }
        final String _tmp_8 = __chatRoomTypeConverters.toChatRoomNotificationLevelString(value.getNotificationsLevel());
        if (_tmp_8 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_8);
        }
        final int _tmp_9 = value.getOpen() ? 1 : 0;
        stmt.bindLong(20, _tmp_9);
        final int _tmp_10 = value.getModerated() ? 1 : 0;
        stmt.bindLong(21, _tmp_10);
        final int _tmp_11 = value.getPersistent() ? 1 : 0;
        stmt.bindLong(22, _tmp_11);
        if (value.getRoomCreator() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getRoomCreator());
        }
        final String _tmp_12 = __chatRoomTypeConverters.toChatRoomAnonymousModeString(value.getAnonymousMode());
        if (_tmp_12 == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, _tmp_12);
        }
      }
    };
    this.__deletionAdapterOfChatRoom = new EntityDeletionOrUpdateAdapter<ChatRoom>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `rooms` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatRoom value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfChatRoom = new EntityDeletionOrUpdateAdapter<ChatRoom>(__db) {
      @Override
      public String createQuery() {
        // Twenty-five placeholders: the first 24 set every column in the same order as the insert,
        // and the 25th is the WHERE id. If no row has that id, nothing changes and no error is
        // raised. OR ABORT only applies when a constraint fails.
        return "UPDATE OR ABORT `rooms` SET `id` = ?,`type` = ?,`chatKey` = ?,`jid` = ?,`name` = ?,`description` = ?,`owners` = ?,`members` = ?,`invited` = ?,`password` = ?,`color` = ?,`accountId` = ?,`publicRoom` = ?,`modTime` = ?,`creationTime` = ?,`state` = ?,`joinTime` = ?,`topic` = ?,`notificationsLevel` = ?,`isOpen` = ?,`isModerated` = ?,`isPersistent` = ?,`roomCreator` = ?,`anonymousMode` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatRoom value) {
        // Column order and converters must match the insert adapter exactly. A field converted
        // differently here than on insert would read back differently after an update.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getType());
        final String _tmp = __chatRoomTypeConverters.toString(value.getChatKey());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        final String _tmp_1 = __chatRoomTypeConverters.toString(value.getJid());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_1);
        }
        if (value.getName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDescription());
        }
        final String _tmp_2 = __chatRoomTypeConverters.toParticipantsString(value.getOwners());
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_2);
        }
        final String _tmp_3 = __chatRoomTypeConverters.toParticipantsString(value.getMembers());
        if (_tmp_3 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_3);
        }
        final String _tmp_4 = __chatRoomTypeConverters.toParticipantsString(value.getInvited());
        if (_tmp_4 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_4);
        }
        final String _tmp_5 = __chatRoomTypeConverters.toEncryptedPassword(value.getPassword());
        if (_tmp_5 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_5);
        }
        stmt.bindLong(11, value.getColor());
        if (value.getAccountId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getAccountId());
        }
        final int _tmp_6 = value.getPublicRoom() ? 1 : 0;
        stmt.bindLong(13, _tmp_6);
        stmt.bindLong(14, value.getModTime());
        stmt.bindLong(15, value.getCreationTime());
        final String _tmp_7 = __chatRoomTypeConverters.toStateString(value.getState());
        if (_tmp_7 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_7);
        }
        stmt.bindLong(17, value.getJoinTime());
        if (value.getTopic() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getTopic());
        }
        final String _tmp_8 = __chatRoomTypeConverters.toChatRoomNotificationLevelString(value.getNotificationsLevel());
        if (_tmp_8 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_8);
        }
        final int _tmp_9 = value.getOpen() ? 1 : 0;
        stmt.bindLong(20, _tmp_9);
        final int _tmp_10 = value.getModerated() ? 1 : 0;
        stmt.bindLong(21, _tmp_10);
        final int _tmp_11 = value.getPersistent() ? 1 : 0;
        stmt.bindLong(22, _tmp_11);
        if (value.getRoomCreator() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getRoomCreator());
        }
        final String _tmp_12 = __chatRoomTypeConverters.toChatRoomAnonymousModeString(value.getAnonymousMode());
        if (_tmp_12 == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, _tmp_12);
        }
        // The 25th argument is the WHERE key. It must be the same id bound at position 1, or the
        // statement would move the row to a different id.
        stmt.bindLong(25, value.getId());
      }
    };
    this.__preparedStmtOfUpdateChatTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE rooms SET modTime = ? WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insertRoom(final ChatRoom room) {
    // Blocking DAO calls refuse to run inside a Room suspending transaction. They open their own
    // transaction, and setTransactionSuccessful must run before endTransaction or the write is
    // rolled back.
    __db.assertNotSuspendingTransaction();
    // Commits only if no exception escaped; endTransaction in finally rolls back otherwise.
    __db.beginTransaction();
    try {
      // Returns the rowid SQLite used. For an unsaved room with id 0 this is the newly assigned
      // id, and for a replaced row it is the room's own id. The passed ChatRoom object is not
      // updated with it.
      long _result = __insertionAdapterOfChatRoom.insertAndReturnId(room);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteRoom(final ChatRoom chatRoom) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows deleted: 1 for an existing id, 0 when the room is not
      // stored. Only the id of chatRoom is used.
      _total += __deletionAdapterOfChatRoom.handle(chatRoom);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateChatRoom(final ChatRoom chatRoom) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected-row count is dropped, so callers cannot tell whether a row was updated.
      __updateAdapterOfChatRoom.handle(chatRoom);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateChatTime(final long modTime, final long roomId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is reused across calls. It is bound before the transaction and released
    // in finally after the transaction ends, so it is handed back even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateChatTime.acquire();
    int _argIndex = 1;
    // Argument 1 is modTime and 2 is the room id, matching "SET modTime = ? WHERE id = ?".
    // Swapping them would write the id into modTime.
    _stmt.bindLong(_argIndex, modTime);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, roomId);
    __db.beginTransaction();
    try {
      // An unknown roomId updates zero rows silently.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateChatTime.release(_stmt);
    }
  }

  @Override
  public Single<List<ChatRoom>> getAllRooms(final List<Integer> types) {
    // The IN list is built with one placeholder per element of types, so the SQL text changes with
    // the list size. An empty list produces "IN ()", which SQLite accepts and which matches no
    // rows.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM rooms WHERE type IN (");
    final int _inputSize = types.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // Newest modTime first. updateChatTime is what moves a room up this order.
    _stringBuilder.append(") ORDER BY modTime DESC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Integer _item : types) {
      // A null element binds NULL, which never equals a type in an IN test, so it adds no rows.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The query runs when the Single is subscribed, not when this method is called; the arguments
    // are bound now.
    return RxRoom.createSingle(new Callable<List<ChatRoom>>() {
      @Override
      public List<ChatRoom> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfChatKey = CursorUtil.getColumnIndexOrThrow(_cursor, "chatKey");
          final int _cursorIndexOfJid = CursorUtil.getColumnIndexOrThrow(_cursor, "jid");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfOwners = CursorUtil.getColumnIndexOrThrow(_cursor, "owners");
          final int _cursorIndexOfMembers = CursorUtil.getColumnIndexOrThrow(_cursor, "members");
          final int _cursorIndexOfInvited = CursorUtil.getColumnIndexOrThrow(_cursor, "invited");
          final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
          final int _cursorIndexOfPublicRoom = CursorUtil.getColumnIndexOrThrow(_cursor, "publicRoom");
          final int _cursorIndexOfModTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modTime");
          final int _cursorIndexOfCreationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "creationTime");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfJoinTime = CursorUtil.getColumnIndexOrThrow(_cursor, "joinTime");
          final int _cursorIndexOfTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "topic");
          final int _cursorIndexOfNotificationsLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationsLevel");
          final int _cursorIndexOfOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "isOpen");
          final int _cursorIndexOfModerated = CursorUtil.getColumnIndexOrThrow(_cursor, "isModerated");
          final int _cursorIndexOfPersistent = CursorUtil.getColumnIndexOrThrow(_cursor, "isPersistent");
          final int _cursorIndexOfRoomCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "roomCreator");
          final int _cursorIndexOfAnonymousMode = CursorUtil.getColumnIndexOrThrow(_cursor, "anonymousMode");
          // getCount sizes the list up front; an empty cursor yields an empty list, never null.
          final List<ChatRoom> _result = new ArrayList<ChatRoom>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ChatRoom _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpType;
            _tmpType = _cursor.getLong(_cursorIndexOfType);
            final Jid _tmpChatKey;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfChatKey);
            _tmpChatKey = __chatRoomTypeConverters.toJid(_tmp);
            final Jid _tmpJid;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfJid);
            _tmpJid = __chatRoomTypeConverters.toJid(_tmp_1);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final ParticipantsSet _tmpOwners;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfOwners);
            _tmpOwners = __chatRoomTypeConverters.toParticipantsSet(_tmp_2);
            final ParticipantsSet _tmpMembers;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfMembers);
            _tmpMembers = __chatRoomTypeConverters.toParticipantsSet(_tmp_3);
            final ParticipantsSet _tmpInvited;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfInvited);
            _tmpInvited = __chatRoomTypeConverters.toParticipantsSet(_tmp_4);
            final ChatRoomPassword _tmpPassword;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfPassword);
            // Reverses toEncryptedPassword from the write path; a stored NULL is passed to the
            // converter as null.
            _tmpPassword = __chatRoomTypeConverters.toPlainPassword(_tmp_5);
            final int _tmpColor;
            _tmpColor = _cursor.getInt(_cursorIndexOfColor);
            final String _tmpAccountId;
            _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
            final boolean _tmpPublicRoom;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfPublicRoom);
            // Any non-zero integer counts as true; NULL reads as 0 and so as false.
            _tmpPublicRoom = _tmp_6 != 0;
            final long _tmpModTime;
            _tmpModTime = _cursor.getLong(_cursorIndexOfModTime);
            final long _tmpCreationTime;
            _tmpCreationTime = _cursor.getLong(_cursorIndexOfCreationTime);
            final ChatRoomState _tmpState;
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfState);
            _tmpState = __chatRoomTypeConverters.toChatRoomState(_tmp_7);
            final long _tmpJoinTime;
            _tmpJoinTime = _cursor.getLong(_cursorIndexOfJoinTime);
            final String _tmpTopic;
            _tmpTopic = _cursor.getString(_cursorIndexOfTopic);
            final ChatRoomNotificationLevel _tmpNotificationsLevel;
            final String _tmp_8;
            _tmp_8 = _cursor.getString(_cursorIndexOfNotificationsLevel);
            _tmpNotificationsLevel = __chatRoomTypeConverters.toChatRoomNotificationsLevel(_tmp_8);
            final boolean _tmpOpen;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfOpen);
            _tmpOpen = _tmp_9 != 0;
            final boolean _tmpModerated;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfModerated);
            _tmpModerated = _tmp_10 != 0;
            final boolean _tmpPersistent;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfPersistent);
            _tmpPersistent = _tmp_11 != 0;
            final String _tmpRoomCreator;
            _tmpRoomCreator = _cursor.getString(_cursorIndexOfRoomCreator);
            final ChatRoomAnonymousMode _tmpAnonymousMode;
            final String _tmp_12;
            _tmp_12 = _cursor.getString(_cursorIndexOfAnonymousMode);
            _tmpAnonymousMode = __chatRoomTypeConverters.toChatRoomAnonymousMode(_tmp_12);
            // The constructor arguments follow the column order of the table; the id is whatever
            // SQLite stored, never 0 for a row created through insertRoom.
            _item = new ChatRoom(_tmpId,_tmpType,_tmpChatKey,_tmpJid,_tmpName,_tmpDescription,_tmpOwners,_tmpMembers,_tmpInvited,_tmpPassword,_tmpColor,_tmpAccountId,_tmpPublicRoom,_tmpModTime,_tmpCreationTime,_tmpState,_tmpJoinTime,_tmpTopic,_tmpNotificationsLevel,_tmpOpen,_tmpModerated,_tmpPersistent,_tmpRoomCreator,_tmpAnonymousMode);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query object is handed back only when this callable is finalized, so the same bound
      // statement serves every subscription to the returned Single.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public ChatRoom getRoom(final long id) {
    // With IS and a bound long the match behaves like =. No row gives null.
    final String _sql = "SELECT * FROM rooms WHERE id IS ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfChatKey = CursorUtil.getColumnIndexOrThrow(_cursor, "chatKey");
      final int _cursorIndexOfJid = CursorUtil.getColumnIndexOrThrow(_cursor, "jid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfOwners = CursorUtil.getColumnIndexOrThrow(_cursor, "owners");
      final int _cursorIndexOfMembers = CursorUtil.getColumnIndexOrThrow(_cursor, "members");
      final int _cursorIndexOfInvited = CursorUtil.getColumnIndexOrThrow(_cursor, "invited");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
      final int _cursorIndexOfPublicRoom = CursorUtil.getColumnIndexOrThrow(_cursor, "publicRoom");
      final int _cursorIndexOfModTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modTime");
      final int _cursorIndexOfCreationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "creationTime");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfJoinTime = CursorUtil.getColumnIndexOrThrow(_cursor, "joinTime");
      final int _cursorIndexOfTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "topic");
      final int _cursorIndexOfNotificationsLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationsLevel");
      final int _cursorIndexOfOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "isOpen");
      final int _cursorIndexOfModerated = CursorUtil.getColumnIndexOrThrow(_cursor, "isModerated");
      final int _cursorIndexOfPersistent = CursorUtil.getColumnIndexOrThrow(_cursor, "isPersistent");
      final int _cursorIndexOfRoomCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "roomCreator");
      final int _cursorIndexOfAnonymousMode = CursorUtil.getColumnIndexOrThrow(_cursor, "anonymousMode");
      final ChatRoom _result;
      // Only the first row is used; an empty cursor yields null rather than an exception.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpType;
        _tmpType = _cursor.getLong(_cursorIndexOfType);
        final Jid _tmpChatKey;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfChatKey);
        _tmpChatKey = __chatRoomTypeConverters.toJid(_tmp);
        final Jid _tmpJid;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfJid);
        _tmpJid = __chatRoomTypeConverters.toJid(_tmp_1);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final ParticipantsSet _tmpOwners;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfOwners);
        _tmpOwners = __chatRoomTypeConverters.toParticipantsSet(_tmp_2);
        final ParticipantsSet _tmpMembers;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfMembers);
        _tmpMembers = __chatRoomTypeConverters.toParticipantsSet(_tmp_3);
        final ParticipantsSet _tmpInvited;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfInvited);
        _tmpInvited = __chatRoomTypeConverters.toParticipantsSet(_tmp_4);
        final ChatRoomPassword _tmpPassword;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfPassword);
        _tmpPassword = __chatRoomTypeConverters.toPlainPassword(_tmp_5);
        final int _tmpColor;
        _tmpColor = _cursor.getInt(_cursorIndexOfColor);
        final String _tmpAccountId;
        _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
        final boolean _tmpPublicRoom;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfPublicRoom);
        _tmpPublicRoom = _tmp_6 != 0;
        final long _tmpModTime;
        _tmpModTime = _cursor.getLong(_cursorIndexOfModTime);
        final long _tmpCreationTime;
        _tmpCreationTime = _cursor.getLong(_cursorIndexOfCreationTime);
        final ChatRoomState _tmpState;
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfState);
        _tmpState = __chatRoomTypeConverters.toChatRoomState(_tmp_7);
        final long _tmpJoinTime;
        _tmpJoinTime = _cursor.getLong(_cursorIndexOfJoinTime);
        final String _tmpTopic;
        _tmpTopic = _cursor.getString(_cursorIndexOfTopic);
        final ChatRoomNotificationLevel _tmpNotificationsLevel;
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfNotificationsLevel);
        _tmpNotificationsLevel = __chatRoomTypeConverters.toChatRoomNotificationsLevel(_tmp_8);
        final boolean _tmpOpen;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfOpen);
        _tmpOpen = _tmp_9 != 0;
        final boolean _tmpModerated;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfModerated);
        _tmpModerated = _tmp_10 != 0;
        final boolean _tmpPersistent;
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfPersistent);
        _tmpPersistent = _tmp_11 != 0;
        final String _tmpRoomCreator;
        _tmpRoomCreator = _cursor.getString(_cursorIndexOfRoomCreator);
        final ChatRoomAnonymousMode _tmpAnonymousMode;
        final String _tmp_12;
        _tmp_12 = _cursor.getString(_cursorIndexOfAnonymousMode);
        _tmpAnonymousMode = __chatRoomTypeConverters.toChatRoomAnonymousMode(_tmp_12);
        _result = new ChatRoom(_tmpId,_tmpType,_tmpChatKey,_tmpJid,_tmpName,_tmpDescription,_tmpOwners,_tmpMembers,_tmpInvited,_tmpPassword,_tmpColor,_tmpAccountId,_tmpPublicRoom,_tmpModTime,_tmpCreationTime,_tmpState,_tmpJoinTime,_tmpTopic,_tmpNotificationsLevel,_tmpOpen,_tmpModerated,_tmpPersistent,_tmpRoomCreator,_tmpAnonymousMode);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query object is released, and both happen on every path,
      // including a converter throwing mid-row.
      _cursor.close();
      _statement.release();
    }
  }

  // The result is the count of rooms with this id and is re-emitted whenever the rooms table
  // changes, so observers see it go from 0 to a positive value on insert and back on delete.
  @Override
  public Flowable<Integer> getRoomExistsFlowable(final long id) {
    final String _sql = "\n"
            + "        SELECT COUNT(*) \n"
            + "        FROM rooms \n"
            + "        WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // The first argument false means the query is not wrapped in a transaction. The "rooms" table
    // list decides which writes trigger a re-query.
    return RxRoom.createFlowable(__db, false, new String[]{"rooms"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if(_cursor.moveToFirst()) {
            // COUNT is never NULL, so this emits an integer for every change.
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

  // Emits the full id list again after every change to rooms, in no set order since there is no
  // ORDER BY.
  @Override
  public Flowable<List<Long>> getRoomIds() {
    final String _sql = "\n"
            + "SELECT id \n"
            + "FROM rooms";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createFlowable(__db, false, new String[]{"rooms"}, new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Long _item;
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getLong(0);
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

  @Override
  public Flowable<List<ChatRoom>> getRoomsByName(final String roomName) {
    final String _sql = "\n"
            + "        SELECT * \n"
            + "        FROM rooms \n"
            + "        WHERE name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL, and "name = NULL" is never true in SQL, so a null roomName always
    // yields an empty list. The IS form used by the lookup methods would behave differently.
    if (roomName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, roomName);
    }
    return RxRoom.createFlowable(__db, false, new String[]{"rooms"}, new Callable<List<ChatRoom>>() {
      @Override
      public List<ChatRoom> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfChatKey = CursorUtil.getColumnIndexOrThrow(_cursor, "chatKey");
          final int _cursorIndexOfJid = CursorUtil.getColumnIndexOrThrow(_cursor, "jid");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfOwners = CursorUtil.getColumnIndexOrThrow(_cursor, "owners");
          final int _cursorIndexOfMembers = CursorUtil.getColumnIndexOrThrow(_cursor, "members");
          final int _cursorIndexOfInvited = CursorUtil.getColumnIndexOrThrow(_cursor, "invited");
          final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
          final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
          final int _cursorIndexOfPublicRoom = CursorUtil.getColumnIndexOrThrow(_cursor, "publicRoom");
          final int _cursorIndexOfModTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modTime");
          final int _cursorIndexOfCreationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "creationTime");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfJoinTime = CursorUtil.getColumnIndexOrThrow(_cursor, "joinTime");
          final int _cursorIndexOfTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "topic");
          final int _cursorIndexOfNotificationsLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationsLevel");
          final int _cursorIndexOfOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "isOpen");
          final int _cursorIndexOfModerated = CursorUtil.getColumnIndexOrThrow(_cursor, "isModerated");
          final int _cursorIndexOfPersistent = CursorUtil.getColumnIndexOrThrow(_cursor, "isPersistent");
          final int _cursorIndexOfRoomCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "roomCreator");
          final int _cursorIndexOfAnonymousMode = CursorUtil.getColumnIndexOrThrow(_cursor, "anonymousMode");
          final List<ChatRoom> _result = new ArrayList<ChatRoom>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ChatRoom _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpType;
            _tmpType = _cursor.getLong(_cursorIndexOfType);
            final Jid _tmpChatKey;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfChatKey);
            _tmpChatKey = __chatRoomTypeConverters.toJid(_tmp);
            final Jid _tmpJid;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfJid);
            _tmpJid = __chatRoomTypeConverters.toJid(_tmp_1);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final ParticipantsSet _tmpOwners;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfOwners);
            _tmpOwners = __chatRoomTypeConverters.toParticipantsSet(_tmp_2);
            final ParticipantsSet _tmpMembers;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfMembers);
            _tmpMembers = __chatRoomTypeConverters.toParticipantsSet(_tmp_3);
            final ParticipantsSet _tmpInvited;
            final String _tmp_4;
            _tmp_4 = _cursor.getString(_cursorIndexOfInvited);
            _tmpInvited = __chatRoomTypeConverters.toParticipantsSet(_tmp_4);
            final ChatRoomPassword _tmpPassword;
            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfPassword);
            _tmpPassword = __chatRoomTypeConverters.toPlainPassword(_tmp_5);
            final int _tmpColor;
            _tmpColor = _cursor.getInt(_cursorIndexOfColor);
            final String _tmpAccountId;
            _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
            final boolean _tmpPublicRoom;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfPublicRoom);
            _tmpPublicRoom = _tmp_6 != 0;
            final long _tmpModTime;
            _tmpModTime = _cursor.getLong(_cursorIndexOfModTime);
            final long _tmpCreationTime;
            _tmpCreationTime = _cursor.getLong(_cursorIndexOfCreationTime);
            final ChatRoomState _tmpState;
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfState);
            _tmpState = __chatRoomTypeConverters.toChatRoomState(_tmp_7);
            final long _tmpJoinTime;
            _tmpJoinTime = _cursor.getLong(_cursorIndexOfJoinTime);
            final String _tmpTopic;
            _tmpTopic = _cursor.getString(_cursorIndexOfTopic);
            final ChatRoomNotificationLevel _tmpNotificationsLevel;
            final String _tmp_8;
            _tmp_8 = _cursor.getString(_cursorIndexOfNotificationsLevel);
            _tmpNotificationsLevel = __chatRoomTypeConverters.toChatRoomNotificationsLevel(_tmp_8);
            final boolean _tmpOpen;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfOpen);
            _tmpOpen = _tmp_9 != 0;
            final boolean _tmpModerated;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfModerated);
            _tmpModerated = _tmp_10 != 0;
            final boolean _tmpPersistent;
            final int _tmp_11;
            _tmp_11 = _cursor.getInt(_cursorIndexOfPersistent);
            _tmpPersistent = _tmp_11 != 0;
            final String _tmpRoomCreator;
            _tmpRoomCreator = _cursor.getString(_cursorIndexOfRoomCreator);
            final ChatRoomAnonymousMode _tmpAnonymousMode;
            final String _tmp_12;
            _tmp_12 = _cursor.getString(_cursorIndexOfAnonymousMode);
            _tmpAnonymousMode = __chatRoomTypeConverters.toChatRoomAnonymousMode(_tmp_12);
            _item = new ChatRoom(_tmpId,_tmpType,_tmpChatKey,_tmpJid,_tmpName,_tmpDescription,_tmpOwners,_tmpMembers,_tmpInvited,_tmpPassword,_tmpColor,_tmpAccountId,_tmpPublicRoom,_tmpModTime,_tmpCreationTime,_tmpState,_tmpJoinTime,_tmpTopic,_tmpNotificationsLevel,_tmpOpen,_tmpModerated,_tmpPersistent,_tmpRoomCreator,_tmpAnonymousMode);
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
  public Flowable<Integer> trackAllRoomChanges() {
    // The UNION with a constant SELECT 1 makes the query return exactly one row holding 1, even
    // when rooms is empty. LIMIT 1 caps it after UNION removes the duplicate. The value carries no
    // data; what matters is that the flowable re-runs and emits on every change to the rooms
    // table.
    final String _sql = "\n"
            + "        SELECT 1\n"
            + "        FROM rooms\n"
            + "        UNION SELECT 1\n"
            + "        LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Observing the "rooms" table means any insert, update or delete on rooms triggers a fresh
    // query and emission, whatever row changed.
    return RxRoom.createFlowable(__db, false, new String[]{"rooms"}, new Callable<Integer>() {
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
  public ChatRoom getRoomByRoomKey(final String roomKey) {
    // IS, unlike =, matches NULL. A null roomKey therefore finds a room whose chatKey is NULL
    // instead of matching nothing.
    final String _sql = "SELECT * FROM rooms WHERE chatKey IS ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (roomKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, roomKey);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfChatKey = CursorUtil.getColumnIndexOrThrow(_cursor, "chatKey");
      final int _cursorIndexOfJid = CursorUtil.getColumnIndexOrThrow(_cursor, "jid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfOwners = CursorUtil.getColumnIndexOrThrow(_cursor, "owners");
      final int _cursorIndexOfMembers = CursorUtil.getColumnIndexOrThrow(_cursor, "members");
      final int _cursorIndexOfInvited = CursorUtil.getColumnIndexOrThrow(_cursor, "invited");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
      final int _cursorIndexOfPublicRoom = CursorUtil.getColumnIndexOrThrow(_cursor, "publicRoom");
      final int _cursorIndexOfModTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modTime");
      final int _cursorIndexOfCreationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "creationTime");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfJoinTime = CursorUtil.getColumnIndexOrThrow(_cursor, "joinTime");
      final int _cursorIndexOfTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "topic");
      final int _cursorIndexOfNotificationsLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationsLevel");
      final int _cursorIndexOfOpen = CursorUtil.getColumnIndexOrThrow(_cursor, "isOpen");
      final int _cursorIndexOfModerated = CursorUtil.getColumnIndexOrThrow(_cursor, "isModerated");
      final int _cursorIndexOfPersistent = CursorUtil.getColumnIndexOrThrow(_cursor, "isPersistent");
      final int _cursorIndexOfRoomCreator = CursorUtil.getColumnIndexOrThrow(_cursor, "roomCreator");
      final int _cursorIndexOfAnonymousMode = CursorUtil.getColumnIndexOrThrow(_cursor, "anonymousMode");
      final ChatRoom _result;
      // Only the first row is read. If several rooms share a chatKey, which one comes back is not
      // fixed, because there is no ORDER BY. No match returns null.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpType;
        _tmpType = _cursor.getLong(_cursorIndexOfType);
        final Jid _tmpChatKey;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfChatKey);
        _tmpChatKey = __chatRoomTypeConverters.toJid(_tmp);
        final Jid _tmpJid;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfJid);
        _tmpJid = __chatRoomTypeConverters.toJid(_tmp_1);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final ParticipantsSet _tmpOwners;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfOwners);
        _tmpOwners = __chatRoomTypeConverters.toParticipantsSet(_tmp_2);
        final ParticipantsSet _tmpMembers;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfMembers);
        _tmpMembers = __chatRoomTypeConverters.toParticipantsSet(_tmp_3);
        final ParticipantsSet _tmpInvited;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfInvited);
        _tmpInvited = __chatRoomTypeConverters.toParticipantsSet(_tmp_4);
        final ChatRoomPassword _tmpPassword;
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfPassword);
        _tmpPassword = __chatRoomTypeConverters.toPlainPassword(_tmp_5);
        final int _tmpColor;
        _tmpColor = _cursor.getInt(_cursorIndexOfColor);
        final String _tmpAccountId;
        _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
        final boolean _tmpPublicRoom;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfPublicRoom);
        _tmpPublicRoom = _tmp_6 != 0;
        final long _tmpModTime;
        _tmpModTime = _cursor.getLong(_cursorIndexOfModTime);
        final long _tmpCreationTime;
        _tmpCreationTime = _cursor.getLong(_cursorIndexOfCreationTime);
        final ChatRoomState _tmpState;
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfState);
        _tmpState = __chatRoomTypeConverters.toChatRoomState(_tmp_7);
        final long _tmpJoinTime;
        _tmpJoinTime = _cursor.getLong(_cursorIndexOfJoinTime);
        final String _tmpTopic;
        _tmpTopic = _cursor.getString(_cursorIndexOfTopic);
        final ChatRoomNotificationLevel _tmpNotificationsLevel;
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfNotificationsLevel);
        _tmpNotificationsLevel = __chatRoomTypeConverters.toChatRoomNotificationsLevel(_tmp_8);
        final boolean _tmpOpen;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfOpen);
        _tmpOpen = _tmp_9 != 0;
        final boolean _tmpModerated;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfModerated);
        _tmpModerated = _tmp_10 != 0;
        final boolean _tmpPersistent;
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfPersistent);
        _tmpPersistent = _tmp_11 != 0;
        final String _tmpRoomCreator;
        _tmpRoomCreator = _cursor.getString(_cursorIndexOfRoomCreator);
        final ChatRoomAnonymousMode _tmpAnonymousMode;
        final String _tmp_12;
        _tmp_12 = _cursor.getString(_cursorIndexOfAnonymousMode);
        _tmpAnonymousMode = __chatRoomTypeConverters.toChatRoomAnonymousMode(_tmp_12);
        _result = new ChatRoom(_tmpId,_tmpType,_tmpChatKey,_tmpJid,_tmpName,_tmpDescription,_tmpOwners,_tmpMembers,_tmpInvited,_tmpPassword,_tmpColor,_tmpAccountId,_tmpPublicRoom,_tmpModTime,_tmpCreationTime,_tmpState,_tmpJoinTime,_tmpTopic,_tmpNotificationsLevel,_tmpOpen,_tmpModerated,_tmpPersistent,_tmpRoomCreator,_tmpAnonymousMode);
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
  public Single<Integer> getNumberOfUnreadMessagesForChatRoom(final long roomId) {
    // COUNT always returns one non-null row, 0 when nothing matches. "read != 1" also skips rows
    // whose read is NULL, because a comparison with NULL is not true. The status and chat values
    // are literals and must match what the message writers store.
    final String _sql = "SELECT COUNT(status) FROM messages WHERE status IN (10, 12, 20) AND read != 1 AND chatId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, roomId);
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
          // RxRoom singles signal a missing value by failing with EmptyResultSetException rather
          // than emitting null.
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

  @Override
  public Single<List<Message>> getUnreadNotSwipedMessagesForChatRooms() {
    // Unlike the per-room unread queries, this uses the status set (10, 20) and read = 0, not read
    // != 1. Rows with other non-1 read values are left out here but counted there. The chatType is
    // the literal -10 rather than a bound value.
    final String _sql = "SELECT * FROM messages WHERE status IN (10, 20) AND chatType = -10 AND read = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<Message>>() {
      @Override
      public List<Message> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chatId");
          final int _cursorIndexOfChatType = CursorUtil.getColumnIndexOrThrow(_cursor, "chatType");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfCreationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "creationTime");
          final int _cursorIndexOfModificationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modificationTime");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
          final int _cursorIndexOfIsFileUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "isFileUpload");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
          final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
          final int _cursorIndexOfRemoteAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteAddress");
          final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Message _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpChatId;
            _tmpChatId = _cursor.getLong(_cursorIndexOfChatId);
            final ChatType _tmpChatType;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfChatType);
            _tmpChatType = __chatTypeConverters.toChatType(_tmp);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final long _tmpCreationTime;
            _tmpCreationTime = _cursor.getLong(_cursorIndexOfCreationTime);
            final long _tmpModificationTime;
            _tmpModificationTime = _cursor.getLong(_cursorIndexOfModificationTime);
            final String _tmpText;
            _tmpText = _cursor.getString(_cursorIndexOfText);
            final String _tmpExternalId;
            _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
            final boolean _tmpIsFileUpload;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsFileUpload);
            _tmpIsFileUpload = _tmp_1 != 0;
            final String _tmpFilePath;
            _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            final MessageReadState _tmpRead;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfRead);
            // The read column is an integer mapped back through the message converter. The read
            // filters above compare the raw integer, not the mapped value.
            _tmpRead = __messageTypeConverters.toChatRoomState(_tmp_2);
            final String _tmpRemoteAddress;
            _tmpRemoteAddress = _cursor.getString(_cursorIndexOfRemoteAddress);
            // Message fields are read in table column order. The chat type and read state go
            // through converters; status stays a raw integer.
            _item = new Message(_tmpId,_tmpChatId,_tmpChatType,_tmpStatus,_tmpCreationTime,_tmpModificationTime,_tmpText,_tmpExternalId,_tmpIsFileUpload,_tmpFilePath,_tmpRead,_tmpRemoteAddress);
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
  public List<Message> getUnreadNotSwipedGroupChatMessages(final ChatType chatType) {
    // Same filter as the no-argument variant, except the chat type is bound from the argument
    // instead of fixed at -10.
    final String _sql = "\n"
            + "SELECT * \n"
            + "FROM messages \n"
            + "WHERE status IN (10, 20) \n"
            + "  AND chatType = ? \n"
            + "  AND read = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The enum is stored as its integer id, so the bound value must come from the same converter
    // that writes the column.
    final int _tmp = __chatTypeConverters.toChatTypeId(chatType);
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chatId");
      final int _cursorIndexOfChatType = CursorUtil.getColumnIndexOrThrow(_cursor, "chatType");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfCreationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "creationTime");
      final int _cursorIndexOfModificationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modificationTime");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
      final int _cursorIndexOfIsFileUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "isFileUpload");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      final int _cursorIndexOfRemoteAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteAddress");
      // Runs synchronously on the calling thread; an empty result is an empty list.
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Message _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpChatId;
        _tmpChatId = _cursor.getLong(_cursorIndexOfChatId);
        final ChatType _tmpChatType;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfChatType);
        _tmpChatType = __chatTypeConverters.toChatType(_tmp_1);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final long _tmpCreationTime;
        _tmpCreationTime = _cursor.getLong(_cursorIndexOfCreationTime);
        final long _tmpModificationTime;
        _tmpModificationTime = _cursor.getLong(_cursorIndexOfModificationTime);
        final String _tmpText;
        _tmpText = _cursor.getString(_cursorIndexOfText);
        final String _tmpExternalId;
        _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
        final boolean _tmpIsFileUpload;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsFileUpload);
        _tmpIsFileUpload = _tmp_2 != 0;
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        final MessageReadState _tmpRead;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfRead);
        _tmpRead = __messageTypeConverters.toChatRoomState(_tmp_3);
        final String _tmpRemoteAddress;
        _tmpRemoteAddress = _cursor.getString(_cursorIndexOfRemoteAddress);
        _item = new Message(_tmpId,_tmpChatId,_tmpChatType,_tmpStatus,_tmpCreationTime,_tmpModificationTime,_tmpText,_tmpExternalId,_tmpIsFileUpload,_tmpFilePath,_tmpRead,_tmpRemoteAddress);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Single<List<Message>> getUnreadMessagesForChatRoom(final long roomId) {
    // Same filter as the unread count above, so for the same roomId the list size equals that
    // count.
    final String _sql = "\n"
            + "SELECT * \n"
            + "FROM messages \n"
            + "WHERE status IN (10, 12, 20) \n"
            + "  AND read != 1 \n"
            + "  AND chatId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, roomId);
    return RxRoom.createSingle(new Callable<List<Message>>() {
      @Override
      public List<Message> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chatId");
          final int _cursorIndexOfChatType = CursorUtil.getColumnIndexOrThrow(_cursor, "chatType");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfCreationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "creationTime");
          final int _cursorIndexOfModificationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modificationTime");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
          final int _cursorIndexOfIsFileUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "isFileUpload");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
          final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
          final int _cursorIndexOfRemoteAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteAddress");
          final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Message _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpChatId;
            _tmpChatId = _cursor.getLong(_cursorIndexOfChatId);
            final ChatType _tmpChatType;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfChatType);
            _tmpChatType = __chatTypeConverters.toChatType(_tmp);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final long _tmpCreationTime;
            _tmpCreationTime = _cursor.getLong(_cursorIndexOfCreationTime);
            final long _tmpModificationTime;
            _tmpModificationTime = _cursor.getLong(_cursorIndexOfModificationTime);
            final String _tmpText;
            _tmpText = _cursor.getString(_cursorIndexOfText);
            final String _tmpExternalId;
            _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
            final boolean _tmpIsFileUpload;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsFileUpload);
            _tmpIsFileUpload = _tmp_1 != 0;
            final String _tmpFilePath;
            _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            final MessageReadState _tmpRead;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfRead);
            _tmpRead = __messageTypeConverters.toChatRoomState(_tmp_2);
            final String _tmpRemoteAddress;
            _tmpRemoteAddress = _cursor.getString(_cursorIndexOfRemoteAddress);
            _item = new Message(_tmpId,_tmpChatId,_tmpChatType,_tmpStatus,_tmpCreationTime,_tmpModificationTime,_tmpText,_tmpExternalId,_tmpIsFileUpload,_tmpFilePath,_tmpRead,_tmpRemoteAddress);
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
  public List<Message> getTextMessagesForChatRoomWithErrorStatus(final long chatId,
      final int[] errorStatuses) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("\n");
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" ");
    _stringBuilder.append("\n");
    _stringBuilder.append("FROM messages ");
    _stringBuilder.append("\n");
    _stringBuilder.append("WHERE status in (");
    // Placeholders are numbered with the statuses first and chatId last. For example, three
    // statuses take ?1 to ?3 and chatId takes ?4, so _argCount is 4. An empty array leaves "in
    // ()", which matches nothing.
    final int _inputSize = errorStatuses.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ");
    _stringBuilder.append("\n");
    _stringBuilder.append("  AND chatId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" ");
    _stringBuilder.append("\n");
    // The chat type is fixed in the SQL text; only statuses and chatId vary.
    _stringBuilder.append("  AND chatType = -10 ");
    _stringBuilder.append("\n");
    // Oldest modification first, so callers process these messages in the order they were last
    // touched.
    _stringBuilder.append("ORDER BY modificationTime ASC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = _inputSize + 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int _item : errorStatuses) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    // Set explicitly rather than relying on the loop counter, so chatId always lands right after
    // the last status placeholder.
    _argIndex = _inputSize + 1;
    _statement.bindLong(_argIndex, chatId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chatId");
      final int _cursorIndexOfChatType = CursorUtil.getColumnIndexOrThrow(_cursor, "chatType");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfCreationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "creationTime");
      final int _cursorIndexOfModificationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modificationTime");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfExternalId = CursorUtil.getColumnIndexOrThrow(_cursor, "externalId");
      final int _cursorIndexOfIsFileUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "isFileUpload");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      final int _cursorIndexOfRemoteAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteAddress");
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Message _item_1;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpChatId;
        _tmpChatId = _cursor.getLong(_cursorIndexOfChatId);
        final ChatType _tmpChatType;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfChatType);
        _tmpChatType = __chatTypeConverters.toChatType(_tmp);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final long _tmpCreationTime;
        _tmpCreationTime = _cursor.getLong(_cursorIndexOfCreationTime);
        final long _tmpModificationTime;
        _tmpModificationTime = _cursor.getLong(_cursorIndexOfModificationTime);
        final String _tmpText;
        _tmpText = _cursor.getString(_cursorIndexOfText);
        final String _tmpExternalId;
        _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
        final boolean _tmpIsFileUpload;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFileUpload);
        _tmpIsFileUpload = _tmp_1 != 0;
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        final MessageReadState _tmpRead;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfRead);
        _tmpRead = __messageTypeConverters.toChatRoomState(_tmp_2);
        final String _tmpRemoteAddress;
        _tmpRemoteAddress = _cursor.getString(_cursorIndexOfRemoteAddress);
        _item_1 = new Message(_tmpId,_tmpChatId,_tmpChatType,_tmpStatus,_tmpCreationTime,_tmpModificationTime,_tmpText,_tmpExternalId,_tmpIsFileUpload,_tmpFilePath,_tmpRead,_tmpRemoteAddress);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      // Released here because this query runs synchronously, unlike the Rx variants that release
      // on finalize.
      _statement.release();
    }
  }
}
