/*
 * Upgrade step 3. `resolveConflict` handles an `AutoRecordCalls` setting with a `TypeConflict`: it
 * builds a value of the setting's current type from the legacy boolean key `"AutoRecordOnOff"` and
 * stores it in the owner's settings. `upgrade` re-enables, for every owner, any account that is
 * disabled but still has push active, and writes the accounts back.
 */
package com.lanvino.common.controller.settings.core.upgrade.upgrade_modules;

import com.lanvino.common.controller.accounts.core.AccountData;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.core.SettingData;
import com.lanvino.common.controller.settings.core.SettingData.ESettingDataConflict;
import com.lanvino.common.controller.settings.core.SettingsMetaData;
import com.lanvino.common.controller.settings.core.types.AbstractSettingValue;
import com.lanvino.common.controller.settings.core.upgrade.AbstractUpgradeModule;
import com.lanvino.common.controller.settings.core.upgrade.SettingsUpgradeData;
import com.lanvino.common.controller.settings.core.upgrade.SettingsUpgradeData.OwnerSettingsData;
import com.lanvino.common.controller.settings.core.upgrade.SettingsUpgradeHelper;

public class UpgradeModuleSettingsVer3 extends AbstractUpgradeModule {

    @Override
    public boolean resolveConflict(SettingData setting, SettingsUpgradeData data, SettingsMetaData md) {
        // Both the conflict kind and the setting must match; otherwise the conflict is left to
        // return false.
        if(setting.hasConflict(ESettingDataConflict.TypeConflict) && setting.getSetting() == ESetting.AutoRecordCalls) {
            OwnerSettingsData ownerStgData = data.getOwnerSettings(setting.getOwner());
            // Any exception, such as a NullPointerException when the owner has no settings entry
            // or a failed assign, turns into false and leaves the conflict unresolved.
            try {
                AbstractSettingValue val = ESetting.AutoRecordCalls.getType().getInstance();
                
                // the old boolean value is read from the legacy key and assigned to the new type
                val.assign(ownerStgData.getBool("AutoRecordOnOff"));
                
                // The converted value is written into the owner's settings data rather than set on
                // the conflicted SettingData.
                ownerStgData.set(setting.getSetting(), val);
                
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    @Override
    public void upgrade(SettingsUpgradeData data) {
        for(String owner : data.getOwners()) {
            AccountData[] accounts = SettingsUpgradeHelper.getAccounts(data, owner);
            for(AccountData accData : accounts) {
                // fix accounts state: re-enable disabled accounts that still have push active
                if(accData != null && accData.getBool(EAccountSetting.Enabled) == false && accData.getBool(EAccountSetting.IsPushActive)) {
                    accData.set(EAccountSetting.Enabled, true);
                }
            }
            // Stores the edited array back for this owner.
            SettingsUpgradeHelper.setAccounts(accounts, data, owner);
        }
    }

    @Override
    public int getVersion() {
        return 3;
    }

}
