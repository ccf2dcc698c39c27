/*
 * Upgrade step 5 carries the value of a setting that is no longer valid,
 * `"ProvisioningRememberPassword"`, over to `ProvisioningRememberLogin` through conflict
 * resolution. `upgrade` does nothing.
 */
package com.lanvino.common.controller.settings.core.upgrade.upgrade_modules;

import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.core.SettingData;
import com.lanvino.common.controller.settings.core.SettingData.ESettingDataConflict;
import com.lanvino.common.controller.settings.core.SettingsMetaData;
import com.lanvino.common.controller.settings.core.upgrade.AbstractUpgradeModule;
import com.lanvino.common.controller.settings.core.upgrade.SettingsUpgradeData;
import com.lanvino.common.controller.settings.core.upgrade.SettingsUpgradeData.OwnerSettingsData;

public class UpgradeModuleSettingsVer5 extends AbstractUpgradeModule {

    @Override
    public boolean resolveConflict(SettingData setting, SettingsUpgradeData data, SettingsMetaData md) {
        
        // the old "ProvisioningRememberPassword" value is carried over to ProvisioningRememberLogin
        if(setting.hasConflict(ESettingDataConflict.InvalidSetting) && setting.getSettingStr().equals("ProvisioningRememberPassword")) {
            OwnerSettingsData ownerStgData = data.getOwnerSettings(setting.getOwner());
            try {
                // Stores a clone so the new setting holds its own value object; any exception,
                // including a missing owner entry, returns false.
                ownerStgData.set(ESetting.ProvisioningRememberLogin, setting.getValue().clone());
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    @Override
    public void upgrade(SettingsUpgradeData data) {
    }

    @Override
    public int getVersion() {
        return 5;
    }

}
