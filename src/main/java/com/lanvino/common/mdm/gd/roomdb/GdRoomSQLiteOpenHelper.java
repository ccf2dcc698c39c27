/*
 * Wraps a platform SupportSQLiteOpenHelper built from the context, the database name and Room's
 * callback, and forwards every call to it, so Room sees the same behaviour as for a
 * framework-opened database.
 */
package com.lanvino.common.mdm.gd.roomdb;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

/**
 * Room's open helper for the GD build. No GD secure container is linked here, so the database is
 * opened with the platform's SQLite under the given name.
 */
class GdRoomSQLiteOpenHelper implements SupportSQLiteOpenHelper {
    /**
     * Made once in the constructor; every call below goes to this one delegate, so opening and
     * closing follow its lifecycle.
     */
    private final SupportSQLiteOpenHelper mDelegate;

    GdRoomSQLiteOpenHelper(Context context, String name, Callback callback) {
        // Creating the helper does not open the file; the callback's version and create and
        // upgrade hooks run on the first getWritableDatabase or getReadableDatabase call.
        mDelegate = new FrameworkSQLiteOpenHelperFactory().create(
                Configuration.builder(context).name(name).callback(callback).build());
    }

    @Override
    public String getDatabaseName() {
        return mDelegate.getDatabaseName();
    }

    @Override
    public void setWriteAheadLoggingEnabled(boolean enabled) {
        mDelegate.setWriteAheadLoggingEnabled(enabled);
    }

    @Override
    public SupportSQLiteDatabase getWritableDatabase() {
        return mDelegate.getWritableDatabase();
    }

    @Override
    public SupportSQLiteDatabase getReadableDatabase() {
        return mDelegate.getReadableDatabase();
    }

    @Override
    public void close() {
        mDelegate.close();
    }
}
