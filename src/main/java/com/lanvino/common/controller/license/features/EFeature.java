package com.lanvino.common.controller.license.features;

import com.lanvino.common.controller.billing.EBillingItem;
import com.lanvino.common.controller.license.EBaseLicenseType;
import com.lanvino.common.controller.settings.ESetting;

import java.util.EnumSet;

public enum EFeature {
	/**
	 * A feature is auto-purchased only in trial builds; otherwise the auto-buy setting or a
	 * billing purchase must grant it.
	 */
	G729( ESetting.FeatureG729, EnumSet.of(EBaseLicenseType.eTrial), EBillingItem.G729Codec, ESetting.FeatureAutoBuyG729, null, null),
	AMRWB( ESetting.FeatureAmrwb, EnumSet.of(EBaseLicenseType.eTrial), EBillingItem.AMRWBCodec, ESetting.FeatureAutoBuyAmrwb, null, null),
	IMPS( ESetting.FeatureImps, EnumSet.of(EBaseLicenseType.eTrial), EBillingItem.IMPSFeature, ESetting.FeatureAutoBuyImps, null, null),
	/**
	 * Video needs SDK level 8 or higher; on older devices check() and isAvailable() always return
	 * false whatever the settings say.
	 */
	Video( ESetting.FeatureVideo, EnumSet.of(EBaseLicenseType.eTrial), EBillingItem.VideoFeature, ESetting.FeatureAutoBuyVideo, null, 8);
	
	private ESetting mFeatureSetting;
	private EnumSet<EBaseLicenseType> mAutoPurchasedInBuildTypes;
	/**
	 * Typed Object, yet check() grants a purchase only when the value is an EBillingItem; any
	 * other type is treated as not purchased.
	 */
	private Object mPurchaseLicense;
	private ESetting mAutoPurchaseLicenseSetting;
	/**
	 * Null for every current feature, so no user override applies in check().
	 */
	private ESetting mUserSetting;
	/**
	 * Null means no OS level requirement.
	 */
	private Integer mMinSDKLevel;
	
	private EFeature(ESetting featureSetting, EnumSet<EBaseLicenseType> autoPurchasedInBuildTypes, Object purchaseLicense, ESetting autoPurchaseLicenseSetting,
			ESetting userSetting, Integer minSDKLevel) {
		mFeatureSetting = featureSetting;
		mAutoPurchasedInBuildTypes = autoPurchasedInBuildTypes;
		mPurchaseLicense = purchaseLicense;
		mAutoPurchaseLicenseSetting = autoPurchaseLicenseSetting;
		mUserSetting = userSetting;
		mMinSDKLevel = minSDKLevel;
	}
	/**
	 * 	Description of Elements:
	 * 	{0} - main feature flag, if <code>false</code> <code>check(..)</code> method will return <code>false</code>
	 *  {1} - EnumSet with EBaseLicenseType values, indicating when this feature is automatically purchased in BuildType container
	 *  {2} - corresponding Purchasable License item
	 *  {3} - flag for automatically purchasing this feature
	 *  {4} - user settings flag which introduces additional user override on concrete feature
	 *  {5} - optional, Android OS Min Level - determine if device supports feature in OS
	 */	

	public ESetting getFeatureSetting(){
		return mFeatureSetting;
	}
	public EnumSet<EBaseLicenseType> getAutoPurchasedInBuildTypes(){
		return mAutoPurchasedInBuildTypes;
	}
	public Object getPurchaseLicense(){
		return mPurchaseLicense;
	}
	public ESetting getAutoPurchaseLicenseSetting(){
		return mAutoPurchaseLicenseSetting;
	}
	public ESetting getUserSetting(){
		return mUserSetting;
	}
	public Integer getMinSDKLevel() {
		return mMinSDKLevel;
	}
}
