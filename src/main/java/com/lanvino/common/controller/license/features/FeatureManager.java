/*
 * Decides whether a licensed feature may be used, and forces dependant settings off while a
 * feature they need is not granted. The constructor corrects all dependant settings once, then
 * attaches an observer for those same settings so that later changes are checked again; destroy
 * detaches it. check combines the feature flag, the minimum SDK level, auto-purchase rules or
 * billing state, and an optional user override.
 */
package com.lanvino.common.controller.license.features;

import android.content.Context;
import android.os.Build;

import com.lanvino.common.controller.billing.EBillingItem;
import com.lanvino.common.controller.billing.IBillingCtrlActions;
import com.lanvino.common.controller.license.EBaseLicenseType;
import com.lanvino.common.controller.license.LicenseUtil;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.core.ISettingsObserver;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.controller.settings.core.types.AbstractSettingValue;
import com.lanvino.common.controller.settings.core.types.SettingType;
import com.lanvino.common.util.Log;

import java.lang.ref.WeakReference;
import java.util.Set;

public class FeatureManager {
	private final static String TAG = "FeatureManager";
	
	private IBillingCtrlActions mBillingCtrl;
	private WeakReference<Context> mContextRef;
	private Settings mSettingsCtrl;
	/**
	 * These are the keys of the reverse index, so only settings that depend on a feature reach the
	 * observer.
	 */
	private final Set<ESetting> mObservedSettings = DependantSettingsMap.getAllSettings();
	
	public FeatureManager(Settings settingsCtrl, IBillingCtrlActions billingCtrl, Context context){
		this.mContextRef = new WeakReference<Context>(context);
		this.mSettingsCtrl = settingsCtrl;
		this.mBillingCtrl = billingCtrl;
		
		// Runs before the observer is attached, so stored values that are already invalid are
		// corrected at startup instead of waiting for a change.
		forceAllDependantSettings();
		
		mSettingsCtrl.attachWeakObserver(mSettingsObserver, mObservedSettings);
	}
	
	public void destroy(){
		mSettingsCtrl.detachObserver(mSettingsObserver);
	}
	
	public boolean check(EFeature feature){
		final int sdkLevel = Build.VERSION.SDK_INT;
		// A null minimum level means the feature is supported on any SDK; Video needs 8, so on SDK
		// 7 it is not supported.
		final boolean isFeatureSupportedOnSdk = (feature.getMinSDKLevel() != null && feature.getMinSDKLevel() > sdkLevel)? false : true;
		boolean isGranted = mSettingsCtrl.getBool(feature.getFeatureSetting()) && isFeatureSupportedOnSdk;
		if (isGranted){
			final EBaseLicenseType appBaseLicenseType = LicenseUtil.getAppBaseLicenseType(mContextRef.get());
			final boolean isAutoPurchasedBl = (feature.getAutoPurchasedInBuildTypes() != null && feature.getAutoPurchasedInBuildTypes().contains(appBaseLicenseType)) ? true : false;
			// The billing check is skipped when the app's base license type is in the feature's
			// auto-purchase set (eTrial for every current feature) or when the auto-buy setting is
			// true; otherwise a license that is not an EBillingItem yields false.
			final boolean isAutoPurchased = isAutoPurchasedBl || mSettingsCtrl.getBool(feature.getAutoPurchaseLicenseSetting());
			if(!isAutoPurchased){
				isGranted = feature.getPurchaseLicense() != null && feature.getPurchaseLicense() instanceof EBillingItem
							? mBillingCtrl.isPurchased((EBillingItem)feature.getPurchaseLicense()) : false;
			}
		}
		
		// The user override can only narrow a grant; every current feature passes null here, so
		// this step is skipped.
		if(isGranted && feature.getUserSetting() != null){
			isGranted = mSettingsCtrl.getBool(feature.getUserSetting());
		}
		return isGranted;
	}
	
	/**
	 * Unlike check, this ignores licensing, purchases and the user override.
	 */
	public boolean isAvailable(EFeature feature){
		final int sdkLevel = Build.VERSION.SDK_INT;
		final boolean isFeatureSupportedOnSdk = (feature.getMinSDKLevel() != null && feature.getMinSDKLevel() > sdkLevel)? false : true;
		boolean isGranted = mSettingsCtrl.getBool(feature.getFeatureSetting()) && isFeatureSupportedOnSdk;
		return isGranted;
	}
	
	
	private ISettingsObserver mSettingsObserver = new ISettingsObserver() {
		@Override
		public void onSettingsChanged(Set<ESetting> settings) {
			// The transaction is created only when the first invalid setting is found, so all
			// corrections share one commit and nothing is committed when every setting is valid.
			Settings.Transaction t = null;
			for(ESetting setting : settings){
				if(!validateDependantSetting(setting)){
					Log.i(TAG, "onSettingsChanged - Forcing dependant setting value for setting: " + setting.name());
					if(t == null){
						t = mSettingsCtrl.startTransaction();
					}
					// The current value is read from the transaction, and getForceValue changes it
					// to false for boolean settings.
					t.set(setting, getForceValue(setting, t.getSettingValue(setting)));
				}
			}
			if(t != null){
				t.commitUpdates();
			}
		}
	};
	
	public boolean validateDependantSetting(ESetting setting){
		Set<EFeature> featureSet = DependantSettingsMap.getFeatures(setting);
		// A setting with no mapped features is always valid; any single failing feature makes it
		// invalid.
		if(featureSet != null && !featureSet.isEmpty()){
			for (EFeature feature : featureSet){
				if(!check(feature)){
					Log.w(TAG, "Dependant setting validation failed for setting " + setting.name() + " on feature " + feature.name());
					return false;
				}
			}
		}
		return true;
	}
	/*
	 * Returns the setting value that forces the dependant setting off
	 * */
	private AbstractSettingValue getForceValue(ESetting setting, AbstractSettingValue value){
		if(setting.getType() == SettingType.Boolean()){
			value.assign(false);
		}
		// TODO else other types (int, etc.)
		return value;
	}
	public void forceAllDependantSettings(){
		Settings.Transaction t = null;
		for (ESetting setting : DependantSettingsMap.getAllSettings()) {
			if(!validateDependantSetting(setting)){
				Log.i(TAG, "forceAllDependantSettings - Forcing dependant setting value for setting: " + setting.name());
				if(t == null){
					t = mSettingsCtrl.startTransaction();
				}
				t.set(setting, getForceValue(setting, t.getSettingValue(setting)));
			}
		}
		if (t != null){
			t.commitUpdates();
		}
	}

}
