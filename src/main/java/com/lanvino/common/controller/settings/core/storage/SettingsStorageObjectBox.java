/*
 * Implements the storage contract without keeping any data: reads return null, writes and deletes
 * return without effect, and each call to getOwners builds a new empty set.
 */
package com.lanvino.common.controller.settings.core.storage;

import android.content.Context;

import com.lanvino.common.controller.settings.ESetting;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SettingsStorageObjectBox implements ISettingsStorage {
    private Context mContext;

    public SettingsStorageObjectBox(Context context) {
        mContext = context;
    }

    @Override
    public Set<String> getOwners() {
        Set<String> owners = new HashSet<>();
        return owners;
    }

    /**
     * Because getOwners always returns an empty set, this is false for every owner, including
     * null.
     */
    @Override
    public boolean ownerExists(String owner) {
        return getOwners().contains(owner);
    }

    /**
     * Callers get null here, not an empty record, so they need to check the result before use.
     */
    @Override
    public <T extends SettingDataRecord> T read(ESetting setting, String owner) {
        return null;
    }

    /**
     * Returns null rather than an empty list, unlike the SQLite storage, which returns a list even
     * when nothing matches.
     */
    @Override
    public <T extends SettingDataRecord> List<T> read(String owner, boolean application) {
        return null;
    }

    @Override
    public <T extends SettingDataRecord> List<T> readAll() {
        return null;
    }

    @Override
    public <T extends SettingDataRecord> void write(T data) {
    }

    @Override
    public <T extends SettingDataRecord> void write(List<T> data) {
    }

    @Override
    public <T extends SettingDataRecord> void delete(T data) {
    }

    @Override
    public <T extends SettingDataRecord> void delete(List<T> data) {
    }

    @Override
    public void deleteAll() {
    }

    @Override
    public void enableWriteCache() {
        //not supported
    }

    @Override
    public void disableWriteCache() {
        //not supported
    }

    @Override
    public void destroy() {
    }
}
