/*
 * Stores setting records through the shared SQLite helper, either directly or through an optional
 * write cache. Reads, deleteAll and owner queries always go straight to the database. While the
 * cache is enabled, writes and deletes are queued in two pending lists and a background thread
 * moves them to the database about once a second, writes before deletes; disabling the cache
 * interrupts the thread so it flushes the queues one last time. With the cache off, each write or
 * delete runs at once on the calling thread.
 */
package com.lanvino.common.controller.settings.core.storage;

import android.content.Context;

import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.core.utils.SettingsLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SettingsStorageSQLite implements ISettingsStorage {
    private static final String TAG = SettingsStorageSQLite.class.getSimpleName();

    /**
     * Non-null exactly while the write cache is enabled; write and delete check it to choose
     * between queuing and direct database access.
     */
    private SettingsUpdateThread mSettingsUpdateThread;
    private Context mContext;
    private ISettingDataFactory mSettingDataFactory;

    /**
     * Each pending list is guarded by its own monitor, shared with the update thread, which holds
     * it only while copying and clearing, not during database work.
     */
    private final List<SettingDataRecord> mPendingWrites = new ArrayList<>();
    private final List<SettingDataRecord> mPendingDeletes = new ArrayList<>();

    public SettingsStorageSQLite(Context context, ISettingDataFactory factory) {
        this.mContext = context;
        mSettingDataFactory = factory;
    }

    @Override
    public synchronized void enableWriteCache() {
        SettingsLog.d(TAG, "enableWriteCache()");
        mSettingsUpdateThread = new SettingsUpdateThread();
        mSettingsUpdateThread.setName("SettingsUpdateThread");
        mSettingsUpdateThread.start();
    }

    @Override
    public synchronized void disableWriteCache() {
        SettingsLog.d(TAG, "disableWriteCache()");
        if (mSettingsUpdateThread == null) {
            return;
        }
        // The interrupt ends the thread's sleep so it flushes pending records and exits; join
        // waits for that final flush before the field is cleared.
        mSettingsUpdateThread.interrupt();
        try {
            mSettingsUpdateThread.join();
        } catch (InterruptedException ignored) {
        }
        mSettingsUpdateThread = null;
    }

    @Override
    public void destroy() {
        // Does nothing more if the write cache was never enabled, since the thread field is then
        // null.
        disableWriteCache();
    }

    @Override
    public <T extends SettingDataRecord> T read(ESetting id, String owner) {
        return SettingsStorageSQLiteDBHelper.get(mContext, mSettingDataFactory).read(id, owner);
    }

    @Override
    public <T extends SettingDataRecord> List<T> read(String owner, boolean application) {
        return SettingsStorageSQLiteDBHelper.get(mContext, mSettingDataFactory).read(owner, application);
    }

    @Override
    public <T extends SettingDataRecord> List<T> readAll() {
        return SettingsStorageSQLiteDBHelper.get(mContext, mSettingDataFactory).readAll();
    }

    /**
     * Queues the record while the cache thread runs, so the caller returns without database work;
     * otherwise writes it now. The method lock, also held by disableWriteCache, keeps the thread
     * field from being cleared between the check and the add.
     */
    @Override
    public synchronized <T extends SettingDataRecord> void write(T data) {
        if (mSettingsUpdateThread != null) {
            synchronized (mPendingWrites) {
                mPendingWrites.add(data);
            }
        } else {
            SettingsStorageSQLiteDBHelper.get(mContext, mSettingDataFactory).write(data);
        }
    }

    @Override
    public synchronized <T extends SettingDataRecord> void write(List<T> data) {
        if (mSettingsUpdateThread != null) {
            synchronized (mPendingWrites) {
                mPendingWrites.addAll(data);
            }
        } else {
            SettingsStorageSQLiteDBHelper.get(mContext, mSettingDataFactory).write(data);
        }
    }

    @Override
    public synchronized <T extends SettingDataRecord> void delete(T data) {
        if (mSettingsUpdateThread != null) {
            synchronized (mPendingDeletes) {
                mPendingDeletes.add(data);
            }
        } else {
            SettingsStorageSQLiteDBHelper.get(mContext, mSettingDataFactory).delete(data);
        }
    }

    @Override
    public synchronized <T extends SettingDataRecord> void delete(List<T> data) {
        if (mSettingsUpdateThread != null) {
            synchronized (mPendingDeletes) {
                mPendingDeletes.addAll(data);
            }
        } else {
            SettingsStorageSQLiteDBHelper.get(mContext, mSettingDataFactory).delete(data);
        }
    }

    /**
     * Deletes every row directly even with the cache enabled; records already queued are still
     * applied on the next flush.
     */
    @Override
    public void deleteAll() {
        SettingsStorageSQLiteDBHelper.get(mContext, mSettingDataFactory).deleteAll();
    }

    @Override
    public Set<String> getOwners() {
        return SettingsStorageSQLiteDBHelper.get(mContext, mSettingDataFactory).getOwners();
    }

    @Override
    public boolean ownerExists(String owner) {
        return getOwners().contains(owner);
    }

    private class SettingsUpdateThread extends Thread {

        /**
         * Scratch list used only by this thread, reused for the write batch and then the delete
         * batch and cleared after each.
         */
        List<SettingDataRecord> data = new ArrayList<>();

        @Override
        public void run() {

            while (!isInterrupted()) {
                try {
                    processUpdates();
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Flush what is still pending before stopping
                    processUpdates();
                    break;
                }
            }
        }

        /**
         * Copies each pending list under its lock and clears it, then does the database work
         * outside the lock so callers are not blocked. Writes go first: a new record written and
         * deleted in the same second is inserted, gets its id set on that same object, and the
         * delete then removes that row by id.
         */
        private void processUpdates() {
            synchronized (mPendingWrites) {
                if (!mPendingWrites.isEmpty()) {
                    data.addAll(mPendingWrites);
                    mPendingWrites.clear();
                }
            }
            if (!data.isEmpty()) {
                SettingsStorageSQLiteDBHelper.get(mContext, mSettingDataFactory).write(data);
                data.clear();
            }

            synchronized (mPendingDeletes) {
                if (!mPendingDeletes.isEmpty()) {
                    data.addAll(mPendingDeletes);
                    mPendingDeletes.clear();
                }
            }
            if (!data.isEmpty()) {
                SettingsStorageSQLiteDBHelper.get(mContext, mSettingDataFactory).delete(data);
                data.clear();
            }
        }
    }
}
