/*
 * Owns the single SQLite database of settings: one table of an id and six text columns, with
 * indexes on setting and owner, reached through one process-wide instance. Every public operation
 * opens the database through a reference counter and closes it when the count returns to zero, so
 * overlapping callers share one connection. Rows become records made by the factory given at first
 * creation and are filled by column position; writes choose insert or update by whether the
 * record's id is zero, and inserts store the new row id back in the record.
 */
package com.lanvino.common.controller.settings.core.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.ESettingOwner;
import com.lanvino.common.mdm.MdmSQLiteOpenHelper;
import com.lanvino.common.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class SettingsStorageSQLiteDBHelper extends MdmSQLiteOpenHelper {
    private static final String TAG = SettingsStorageSQLiteDBHelper.class.getSimpleName();

    private static final String TABLE_SETTINGS = "settings";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_SETTING = "setting";
    private static final String COLUMN_OWNER = "owner";
    private static final String COLUMN_OWNER_TYPE = "owner_type";
    private static final String COLUMN_DATA = "data";
    private static final String COLUMN_DATA_TYPE = "data_type";
    private static final String COLUMN_ORIGIN = "origin";

    private static final String INDEX_SETTING = "idx_setting";
    private static final String INDEX_OWNER = "idx_owner";

    /**
     * Process-wide instance, created lazily by get.
     */
    private static SettingsStorageSQLiteDBHelper Instance;
    private static final Object InitializerLock = new Object();
    private static final String DATABASE_NAME = "settings.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Number of opens without a matching close, changed only inside the synchronized openDatabase
     * and closeDatabase.
     */
    private int mOpenCounter;
    private ISettingDataFactory mSettingDataFactory;

    /**
     * Double-checked creation under InitializerLock; only the first call's context and factory are
     * used, and arguments of later calls are ignored.
     */
    static public SettingsStorageSQLiteDBHelper get(Context context, ISettingDataFactory factory) {
        if (null == Instance) {
            synchronized (InitializerLock) {
                if (null == Instance) {
                    Instance = new SettingsStorageSQLiteDBHelper(context, factory);
                }
            }
        }
        return Instance;
    }

    private SettingsStorageSQLiteDBHelper(Context context, ISettingDataFactory factory) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mSettingDataFactory = factory;
    }

    /**
     * Runs when the database file is first created; IF NOT EXISTS on the table and indexes lets
     * the statements run again without error.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Create tables SQL execution
        String CREATE_SETTINGS_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_SETTINGS + "( "
                        + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + COLUMN_SETTING + " TEXT, "
                        + COLUMN_OWNER + " TEXT, "
                        + COLUMN_OWNER_TYPE + " TEXT, "
                        + COLUMN_DATA + " TEXT, "
                        + COLUMN_DATA_TYPE + " TEXT, "
                        + COLUMN_ORIGIN + " TEXT )";

        db.execSQL(CREATE_SETTINGS_TABLE);

        createIndex(db);
    }

    private void createIndex(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX IF NOT EXISTS " + INDEX_SETTING + " ON " + TABLE_SETTINGS + "(" + COLUMN_SETTING + ")");
        db.execSQL("CREATE INDEX IF NOT EXISTS " + INDEX_OWNER + " ON " + TABLE_SETTINGS + "(" + COLUMN_OWNER + ")");
    }

    private void dropIndex(SQLiteDatabase db) {
        db.execSQL("DROP INDEX " + INDEX_SETTING);
        db.execSQL("DROP INDEX " + INDEX_OWNER);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Counts each opener so the connection closes only when the last one leaves. Example: two
     * callers open (count 2); the first close leaves 1, and only the second close, reaching 0,
     * closes the connection.
     */
    synchronized private SQLiteDatabase openDatabase() {
        mOpenCounter++;
        return getWritableDatabase();
    }

    synchronized public void closeDatabase() {
        mOpenCounter--;
        if (mOpenCounter == 0)
            close();
    }

    public <T extends SettingDataRecord> T read(ESetting setting, String owner) {
        SQLiteDatabase db = openDatabase();
        SettingDataRecord record = null;

        // SELECT * returns columns in CREATE TABLE order, which is why the indexes 0 to 6 below
        // map to id, setting, owner, owner type, data, data type and origin.
        try (Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_SETTINGS
                        + " WHERE " + COLUMN_SETTING + " = ? AND " + COLUMN_OWNER + " = ?",
                new String[]{setting.getName(), owner})) {

            // Only the first matching row is used; with no match the result stays null.
            if (cursor != null && cursor.moveToFirst()) {
                // The factory supplies the concrete record type, which the unchecked cast at
                // return hands back as T.
                record = mSettingDataFactory.createInstance();
                record.setValues(
                        cursor.getInt(0), // Id
                        cursor.getString(1), // Setting
                        cursor.getString(2), // Owner
                        cursor.getString(3), // Owner Type
                        cursor.getString(4), // Data
                        cursor.getString(5), // Data Type
                        cursor.getString(6)); // Origin
            }
        } catch (Exception e) {
            Log.e(TAG, "error " + e.getMessage());
            throw e;
        }

        closeDatabase();
        return (T) record;
    }

    public <T extends SettingDataRecord> List<T> read(String owner, boolean application) {
        List<T> records = new ArrayList<>();
        SQLiteDatabase db = openDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_SETTINGS + " WHERE ";
        // For an application owner, also returns shared rows whose owner is empty and whose owner
        // type is the Application name. Example: owner "a" matches rows with owner "a" plus rows
        // with owner '' and type Application, but not rows of owner "b".
        if (application) {
            selectQuery += COLUMN_OWNER + " = ? "
                    + "OR ( " + COLUMN_OWNER + " = '' AND " + COLUMN_OWNER_TYPE + " = '" + ESettingOwner.Application.name() + "' )";
        } else {
            selectQuery += COLUMN_OWNER + " = ?";
        }

        // Only the owner is bound as a parameter; the Application name is written into the query
        // text.
        try (Cursor cursor = db.rawQuery(selectQuery, new String[]{owner})) {

            // No match gives an empty list, not null.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    SettingDataRecord record = mSettingDataFactory.createInstance();
                    record.setValues(
                            cursor.getInt(0), // Id
                            cursor.getString(1), // Setting
                            cursor.getString(2), // Owner
                            cursor.getString(3), // Owner Type
                            cursor.getString(4), // Data
                            cursor.getString(5), // Data Type
                            cursor.getString(6)); // Origin
                    records.add((T) record);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "error " + e.getMessage());
            throw e;
        }

        closeDatabase();
        return records;
    }

    /**
     * Loads every row of the table into new factory records; an empty table gives an empty list.
     */
    public <T extends SettingDataRecord> List<T> readAll() {
        List<T> records = new ArrayList<>();
        SQLiteDatabase db = openDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_SETTINGS;

        try (Cursor cursor = db.rawQuery(selectQuery, null)) {

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    SettingDataRecord record = mSettingDataFactory.createInstance();
                    record.setValues(
                            cursor.getInt(0), // Id
                            cursor.getString(1), // Setting
                            cursor.getString(2), // Owner
                            cursor.getString(3), // Owner Type
                            cursor.getString(4), // Data
                            cursor.getString(5), // Data Type
                            cursor.getString(6)); // Origin
                    records.add((T) record);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "error " + e.getMessage());
            throw e;
        }

        closeDatabase();
        return records;
    }

    /**
     * Id 0 means the record was never stored, so it is inserted and gets its row id; any other id
     * updates the row with that id and leaves the record's id unchanged.
     */
    public <T extends SettingDataRecord> void write(T record) {
        if (record.getId() == 0) {
            insert(record);
        } else {
            update(record);
        }
    }

    public void insert(SettingDataRecord data) {
        //TODO: Try to use compile statements
        SQLiteDatabase db = openDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_SETTING, data.getSettingStr());
        values.put(COLUMN_OWNER, data.getOwner());
        values.put(COLUMN_OWNER_TYPE, data.getOwnerTypeStr());
        values.put(COLUMN_DATA, data.getData());
        values.put(COLUMN_DATA_TYPE, data.getDataTypeId());
        values.put(COLUMN_ORIGIN, data.getOriginStr());

        // Stores the new row id in the record so a later write updates that row instead of
        // inserting again; Android's insert returns -1 on error.
        data.setId(db.insert(TABLE_SETTINGS, null, values));

        closeDatabase();
    }

    public void update(SettingDataRecord data) {
        //TODO: Try to use compile statements
        SQLiteDatabase db = openDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_SETTING, data.getSettingStr());
        values.put(COLUMN_OWNER, data.getOwner());
        values.put(COLUMN_OWNER_TYPE, data.getOwnerTypeStr());
        values.put(COLUMN_DATA, data.getData());
        values.put(COLUMN_DATA_TYPE, data.getDataTypeId());
        values.put(COLUMN_ORIGIN, data.getOriginStr());

        // Rewrites all six data columns of the row whose id matches; when no row matches, nothing
        // changes.
        db.update(TABLE_SETTINGS, values, COLUMN_ID + " = ?", new String[]{String.valueOf(data.getId())});

        closeDatabase();
    }

    /**
     * Splits the list into inserts and updates, then runs both batches on one opened database so
     * they share a single open and close; the finally block keeps the open count balanced even
     * when a batch throws.
     */
    public <T extends SettingDataRecord> void write(List<T> data) {
        List<SettingDataRecord> toInsert = new ArrayList<>();
        List<SettingDataRecord> toUpdate = new ArrayList<>();

        SQLiteDatabase db = openDatabase();

        for (T record : data) {
            if (record.getId() == 0) {
                // A new record queued more than once before a flush is inserted once, with its
                // latest data.
                if (!toInsert.contains(record)) {
                    toInsert.add(record);
                }
            } else {
                // Updates are not de-duplicated, so a record queued twice is updated twice with
                // the same values.
                toUpdate.add(record);
            }
        }

        try {
            if (!toInsert.isEmpty()) {
                insert(toInsert, db);
            }

            if (!toUpdate.isEmpty()) {
                update(toUpdate, db);
            }
        } finally {
            closeDatabase();
        }
    }

    private void insert(List<SettingDataRecord> data, SQLiteDatabase db) {
        // Compiles the statement once and binds it per record; all inserts run in one transaction,
        // committed only if every insert succeeds. Example: three new records run the statement
        // three times and each gets its own new id.
        SQLiteStatement stmt = db
                .compileStatement("INSERT INTO " + TABLE_SETTINGS + "(" +
                        COLUMN_SETTING + "," +
                        COLUMN_OWNER + "," +
                        COLUMN_OWNER_TYPE + "," +
                        COLUMN_DATA + "," +
                        COLUMN_DATA_TYPE + "," +
                        COLUMN_ORIGIN + ") VALUES (?,?,?,?,?,?)");

        db.beginTransaction();
        try {
            for (SettingDataRecord record : data) {
                bindRecord(stmt, record);
                // executeInsert returns the new row id, stored back in the record as in the single
                // insert.
                record.setId(stmt.executeInsert());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            stmt.close();
        }
    }

    private void update(List<SettingDataRecord> data, SQLiteDatabase db) {
        SQLiteStatement stmt = db
                .compileStatement("UPDATE " + TABLE_SETTINGS + " SET " +
                        COLUMN_SETTING + " = ?," +
                        COLUMN_OWNER + " = ?," +
                        COLUMN_OWNER_TYPE + " = ?," +
                        COLUMN_DATA + " = ?," +
                        COLUMN_DATA_TYPE + " = ?," +
                        COLUMN_ORIGIN + " = ?" +
                        " WHERE " + COLUMN_ID + " = ?");

        db.beginTransaction();
        try {
            for (SettingDataRecord record : data) {
                // bindRecord fills placeholders 1 to 6 and returns 7, the index of the WHERE id
                // placeholder, so the id is bound last.
                stmt.bindLong(bindRecord(stmt, record), record.getId());
                stmt.execute();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            stmt.close();
        }
    }

    /**
     * Binds the record's six columns from index 1, null fields as NULL as in single insert, and
     * returns the next index.
     */
    private static int bindRecord(SQLiteStatement stmt, SettingDataRecord record) {
        // This order must match the column lists of both batch statements.
        String[] values = {record.getSettingStr(), record.getOwner(), record.getOwnerTypeStr(),
                record.getData(), record.getDataTypeId(), record.getOriginStr()};
        for (int i = 0; i < values.length; i++) {
            // bindString rejects null, hence the separate NULL binding.
            if (values[i] == null) {
                stmt.bindNull(i + 1);
            } else {
                stmt.bindString(i + 1, values[i]);
            }
        }
        return values.length + 1;
    }

    public <T extends SettingDataRecord> void delete(T data) {
        SQLiteDatabase db = openDatabase();
        // Deletes by id only, so the record's other fields play no part.
        db.delete(TABLE_SETTINGS, COLUMN_ID + " = ?", new String[]{String.valueOf(data.getId())});
        closeDatabase();
    }

    public <T extends SettingDataRecord> void delete(List<T> data) {
        // Ids are joined into the clause as literal numbers rather than bound parameters. Example:
        // records with ids 4, 7 and 9 give the clause id IN (4, 7, 9), removing all three rows in
        // one statement.
        StringBuilder ids = new StringBuilder();

        for (T record : data) {
            if (ids.length() > 0) {
                ids.append(", ");
            }
            ids.append(record.getId());
        }

        SQLiteDatabase db = openDatabase();
        db.delete(TABLE_SETTINGS, COLUMN_ID + " IN ("+ids.toString()+")", null);
        closeDatabase();
    }

    public void deleteAll() {
        SQLiteDatabase db = openDatabase();
        // A null where clause removes every row; the table and its indexes remain.
        db.delete(TABLE_SETTINGS, null, null);
        closeDatabase();
    }

    public Set<String> getOwners() {
        Set<String> owners = new HashSet<>();
        SQLiteDatabase db = openDatabase();

        // Lists each distinct owner value once, including the empty owner of shared application
        // rows, and null if any row has no owner.
        String selectQuery = "SELECT DISTINCT " + COLUMN_OWNER + " FROM " + TABLE_SETTINGS;

        try (Cursor cursor = db.rawQuery(selectQuery, null)) {

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    owners.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "error " + e.getMessage());
            throw e;
        }

        closeDatabase();
        return owners;
    }
}
