/*
 * Lists the purchasable items, each with an optional auto-buy setting and a managed or
 * subscription type. When the auto-buy setting is present and true, BillingCtrl treats the item as
 * purchased. Both subscription items have none, so only the stored purchase list decides them.
 * BillingCtrl stores items by constant name, so renaming a constant drops it from stored lists on
 * the next load.
 */
package com.lanvino.common.controller.billing;

import com.lanvino.common.controller.settings.ESetting;

/**
 * 
 * Billing items
 *
 */
public enum EBillingItem {
	// Managed
	G729Codec(ESetting.FeatureAutoBuyG729, EBillingItemType.Managed),
	IMPSFeature(ESetting.FeatureAutoBuyImps, EBillingItemType.Managed),
	BroadWorksFeature(ESetting.FeatureAutoBuyBW, EBillingItemType.Managed),
	VideoFeature(ESetting.FeatureAutoBuyVideo, EBillingItemType.Managed),
	AMRWBCodec(ESetting.FeatureAutoBuyAmrwb, EBillingItemType.Managed),
	
	// Subscription
	SubscriptionLicenseMonthly(null, EBillingItemType.Subscription),
	SubscriptionLicenseAnnual(null, EBillingItemType.Subscription),
	;
	
	private ESetting mAutoBuySetting;
	private EBillingItemType mItemType;
	
	private EBillingItem(ESetting aAutoBuySetting, EBillingItemType aType) {
		mAutoBuySetting = aAutoBuySetting;
		mItemType = aType;
	}
	
	public ESetting getAutoBuySetting() {
		return mAutoBuySetting;
	}
	
	public EBillingItemType getItemType() {
		return mItemType;
	}
}
