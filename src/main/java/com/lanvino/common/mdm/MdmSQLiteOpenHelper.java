package com.lanvino.common.mdm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the app's plain SQLite helpers, so that an MDM build can move their databases into its
 * secure container; without MDM it is the platform's SQLiteOpenHelper.
 */
public abstract class MdmSQLiteOpenHelper extends SQLiteOpenHelper {

    public MdmSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}
