/*
 * Base for per-revision upgrade steps: each one handles conflicts one setting at a time and can
 * also rewrite the whole set of upgrade data.
 */
package com.lanvino.common.controller.settings.core.upgrade;

import com.lanvino.common.controller.settings.core.SettingData;
import com.lanvino.common.controller.settings.core.SettingsMetaData;

/**
 * One step of the settings upgrade, for one settings revision: resolves conflicts of stored
 * settings that this revision caused, and upgrades the stored data to it.
 */
public abstract class AbstractUpgradeModule {

    /**
     * @return true when this module resolved the setting's conflicts.
     */
    public abstract boolean resolveConflict(SettingData setting, SettingsUpgradeData data, SettingsMetaData md);

    /**
     * Gets the whole upgrade data, unlike resolveConflict, which sees a single setting.
     */
    public abstract void upgrade(SettingsUpgradeData data);

    /**
     * @return the settings revision this module upgrades to.
     */
    public abstract int getVersion();
}
