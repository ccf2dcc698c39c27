/*
 * Upgrade step 4, for each owner, reads `VideoQualityMobile` and `VideoQualityWifi` as
 * `EVideoQualityLevel`. Any level whose `isActive()` is false is replaced with its `mapToActive()`
 * result, and the change is logged. Conflicts are never handled here.
 */
package com.lanvino.common.controller.settings.core.upgrade.upgrade_modules;

import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.branding.EVideoQualityLevel;
import com.lanvino.common.controller.settings.core.SettingData;
import com.lanvino.common.controller.settings.core.SettingsMetaData;
import com.lanvino.common.controller.settings.core.upgrade.AbstractUpgradeModule;
import com.lanvino.common.controller.settings.core.upgrade.SettingsUpgradeData;
import com.lanvino.common.controller.settings.core.upgrade.SettingsUpgradeData.OwnerSettingsData;
import com.lanvino.common.controller.settings.core.utils.SettingsLog;

public class UpgradeModuleSettingsVer4 extends AbstractUpgradeModule {
    /**
     * Log tag for the upgrade messages below.
     */
    private static final String TAG = "UpgradeModuleSettingsVer4";
    
    @Override
    public void upgrade(SettingsUpgradeData data) {
        for (String owner : data.getOwners()) {
            // VideoQualityMobile/Wifi settings may hold active values only,
            // so inactive values are mapped to active ones.
        	
        	OwnerSettingsData ownerStgData = data.getOwnerSettings(owner);
			// getEnum returns the generic type, so the result is cast to the enum it was asked
			// for.
			EVideoQualityLevel vqual_mobile = (EVideoQualityLevel) ownerStgData.getEnum(ESetting.VideoQualityMobile, EVideoQualityLevel.class);
			EVideoQualityLevel vqual_wifi = (EVideoQualityLevel) ownerStgData.getEnum(ESetting.VideoQualityWifi, EVideoQualityLevel.class);

			// The two settings are checked independently; only an inactive value is rewritten and
			// logged, and active ones stay as stored.
			if(!vqual_mobile.isActive()) {
				EVideoQualityLevel mapped = vqual_mobile.mapToActive();
				SettingsLog.i(TAG, "VideoQualityMobile is " + vqual_mobile + ", upgrading to " + mapped);
				ownerStgData.set(ESetting.VideoQualityMobile, mapped);
			}
			if(!vqual_wifi.isActive()) {
				EVideoQualityLevel mapped = vqual_wifi.mapToActive();
				SettingsLog.i(TAG, "VideoQualityWifi is " + vqual_wifi + ", upgrading to " + mapped);
				ownerStgData.set(ESetting.VideoQualityWifi, mapped);
			}
        }
    }

    @Override
    public int getVersion() {
        return 4;
    }
    
    @Override
    public boolean resolveConflict(SettingData setting, SettingsUpgradeData data, SettingsMetaData md) {
        // Declines every conflict, so this step resolves none.
        return false;
    }

}
