/*
 * Turns an account's type and registration state into drawable resource ids for a status icon and
 * a push icon. SIP status comes from the Sip channel through getSipState, while XMPP and SMS API
 * accounts use the account-wide state. The push icon first checks the global push feature in the
 * injected settings. It then checks the account's push opt-in and the state that getPushState
 * reads from the push channel for the account's type. When nothing should be drawn, the push icon
 * is the transparent drawable.
 */
package com.lanvino.voip.ui.main.accounts;

import android.text.TextUtils;

import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState;
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannel;
import com.lanvino.common.controller.accounts.core.registration.channels.sip.ESipRegistrationState;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.ISettingsReader;
import com.lanvino.common.controller.settings.branding.EAccountType;
import com.lanvino.common.util.CrashInDebug;
import com.lanvino.voip.R;

public class AccountIcons {
	private static final String TAG = "AccountIcons";
	
	private final ISettingsReader<ESetting> mSettings;
	
	public AccountIcons(ISettingsReader<ESetting> settings) {
		mSettings = settings;
	}
	
	/**
	 * Returns -1 when the type is not Sip, Xmpp or SmsApi, or when the state matches no case,
	 * since neither inner switch has a default.
	 */
	public int getAccountIcon(Account account) {
		int icon = -1;
		EAccountType type = account.getType();

		switch(type)
		{
			case Sip:
			    switch (getSipState(account)) {
                    case Unregistering:
                    case Unregistered:
                        icon = R.drawable.account_status_disabled;
                        break;
                    case Registering:
                        icon = R.drawable.account_status_trying_to_register;
                        break;
                    case Registered:
                        // A registered SIP account whose Sip channel state is
                        // RegisteredOutboundOnly gets the outgoing-only icon; any other registered
                        // state gets the full registered icon.
                        if(account.getChannelState(ERegistrationChannel.Sip) == ESipRegistrationState.RegisteredOutboundOnly) {
                            icon = R.drawable.account_status_registred_outgoing;
                        }
                        else {
                            icon = R.drawable.account_status_registred;
                        }
                        break;
                    case RegistrationFailed:
                        icon = R.drawable.account_status_registration_failed;
                        break;
                }
		        break;
			case Xmpp:
			case SmsApi:
				switch(account.getState())
				{
					case Unregistering:
					case Unregistered:
						icon = R.drawable.im_account_status_disabled;
						break;
					case Registering:
						icon = R.drawable.im_account_status_trying_to_register;
						break;
					case Registered:
						icon = R.drawable.im_account_status_registred;
						break;
					case RegistrationFailed:
						icon = R.drawable.im_account_status_registration_failed;
						break;
				}
				break;
		}
		
		return icon;
	}

	/** Accounts with the Stretto tunnel enabled are always shown as registered. */
	private ERegistrationState getSipState(Account account) {
		if (account.isStrettoTunnelAccountEnabled()) {
			return ERegistrationState.Registered;
		} else {
			return account.getChannelState(ERegistrationChannel.Sip).getState();
		}
	}
	
	/**
	 * isAccordioned selects between two SIP rules. The expanded rule hides the icon unless the
	 * account opted into push and a push server URL is set, then maps every push state. The
	 * compact rule only needs the URL and shows just three icons, so an enabled, opted-in account
	 * that is still registering or unregistered shows as registered.
	 */
	public int getPushIcon(Account account, boolean isAccordioned) {
	    
        // With the push feature off, every account type gets the transparent icon before any
        // per-account check runs.
        if (!mSettings.getBool(ESetting.FeaturePush)) {
            return R.drawable.transparent;
        }
		ERegistrationState pushState;
        EAccountType type = account.getType();
		switch(type)
		{
			case Sip:
			    if (isAccordioned) {
    			    if (!(account.getBool(EAccountSetting.UsePushNotifications) && !TextUtils.isEmpty(mSettings.getStr(ESetting.PushServerUrl)))) {
    			        return R.drawable.transparent;
    			    }
                    // A disabled account shows the disabled push icon whatever its push channel
                    // reports.
                    if (!account.isEnabled()) {
                        return R.drawable.account_status_disabled_push;
                    }
    				switch(getPushState(account))
    				{
    					case Unregistering:
    					case Unregistered:
    						return R.drawable.account_status_disabled_push;
    					case Registering:
    						return R.drawable.account_status_registering_push;
    					case Registered:
    						return R.drawable.account_status_registred_push;
    					case RegistrationFailed:
    						return R.drawable.account_status_error_push;
                        default:
                            // An unmatched state is flagged in debug builds, then breaks out to
                            // the transparent return at the end.
                            CrashInDebug.with(TAG, "Unexpected state.");
    				}
    				break;
			    }
                if (TextUtils.isEmpty(mSettings.getStr(ESetting.PushServerUrl))) {
                    return R.drawable.transparent;
                }
                if (account.isEnabled() && account.getBool(EAccountSetting.UsePushNotifications)) {
                    if (getPushState(account) == ERegistrationState.RegistrationFailed) {
                        return R.drawable.account_status_error_push;
                    }
                    return R.drawable.account_status_registred_push;
                }
                return R.drawable.account_status_disabled_push;
			case Xmpp:
			    // XMPP ignores the push server URL and depends only on the account's own opt-in.
			    if (!account.getBool(EAccountSetting.UsePushNotifications)) {
			        return R.drawable.transparent;
			    }
                if (!account.isEnabled()) {
                    return R.drawable.account_status_disabled_push;
                }
				pushState = getPushState(account);
				switch(pushState)
				{
				    case Unregistering:
				    case Unregistered:
				        return R.drawable.account_status_disabled_push;
					case Registering:
						return R.drawable.account_status_registering_push;
					case Registered:
						return R.drawable.account_status_registred_push;
					case RegistrationFailed:
						return R.drawable.account_status_error_push;
                    default:
				}
				break;
		}

		// SmsApi accounts, and any type or state not returned above, end here.
		return R.drawable.transparent;
	}

	/**
	 * Reads the push state from the channel for the account's type: SIP prefers PublicPush over
	 * LegacyPush, and XMPP uses XmppPush. With no such channel, or for SmsApi, it reports
	 * Unregistered, which the icon code draws as disabled push.
	 */
	private static ERegistrationState getPushState(Account account) {
		switch(account.getType())
		{
			case Sip:
				if(account.channelExists(ERegistrationChannel.PublicPush)) {
						return account.getChannelState(ERegistrationChannel.PublicPush).getState();
				} else if (account.channelExists(ERegistrationChannel.LegacyPush)){
						return account.getChannelState(ERegistrationChannel.LegacyPush).getState();
				}
				break;
			case Xmpp:
				if (account.channelExists(ERegistrationChannel.XmppPush)) {
					return account.getChannelState(ERegistrationChannel.XmppPush).getState();
				} 
				break;
			case SmsApi:
				break;
		}
		return ERegistrationState.Unregistered;
	}

	
}
