/*
 * Wraps another SQLiteTransactionListener and passes each begin, commit and rollback event
 * straight on to it.
 */
package com.lanvino.common.mdm.gd.roomdb;

import android.database.sqlite.SQLiteTransactionListener;

class GdRoomSQLiteTransactionListener implements SQLiteTransactionListener {
    /**
     * Must not be null: the constructor does not check it, so a null delegate fails with a
     * NullPointerException on the first event.
     */
    private SQLiteTransactionListener mDelegate;

    GdRoomSQLiteTransactionListener(SQLiteTransactionListener delegate) {
        this.mDelegate = delegate;
    }

    @Override
    public void onBegin() {
        mDelegate.onBegin();
    }

    @Override
    public void onCommit() {
        mDelegate.onCommit();
    }

    @Override
    public void onRollback() {
        mDelegate.onRollback();
    }
}
