/*
 * Stores call records in the SQLite `call` table through Room and reads them back. `insert` writes
 * every field of a `Call` into one `INSERT OR REPLACE` row. `get` turns each row for a username
 * back into a `Call`, and `deleteForUser` removes a username's rows. The constructor builds the
 * insertion adapter and the delete statement once over the given database, and the methods reuse
 * them on every call. Booleans are stored as 1/0 integers and absent strings or failure reasons as
 * SQL NULL, and `get` reverses those encodings column by column.
 */
package com.lanvino.common.analytics.cp.db;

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

/**
 * Each instance is bound to the one `RoomDatabase` passed to its constructor; the adapter and the
 * delete statement below are created against that same database, so they must not be shared with
 * another instance.
 */
public final class CallDao_Impl implements CallDao {
   private final RoomDatabase __db;
   /**
    * Holds the INSERT text and the field-to-parameter binding that `insert` runs for each `Call`.
    */
   private final EntityInsertionAdapter<Call> __insertionAdapterOfCall;
   /**
    * A reusable prepared DELETE; callers must pair every acquire with a release, as
    * `deleteForUser` does in its finally block.
    */
   private final SharedSQLiteStatement __preparedStmtOfDeleteForUser;

   public CallDao_Impl(RoomDatabase database) {
      this.__db = database;
      this.__insertionAdapterOfCall = new EntityInsertionAdapter<Call>(database) {
         public String createQuery() {
            // The 34 columns are listed in the same order as the parameter indexes used in `bind`,
            // so adding or moving a column means changing both together. `nullif(?, 0)` sends an
            // id of 0 as NULL instead of 0. Because of `OR REPLACE`, a row that clashes with an
            // existing row on a unique key replaces it rather than failing.
            return "INSERT OR REPLACE INTO `call` (`id`,`username`,`account_identifier`,`serial_number`,`call_start`,`call_duration`,`is_incoming`,`call_successful`,`failed_dialed_call_reason`,`number_of_digits_dialed`,`call_transfer`,`local_conference`,`max_conference_participants`,`video_conference`,`audio_in_codec`,`audio_out_codec`,`media_encryption`,`recorded_call`,`bluetooth_device`,`usb_device`,`one_way_audio`,`poor_network_quality_indicated`,`data_network_type`,`network_ip_change`,`video_out_device`,`video_out_codec`,`video_out_layout`,`video_out_width`,`video_out_height`,`video_in_codec`,`video_in_layout`,`video_in_width`,`video_in_height`,`vqm_report`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
         }

         // Parameter index N is the Nth column of the INSERT. Nullable strings bind NULL when
         // absent, and each boolean binds 1 or 0. For example, a call with a null username and
         // `isIncoming()` true binds NULL at index 2 and 1 at index 7.
         public void bind(SupportSQLiteStatement statement, Call call) {
            statement.bindLong(1, call.getId());
            if(call.getUsername() == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, call.getUsername());
            }

            if(call.getAccountIdentifier() == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3, call.getAccountIdentifier());
            }

            if(call.getSerialNumber() == null) {
               statement.bindNull(4);
            } else {
               statement.bindString(4, call.getSerialNumber());
            }

            statement.bindLong(5, call.getCallStart());
            // The int duration is widened to long because `bindLong` is the only integer binder;
            // the value is unchanged.
            statement.bindLong(6, (long)call.getCallDuration());
            // Held as an int and then widened, unlike the other flags, but it stores the same 1/0
            // values, so `get` decodes it the same way.
            int incoming;
            if(call.isIncoming()) {
               incoming = 1;
            } else {
               incoming = 0;
            }

            statement.bindLong(7, (long)incoming);
            long successful;
            if(call.getCallSuccessful()) {
               successful = 1L;
            } else {
               successful = 0L;
            }

            statement.bindLong(8, successful);
            // The failure reason is a nullable Integer, so no reason is stored as NULL rather than
            // a number. `get` checks `isNull` to turn it back into null.
            if(call.getFailedDialedCallReason() == null) {
               statement.bindNull(9);
            } else {
               statement.bindLong(9, (long)call.getFailedDialedCallReason().intValue());
            }

            // Plain int fields like this one are never null, so they always bind a number and
            // never NULL.
            statement.bindLong(10, (long)call.getNumberOfDigitsDialed());
            long transfer;
            if(call.getCallTransfer()) {
               transfer = 1L;
            } else {
               transfer = 0L;
            }

            statement.bindLong(11, transfer);
            long localConference;
            if(call.getLocalConference()) {
               localConference = 1L;
            } else {
               localConference = 0L;
            }

            statement.bindLong(12, localConference);
            statement.bindLong(13, (long)call.getMaxConferenceParticipants());
            long videoConference;
            if(call.getVideoConference()) {
               videoConference = 1L;
            } else {
               videoConference = 0L;
            }

            statement.bindLong(14, videoConference);
            if(call.getAudioInCodec() == null) {
               statement.bindNull(15);
            } else {
               statement.bindString(15, call.getAudioInCodec());
            }

            if(call.getAudioOutCodec() == null) {
               statement.bindNull(16);
            } else {
               statement.bindString(16, call.getAudioOutCodec());
            }

            if(call.getMediaEncryption() == null) {
               statement.bindNull(17);
            } else {
               statement.bindString(17, call.getMediaEncryption());
            }

            long recorded;
            if(call.getRecordedCall()) {
               recorded = 1L;
            } else {
               recorded = 0L;
            }

            statement.bindLong(18, recorded);
            if(call.getBluetoothDevice() == null) {
               statement.bindNull(19);
            } else {
               statement.bindString(19, call.getBluetoothDevice());
            }

            if(call.getUsbDevice() == null) {
               statement.bindNull(20);
            } else {
               statement.bindString(20, call.getUsbDevice());
            }

            long oneWayAudio;
            if(call.getOneWayAudio()) {
               oneWayAudio = 1L;
            } else {
               oneWayAudio = 0L;
            }

            statement.bindLong(21, oneWayAudio);
            long poorNetworkQuality;
            if(call.getPoorNetworkQualityIndicated()) {
               poorNetworkQuality = 1L;
            } else {
               poorNetworkQuality = 0L;
            }

            statement.bindLong(22, poorNetworkQuality);
            if(call.getDataNetworkType() == null) {
               statement.bindNull(23);
            } else {
               statement.bindString(23, call.getDataNetworkType());
            }

            long ipChange;
            if(call.getNetworkIpChange()) {
               ipChange = 1L;
            } else {
               ipChange = 0L;
            }

            statement.bindLong(24, ipChange);
            if(call.getVideoOutDevice() == null) {
               statement.bindNull(25);
            } else {
               statement.bindString(25, call.getVideoOutDevice());
            }

            if(call.getVideoOutCodec() == null) {
               statement.bindNull(26);
            } else {
               statement.bindString(26, call.getVideoOutCodec());
            }

            if(call.getVideoOutLayout() == null) {
               statement.bindNull(27);
            } else {
               statement.bindString(27, call.getVideoOutLayout());
            }

            // Video dimensions are non-null ints and are always stored, even for a call whose
            // video codec fields are null.
            statement.bindLong(28, (long)call.getVideoOutWidth());
            statement.bindLong(29, (long)call.getVideoOutHeight());
            if(call.getVideoInCodec() == null) {
               statement.bindNull(30);
            } else {
               statement.bindString(30, call.getVideoInCodec());
            }

            if(call.getVideoInLayout() == null) {
               statement.bindNull(31);
            } else {
               statement.bindString(31, call.getVideoInLayout());
            }

            statement.bindLong(32, (long)call.getVideoInWidth());
            statement.bindLong(33, (long)call.getVideoInHeight());
            // The VQM report is bound last, at index 34, which matches the final `?` in the
            // INSERT.
            if(call.getVqmReport() == null) {
               statement.bindNull(34);
            } else {
               statement.bindString(34, call.getVqmReport());
            }
         }
      };
      // The DELETE's only placeholder is the username, bound at index 1 by `deleteForUser`.
      this.__preparedStmtOfDeleteForUser = new SharedSQLiteStatement(database) {
         public String createQuery() {
            return "\nDELETE\nFROM call\nWHERE username = ?\n";
         }
      };
   }

   /**
    * Runs the insert inside its own transaction and returns the id that `insertAndReturnId` gives
    * back for the written row. If the insert throws, `setTransactionSuccessful` is skipped, so
    * `endTransaction` rolls back and the exception reaches the caller.
    */
   public long insert(Call call) {
      // Room throws here if a suspending (coroutine) transaction is active, so this blocking call
      // can't run inside one.
      this.__db.assertNotSuspendingTransaction();
      this.__db.beginTransaction();

      long id;
      try {
         id = this.__insertionAdapterOfCall.insertAndReturnId(call);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

      return id;
   }

   /**
    * Returns every stored call whose username equals the argument, in whatever order SQLite yields
    * them. A null argument binds NULL, and since `username = NULL` is never true in SQL,
    * `get(null)` returns an empty list rather than the rows with a null username.
    */
   public List<Call> get(String username) {
      // The query object comes from Room's pool sized for one argument and goes back to it in the
      // finally block below.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("\nSELECT *\nFROM call\nWHERE username = ?  \n  ", 1);
      if(username == null) {
         query.bindNull(1);
      } else {
         query.bindString(1, username);
      }

      this.__db.assertNotSuspendingTransaction();
      // `false` asks Room not to copy the cursor, so rows are read straight from it while it is
      // open; null means the query has no cancellation signal.
      Cursor cursor = DBUtil.query(this.__db, query, false, null);

      List<Call> calls;
      try {
         // Column positions are looked up by name once, before the loop, instead of relying on the
         // column order of `SELECT *`. If any named column is missing, `getColumnIndexOrThrow`
         // throws and no list is returned.
         int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "id");
         int usernameColumn = CursorUtil.getColumnIndexOrThrow(cursor, "username");
         int accountIdentifierColumn = CursorUtil.getColumnIndexOrThrow(cursor, "account_identifier");
         int serialNumberColumn = CursorUtil.getColumnIndexOrThrow(cursor, "serial_number");
         int callStartColumn = CursorUtil.getColumnIndexOrThrow(cursor, "call_start");
         int callDurationColumn = CursorUtil.getColumnIndexOrThrow(cursor, "call_duration");
         int isIncomingColumn = CursorUtil.getColumnIndexOrThrow(cursor, "is_incoming");
         int callSuccessfulColumn = CursorUtil.getColumnIndexOrThrow(cursor, "call_successful");
         int failedDialedCallReasonColumn = CursorUtil.getColumnIndexOrThrow(cursor, "failed_dialed_call_reason");
         int numberOfDigitsDialedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "number_of_digits_dialed");
         int callTransferColumn = CursorUtil.getColumnIndexOrThrow(cursor, "call_transfer");
         int localConferenceColumn = CursorUtil.getColumnIndexOrThrow(cursor, "local_conference");
         int maxConferenceParticipantsColumn = CursorUtil.getColumnIndexOrThrow(cursor, "max_conference_participants");
         int videoConferenceColumn = CursorUtil.getColumnIndexOrThrow(cursor, "video_conference");
         int audioInCodecColumn = CursorUtil.getColumnIndexOrThrow(cursor, "audio_in_codec");
         int audioOutCodecColumn = CursorUtil.getColumnIndexOrThrow(cursor, "audio_out_codec");
         int mediaEncryptionColumn = CursorUtil.getColumnIndexOrThrow(cursor, "media_encryption");
         int recordedCallColumn = CursorUtil.getColumnIndexOrThrow(cursor, "recorded_call");
         int bluetoothDeviceColumn = CursorUtil.getColumnIndexOrThrow(cursor, "bluetooth_device");
         int usbDeviceColumn = CursorUtil.getColumnIndexOrThrow(cursor, "usb_device");
         int oneWayAudioColumn = CursorUtil.getColumnIndexOrThrow(cursor, "one_way_audio");
         int poorNetworkQualityColumn = CursorUtil.getColumnIndexOrThrow(cursor, "poor_network_quality_indicated");
         int dataNetworkTypeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "data_network_type");
         int networkIpChangeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "network_ip_change");
         int videoOutDeviceColumn = CursorUtil.getColumnIndexOrThrow(cursor, "video_out_device");
         int videoOutCodecColumn = CursorUtil.getColumnIndexOrThrow(cursor, "video_out_codec");
         int videoOutLayoutColumn = CursorUtil.getColumnIndexOrThrow(cursor, "video_out_layout");
         int videoOutWidthColumn = CursorUtil.getColumnIndexOrThrow(cursor, "video_out_width");
         int videoOutHeightColumn = CursorUtil.getColumnIndexOrThrow(cursor, "video_out_height");
         int videoInCodecColumn = CursorUtil.getColumnIndexOrThrow(cursor, "video_in_codec");
         int videoInLayoutColumn = CursorUtil.getColumnIndexOrThrow(cursor, "video_in_layout");
         int videoInWidthColumn = CursorUtil.getColumnIndexOrThrow(cursor, "video_in_width");
         int videoInHeightColumn = CursorUtil.getColumnIndexOrThrow(cursor, "video_in_height");
         int vqmReportColumn = CursorUtil.getColumnIndexOrThrow(cursor, "vqm_report");
         // The list is sized to the row count, so no matching rows gives an empty list, never
         // null.
         calls = new ArrayList<>(cursor.getCount());

         while(cursor.moveToNext()) {
            long id = cursor.getLong(idColumn);
            String user = cursor.getString(usernameColumn);
            String accountIdentifier = cursor.getString(accountIdentifierColumn);
            String serialNumber = cursor.getString(serialNumberColumn);
            long callStart = cursor.getLong(callStartColumn);
            int callDuration = cursor.getInt(callDurationColumn);
            // Any nonzero stored value counts as true, so a stored 2 would read back as true just
            // like the 1 that `bind` writes.
            boolean incoming = cursor.getInt(isIncomingColumn) != 0;
            boolean successful = cursor.getInt(callSuccessfulColumn) != 0;
            Integer failedDialedCallReason;
            // `isNull` is needed because `getInt` on a NULL column gives 0, which would be
            // indistinguishable from a stored reason of 0.
            if(cursor.isNull(failedDialedCallReasonColumn)) {
               failedDialedCallReason = null;
            } else {
               failedDialedCallReason = Integer.valueOf(cursor.getInt(failedDialedCallReasonColumn));
            }

            int numberOfDigitsDialed = cursor.getInt(numberOfDigitsDialedColumn);
            boolean transfer = cursor.getInt(callTransferColumn) != 0;
            boolean localConference = cursor.getInt(localConferenceColumn) != 0;
            int maxConferenceParticipants = cursor.getInt(maxConferenceParticipantsColumn);
            boolean videoConference = cursor.getInt(videoConferenceColumn) != 0;
            String audioInCodec = cursor.getString(audioInCodecColumn);
            String audioOutCodec = cursor.getString(audioOutCodecColumn);
            String mediaEncryption = cursor.getString(mediaEncryptionColumn);
            boolean recorded = cursor.getInt(recordedCallColumn) != 0;
            String bluetoothDevice = cursor.getString(bluetoothDeviceColumn);
            String usbDevice = cursor.getString(usbDeviceColumn);
            boolean oneWayAudio = cursor.getInt(oneWayAudioColumn) != 0;
            boolean poorNetworkQuality = cursor.getInt(poorNetworkQualityColumn) != 0;
            String dataNetworkType = cursor.getString(dataNetworkTypeColumn);
            boolean ipChange = cursor.getInt(networkIpChangeColumn) != 0;
            String videoOutDevice = cursor.getString(videoOutDeviceColumn);
            String videoOutCodec = cursor.getString(videoOutCodecColumn);
            String videoOutLayout = cursor.getString(videoOutLayoutColumn);
            int videoOutWidth = cursor.getInt(videoOutWidthColumn);
            int videoOutHeight = cursor.getInt(videoOutHeightColumn);
            String videoInCodec = cursor.getString(videoInCodecColumn);
            String videoInLayout = cursor.getString(videoInLayoutColumn);
            int videoInWidth = cursor.getInt(videoInWidthColumn);
            int videoInHeight = cursor.getInt(videoInHeightColumn);
            String vqmReport = cursor.getString(vqmReportColumn);
            // The arguments follow the `Call` constructor's parameter order, which matches the
            // column order of the INSERT, so a reordered constructor must be reflected here.
            calls.add(new Call(id, user, accountIdentifier, serialNumber, callStart, callDuration, incoming, successful,
                    failedDialedCallReason, numberOfDigitsDialed, transfer, localConference, maxConferenceParticipants,
                    videoConference, audioInCodec, audioOutCodec, mediaEncryption, recorded, bluetoothDevice, usbDevice,
                    oneWayAudio, poorNetworkQuality, dataNetworkType, ipChange, videoOutDevice, videoOutCodec,
                    videoOutLayout, videoOutWidth, videoOutHeight, videoInCodec, videoInLayout, videoInWidth,
                    videoInHeight, vqmReport));
         }
      } finally {
         // Closing the cursor and returning the query to the pool happen even when reading a row
         // throws, so neither leaks.
         cursor.close();
         query.release();
      }

      return calls;
   }

   /**
    * Deletes all rows for the username in one transaction. A null username binds NULL and matches
    * nothing, so `deleteForUser(null)` deletes no rows, including those whose username is NULL.
    */
   public void deleteForUser(String username) {
      this.__db.assertNotSuspendingTransaction();
      // The shared statement is acquired before the transaction starts and handed back in the
      // finally block, so it stays reusable after a failed delete.
      SupportSQLiteStatement statement = this.__preparedStmtOfDeleteForUser.acquire();
      if(username == null) {
         statement.bindNull(1);
      } else {
         statement.bindString(1, username);
      }

      this.__db.beginTransaction();

      try {
         // The count of deleted rows is discarded, so callers can't tell whether any rows matched.
         statement.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         // Release follows `endTransaction`, so the statement is returned only after the
         // transaction has either committed or rolled back.
         this.__preparedStmtOfDeleteForUser.release(statement);
      }

   }
}
