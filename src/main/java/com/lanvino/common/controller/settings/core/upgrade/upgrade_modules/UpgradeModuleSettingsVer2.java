/*
 * Upgrade step 2 of the settings chain. `resolveConflict` repairs a `ProvisioningState` setting
 * that has an `InvalidType` conflict. It first re-enables accounts, then rebuilds the state as
 * `LoggedIn` or `LoggedOut` from the settings of the owner `""`. `upgrade` sets each account's
 * `PublicPushMode` from its `PushUsesSingleInstance` flag. In both paths the accounts are fetched
 * per owner with `SettingsUpgradeHelper.getAccounts`, edited, then written back with
 * `setAccounts`.
 */
package com.lanvino.common.controller.settings.core.upgrade.upgrade_modules;

import android.text.TextUtils;

import com.lanvino.common.controller.accounts.core.AccountData;
import com.lanvino.common.controller.provisioning.core.EProvisioningState;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.branding.EPublicPushType;
import com.lanvino.common.controller.settings.core.SettingData;
import com.lanvino.common.controller.settings.core.SettingData.ESettingDataConflict;
import com.lanvino.common.controller.settings.core.SettingData.ESettingDataPendingStorageAction;
import com.lanvino.common.controller.settings.core.SettingsMetaData;
import com.lanvino.common.controller.settings.core.storage.ESettingDataOrigin;
import com.lanvino.common.controller.settings.core.types.AbstractSettingValue;
import com.lanvino.common.controller.settings.core.upgrade.AbstractUpgradeModule;
import com.lanvino.common.controller.settings.core.upgrade.SettingsUpgradeData;
import com.lanvino.common.controller.settings.core.upgrade.SettingsUpgradeData.OwnerSettingsData;
import com.lanvino.common.controller.settings.core.upgrade.SettingsUpgradeHelper;

public class UpgradeModuleSettingsVer2 extends AbstractUpgradeModule {
    
    @Override
    public boolean resolveConflict(SettingData setting, SettingsUpgradeData data, SettingsMetaData md) {
        // Only this setting with this conflict is handled here; any other setting or conflict
        // falls through to return false.
        if(setting.getSetting() == ESetting.ProvisioningState && 
            setting.hasConflict(ESettingDataConflict.InvalidType)) {
            // fix accounts state: re-enable disabled accounts that still have push active
            for(String owner : data.getOwners()) {
                AccountData[] accounts = SettingsUpgradeHelper.getAccounts(data, owner);
                for(AccountData accData : accounts) {
                    // Null entries are skipped. Example: Enabled false with IsPushActive true
                    // becomes enabled; Enabled false with IsPushActive false stays disabled.
                    if(accData != null && accData.getBool(EAccountSetting.Enabled) == false && accData.getBool(EAccountSetting.IsPushActive)) {
                        accData.set(EAccountSetting.Enabled, true);
                    }                    
                }
                // Writes the edited array back for this owner so the changes reach data.
                SettingsUpgradeHelper.setAccounts(accounts, data, owner);
            }
            
            // fix provisioning state
            OwnerSettingsData common = data.getOwnerSettings("");
            // LoggedIn is chosen only when FeatureProvisioningOnce is true and FeatureProvisioning
            // is false; a null common entry or any other flag pair leads to LoggedOut.
            if(common != null && common.getBool(ESetting.FeatureProvisioningOnce) && !common.getBool(ESetting.FeatureProvisioning)) {
                // provisioning state was supposed to be "LoggedIn"
                String provUser = common.getStr(ESetting.ProvisioningUsername);
                // A null or empty username leaves md.owner as it was.
                if(!TextUtils.isEmpty(provUser)) {
                    md.owner = provUser;
                }
                // restore provisioning state and remove existing conflict to prevent generating of new conflict for this change
                AbstractSettingValue val = ESetting.ProvisioningState.getType().getInstance();
                // The value comes from the setting's own type through getInstance, then gets the
                // enum constant assigned.
                val.assign(EProvisioningState.LoggedIn);
                setting.setValue(val);
                setting.setOrigin(ESettingDataOrigin.Upgrade);
                setting.serialize(false);
                setting.resolveAllConflicts(ESettingDataPendingStorageAction.Write);
            } else {
                // otherwise fall back to "LoggedOut"
                AbstractSettingValue val = ESetting.ProvisioningState.getType().getInstance();
                val.assign(EProvisioningState.LoggedOut);
                setting.setValue(val);
                setting.setOrigin(ESettingDataOrigin.Upgrade);
                setting.serialize(false);
                setting.resolveAllConflicts(ESettingDataPendingStorageAction.Write);
            }

            // Both branches replace the value, so the conflict counts as handled either way.
            return true;
        }
        
        return false;
    }
    
    @Override
    public void upgrade(SettingsUpgradeData data) {
        // Each non-null account gets SingleAlternate when PushUsesSingleInstance is true and
        // DualAlternate when it is false.
        for(String owner : data.getOwners()) {
            AccountData[] accounts = SettingsUpgradeHelper.getAccounts(data, owner);
            for(AccountData accData : accounts) {
				if(accData != null) {
					// set parameter that decides which type of public push to use
					if (accData.getBool(EAccountSetting.PushUsesSingleInstance)) {
						accData.set(EAccountSetting.PublicPushMode, EPublicPushType.SingleAlternate);
					} else {
						accData.set(EAccountSetting.PublicPushMode, EPublicPushType.DualAlternate);
					}
				}
            }
            SettingsUpgradeHelper.setAccounts(accounts, data, owner);
        }
        
    }

    @Override
    public int getVersion() {
        return 2;
    }

}
