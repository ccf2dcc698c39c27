/*
 * Drives the SIP registration of one account through the rendator SDK, as a channel run on a
 * registration thread. Queued actions (create, register, unregister, delete, state change) call
 * the matching callbacks here, and these build, enable, disable or tear down a SipAccount held in
 * mSdkAccount. Status events from the SDK are not handled where they arrive: the handler wraps
 * each event in a StateChangeRegistrationAction and queues it, so stateChangeAction runs on the
 * same thread as the other callbacks and can safely read and change the shared fields. That method
 * maps the SDK status to a channel state and error, and moves the channel into that state only
 * when the move fits the current state. Setup problems found before an account exists are recorded
 * in mSipRegistrationError and reported by the next register call.
 */
package com.lanvino.common.controller.accounts.core.registration.channels.sip;

import android.content.Context;
import android.text.TextUtils;

import com.lanvino.common.controller.accounts.core.AccountData;
import com.lanvino.common.controller.accounts.core.registration.RegistrationRequestContext;
import com.lanvino.common.controller.accounts.core.registration.actions.ERegistrationAction;
import com.lanvino.common.controller.accounts.core.registration.actions.RegistrationAction;
import com.lanvino.common.controller.accounts.core.registration.actions.StateChangeRegistrationAction;
import com.lanvino.common.controller.accounts.core.registration.channels.AbstractRegistrationChannel;
import com.lanvino.common.controller.accounts.core.registration.channels.ChannelUtils;
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannel;
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannelData;
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelError;
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelObserver;
import com.lanvino.common.controller.accounts.core.registration.channels.RegistrationChannelError;
import com.lanvino.common.controller.accounts.core.utils.AccountsLog;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.branding.EDtmfType;
import com.lanvino.common.controller.settings.branding.EIpVersionType;
import com.lanvino.common.controller.settings.branding.ENetworkInterfaceType;
import com.lanvino.common.controller.settings.branding.EPublicPushType;
import com.lanvino.common.controller.settings.branding.ESipTransportType;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.network.NetworkData;
import com.lanvino.common.network.NetworkInterfaceHelper;
import com.lanvino.common.network.NetworkStateReceiver;
import com.lanvino.common.sip.SipResponseCode;
import com.lanvino.common.util.BriaSipError;
import com.lanvino.common.util.Utils;
import com.rendator.sdk.SipAccount;
import com.rendator.sdk.SipAccountApi;
import com.rendator.sdk.SipConversationApi;
import com.rendator.sdk.android.SipPhoneAndroid;
import com.rendator.sdk.handler.SipAccountHandler;
import com.rendator.sdk.pb.Account;
import com.rendator.sdk.pb.Conversation;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SipRegistrationChannelImpl extends AbstractRegistrationChannel {
	private static final String TAG = "SipRegistrationChannelImpl";

	private static final String SDK_ACC_KEY = "sdk_account";
	private static final String SDK_MSG_KEY = "sdk_message";

	/**
	 * Global settings that affect this channel, returned unchanged by getGlobalSettings; every
	 * call gets this same shared set.
	 */
	public static final Set<ESetting> GlobalSettings = EnumSet.of(
			ESetting.FeatureGenband,
			ESetting.Allow3gCall,
			ESetting.FeatureImeiAuthenticate,
			ESetting.SIPPortStart,
			ESetting.SIPPortEnd,
			ESetting.RTPPortAudioStart, 
			ESetting.RTPPortAudioEnd,
			ESetting.RTPPortVideoStart,
			ESetting.RTPPortVideoEnd,
			ESetting.Qos,	
			ESetting.QosSipDscpValue
			);
	
	private NetworkStateReceiver mNetworkStateReceiver; 
	
	/**
	 * The live SDK account: null before creation, after cleanup, or when creation was skipped
	 * because of a VPN or password problem.
	 */
	private SipAccount mSdkAccount;
	/**
	 * Source address worked out when the account was created; stateChangeAction compares it with a
	 * fresh value on failure to decide whether to re-register.
	 */
	private String mSourceAddress;
	/**
	 * Error held back when no SDK account could be made; register reports it once and clears it,
	 * and registerAction passes it along when the password is missing.
	 */
	private ESipRegistrationError mSipRegistrationError;
    /**
     * Transport the SDK last reported in a status event; it is null when the reported code is not
     * one of 1 to 4, and getData only exposes it when it is set.
     */
    private ESipTransportType mSipTransportType;
    /**
     * Certificate details captured after a TLS 503 failure with certificate checks on; they are
     * cleared on delete, on an Unregistered event and on a successful registration.
     */
    private String mCertificateDetails;
	
	public SipRegistrationChannelImpl(Context context, SipPhoneAndroid sipPhoneAndroid, AccountData accountData, IRegistrationChannelObserver observer, String name) {
		super(context, sipPhoneAndroid, accountData, observer, name);
		// Every channel starts Unregistered, so the first status events are judged against that
		// state.
		mState = ESipRegistrationState.Unregistered; 
		mNetworkStateReceiver = BriaGraph.INSTANCE.getNetworkStateReceiver();
	}

	@Override
	public ERegistrationChannel getChannel() {
		return ERegistrationChannel.Sip;
	}
	
	@Override
	/**
	 * If the SDK account could not be created and an error was recorded for it,
	 * the failure is reported directly instead of starting a new registration.
	 */
	public void register(RegistrationRequestContext requestContext ) {
		// Both checks are needed: an error left over while an account exists is ignored, and the
		// normal path goes to the parent. For example, createAction records NoVpnV4Address and
		// leaves mSdkAccount null, so the next register reports RegistrationFailed with that error
		// right away and clears it, and the call after that goes through the parent again.
		if (mSdkAccount == null && mSipRegistrationError != null) {
			setState(ESipRegistrationState.RegistrationFailed, mSipRegistrationError, requestContext);
			mSipRegistrationError = null;
		} else {
			super.register(requestContext);
		}
	}
	
	@Override
	public void destroy( RegistrationRequestContext requestContext ) {
		AccountsLog.w(TAG, "destroy() - " + getChannel().name());
		// A Destroy action is only queued on a running, non-interrupted registration thread; on a
		// stopped thread it would never be taken off the queue, so the call is just logged.
		if (!mRegistrationThread.isAlive() || mRegistrationThread.isInterrupted()) {
			AccountsLog.w(TAG, "destroy() - " + getChannel().name() + " channel is destroyed already");
		} else {
			mRegistrationThread.put(new RegistrationAction(ERegistrationAction.Destroy, requestContext));
		}
	}
	
	@Override
	public Map<ERegistrationChannelData, Object> getData() {
		Map<ERegistrationChannelData, Object> data = super.getData();
		// SdkAccount is always put, even as null; the transport type and certificate details are
		// added only when known, so callers must check for those keys.
		data.put(ERegistrationChannelData.SdkAccount, mSdkAccount);
		
		if (mSipTransportType != null) {
			data.put(ERegistrationChannelData.ActualSipTransportType , mSipTransportType);	
		} 
		
		if (mCertificateDetails != null) {
			data.put(ERegistrationChannelData.CertificateDetails, mCertificateDetails);
		}
		return data;
	}
	
	@Override
	public Set<EAccountSetting> getAccountSettings() {
		// Each call builds a new EnumSet, so a caller may change its copy without affecting other
		// callers.
		return EnumSet.of(
				EAccountSetting.UserName,
				EAccountSetting.Domain,
				EAccountSetting.Password,
				EAccountSetting.VerifyTlsCert,
				EAccountSetting.OutProxy,
				EAccountSetting.ConnectionReuseWifi,
				EAccountSetting.ConnectionReuseMobile,
				EAccountSetting.AuthName,
				EAccountSetting.DisplayName,
				EAccountSetting.RegIntervalMobile,
				EAccountSetting.RegInterval,
				EAccountSetting.EnableIMS,
				EAccountSetting.SipTransport,
				EAccountSetting.KeepAlive3G,
				EAccountSetting.KeepAliveWifi,
				EAccountSetting.PassiveSessionTimer,
				EAccountSetting.SSlTransport,
				EAccountSetting.UseMethodParamInReferTo,
				EAccountSetting.IpVersionTypeMobile,
				EAccountSetting.IpVersionTypeWifi,
				EAccountSetting.EnableNat64SupportMobile,
				EAccountSetting.EnableNat64SupportWifi,
				EAccountSetting.NatTraversalStrategy,
				EAccountSetting.TscfMediaRedundancyFactorAcc,
				EAccountSetting.TscfMediaTransportAcc,
				EAccountSetting.TsmTransportAcc,
				EAccountSetting.TscfMediaUseBalancingAcc,
				EAccountSetting.TscfUseNagleAcc,
				EAccountSetting.Disable3gCallAcc,
				EAccountSetting.TsmSrvAcc,
				EAccountSetting.UseStunWifi,
				EAccountSetting.UseIceWifi,
				EAccountSetting.UseTurnWifi,
				EAccountSetting.AllowIncomingCalls,
				EAccountSetting.CustomDns1,
				EAccountSetting.CustomDns2,
				EAccountSetting.CustomDns3,
				EAccountSetting.CustomDns4,
				EAccountSetting.SIPPortStart,
				EAccountSetting.SIPPortEnd,
				EAccountSetting.RTPPortAudioStart,
				EAccountSetting.RTPPortAudioEnd,
				EAccountSetting.RTPPortVideoStart,
				EAccountSetting.RTPPortVideoEnd,
				EAccountSetting.EnablePRACK, 
				EAccountSetting.ForceOutboundProxy,
				EAccountSetting.AuthNameUseMAC);
	}

	@Override
	public Set<ESetting> getGlobalSettings() {
		return GlobalSettings;
	}
	
	/*
	 * Action callbacks
	 */
	
	@Override
	/**
	 * RegistrationThread callback
	 * @param action - context
	 */
	public void createAction(RegistrationAction action) {
		AccountsLog.d(TAG, "createAction - account: " + mAccountDataRef.get().getStr(EAccountSetting.AccountName));

		// Creation is skipped when an account already exists, unless the channel is in Deleted
		// state, in which case a new account is built.
		if (mSdkAccount != null && getState() != ESipRegistrationState.Deleted) {
			AccountsLog.d(TAG, "createAction - account already created: " + mAccountDataRef.get().getStr(EAccountSetting.AccountName));
			return;
		}

		// The active network decides which transport settings get the IPv6 address below: with
		// Wi-Fi connected the Wi-Fi settings get it, otherwise the cellular settings do.
		NetworkStateReceiver.ENetworkType network = mNetworkStateReceiver.getActiveNetworkEvent().getNetworkType();
		boolean isWifiConnected = network == NetworkStateReceiver.ENetworkType.WIFI;
		AccountsLog.d(TAG, "createAction - networkType: " + network + " isWifiConnected: " + isWifiConnected);

		// A VPN interface is preferred but has no usable address
		mSourceAddress = getSourceAddress(mAccountDataRef.get());
		ENetworkInterfaceType preferredNetworkInterfaceType = (ENetworkInterfaceType) mAccountDataRef.get().getEnum(EAccountSetting.PreferredNetworkInterfaceType, ENetworkInterfaceType.class);
		// This branch returns without changing state; the error it stores comes out on the next
		// register call.
		if (TextUtils.isEmpty(mSourceAddress) && preferredNetworkInterfaceType == ENetworkInterfaceType.Vpn) {
			NetworkData ipv6VpnNetworkInterface = NetworkInterfaceHelper.getIpv6NetworkInterface();
			NetworkStateReceiver.ENetworkType newNetwork = network == NetworkStateReceiver.ENetworkType.NONE ? NetworkStateReceiver.ENetworkType.WIFI : network;
			EIpVersionType ipVersionType = (EIpVersionType) mAccountDataRef.get().getEnum(newNetwork == NetworkStateReceiver.ENetworkType.WIFI ? EAccountSetting.IpVersionTypeWifi : EAccountSetting.IpVersionTypeMobile, EIpVersionType.class);
			// The V6 error is chosen only when an IPv6 interface with an address exists and the IP
			// version setting for the current network (NONE counts as Wi-Fi) asks for IPv6 or
			// AutoPreferV6; every other case gets NoVpnV4Address.
			if (ipv6VpnNetworkInterface != null && !TextUtils.isEmpty(ipv6VpnNetworkInterface.getIpv6()) && (ipVersionType == EIpVersionType.IPv6 || ipVersionType == EIpVersionType.AutoPreferV6)) {
				mSipRegistrationError = ESipRegistrationError.NoVpnV6Address;
				mSdkAccount = null;
				return;
			} else {
				mSipRegistrationError = ESipRegistrationError.NoVpnV4Address;
				mSdkAccount = null;
				return;
			}
		}

		// getPassword returns null only when IMEI authentication is on and cannot produce a
		// password; it has then already stored ServiceUnavailable, and this method leaves the
		// account unset.
		String password = getPassword(action.getRequestContext());
        if (password == null) {
            mSdkAccount = null;
            return;
        }

		NetworkData ipv6Network = NetworkInterfaceHelper.getIpv6NetworkInterface();
		String ipv6Address = ipv6Network != null ? ipv6Network.getIpv6() : null;
		// Both transport configurations are built from the same account data and password and
		// differ only in the Wi-Fi flag and in which one gets the IPv6 address.
		Account.AccountSettings wifiTransportSettings = ChannelUtils.mapSipAccountSettings(mContextRef.get(), mAccountDataRef.get(), Settings.get(mContextRef.get()), true, isVpnActive(), isWifiConnected ? ipv6Address : null, password, false);
		Account.AccountSettings cellTransportSettings = ChannelUtils.mapSipAccountSettings(mContextRef.get(), mAccountDataRef.get(), Settings.get(mContextRef.get()), false, isVpnActive(), isWifiConnected ? null : ipv6Address, password, false);
		mSdkAccount = createSdkAccount(mAccountDataRef.get(), wifiTransportSettings, cellTransportSettings);
		if (mSdkAccount != null) {
			setState(ESipRegistrationState.Created, null, action.getRequestContext());
		} else {
			setState(ESipRegistrationState.RegistrationFailed, null, action.getRequestContext());
		}
	}
	
	@Override
	/**
	 * RegistrationThread callback
	 * @param action - context
	 */
	public void deleteAction(RegistrationAction action) {
		AccountsLog.d(TAG, "deleteAction - account " + mAccountDataRef.get().getStr(EAccountSetting.AccountName));
		
		cleanupSdkAccount(action.getRequestContext());
		mSipRegistrationError = null;
		mCertificateDetails = null;
	}
	
	@Override
	/**
	 * RegistrationThread callback
	 * @param action - context 
	 */
	public void registerAction(RegistrationAction action) {
		AccountsLog.d(TAG, "registerAction - account " + mAccountDataRef.get().getStr(EAccountSetting.AccountName));
		
		NetworkStateReceiver.ENetworkType network = mNetworkStateReceiver.getActiveNetworkEvent().getNetworkType();
		boolean allow3gCall = Settings.get(mContextRef.get()).getBool(ESetting.Allow3gCall);
		boolean isWifiConnected = network == NetworkStateReceiver.ENetworkType.WIFI;
        NetworkData ipv6Network = NetworkInterfaceHelper.getIpv6NetworkInterface();
        String ipv6Address = ipv6Network != null ? ipv6Network.getIpv6() : null;
        String password = getPassword(action.getRequestContext());
        if (password == null) {
            setState(ESipRegistrationState.RegistrationFailed, mSipRegistrationError, action.getRequestContext());
            return;
        }
        
        // A failed channel must go through unregisterAction first, which resets the state to
        // Unregistered; until then a register request leaves the SDK alone.
        if (getState() == ESipRegistrationState.RegistrationFailed) {
			AccountsLog.d(TAG, "registerAction - called in RegistrationFailed state, need to unregister first");
			return;
        }

		Account.AccountSettings wifiAccTransport = ChannelUtils.mapSipAccountSettings(mContextRef.get(), mAccountDataRef.get(), Settings.get(mContextRef.get()), true, isVpnActive(), isWifiConnected ? ipv6Address : null, password, false);
		Account.AccountSettings cellAccTransport = ChannelUtils.mapSipAccountSettings(mContextRef.get(), mAccountDataRef.get(), Settings.get(mContextRef.get()), false, isVpnActive(), isWifiConnected ? null : ipv6Address, password, false);
		boolean allow3gCallAcc = getAllow3gCallAcc(mContextRef.get(), mAccountDataRef.get());
		
		// Recreate the account if it is missing or no longer known to the SDK
		if  (mSdkAccount == null || SipAccountApi.get(mSipPhoneAndroidRef.get()).getAccount(mSdkAccount.handle()) == null ) {
			// The new account is marked Created at once; the state set further down replaces it in
			// the same call.
			mSdkAccount = createSdkAccount(mAccountDataRef.get(), wifiAccTransport, cellAccTransport);
			setState(ESipRegistrationState.Created, null, action.getRequestContext());
		}
		
		// Restrict the cellular transport
		if (!allow3gCall || !allow3gCallAcc) {
			mSdkAccount.addRestrictedNetwork(2);
		}
		
		mSdkAccount.addHandler(mSipAccountHandler);
		ESipRegistrationState state = ESipRegistrationState.Registering;
		ESipRegistrationError error = null;
		// The state is chosen here, before any SDK event arrives. For example, with Allow3gCall
		// on, Genband off and Disable3gCallAcc on, getAllow3gCallAcc returns false, so on a MOBILE
		// network the result is RegistrationFailed with CellDataNotEnabled; on NONE it is
		// RegistrationFailed with NoDataNetworkAvailable.
		if (network == NetworkStateReceiver.ENetworkType.NONE) {
			state = ESipRegistrationState.RegistrationFailed;
			error = ESipRegistrationError.NoDataNetworkAvailable;
		} else if (network == NetworkStateReceiver.ENetworkType.MOBILE && (!allow3gCall || !allow3gCallAcc)) {
			state = ESipRegistrationState.RegistrationFailed;
			error = ESipRegistrationError.CellDataNotEnabled;
			if (Settings.get(mContextRef.get()).getBool(ESetting.FeatureGenband)) {
				error = ESipRegistrationError.CellDataNotEnabledGenband;
			}
		}
		setState(state, error, action.getRequestContext());
		
		// The account is enabled even when the state above is RegistrationFailed, so later SDK
		// status events can still change the state once a usable network appears.
		mSdkAccount.enable(); //enable account with new settings
	}
	
	@Override
	/**
	 * RegistrationThread callback
	 * @param action - context 
	 */
	public void unregisterAction(RegistrationAction action) {
		AccountsLog.d(TAG, "unregisterAction - account " + mAccountDataRef.get().getStr(EAccountSetting.AccountName));

		if  (mSdkAccount != null) {
			// A failed channel goes straight to Unregistered, which lets a later registerAction
			// get past its RegistrationFailed guard; otherwise Unregistering is set and the SDK's
			// Unregistered event completes it.
			if (getState() == ESipRegistrationState.RegistrationFailed) {
				setState(ESipRegistrationState.Unregistered, null, action.getRequestContext());
			} else {
				setState(ESipRegistrationState.Unregistering, null, action.getRequestContext());
			}
			// The teardown path is taken only when all four hold: the request is not part of a
			// delete, the client manages push accounts, the account uses push notifications, and
			// the push mode is SingleTakeover.
			if (action.getRequestContext().getOrigin() != RegistrationRequestContext.EOrigin.OnDelete && 
					Settings.get(mContextRef.get()).getBool(ESetting.PushAccountsManagedByClient) &&
					mAccountDataRef.get().getBool(EAccountSetting.UsePushNotifications) &&
					mAccountDataRef.get().getEnum(EAccountSetting.PublicPushMode, EPublicPushType.class) == EPublicPushType.SingleTakeover ) {
				if (mAccountDataRef.get().getBool(EAccountSetting.Enabled)) {
					// For an enabled account the SDK account is discarded and destroyed instead of
					// disabled; this sets Deleted state and nulls mSdkAccount, so the next create
					// or register builds a new one.
					cleanupSdkAccount(true, action.getRequestContext());
				} else {
					mSdkAccount.disable();
				}

			} else {
				mSdkAccount.disable();

			}
		} else {
			AccountsLog.e(TAG, "unregisterAction - SdkAccount not created");
		}
	}
	
	@Override
	/**
	 * RegistrationThread callback
	 */
	public void stateChangeAction(RegistrationAction action) {
		// The message is read from the map the SDK handler filled under SDK_MSG_KEY, so every
		// state-change action is expected to come from that handler.
		Account.AccountEvents.AccountStatusChangedEvent message = (Account.AccountEvents.AccountStatusChangedEvent)((StateChangeRegistrationAction)action).getData().get(SDK_MSG_KEY);
		IRegistrationChannelError error = null;
		
		// Only SDK status codes 5 and 3 are checked against the network. When there is no network,
		// or cellular calling is blocked on a MOBILE network, the message is rewritten to status 2
		// with reason 1 or 2 before mapping, and a local error is set so the SIP response text
		// below is not used.
		if (message.getAccountStatus() == 5 || message.getAccountStatus() == 3) {
			NetworkStateReceiver.ENetworkType network = mNetworkStateReceiver.getActiveNetworkEvent().getNetworkType();
			boolean allow3gCall = Settings.get(mContextRef.get()).getBool(ESetting.Allow3gCall);
			boolean allow3gCallAcc = getAllow3gCallAcc(mContextRef.get(), mAccountDataRef.get());
			// Report the missing or restricted network as the failure reason
			if ((network == NetworkStateReceiver.ENetworkType.MOBILE && (!allow3gCall || !allow3gCallAcc)) || network == NetworkStateReceiver.ENetworkType.NONE) {
				if (network == NetworkStateReceiver.ENetworkType.NONE) {
					message.setAccountReason(1);
					error = ESipRegistrationError.NoDataNetworkAvailable;
				} else {
					message.setAccountReason(2);
					error = ESipRegistrationError.CellDataNotEnabled;
				}
				message.setAccountStatus(2);
			}
		}
		// The mapped state is used to pick a branch below; the channel's current state from
		// getState() decides whether the move is actually made.
		ESipRegistrationState state = ChannelUtils.mapSdkStateToSipChannelState(message.getAccountStatus(), message.getAccountReason());
		AccountsLog.d(TAG, "stateChangeAction - account: " + mAccountDataRef.get().getStr(EAccountSetting.AccountName) + " status: " + state.name());
        // This is refreshed on every status event, so an unknown transport code clears any earlier
        // value.
        mSipTransportType = getSipTransportType(message.getTransportType());
		if (state == ESipRegistrationState.RegistrationFailed) {
			// If the source address differs from the one used when the account was created,
			// unregister and register again.
		    String sourceAddress = getSourceAddress(mAccountDataRef.get());
			// Example: the account was created on a VPN address and the VPN address has changed.
			// The channel is unregistered in place (Registering becomes Unregistering) and a
			// Register action is queued to run after this one, and the Unregistering check further
			// down then makes the channel Unregistered.
			if (!TextUtils.equals(sourceAddress, mSourceAddress)) {
				mSourceAddress = sourceAddress;
				unregisterAction(new RegistrationAction(ERegistrationAction.Unregister, action.getRequestContext()));
				mRegistrationThread.put(new RegistrationAction(ERegistrationAction.Register, action.getRequestContext()));
			} 

			// A non-null error means the failure came from the network check above, so the SIP
			// response code and text are not used.
			if (error == null) {
				boolean brandedSipErrors = Settings.get(mContextRef.get()).getBool(ESetting.FeatureBrandedSipErrors);
				String errorText = message.getSignalingResponseText();
		        int errorCode = message.getSignalingStatusCode();
	            if (mAccountDataRef.get().getEnum(EAccountSetting.SipTransport, ESipTransportType.class) == ESipTransportType.TLS) {
	            	//Check if cert is not installed or expired
	            	if (errorCode == 503 && mAccountDataRef.get().getBool(EAccountSetting.VerifyTlsCert)) {
	            		AccountsLog.i(TAG, "Cert info = " + mSipPhoneAndroidRef.get().getCertificateDetails());
	            		mCertificateDetails = mSipPhoneAndroidRef.get().getCertificateDetails();
	            	}
	            }

	    		if (errorCode == SipResponseCode.SC_REQUEST_TIMEOUT.getCode() && TextUtils.isEmpty(errorText) && brandedSipErrors) {
	    			errorText = "REQUEST_TIMEOUT";
	    		}

	    		// Only codes 0 to 999 get a user message. For example, code 403 with text
	    		// "Forbidden" turns into "Forbidden ( 403 )" when BriaSipError returns an empty
	    		// message, and into that message otherwise; codes outside that range keep the raw
	    		// text.
	    		if (errorCode >= 0 && errorCode < 1000) {
	    			String userMsg = BriaSipError.getUserMsg(mContextRef.get(), brandedSipErrors, errorCode, errorText);
	    			errorText += " ( " + errorCode + " )";
	    			if (userMsg.isEmpty()){
	    				userMsg = errorText;
	    			}
	    			errorText = userMsg;
	    		}
	        
	        	// A failure that carries code 200 OK has its text cleared, so the error holds only
	        	// the code.
	        	if (errorCode == SipResponseCode.SC_OK.getCode()) {
	        		errorText = null;
	        	}
	        	
	        	error = new RegistrationChannelError(ERegistrationChannel.Sip, errorCode, errorText);
			}

			// A failure while unregistering completes the unregister without an error. When the
			// channel is already Unregistered the failure is ignored, so a late SDK event cannot
			// turn an unregistered channel into a failed one.
			if (getState() == ESipRegistrationState.Unregistering) {
				setState(ESipRegistrationState.Unregistered, null, action.getRequestContext());
			} else if (getState() != ESipRegistrationState.Unregistered) {
				setState(state, error, action.getRequestContext());
			}
			
		} else if (state == ESipRegistrationState.Unregistered) {
		    // Clear cert info
		    mCertificateDetails = null;
			// An Unregistered event only completes a pending unregister; in any other current
			// state it leaves the channel state unchanged.
			if (getState() == ESipRegistrationState.Unregistering) {
				setState(state, error, action.getRequestContext());
			}		
		} else if (state == ESipRegistrationState.Registered) {
			// NAT and DTMF settings are applied only when moving from Registering or
			// RegistrationFailed, so a repeated Registered event does not apply them again.
			if (getState() == ESipRegistrationState.Registering || getState() == ESipRegistrationState.RegistrationFailed) {
				NetworkStateReceiver.ENetworkType type = mNetworkStateReceiver.getActiveNetworkEvent().getNetworkType();
				applyNatSettings(type, message.getIpVersionInUse());
				applyDtmfSettings();
				mCertificateDetails = null;
				// Accounts that do not allow incoming calls show RegisteredOutboundOnly instead of
				// Registered.
				state = !mAccountDataRef.get().getBool(EAccountSetting.AllowIncomingCalls) ? ESipRegistrationState.RegisteredOutboundOnly : state;
				setState(state, error, action.getRequestContext());
			}
		} else if (state == ESipRegistrationState.Registering) {
			// A Registering event never pulls a Registered channel back.
			if (getState() != ESipRegistrationState.Registered) {
				setState(state, error, action.getRequestContext());
			}
		} else if (state == ESipRegistrationState.Unregistering) {
			// An Unregistering event is ignored once the channel is Unregistered, so late events
			// cannot reopen a finished unregister.
			if (getState() != ESipRegistrationState.Unregistered) {
				setState(state, error, action.getRequestContext());
			}
		} else {
			setState(state, error, action.getRequestContext());
		}
	}
	
	@Override
	/**
	 * Called when the channel stays too long in a transitional state:
	 * a stuck register is treated as a failed register, a stuck un-register as unregistered.
	 */
	protected void stateChangeTimeout() {
		// Both timeouts use code 408 with their own text and a context whose origin is
		// StateChangeTimeout; any state other than these two is left alone.
		if (getState() == ESipRegistrationState.Registering) {
			setState(ESipRegistrationState.RegistrationFailed, 
					 new RegistrationChannelError(getChannel(), 408, "Internal timeout, register is taking too long"),
					 new RegistrationRequestContext(new RegistrationRequestContext.Origin("StateChangeTimeout")));
		} else if (getState() == ESipRegistrationState.Unregistering) {
			setState(ESipRegistrationState.Unregistered, 
					 new RegistrationChannelError(getChannel(), 408, "Internal timeout, un-register is taking too long"),
					 new RegistrationRequestContext(new RegistrationRequestContext.Origin("StateChangeTimeout")));
		} 
	}
	
	/*
	 * Internal
	 */
	private String getSourceAddress(AccountData accountData) {
		// Returns an address only when the preferred interface is VPN and a VPN interface is
		// found; it uses the IPv6 address for IPv6 or AutoPreferV6 and the IPv4 address for IPv4
		// or AutoPreferV4. The IP version setting is read for the active network, with NONE
		// treated as Wi-Fi.
		ENetworkInterfaceType preferredNetworkInterfaceType = (ENetworkInterfaceType) accountData.getEnum(EAccountSetting.PreferredNetworkInterfaceType, ENetworkInterfaceType.class);
		NetworkStateReceiver.ENetworkType transport = mNetworkStateReceiver.getActiveNetworkEvent().getNetworkType();
    	NetworkStateReceiver.ENetworkType newTransport = transport == NetworkStateReceiver.ENetworkType.NONE ? NetworkStateReceiver.ENetworkType.WIFI : transport;
    	EIpVersionType ipVersionType = (EIpVersionType)accountData.getEnum(newTransport == NetworkStateReceiver.ENetworkType.WIFI? EAccountSetting.IpVersionTypeWifi: EAccountSetting.IpVersionTypeMobile, EIpVersionType.class);
    	if (preferredNetworkInterfaceType == ENetworkInterfaceType.Vpn) {
    		// Test to see if vpn is up
    		NetworkData networkData = NetworkInterfaceHelper.getVpnNetworkInterface(true); 
    		if (networkData != null) {
    			if (ipVersionType == EIpVersionType.AutoPreferV6 || ipVersionType == EIpVersionType.IPv6) {
    				return networkData.getIpv6();
    			} else if (ipVersionType == EIpVersionType.IPv4 || ipVersionType == EIpVersionType.AutoPreferV4) {
    				return networkData.getIp();
    			}
    		}
    	}
    	// An empty string means there is no VPN address; createAction treats this empty value as
    	// the VPN-missing case, and stateChangeAction compares it with TextUtils.equals.
    	return "";
	}
	
	private String getPassword(RegistrationRequestContext requestContext) {
		String password; 
        // With IMEI authentication on, the password is calculated from the telephony id and the
        // account's IMEI security code; otherwise the stored password is used as is.
        boolean bImei = Settings.get(mContextRef.get()).getBool(ESetting.FeatureImeiAuthenticate);
        if ( bImei ){
            String telId = Utils.getTelephonyId(mContextRef.get());
            if ( !TextUtils.isEmpty(mAccountDataRef.get().getStr(EAccountSetting.IMEISecurityCode)) && telId != null ){                   
                password = Utils.calculateIpcoPassword(telId, mAccountDataRef.get().getStr(EAccountSetting.IMEISecurityCode) );
            } else {
                AccountsLog.e(TAG, (telId == null) ? "Unable to retrieve IMEI, not logging in" : "Empty IMEISecurityCode, not logging in");
                // When no password can be made, any existing SDK account is torn down (state
                // Deleted), ServiceUnavailable is stored for register and registerAction to
                // report, and null is returned.
                if ( mSdkAccount != null ){
                	cleanupSdkAccount(requestContext);
                }
                mSipRegistrationError = ESipRegistrationError.ServiceUnavailable;
                mSdkAccount = null;
                return null;
            }
        } else {
            password = mAccountDataRef.get().getStr(EAccountSetting.Password);
        }
        return password;
	}
	
	private void applyNatSettings(NetworkStateReceiver.ENetworkType type, int ipVersionInUse) { 
		if (mSdkAccount == null) {
			return;
		}
		// IPv6 is assumed when the IP version setting for the network is IPv6, or when it is an
		// Auto mode and the SDK reports ipVersionInUse as 1, which the log calls V6; in that case
		// the default conversation settings are rebuilt with NAT traversal mode and server source
		// set to 0.
		boolean ipv6 = false;
		if (type != NetworkStateReceiver.ENetworkType.NONE) {
			EIpVersionType ipVersionType = (EIpVersionType)mAccountDataRef.get().getEnum(type == NetworkStateReceiver.ENetworkType.WIFI ? EAccountSetting.IpVersionTypeWifi: EAccountSetting.IpVersionTypeMobile, EIpVersionType.class);
			if ( ipVersionType == EIpVersionType.IPv6 ){
				ipv6 = true;
			} else if (ipVersionType == EIpVersionType.AutoPreferV4 || ipVersionType == EIpVersionType.AutoPreferV6) {
				if (ipVersionInUse == 1) {
					AccountsLog.i(TAG, "applyNatSettings - IP version in use is V6");
					ipv6 = true;
				}
			} 
			
			if ( ipv6 ){
				AccountsLog.i(TAG, "applyNatSettings - disabling NAT in conversation settings for IPv6 network");
				Conversation.ConversationSettings settings = ChannelUtils.mapConversationSettings(mAccountDataRef.get(), Settings.get(mContextRef.get()), (type == NetworkStateReceiver.ENetworkType.WIFI), isVpnActive());
				settings.setNatTraversalMode(0);
				settings.setNatTraversalServerSource(0);
				SipConversationApi.get(mSdkAccount).setDefaultSettings(settings);
			} 
		}
	}
	
	private void applyDtmfSettings() {
	    if ( mSdkAccount == null ){
	        return;
	    }
	    // DTMF modes are reset first, so an earlier setting does not stay behind when the type
	    // changes.
	    SipConversationApi.get(mSdkAccount).resetDtmfMode();
	    
	    EDtmfType dtmfType = (EDtmfType)mAccountDataRef.get().getEnum(EAccountSetting.DtmfType, EDtmfType.class);
	    switch ( dtmfType ){
	    case RFC:
	        SipConversationApi.get(mSdkAccount).setDtmfMode( 0, 1);
	        SipConversationApi.get(mSdkAccount).setDtmfMode( 1, 2);
	        break;
	    case SIP:
            SipConversationApi.get(mSdkAccount).setDtmfMode( 0, 3);
            SipConversationApi.get(mSdkAccount).setDtmfMode( 1, 2);
            break;
        // INBAND and any other type use the same single mode call; only types other than INBAND
        // are logged as invalid.
        default:
            SipConversationApi.get(mSdkAccount).setDtmfMode( 0, 2);
            if (dtmfType != EDtmfType.INBAND) {
                AccountsLog.e(TAG, "applyDtmfSettings - invalid DTMF type, defaulting to Inband");
            }
            break;
	    }
	}
	
	/**
	 * VPN is considered active if it has an IPv4 or IPv6 address
	 */
	private boolean isVpnActive() {
		NetworkData networkData = NetworkInterfaceHelper.getVpnNetworkInterface(true);
		if ( networkData != null && (!TextUtils.isEmpty(networkData.getIp()) || !TextUtils.isEmpty(networkData.getIpv6())) ) {
			return true;
		}
		return false;
	}
	
	private SipAccount createSdkAccount(AccountData accountData, Account.AccountSettings wifiTransport, Account.AccountSettings cellTransport) {
		// The Wi-Fi settings are used both to create the account and as its default settings, and
		// the cellular restriction is removed so a new account starts with no restriction;
		// registerAction adds it back when 3G calling is not allowed.
		SipAccount account = SipAccountApi.get(mSipPhoneAndroidRef.get()).newAccount(wifiTransport);
		account.configureDefaultAccountSettings(wifiTransport);
		account.removeRestrictedNetwork(2);
		Conversation.ConversationSettings settings = ChannelUtils.mapConversationSettings(accountData, Settings.get(mContextRef.get()), true, isVpnActive());
		SipConversationApi.get(account).setDefaultSettings(settings);
		AccountsLog.d(TAG, "createSdkAccount - set conversation settings for wifi transport");
		// Transport index 1 gets the Wi-Fi conversation and account settings and index 2 the
		// cellular ones, as the logs show; applySettings then applies the configuration built up
		// so far.
		SipConversationApi.get(account).setTransportSettings(settings, 1);
		settings = ChannelUtils.mapConversationSettings(accountData, Settings.get(mContextRef.get()), false, isVpnActive());
		AccountsLog.d(TAG, "createSdkAccount - set conversation settings for cell transport");
		SipConversationApi.get(account).setTransportSettings(settings, 2);
		AccountsLog.d(TAG, "createSdkAccount - configure account settings for wifi transport");
		account.configureTransportAccountSettings(wifiTransport, 1);
		AccountsLog.d(TAG, "createSdkAccount - configure account settings for cell transport");
		account.configureTransportAccountSettings(cellTransport, 2);
		account.applySettings();
		
		// The SIP timer values come from global settings and are set on the account after
		// applySettings.
		int t1 = Settings.get(mContextRef.get()).getInt(ESetting.SipT1Timeout);
		int t2 = Settings.get(mContextRef.get()).getInt(ESetting.SipT2Timeout);
		int t4 = Settings.get(mContextRef.get()).getInt(ESetting.SipT4Timeout);
		int tD = Settings.get(mContextRef.get()).getInt(ESetting.SipTDTimeout);
		
		account.setT1TimerValueMs(t1);
		account.setT2TimerValueMs(t2);
		account.setT4TimerValueMs(t4);
		account.setTDTimerValueMs(tD);
		
		boolean genband = Settings.get(mContextRef.get()).getBool(ESetting.FeatureGenband);
		// With Genband on, the thread pauses for 300 ms before the alias is turned on; the pause
		// holds up the registration thread, and an interrupt only ends the pause early and is
		// logged.
		if (genband) {
			AccountsLog.d(TAG, "createSdkAccount - enabling alias for account " + accountData.getStr(EAccountSetting.AccountName));
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				AccountsLog.d(TAG, e.toString());
			}
			account.setUseAlias(true);
		}
		return account;
	}
	
	private void cleanupSdkAccount(RegistrationRequestContext requestContext) {
		cleanupSdkAccount(false, requestContext);
	}
	
	private void cleanupSdkAccount(boolean isDiscardNeeded, RegistrationRequestContext requestContext) {
		if (mSdkAccount != null) {
        	// The state is set to Deleted first, then the handler is removed so no more status
        	// events are queued for this account; after that the account is removed from the API,
        	// destroyed and cleared.
        	setState(ESipRegistrationState.Deleted, null, requestContext);
        	mSdkAccount.removeHandler(mSipAccountHandler);
        	// Discard is only requested by the push-takeover path in unregisterAction; delete and
        	// password failures skip it.
        	if ( isDiscardNeeded ){
        		mSdkAccount.discard();
        	}
            SipAccountApi.get(mSipPhoneAndroidRef.get()).removeAccount(mSdkAccount);
            mSdkAccount.destroy();
            mSdkAccount = null;
        }
	}
	
	/**
	 * Reads the Disable3gCallAcc setting; with the Genband feature enabled its meaning is inverted.
	 * @param context 
	 * @param accountData 
	 */
	private boolean getAllow3gCallAcc(Context context, AccountData accountData) {
        // Example: with Genband off, Disable3gCallAcc set to true gives false (3G not allowed);
        // with Genband on, the same value gives true.
        if ( Settings.get(context).getBool(ESetting.FeatureGenband) ){
            return accountData.getBool(EAccountSetting.Disable3gCallAcc);
        } else {
            return !accountData.getBool(EAccountSetting.Disable3gCallAcc);
        }
	}
    
    private ESipTransportType getSipTransportType(final int transportCode){
        ESipTransportType sipTransportType = null;

        // Transport codes 1 to 4 map to AUTO, UDP, TCP and TLS; any other code gives null.
        switch ( transportCode ){
            case 1:
                sipTransportType = ESipTransportType.AUTO;
                break;
            case 2:
                sipTransportType = ESipTransportType.UDP;
                break;
            case 3:
                sipTransportType = ESipTransportType.TCP;
                break;
            case 4:
                sipTransportType = ESipTransportType.TLS;
                break;
            default:
                break;
        }

        return sipTransportType;
    }
    
    /**
     * SDK events arrive here and are passed on as queued actions rather than handled in place, so
     * all changes to state and to the SDK account happen on the registration thread in queue
     * order.
     */
    private SipAccountHandler mSipAccountHandler = new SipAccountHandler.SipAccountHandlerAdapter() {
        
        @Override
        public void onSipAccountStatusChangedEvent( SipAccount sipAccount, Account.AccountEvents.AccountStatusChangedEvent accountStatusChangedEvent ){
            AccountsLog.d(TAG, "onSipAccountStatusChangedEvent received form SDK - "
                + "account: " + mAccountDataRef.get().getStr(EAccountSetting.AccountName) + " "
                + "status: " + ChannelUtils.getSdkAccountStatusStr(accountStatusChangedEvent.getAccountStatus()) + " "
                + "reason: " + ChannelUtils.getSdkAccountReasonStr(accountStatusChangedEvent.getAccountReason()));
            
            // The map keys must match what stateChangeAction reads; only SDK_MSG_KEY is read
            // there, and the account is stored with it.
            Map <String, Object> data = new HashMap<String, Object>();
            data.put(SDK_ACC_KEY, sipAccount);
            data.put(SDK_MSG_KEY, accountStatusChangedEvent);
            mRegistrationThread.put(new StateChangeRegistrationAction(data, new RegistrationRequestContext(new RegistrationRequestContext.Origin("SDKCallback"))));
        }
        
        // Currently not used 
        @Override
        public void onAccountAdornmentEvent(SipAccount sipAccount, Account.AccountEvents.AccountAdornmentEvent accountAdornmentEvent) {}
        @Override
        public void onLicensingError(SipAccount sipAccount, Account.AccountEvents.LicensingErrorEvent licensingErrorEvent) {} 
        
    };    
}
