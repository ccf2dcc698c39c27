/*
 * Hands out the SupportSQLiteOpenHelper.Factory that Room databases are opened with, so the SQLite
 * backing is chosen in one implementation.
 */
package com.lanvino.common.mdm;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * Makes the SQLite open helpers of the Room databases (plain ones without MDM, see
 * DefaultDBFactory).
 */
public interface DBFactory {
    SupportSQLiteOpenHelper.Factory getSQLiteOpenHelperFactory();

    /** The same factory, under the name some Kotlin callers read it by. */
    default SupportSQLiteOpenHelper.Factory getSqliteOpenHelperFactory() {
        // Delegates, so implementers supply only getSQLiteOpenHelperFactory and both names give
        // the same object.
        return getSQLiteOpenHelperFactory();
    }
}
