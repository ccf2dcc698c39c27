package com.lanvino.common.controller.im.roomdb;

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

import com.lanvino.common.controller.im.roomdb.entities.ChatTypeConverters;
import com.lanvino.common.controller.im.roomdb.entities.Message;
import com.lanvino.common.controller.im.roomdb.entities.MessageReadState;
import com.lanvino.common.controller.im.roomdb.entities.MessageTypeConverters;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for the messages table of the chat-room database (Room 2.2 form, written by hand as no
 * annotation processor runs). The SQL is that of the MessageDao annotations; the chat type and
 * read state go through their converters.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MessageDao_Impl implements MessageDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Message> __insertionAdapterOfMessage;

  private final EntityDeletionOrUpdateAdapter<Message> __deletionAdapterOfMessage;

  private final EntityDeletionOrUpdateAdapter<Message> __updateAdapterOfMessage;

  private final SharedSQLiteStatement __preparedStmtOfMarkConversationSwiped;

  private final SharedSQLiteStatement __preparedStmtOfMarkReadChat;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllMessagesForRoom;

  private final ChatTypeConverters __chatTypeConverters = new ChatTypeConverters();

  private final MessageTypeConverters __messageTypeConverters = new MessageTypeConverters();

  public MessageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMessage = new EntityInsertionAdapter<Message>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `messages` (`id`,`chatId`,`chatType`,`status`,`creationTime`,`modificationTime`,`text`,`externalId`,`isFileUpload`,`filePath`,`read`,`remoteAddress`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Message value) {
        stmt.bindLong(1, value.getId());
        bindColumns(stmt, value, 2);
      }
    };
    this.__deletionAdapterOfMessage = new EntityDeletionOrUpdateAdapter<Message>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `messages` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Message value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfMessage = new EntityDeletionOrUpdateAdapter<Message>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `messages` SET `id` = ?,`chatId` = ?,`chatType` = ?,`status` = ?,`creationTime` = ?,`modificationTime` = ?,`text` = ?,`externalId` = ?,`isFileUpload` = ?,`filePath` = ?,`read` = ?,`remoteAddress` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Message value) {
        stmt.bindLong(1, value.getId());
        bindColumns(stmt, value, 2);
        stmt.bindLong(13, value.getId());
      }
    };
    this.__preparedStmtOfMarkConversationSwiped = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE messages SET read=? WHERE  chatId = ? AND read = ?";
      }
    };
    this.__preparedStmtOfMarkReadChat = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE messages SET read = 'READ_STATE_READ' WHERE chatId = ? AND read IN ( 'READ_STATE_UNREAD','READ_STATE_UNREAD_SWIPED')";
      }
    };
    this.__preparedStmtOfDeleteAllMessagesForRoom = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM messages WHERE chatId = ?";
      }
    };
  }

  /**
   * Binds chatId .. remoteAddress from the given index on.
   */
  private void bindColumns(SupportSQLiteStatement stmt, Message value, int first) {
    stmt.bindLong(first, value.getChatId());
    stmt.bindLong(first + 1, __chatTypeConverters.toChatTypeId(value.getChatType()));
    stmt.bindLong(first + 2, value.getStatus());
    stmt.bindLong(first + 3, value.getCreationTime());
    stmt.bindLong(first + 4, value.getModificationTime());
    bindString(stmt, first + 5, value.getText());
    bindString(stmt, first + 6, value.getExternalId());
    stmt.bindLong(first + 7, value.isFileUpload() ? 1 : 0);
    bindString(stmt, first + 8, value.getFilePath());
    stmt.bindLong(first + 9, __messageTypeConverters.toStateString(value.getReadState()));
    bindString(stmt, first + 10, value.getRemoteAddress());
  }

  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  private static void bindLongs(RoomSQLiteQuery statement, int first, List<? extends Number> values) {
    int index = first;
    for (Number value : values) {
      if (value == null) {
        statement.bindNull(index);
      } else {
        statement.bindLong(index, value.longValue());
      }
      index++;
    }
  }

  private static RoomSQLiteQuery inQuery(String before, int count, String after) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append(before);
    StringUtil.appendPlaceholders(_stringBuilder, count);
    _stringBuilder.append(after);
    return RoomSQLiteQuery.acquire(_stringBuilder.toString(), count);
  }

  //region Writes

  @Override
  public long insertMessage(final Message message) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfMessage.insertAndReturnId(message);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateMessages(final List<Message> message) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total += __updateAdapterOfMessage.handleMultiple(message);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteMessages(final List<Message> messages) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total += __deletionAdapterOfMessage.handleMultiple(messages);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void markConversationSwiped(final long conversationId, final MessageReadState unreadNotSwiped,
      final MessageReadState swiped) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkConversationSwiped.acquire();
    _stmt.bindLong(1, __messageTypeConverters.toStateString(swiped));
    _stmt.bindLong(2, conversationId);
    _stmt.bindLong(3, __messageTypeConverters.toStateString(unreadNotSwiped));
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkConversationSwiped.release(_stmt);
    }
  }

  @Override
  public int markReadChat(final long chatId) {
    return executeForId(__preparedStmtOfMarkReadChat, chatId);
  }

  @Override
  public int deleteAllMessagesForRoom(final long id) {
    return executeForId(__preparedStmtOfDeleteAllMessagesForRoom, id);
  }

  private int executeForId(SharedSQLiteStatement statement, long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = statement.acquire();
    _stmt.bindLong(1, id);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      statement.release(_stmt);
    }
  }

  @Override
  public void markRead(final List<Long> messageIds) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE messages SET read = 'READ_STATE_READ' WHERE id IN (");
    StringUtil.appendPlaceholders(_stringBuilder, messageIds.size());
    _stringBuilder.append(")");
    final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
    int _argIndex = 1;
    for (Long _item : messageIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  //endregion

  //region Reads

  @Override
  public Message getLastMessageForChat(final long id, final int type) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM messages WHERE chatId = ? AND modificationTime = (select MAX(modificationTime) from messages WHERE chatId=? AND chatType = ?)", 3);
    _statement.bindLong(1, id);
    _statement.bindLong(2, id);
    _statement.bindLong(3, type);
    return queryOne(_statement);
  }

  @Override
  public Message getLastMessageForConversation(final long conversationId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM messages WHERE chatId = ? ORDER BY modificationTime DESC limit 1", 1);
    _statement.bindLong(1, conversationId);
    return queryOne(_statement);
  }

  @Override
  public Message getMessageByIdSynchronously(final long id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM messages WHERE id = ? ORDER BY modificationTime ASC", 1);
    _statement.bindLong(1, id);
    return queryOne(_statement);
  }

  @Override
  public Message getMessageByExternalId(final String externalId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM messages WHERE externalId = ?", 1);
    if (externalId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, externalId);
    }
    return queryOne(_statement);
  }

  @Override
  public List<Message> getNMessageWithOffsetForChat(final long id, final int offset, final int limit) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM messages WHERE chatId = ? AND chatType = 0 ORDER BY modificationTime DESC LIMIT ? OFFSET ?", 3);
    _statement.bindLong(1, id);
    _statement.bindLong(2, limit);
    _statement.bindLong(3, offset);
    return queryList(_statement);
  }

  @Override
  public Single<List<Message>> getAllMessagesForChat(final long chatId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM messages WHERE chatId = ? AND chatType = 0 ORDER BY modificationTime ASC", 1);
    _statement.bindLong(1, chatId);
    return RxRoom.createSingle(new Callable<List<Message>>() {
      @Override
      public List<Message> call() throws Exception {
        return readMessages(_statement);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<Message>> getMessagesWithIds(final List<Long> messageIds) {
    final RoomSQLiteQuery _statement = inQuery("SELECT * FROM messages WHERE id IN (", messageIds.size(), ")");
    bindLongs(_statement, 1, messageIds);
    return RxRoom.createSingle(new Callable<List<Message>>() {
      @Override
      public List<Message> call() throws Exception {
        return readMessages(_statement);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Maybe<Message> getLastMessageForRoom(final long id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM messages WHERE chatId = ? AND chatType = 0 ORDER BY modificationTime DESC LIMIT 1", 1);
    _statement.bindLong(1, id);
    return Maybe.fromCallable(new Callable<Message>() {
      @Override
      public Message call() throws Exception {
        final List<Message> _list = readMessages(_statement);
        return _list.isEmpty() ? null : _list.get(0);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<Integer> getThreadCountBy(final int chatType, final List<Integer> readStates) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT count(distinct chatId) as count, chatType FROM messages WHERE NOT (read IN('READ_STATE_DELETED','READ_STATE_CALL_STARTED','READ_STATE_CALL_MISSED' ,'READ_STATE_CALL_ENDED','READ_STATE_CALL_DECLINED' , 'READ_STATE_CALL_CANCELLED','READ_STATE_ROOM_MESSAGE', 'READ_STATE_CALL_IN_PROGRESS', 'READ_STATE_CALL_RECEIVED', 'READ_STATE_CALL_ACCEPTED', 'READ_STATE_CALL_INFO')) AND chatType=? GROUP BY chatType order by max(modificationTime) DESC", 1);
    _statement.bindLong(1, chatType);
    return countFlowable(_statement);
  }

  @Override
  public Flowable<Integer> getFlowableMessageCountBy(final String chatKey, final List<Integer> readState) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT count(text) as number_of_unread_messages FROM messages WHERE chatId = ? AND read = 'READ_STATE_UNREAD'", 1);
    if (chatKey == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, chatKey);
    }
    return countFlowable(_statement);
  }

  @Override
  public Flowable<Integer> trackAllMessageChanges() {
    return countFlowable(RoomSQLiteQuery.acquire("SELECT count(text) as number_of_unread_messages FROM messages WHERE chatType=1", 0));
  }

  @Override
  public int getCountOfUnreadMessages() {
    return queryCount(RoomSQLiteQuery.acquire("SELECT count(id) as number_of_unread_messages FROM messages WHERE chatType=1 AND (read ='READ_STATE_UNREAD_SWIPED' OR read ='READ_STATE_UNREAD')", 0));
  }

  @Override
  public int getNumberOfUnreadMessagesForConversation(final long conversationId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT count(id) as number_of_unread_messages FROM messages WHERE chatId = ? AND read = 'READ_STATE_UNREAD'", 1);
    _statement.bindLong(1, conversationId);
    return queryCount(_statement);
  }

  //endregion

  //region Cursor mapping

  /**
   * A stream of the first column of the first row (0 when there is none), re-queried whenever the
   * messages table changes.
   */
  private Flowable<Integer> countFlowable(final RoomSQLiteQuery _statement) {
    return RxRoom.createFlowable(__db, false, new String[]{"messages"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getInt(0) : 0;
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

  private int queryCount(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private Message queryOne(final RoomSQLiteQuery _statement) {
    final List<Message> _list = queryList(_statement);
    return _list.isEmpty() ? null : _list.get(0);
  }

  private List<Message> queryList(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    try {
      return readMessages(_statement);
    } finally {
      _statement.release();
    }
  }

  /**
   * Reads the rows of the query; the statement is kept, so an Rx source can run it again and
   * releases it when collected.
   */
  private List<Message> readMessages(final RoomSQLiteQuery _statement) {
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
      while (_cursor.moveToNext()) {
        _result.add(new Message(
            _cursor.getLong(_cursorIndexOfId),
            _cursor.getLong(_cursorIndexOfChatId),
            __chatTypeConverters.toChatType(_cursor.getInt(_cursorIndexOfChatType)),
            _cursor.getInt(_cursorIndexOfStatus),
            _cursor.getLong(_cursorIndexOfCreationTime),
            _cursor.getLong(_cursorIndexOfModificationTime),
            _cursor.getString(_cursorIndexOfText),
            _cursor.getString(_cursorIndexOfExternalId),
            _cursor.getInt(_cursorIndexOfIsFileUpload) != 0,
            _cursor.getString(_cursorIndexOfFilePath),
            __messageTypeConverters.toChatRoomState(_cursor.getInt(_cursorIndexOfRead)),
            _cursor.getString(_cursorIndexOfRemoteAddress)));
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  //endregion
}
