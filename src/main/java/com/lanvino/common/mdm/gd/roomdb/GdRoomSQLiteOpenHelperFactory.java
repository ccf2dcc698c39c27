/*
 * Lets Room open its databases through GdRoomSQLiteOpenHelper, building one helper per
 * configuration.
 */
package com.lanvino.common.mdm.gd.roomdb;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

public class GdRoomSQLiteOpenHelperFactory implements SupportSQLiteOpenHelper.Factory {
    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration config) {
        // Only the context, name and callback are taken from the configuration.
        return new GdRoomSQLiteOpenHelper(config.context, config.name, config.callback);
    }
}
