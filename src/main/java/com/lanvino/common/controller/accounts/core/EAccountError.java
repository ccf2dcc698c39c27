/*
 * Errors that can be raised on account actions, each with code -1 and a string resource.
 * getMessage builds the user-facing text: the label of the missing field for
 * MandatoryFieldMissing, and for LicenseCheckFailed a variant picked by billing and network state.
 * getSource returns null, so the constants themselves carry no source.
 */
package com.lanvino.common.controller.accounts.core;

import android.content.Context;

import com.lanvino.common.R;
import com.lanvino.common.controller.billing.BillingUtils;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.network.NetworkStateReceiver;

public enum EAccountError implements IAccountError {
	MaxAccountsReached(-1, R.string.tLimitOfAccountsReachedSimple),
	MaxSipAccountsReached(-1, R.string.tNotPossibleToAddSipAccountSimple),
	MaxXmppAccountsReached(-1, R.string.tNotPossibleToAddXmppAccountSimple),
	MandatoryFieldMissing(-1, R.string.tMandatoryFieldMissing),
	NotUniqueUserDomain(-1, R.string.tAccountWithTheUsernameAndDomainAlreadyExists),
	AccountNotFound(-1, R.string.tAccountNotFound),
    LicenseCheckFailed(-1, R.string.tLicenseVerificationDidNotPass);

	private int mCode;
	private int mMessageResId;
	
	private EAccountError(int code, int messageResId) {
		mCode = code;
		mMessageResId  = messageResId;
	}

	@Override
	public EAccountErrorSource getSource() {
		return null;
	}
	
	@Override
	public int getCode() {
		return mCode;
	}

    /**
     * accountData is only read for MandatoryFieldMissing. For LicenseCheckFailed, the subscription
     * text wins when billing is available and FeatureSubscriptionLicensing is on; otherwise the
     * no-network text is used when the active network type is NONE; otherwise the generic text.
     */
    @Override
    public String getMessage(Context context, AccountData accountData) {
    	String message = "";
    	if (this == MandatoryFieldMissing) {
    		message = context.getString(mMessageResId, getFieldName(context, accountData.getMissingMandatoryField()));
    	}
    	else if (this == LicenseCheckFailed) {
    		if( BillingUtils.isBillingAvailable() && getSettings().getBool(ESetting.FeatureSubscriptionLicensing) ) {
    			message = context.getString(R.string.tLicenseVerificationDidNotPassSubscription);
    		}
    		else if(getNetworkStateReceiver().getActiveNetworkEvent().getNetworkType() == NetworkStateReceiver.ENetworkType.NONE) {
    			message = context.getString(R.string.tLicenseVerificationDidNotPassNoNetwork);
    		}
    		else {
    			message = context.getString(mMessageResId) ;
    		}
    	}
    	else {
    		message = context.getString(mMessageResId);
    	}
        return message;
    }
	
	/**
	 * Only these four fields have labels; any other field yields an empty string in the message.
	 */
	private String getFieldName(Context context, EAccountSetting field) {
		switch (field) {
		case AccountName:
			return context.getString(R.string.tNickname);
		case Domain:
			return context.getString(R.string.tSipDomain);
		case Password:
			return context.getString(R.string.tPassword);
		case UserName:
			return context.getString(R.string.tUserName);
		default:
			return "";
		}
	}
	
	/**
	 * Looked up from BriaGraph.INSTANCE on each call rather than stored in the constant.
	 */
	private NetworkStateReceiver getNetworkStateReceiver() {
		return BriaGraph.INSTANCE.getNetworkStateReceiver();
	}
	private Settings getSettings() {
		return BriaGraph.INSTANCE.getSettings();
	}
}
