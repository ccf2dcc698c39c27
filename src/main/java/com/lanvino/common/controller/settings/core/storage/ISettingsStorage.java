/*
 * Defines the storage contract for setting records: reads by setting and owner, by owner or in
 * full, writes and deletes of single records or lists, a write cache that can be switched on and
 * off, owner queries, and destroy.
 */
package com.lanvino.common.controller.settings.core.storage;

import com.lanvino.common.controller.settings.ESetting;

import java.util.List;
import java.util.Set;

public interface ISettingsStorage {
    /**
     * Reads the record of the given setting that belongs to the given owner.
     */
    public <T extends SettingDataRecord> T read(ESetting id, String owner);
    public <T extends SettingDataRecord> List<T> read(String owner, boolean application);
    public <T extends SettingDataRecord> List<T> readAll();
    public <T extends SettingDataRecord> void write(T data);
    public <T extends SettingDataRecord> void write(List<T> data);
    public <T extends SettingDataRecord> void delete(T data);
    public <T extends SettingDataRecord> void delete(List<T> data);
    public void deleteAll();
    public void enableWriteCache();
    public void disableWriteCache();
    public void destroy();
    public Set<String> getOwners();
    public boolean ownerExists(String owner);
}
