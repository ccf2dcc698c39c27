/*
 * Opens the legacy call-log SQLite database at schema version 15 and offers a one-pass read of all
 * its rows for migration. On API 24 and above, getInstance first moves a same-named database file
 * out of device-protected storage into the passed context's storage. It then lazily creates one
 * shared helper on the application context. When SQLiteOpenHelper opens the file, onCreate builds
 * the full table for a new database, and onUpgrade applies cumulative steps from the stored
 * version up to 15. migrationReadLogs then turns each row of commlogs, oldest first, into a
 * CallLogParcel.
 */
package com.lanvino.common.controller.commlog.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.provider.BaseColumns;

import com.lanvino.common.util.CrashInDebug;
import com.lanvino.common.util.Log;

import java.io.File;
import java.util.ArrayList;

/**
 * Class supports old db version up to 15
 * should be used only for migration
 */
public class OldCallLogDbHelper extends SQLiteOpenHelper {
    private static final String TAG = "OldCallLogDbHelper";

    /**
     * The same file name is used both by the storage move in upgrade and by the helper when it
     * opens the database.
     */
    public static final String DATABASE_NAME = "camm_logs_6.db";
    private static final String TABLE_NAME = "commlogs";
    /**
     * A file stored with a lower version runs onUpgrade when opened. onDowngrade is not
     * overridden, so a file with a higher version falls to SQLiteOpenHelper's default, which
     * throws.
     */
    private static final int DATABASE_VERSION = 15;

    /**
     * CommLogs table information
     */
    private interface CallLogColumns extends BaseColumns {
        /**
         * These strings must equal the column names in existing files, because migrationReadLogs
         * looks each column up by name through getColumnIndex.
         */
        String COMMLOGS_CONTACT_ID = "commlog_contact_id";
        String NAME = "name";
        String NUMBER = "number";
        String NUMBER_TYPE = "number_type";
        String DURATION = "duration";
        String DTIME = "dtime";
        String ACTION = "action";
        String TRANSFER = "transfer";
        String CALLSTATUS = "callstat";
        String NEW = "newlog";
        String ACCOUNT = "account";
        String RECORDING_FILE = "recording_file";
        String FORWARDED_TO = "forwarded_to";
        String ACCOUNT_DOMAIN = "account_domain";
        String ACCOUNT_USERNAME = "account_username";
        String REMOTE_ACCOUNT_HOST = "remote_host";
        String USER = "user";
        String REMOTE_NAME = "remote_name";
    }

    public interface Constants  {

        public static final String VCCS_HOSTED_COLLAB_TAG = "#HostedCollab";

        public static final int CALL_INCOMING = 0;
        public static final int CALL_OUTGOING = 1;
        public static final int CALL_MISSED = 2;
        public static final int VCCS_CALL = 3;

    }

    /**
     * Static, so the one helper lasts as long as the process.
     */
    private static OldCallLogDbHelper sInstance;

    /**
     * get singleton instance of helper
     */
    static OldCallLogDbHelper getInstance(final Context context) {
        // Runs on every call, before the null check. Once the file has been moved it no longer
        // exists in device-protected storage, so later calls skip the move.
        upgrade(context);

        if (sInstance == null) {
            // Uses the application context so that the long-lived static helper does not keep a
            // reference to an Activity or Service.
            sInstance = new OldCallLogDbHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    ArrayList<CallLogDbMigrationHelper.CallLogParcel> migrationReadLogs() {
        Log.d(TAG, "migrationReadLogs - start!");

        long startActionTime = System.currentTimeMillis();

        ArrayList<CallLogDbMigrationHelper.CallLogParcel> returnList = new ArrayList<>();
        // Opening here is the point where onCreate or onUpgrade runs. It sits outside the try
        // below, so a failure to open reaches the caller instead of being caught. If no file
        // exists, onCreate makes an empty table and the method returns an empty list.
        SQLiteDatabase db = getReadableDatabase();

        // Null columns selects every column, and sorting by dtime ascending returns rows oldest
        // first. Try-with-resources closes the cursor even when a getter throws.
        try (Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, CallLogColumns.DTIME + " ASC")) {
            // An empty table makes moveToFirst return false, and the method returns an empty list.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CallLogDbMigrationHelper.CallLogParcel log = new CallLogDbMigrationHelper.CallLogParcel();
                    log.contactId = cursor.getString(cursor.getColumnIndex(CallLogColumns.COMMLOGS_CONTACT_ID));
                    log.name = cursor.getString(cursor.getColumnIndex(CallLogColumns.NAME));
                    log.number = cursor.getString(cursor.getColumnIndex(CallLogColumns.NUMBER));
                    log.numberType = cursor.getString(cursor.getColumnIndex(CallLogColumns.NUMBER_TYPE));
                    // For NULL values, such as transfer in rows that existed before that column
                    // was added, the cursor's getInt and getLong return 0.
                    log.duration = cursor.getInt(cursor.getColumnIndex(CallLogColumns.DURATION));
                    log.dtime = cursor.getLong(cursor.getColumnIndex(CallLogColumns.DTIME));
                    log.action = cursor.getInt(cursor.getColumnIndex(CallLogColumns.ACTION));
                    log.transfer = cursor.getInt(cursor.getColumnIndex(CallLogColumns.TRANSFER));
                    log.callStatus = cursor.getInt(cursor.getColumnIndex(CallLogColumns.CALLSTATUS));
                    log.newLog = cursor.getInt(cursor.getColumnIndex(CallLogColumns.NEW));
                    log.account = cursor.getString(cursor.getColumnIndex(CallLogColumns.ACCOUNT));
                    log.recordingFile = cursor.getString(cursor.getColumnIndex(CallLogColumns.RECORDING_FILE));
                    log.forwardedTo = cursor.getString(cursor.getColumnIndex(CallLogColumns.FORWARDED_TO));
                    log.accDomain = cursor.getString(cursor.getColumnIndex(CallLogColumns.ACCOUNT_DOMAIN));
                    log.accUsername = cursor.getString(cursor.getColumnIndex(CallLogColumns.ACCOUNT_USERNAME));
                    log.remoteAccHost = cursor.getString(cursor.getColumnIndex(CallLogColumns.REMOTE_ACCOUNT_HOST));
                    log.user = cursor.getString(cursor.getColumnIndex(CallLogColumns.USER));
                    log.remoteName = cursor.getString(cursor.getColumnIndex(CallLogColumns.REMOTE_NAME));

                    returnList.add(log);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Any exception ends the loop. The rows added to returnList before it are still
            // returned.
            CrashInDebug.with(TAG, e);
        }
        Log.d(TAG, "migrationReadLogs - end! time(ms): " + (System.currentTimeMillis() - startActionTime));
        return returnList;
    }

    /**
     * On API 24 and above, this resolves the database path in device-protected storage. If a file
     * exists there, moveDatabaseFrom moves it into srcContext's storage, where the helper then
     * opens it. A failed move is only logged, and the helper then opens or creates the file in
     * srcContext's own storage. Below API 24 it does nothing.
     */
    private static void upgrade(Context srcContext) {
        if (Build.VERSION.SDK_INT >= 24) {
            final Context deviceContext = srcContext.createDeviceProtectedStorageContext();
            final File dbPath = deviceContext.getDatabasePath(DATABASE_NAME);
            if (dbPath != null) {
                if (dbPath.exists()) {
                    final boolean bSuccess = srcContext.moveDatabaseFrom(deviceContext, DATABASE_NAME);
                    if (!bSuccess) {
                        Log.w(TAG, "Failed to migrate database: " + DATABASE_NAME);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds the schema that a full upgrade chain reaches: _id plus 18 data columns, 19 in
        // all. A new install therefore skips onUpgrade entirely.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + CallLogColumns._ID + " INTEGER PRIMARY KEY,"
                + CallLogColumns.COMMLOGS_CONTACT_ID + " LONG,"
                + CallLogColumns.NAME + " TEXT,"
                + CallLogColumns.NUMBER + " TEXT,"
                + CallLogColumns.NUMBER_TYPE + " TEXT, "
                + CallLogColumns.DURATION + " INTEGER, "
                + CallLogColumns.DTIME + " INTEGER,"
                + CallLogColumns.ACTION + " INTEGER,"
                + CallLogColumns.TRANSFER + " INTEGER,"
                + CallLogColumns.CALLSTATUS + " INTEGER,"
                + CallLogColumns.NEW + " INTEGER,"
                + CallLogColumns.ACCOUNT + " TEXT,"
                + CallLogColumns.RECORDING_FILE + " TEXT, "
                + CallLogColumns.FORWARDED_TO + " TEXT, "
                + CallLogColumns.ACCOUNT_DOMAIN + " TEXT, "
                + CallLogColumns.ACCOUNT_USERNAME + " TEXT, "
                + CallLogColumns.REMOTE_ACCOUNT_HOST + " TEXT, "
                + CallLogColumns.USER + " TEXT, "
                + CallLogColumns.REMOTE_NAME + " TEXT"
                + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG, "Upgrading old call Log database from version " + oldVersion + " to " + newVersion);
        // Versions 1 and 2 are not migrated. The table and its rows are dropped and rebuilt at the
        // full schema, and none of the steps below run.
        if (oldVersion < 3) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
            onCreate(db);
        } else {
            // Each following if is checked on its own, so steps fall through in sequence. Example:
            // oldVersion 9 fails every check up to the one for 10, then runs the steps into 10,
            // 11, 12, 13, 14 and 15, six in all. Only version 3 adds account here. Its later steps
            // also add transfer twice, and the second attempt's error is caught inside
            // upgradeFromVer5ToVer6.
            if (oldVersion == 3) // run without break !!!
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + CallLogColumns.ACCOUNT + " TEXT ;");

            if (oldVersion < 5) // run without break !!!
                upgradeFromVer4ToVer5(db);

            if (oldVersion < 6) { // run without break !!!
                upgradeFromVer5ToVer6(db);
                // Setting oldVersion to 6 does not change which later checks pass, since 6 is
                // below 8 as well. No step targets version 7, so files at 6 or 7 both start with
                // the 7-to-8 step.
                oldVersion = 6;
            }

            if (oldVersion < 8) // run without break !!!
                upgradeFromVer7ToVer8(db);

            if (oldVersion < 9) // run without break !!!
                upgradeFromVer8ToVer9(db);

            if (oldVersion < 10) // run without break !!!
                upgradeFromVer9ToVer10(db);

            if (oldVersion < 11) // run without break !!!
                upgradeFromVer10ToVer11(db);

            if (oldVersion < 12) // run without break !!!
                upgradeFromVer11ToVer12(db);

            if (oldVersion < 13) // run without break !!!
                upgradeFromVer12ToVer13(db);

            if (oldVersion < 14) // run without break !!!
                upgradeFromVer13ToVer14(db);

            if (oldVersion < 15) // run without break !!!
                upgradeFromVer14ToVer15(db);
        }
    }

    private OldCallLogDbHelper(Context context) {
        // The null cursor factory means SQLite's default cursors are used. Version 15 is what the
        // stored version is compared against.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    private void upgradeFromVer4ToVer5(SQLiteDatabase db) {
        // This step has no try/catch, unlike the later steps. An error here is not caught in this
        // method.
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + CallLogColumns.TRANSFER + " INTEGER;");
    }

    private void upgradeFromVer5ToVer6(SQLiteDatabase db) {
        // Each ALTER has its own try, so an existing column does not stop the other one from being
        // added.
        try {
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + CallLogColumns.COMMLOGS_CONTACT_ID + " LONG;");
        } catch (SQLException e) {
            Log.w(TAG, "Catched exeption sql COMMLOGS_CONTACT_ID");
        }
        try {
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + CallLogColumns.TRANSFER + " INTEGER;");
        } catch (SQLException e) {
            Log.w(TAG, "Catched exception sql TRANSFER");
        }
    }

    private void upgradeFromVer7ToVer8(SQLiteDatabase db) {
        // A data step, not a schema step. It permanently deletes rows that have no number before
        // later columns are added.
        db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE " + CallLogColumns.NUMBER + " IS NULL");
    }

    private void upgradeFromVer8ToVer9(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + CallLogColumns.RECORDING_FILE + " TEXT;");
        } catch (SQLException e) {
            Log.w(TAG, "Catched exeption sql RECORDING_FILE");
        }
    }

    private void upgradeFromVer9ToVer10(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + CallLogColumns.FORWARDED_TO + " TEXT;");
        } catch (SQLException e) {
            Log.w(TAG, "Catched exeption sql FORWARDED_TO");
        }
        try {
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + CallLogColumns.ACCOUNT_DOMAIN + " TEXT;");
        } catch (SQLException e) {
            Log.w(TAG, "Catched exeption sql ACCOUNT_DOMAIN");
        }
    }

    private void upgradeFromVer10ToVer11(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + CallLogColumns.ACCOUNT_USERNAME + " TEXT;");
        } catch (SQLException e) {
            Log.w(TAG, "Catched exeption sql ACCOUNT_USERNAME");
        }
    }

    private void upgradeFromVer11ToVer12(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + CallLogColumns.REMOTE_ACCOUNT_HOST + " TEXT;");
        } catch (SQLException e) {
            Log.w(TAG, "Catched exeption sql REMOTE_ACCOUNT_HOST");
        }
    }

    private void upgradeFromVer12ToVer13(SQLiteDatabase db) {
        try {
            // Re-adds the column that step 12 adds. A file that already went through step 12 hits
            // the caught SQLException, so files at 11 and 12 end with the same columns.
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + CallLogColumns.REMOTE_ACCOUNT_HOST + " TEXT;");
        } catch (SQLException e) {
            Log.w(TAG, "add column " + CallLogColumns.REMOTE_ACCOUNT_HOST + ", already exists");
        }
    }

    private void upgradeFromVer13ToVer14(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + CallLogColumns.USER + " TEXT;");
        } catch (SQLException e) {
            Log.w(TAG, "add column " + CallLogColumns.USER + ", already exists");
        }
    }

    private void upgradeFromVer14ToVer15(SQLiteDatabase db) {
        try {
            // Last step of the chain. Adding a column after this means raising DATABASE_VERSION,
            // adding an oldVersion check at the end of onUpgrade, and adding the column to
            // onCreate.
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + CallLogColumns.REMOTE_NAME + " TEXT;");
        } catch (SQLException e) {
            Log.w(TAG, "add column " + CallLogColumns.REMOTE_NAME + ", already exists");
        }
    }
}
