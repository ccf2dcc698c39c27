/*
 * Runs one SIP account's registration through a tunnel, driving an SDK account object from
 * lifecycle actions and reporting the result as EStrettoTunnelRegistrationState values through
 * setState. A register action builds Wi-Fi and cellular account settings around one shared
 * TunnelConfig, applies them with createSdkAccount, then enables the account. The SDK later
 * reports status changes through handler, which queues them on mRegistrationThread as
 * StateChangeRegistrationAction objects. stateChangeAction maps each event's status, reason and
 * SIP code to a channel state and error. mSdkAccount is shared by every step: createAction makes
 * it, loginAccount configures and enables it, logoutAccount disables it, and cleanupSdkAccount
 * destroys it and sets it back to null.
 */
package com.lanvino.common.controller.accounts.core.registration.channels.stretto_tunnel;

import android.content.Context;
import android.text.TextUtils;

import com.lanvino.common.controller.accounts.core.AccountData;
import com.lanvino.common.controller.accounts.core.registration.RegistrationRequestContext;
import com.lanvino.common.controller.accounts.core.registration.actions.RegistrationAction;
import com.lanvino.common.controller.accounts.core.registration.actions.StateChangeRegistrationAction;
import com.lanvino.common.controller.accounts.core.registration.channels.AbstractRegistrationChannel;
import com.lanvino.common.controller.accounts.core.registration.channels.ChannelUtils;
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannel;
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannelData;
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelError;
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelObserver;
import com.lanvino.common.controller.accounts.core.registration.channels.RegistrationChannelError;
import com.lanvino.common.controller.accounts.core.registration.channels.sip.ESipRegistrationError;
import com.lanvino.common.controller.accounts.core.utils.AccountsLog;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.branding.EDtmfType;
import com.lanvino.common.controller.settings.branding.EIpVersionType;
import com.lanvino.common.controller.settings.branding.ENetworkInterfaceType;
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

public class StrettoTunnelRegistrationChannelImpl extends AbstractRegistrationChannel {
    private static final String TAG = "StrettoTunnelRegistrationChannelImpl";

    /**
     * Key under which an SDK status event is stored in the action's parameter map. Both the
     * handler and stateChangeAction use this key.
     */
    private static final String SDK_MSG_KEY = "sdk_message";

    /**
     * Session id and tunnel URL are copied into the TunnelConfig in loginAccount, so set both
     * through their setters before a register action runs.
     */
    private String mSessionId;
    private String mStrettoTunnelUrl;
    /**
     * In the code shown, this flag is only stored and returned by its accessors.
     */
    private boolean mIsTestTunnel;
    /**
     * Filled by loginAccount from getSourceAddress; an empty value together with a preferred VPN
     * interface stops the login.
     */
    private String mSourceAddress;

    private NetworkStateReceiver mNetworkStateReceiver;

    /**
     * SDK account for this channel. It is null before createAction, when creation failed, and
     * after cleanupSdkAccount.
     */
    private SipAccount mSdkAccount;
    /**
     * TLS certificate details captured after a failed registration that verified certificates.
     * They are exposed through getData until a later registered or unregistered event, or a
     * delete, clears them.
     */
    private String mCertificateDetails;
    
    /**
     * Global settings this channel reads: the feature flag, the global cellular-call switch and
     * the IMEI login switch.
     */
    public final static Set<ESetting> GlobalSettings = EnumSet.of(
            ESetting.FeatureGenband,
            ESetting.Allow3gCall,
            ESetting.FeatureImeiAuthenticate
            );
    
    /**
     * Only status-change events are acted on. Each is wrapped under SDK_MSG_KEY in a
     * StateChangeRegistrationAction and handed to mRegistrationThread, so stateChangeAction
     * handles it instead of this callback.
     */
    private SipAccountHandler handler = new SipAccountHandler.SipAccountHandlerAdapter() {
        @Override
        public void onAccountAdornmentEvent(SipAccount account, Account.AccountEvents.AccountAdornmentEvent event) {
            // NOP
        }
        
        @Override
        public void onSipAccountStatusChangedEvent(SipAccount account, Account.AccountEvents.AccountStatusChangedEvent event) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put(SDK_MSG_KEY, event);
            // The "SDKCallback" origin marks the resulting state change as coming from the SDK and
            // not from a user request.
            mRegistrationThread.put(new StateChangeRegistrationAction(params, new RegistrationRequestContext(new RegistrationRequestContext.Origin("SDKCallback"))));
        }

        @Override
        public void onLicensingError(SipAccount account, Account.AccountEvents.LicensingErrorEvent event) {
            // NOP
        }
    };

    public StrettoTunnelRegistrationChannelImpl(Context context, SipPhoneAndroid sdk, AccountData data, IRegistrationChannelObserver observer, String accountName) {
        super(context, sdk, data, observer, accountName);
        // The channel starts Unregistered, with no SDK account until a create action runs.
        mState = EStrettoTunnelRegistrationState.Unregistered;
        mNetworkStateReceiver =  BriaGraph.INSTANCE.getNetworkStateReceiver();
    }
    
    @Override
    public ERegistrationChannel getChannel() {
        return ERegistrationChannel.StrettoTunnel;
    }
    
    @Override
    public Map<ERegistrationChannelData, Object> getData() {
        Map<ERegistrationChannelData, Object> data = super.getData();
        // The SDK account is always added, even when it is null. The certificate entry is added
        // only while details are held.
        data.put(ERegistrationChannelData.SdkAccount, mSdkAccount);
        if (mCertificateDetails != null) {
            data.put(ERegistrationChannelData.CertificateDetails, mCertificateDetails);
        }
        return data;
    }

    @Override
    public Set<EAccountSetting> getAccountSettings() {
        // A new EnumSet is built on each call, so callers may change the returned set without
        // affecting this channel.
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
                
                // media
                EAccountSetting.NatTraversalStrategy,
                EAccountSetting.TscfMediaRedundancyFactorAcc,
                EAccountSetting.TscfMediaTransportAcc,
                EAccountSetting.TsmTransportAcc,
                EAccountSetting.TscfMediaUseBalancingAcc,
                EAccountSetting.TscfUseNagleAcc,
                
                EAccountSetting.Disable3gCallAcc,
                EAccountSetting.TsmSrvAcc,
                
                EAccountSetting.AuthNameUseMAC
                );
    }

    @Override
    public Set<ESetting> getGlobalSettings() {
        return GlobalSettings;
    }

    @Override
    protected void createAction(RegistrationAction action) {
        // Only creates the SDK account object. Settings, handler and enabling wait for the
        // register action.
        mSdkAccount = SipAccountApi.get(mSipPhoneAndroidRef.get()).newAccount();
        if (mSdkAccount != null) {
            setState(EStrettoTunnelRegistrationState.Created, null, action.getRequestContext());
        } else {
            setState(EStrettoTunnelRegistrationState.RegistrationFailed, null, action.getRequestContext());
        }
    }
    
    /**
     * Reports Deleted before the SDK account is torn down. The cleared certificate details no
     * longer appear in getData.
     */
    @Override
    protected void deleteAction(RegistrationAction action) {
        mCertificateDetails = null;
        setState(EStrettoTunnelRegistrationState.Deleted, null, action.getRequestContext());
        cleanupSdkAccount();
    }

    @Override
    protected void registerAction(RegistrationAction action) {
        loginAccount(action.getRequestContext());
    }

    @Override
    protected void unregisterAction(RegistrationAction action) {
        logoutAccount(action.getRequestContext());
    }
    
    /**
     * Releases the SDK account before the base class destroys the channel.
     */
    @Override
    protected void destroyAction(RegistrationAction action) {
        cleanupSdkAccount();
        super.destroyAction(action);
    }

    @Override
    protected void stateChangeAction(RegistrationAction action) {
        // The action's data must hold an AccountStatusChangedEvent under SDK_MSG_KEY, as the
        // handler stores it; any other type fails the cast.
        Account.AccountEvents.AccountStatusChangedEvent event = (Account.AccountEvents.AccountStatusChangedEvent) ((StateChangeRegistrationAction)action).getData().get(SDK_MSG_KEY);
        NetworkStateReceiver.ENetworkType net = mNetworkStateReceiver.getActiveNetworkEvent().getNetworkType();
        
        boolean allow3gCall = Settings.get(mContextRef.get()).getBool(ESetting.Allow3gCall);
        boolean allow3gCallAcc = getAllow3gCallAcc(mContextRef.get(), mAccountDataRef.get());
        
        // The account is blocked when there is no network, or when on mobile data and either the
        // global or the account-level cellular switch forbids calls. For example, MOBILE with
        // Allow3gCall true but allow3gCallAcc false is blocked, and WIFI is never blocked.
        boolean blockAccount = net == NetworkStateReceiver.ENetworkType.MOBILE && (!allow3gCall || !allow3gCallAcc) || net == NetworkStateReceiver.ENetworkType.NONE;
        EStrettoTunnelRegistrationState ourState;
        // ourState is a first choice; the switch below replaces it for statuses 1, 2 and 3.
        if (event.getAccountStatus() == 1 && !mAccountDataRef.get().getBool(EAccountSetting.AllowIncomingCalls)) {
            ourState = EStrettoTunnelRegistrationState.RegisteredOutboundOnly;
        } else if ((event.getAccountStatus() == 5 || event.getAccountStatus() == 3) && blockAccount) {
            if(net == NetworkStateReceiver.ENetworkType.NONE) {
                event.setAccountReason(1);
            } else {
                event.setAccountReason(2);
            }

            ourState = EStrettoTunnelRegistrationState.RegistrationFailed;
        } else {
            // The mapped SIP channel state is converted by name, so
            // EStrettoTunnelRegistrationState needs a constant with the same name; otherwise
            // valueOf throws IllegalArgumentException.
            ourState = EStrettoTunnelRegistrationState.valueOf(ChannelUtils.mapSdkStateToSipChannelState(event.getAccountStatus(), event.getAccountReason()).name());
        }
        
        AccountsLog.d(TAG, "stateChangeAction account = " + mAccountDataRef.get().getStr(EAccountSetting.AccountName) +
                " status = " + ourState.name());
        
        boolean sipErrorsAreBranded = Settings.get(mContextRef.get()).getBool(ESetting.FeatureBrandedSipErrors);
        String sipResponseText = event.getSignalingResponseText();
        int sipStatusCode = event.getSignalingStatusCode();
        
        // With branded errors on, a SIP timeout that carries no response text gets a fixed text,
        // so the user message lookup has something to work with.
        if (sipStatusCode == SipResponseCode.SC_REQUEST_TIMEOUT.getCode() && TextUtils.isEmpty(sipResponseText) && sipErrorsAreBranded) {
            sipResponseText = "REQUEST_TIMEOUT";
        }
        
        String errorDisplayText = "";
        
        // Only codes from 0 to 999 get a user message and the code appended. For example, a 408
        // with text "REQUEST_TIMEOUT" becomes "REQUEST_TIMEOUT ( 408 )", and that string is shown
        // if no user message came back.
        if (sipStatusCode >= 0 && sipStatusCode < 1000) {
            errorDisplayText = BriaSipError.getUserMsg(mContextRef.get(), sipErrorsAreBranded, sipStatusCode, sipResponseText);
            sipResponseText = sipResponseText + " ( " + sipStatusCode + " )";
        }
        if (errorDisplayText.isEmpty()) {
            errorDisplayText = sipResponseText;
        }               
        
        IRegistrationChannelError error = null;
        ESipRegistrationError regError = null;
        // The reason is read after the possible overwrite above, so a blocked network is reported
        // as its own error and not as a SIP error.
        if(event.getAccountReason() == 2) {
            regError = ESipRegistrationError.CellDataNotEnabled; 
        } else if(event.getAccountReason() == 1) {
            regError = ESipRegistrationError.NoDataNetworkAvailable;
        }

        // Certificate details are kept only for a failed registration over TLS, with certificate
        // checking on and a 503 response. They are later returned by getData.
        if (event.getAccountStatus() == 2 && 
                mAccountDataRef.get().getEnum(EAccountSetting.SipTransport, ESipTransportType.class) == ESipTransportType.TLS &&
                sipStatusCode == 503 &&  
                mAccountDataRef.get().getBool(EAccountSetting.VerifyTlsCert) == true) {
            AccountsLog.i(TAG, "Cert info = " + mSipPhoneAndroidRef.get().getCertificateDetails());
            mCertificateDetails = mSipPhoneAndroidRef.get().getCertificateDetails();
        }
        
        // A 200 response means nothing to show the user.
        if (sipStatusCode == SipResponseCode.SC_OK.getCode()) {
            errorDisplayText = null;
        }              
        
        switch (event.getAccountStatus()) {
        // On registration, NAT and DTMF settings are applied before the state is published,
        // because both depend on the network and the IP version reported by this event.
        case 1:
            applyNatSettings(net, event.getIpVersionInUse());
            applyDtmfSettings();
            ourState = EStrettoTunnelRegistrationState.Registered;
            mCertificateDetails = null;
            break;
            
        // A failure caused by the network wins over the SIP code. Otherwise the channel error
        // carries the SIP code and the display text built above.
        case 2:
            ourState = EStrettoTunnelRegistrationState.RegistrationFailed;
            if (regError != null) {
                error = regError;
            } else {
                error = new RegistrationChannelError(ERegistrationChannel.StrettoTunnel, sipStatusCode, errorDisplayText); 
            }
            break;
            
        case 3:
            ourState = EStrettoTunnelRegistrationState.Unregistered;
            mCertificateDetails = null;
            break;
            
        // For any other status, the state chosen above stands and the error is only the network
        // reason, which may be null.
        default:
            error = regError;
            break;
        }

        setState(ourState, error, action.getRequestContext());
    }

    @Override
    protected void stateChangeTimeout() {
        // Only the two in-between states time out. Registering becomes a failure, Unregistering is
        // treated as done, and both carry an internal 408 error; any other state is left as it is.
        if (getState() == EStrettoTunnelRegistrationState.Registering) {
            setState(EStrettoTunnelRegistrationState.RegistrationFailed, 
                    new RegistrationChannelError(getChannel(), 408, "Internal timeout, register is taking too long"),
                    new RegistrationRequestContext(new RegistrationRequestContext.Origin("StateChangeTimeout")));
        } else if (getState() == EStrettoTunnelRegistrationState.Unregistering) {
            setState(EStrettoTunnelRegistrationState.Unregistered, 
                    new RegistrationChannelError(getChannel(), 408, "Internal timeout, un-register is taking too long"),
                    new RegistrationRequestContext(new RegistrationRequestContext.Origin("StateChangeTimeout")));
        }
    }

    private void loginAccount(RegistrationRequestContext requestContext) {
        AccountData accountData = mAccountDataRef.get();
        AccountsLog.d(TAG, "Logging in stretto tunnel account " + accountData.getStr(EAccountSetting.AccountName) + " : " + mStrettoTunnelUrl + " : " + mSessionId);

        NetworkStateReceiver.ENetworkType eNetworkType = mNetworkStateReceiver.getActiveNetworkEvent().getNetworkType();
        // Only Wi-Fi counts as Wi-Fi connected here; NONE and MOBILE both yield false.
        boolean isWifiConnected = (eNetworkType == NetworkStateReceiver.ENetworkType.WIFI ? true : false);

        AccountsLog.d(TAG, "eNetworkType: " + eNetworkType + " isWifiConnected: " + isWifiConnected);

        mSourceAddress = getSourceAddress(accountData);
        ENetworkInterfaceType eNetInterfaceType = (ENetworkInterfaceType) accountData.getEnum(EAccountSetting.PreferredNetworkInterfaceType, ENetworkInterfaceType.class);
        // When a VPN is the preferred interface but no VPN address fits the IP version setting,
        // registration fails before any SDK work. The error says which address family was missing.
        if (TextUtils.isEmpty(mSourceAddress) && (eNetInterfaceType == ENetworkInterfaceType.Vpn)) {
            NetworkData vpnData = NetworkInterfaceHelper.getIpv6NetworkInterface();
            // With no active network, the Wi-Fi IP version setting is used, the same rule as in
            // getSourceAddress.
            EIpVersionType ipVersionType = (EIpVersionType) accountData.getEnum(
                    (eNetworkType == NetworkStateReceiver.ENetworkType.NONE ? NetworkStateReceiver.ENetworkType.WIFI : eNetworkType) == NetworkStateReceiver.ENetworkType.WIFI ? EAccountSetting.IpVersionTypeWifi : EAccountSetting.IpVersionTypeMobile,
                    EIpVersionType.class);
            // For example, if the VPN has no IPv6 address, or the setting is IPv4 or AutoPreferV4,
            // the IPv4 error is reported. An IPv6 preference with an IPv6 VPN address present
            // gives the IPv6 error.
            if ((vpnData == null || TextUtils.isEmpty(vpnData.getIpv6())) || (ipVersionType != EIpVersionType.IPv6 && ipVersionType != EIpVersionType.AutoPreferV6)) {
                setState(EStrettoTunnelRegistrationState.RegistrationFailed, ESipRegistrationError.NoVpnV4Address, requestContext);
            } else {
                setState(EStrettoTunnelRegistrationState.RegistrationFailed, ESipRegistrationError.NoVpnV6Address, requestContext);
            }
            return;
        }
        
        String password;
        // With IMEI login on, the password comes from the device id and the account's security
        // code instead of the stored password. If either is missing, any SDK account is destroyed
        // and registration fails with ServiceUnavailable.
        if (Settings.get(mContextRef.get()).getBool(ESetting.FeatureImeiAuthenticate)) {
            String imei = Utils.getTelephonyId(mContextRef.get());
            if (TextUtils.isEmpty(accountData.getStr(EAccountSetting.IMEISecurityCode)) || imei == null) {
                AccountsLog.e(TAG, imei == null ? "Unable to retrieve IMEI, not logging in" : "Empty IMEISecurityCode, not logging in");
                if (mSdkAccount != null) {
                    cleanupSdkAccount();
                }
                
                setState(EStrettoTunnelRegistrationState.RegistrationFailed, ESipRegistrationError.ServiceUnavailable, requestContext);
                return;
            }
            password = Utils.calculateIpcoPassword(imei, accountData.getStr(EAccountSetting.IMEISecurityCode));
        } else {
            password = accountData.getStr(EAccountSetting.Password);
        }

        NetworkData ipv6NetworkData = NetworkInterfaceHelper.getIpv6NetworkInterface();
        // The IPv6 address is given only to the settings for the network in use: to Wi-Fi when
        // Wi-Fi is connected, and to cellular otherwise.
        String ipv6Address = ipv6NetworkData != null  ? ipv6NetworkData.getIpv6() : null;

        Account.AccountSettings wifiAccountSettings = ChannelUtils.mapSipAccountSettings(mContextRef.get(), accountData, Settings.get(mContextRef.get()), true, 
                isVpnActive(), isWifiConnected ? ipv6Address : null, password, true);

        // One TunnelConfig instance is shared by both the Wi-Fi and the cellular settings. The
        // tunnel token comes from the GcmRegistrationId setting, and certificate checks are
        // skipped exactly when VerifyTlsCert is off.
        Account.TunnelConfig tunnelConfig = new Account.TunnelConfig()
                .setStrettoTunnelURL(mStrettoTunnelUrl)
                .setTunnelType(1)
                .setUseTunnel(true)
                .setStrettoTunnelSessionID(mSessionId)
                .setStrettoTunnelToken(Settings.get(mContextRef.get()).getStr(ESetting.GcmRegistrationId))
                .setIgnoreCertVerification(!mAccountDataRef.get().getBool(EAccountSetting.VerifyTlsCert));
        wifiAccountSettings.setTunnelConfig(tunnelConfig);
        // Both settings turn off the registrar and set the same transport type, so the tunnel
        // carries the traffic.
        wifiAccountSettings.setUseRegistrar(false);
        wifiAccountSettings.setSipTransportType(2);
        
        Account.AccountSettings cellAccountSettings = ChannelUtils.mapSipAccountSettings(mContextRef.get(), accountData, Settings.get(mContextRef.get()), false, isVpnActive(), isWifiConnected ? null : ipv6Address, password, true);
        cellAccountSettings.setTunnelConfig(tunnelConfig);
        cellAccountSettings.setIgnoreCertVerification(!accountData.getBool(EAccountSetting.VerifyTlsCert));
        cellAccountSettings.setUseRegistrar(false);
        cellAccountSettings.setSipTransportType(2);
        
        boolean allow3gCall = Settings.get(mContextRef.get()).getBool(ESetting.Allow3gCall);
        boolean allow3gCallAcc = getAllow3gCallAcc(mContextRef.get(), accountData);
        // createSdkAccount must run before enable, because enabling starts registration with
        // whatever settings were applied.
        createSdkAccount(accountData, wifiAccountSettings, cellAccountSettings, allow3gCall, allow3gCallAcc);
        
        // The handler is attached before enable so that no status event from the enable is missed.
        mSdkAccount.addHandler(handler);
        mSdkAccount.enable();
        
        // Uses the same blocking rule as stateChangeAction. The account is still enabled and
        // restricted, but a blocked network is reported as failed right away instead of
        // Registering. With the feature flag on, the cellular error is the flagged variant.
        if ((eNetworkType == NetworkStateReceiver.ENetworkType.MOBILE && (!allow3gCall || !allow3gCallAcc)) || eNetworkType == NetworkStateReceiver.ENetworkType.NONE) {
            if(eNetworkType == NetworkStateReceiver.ENetworkType.NONE) {
                setState(EStrettoTunnelRegistrationState.RegistrationFailed, ESipRegistrationError.NoDataNetworkAvailable, requestContext);
            } else {                
                ESipRegistrationError regError = ESipRegistrationError.CellDataNotEnabled;
                if (Settings.get(mContextRef.get()).getBool(ESetting.FeatureGenband)) {
                    regError = ESipRegistrationError.CellDataNotEnabledGenband; 
                }
                setState(EStrettoTunnelRegistrationState.RegistrationFailed, regError, requestContext);
            }
        } else {                        
            setState(EStrettoTunnelRegistrationState.Registering, null, requestContext);
        }
    }

    /**
     * Disables the SDK account but keeps it, so a later register can reuse it. The state becomes
     * Unregistered even when there is no account.
     */
    public void logoutAccount(RegistrationRequestContext requestContext) {
        if (mSdkAccount != null) {
            AccountsLog.d(TAG, "Disabling the stretto tunnel account with handle " + mSdkAccount.handle());
            mSdkAccount.disable();
        } else {
            AccountsLog.e(TAG, "Unable to find stretto tunnel account");
        }
        setState(EStrettoTunnelRegistrationState.Unregistered, null, requestContext);
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    public String getStrettoTunnelUrl() {
        return mStrettoTunnelUrl;
    }

    public void setStrettoTunnelUrl(String strettoTunnelUrl) {
        mStrettoTunnelUrl = strettoTunnelUrl;
    }

    /**
     * The order matters. Default settings come first, then the restricted network, conversation
     * settings, per-transport account settings and applySettings, and finally the SIP timers.
     * Transport 1 holds the Wi-Fi settings and transport 2 the cellular settings, as the log lines
     * mark.
     */
    private void createSdkAccount(AccountData accountData, Account.AccountSettings wifiAccountSettings, Account.AccountSettings cellAccountSettings, boolean allow3gCall,
            boolean allow3gCallAcc) {
        mSdkAccount.configureDefaultAccountSettings(wifiAccountSettings);
        // The restriction on transport 2 is cleared first and re-added only when either cellular
        // switch is off, so each login matches the current flags.
        mSdkAccount.removeRestrictedNetwork(2);
        if (!allow3gCall || !allow3gCallAcc) {
            mSdkAccount.addRestrictedNetwork(2);
        }

        // The Wi-Fi conversation settings serve both as the default and as the settings for
        // transport 1.
        Conversation.ConversationSettings wifiConvSettings = ChannelUtils.mapConversationSettings(accountData, Settings.get(mContextRef.get()), true, isVpnActive());
        SipConversationApi.get(mSdkAccount).setDefaultSettings(wifiConvSettings);
        AccountsLog.d(TAG, "Set conversation settings for wifi transport");
        SipConversationApi.get(mSdkAccount).setTransportSettings(wifiConvSettings, 1);

        Conversation.ConversationSettings cellConvSettings = ChannelUtils.mapConversationSettings(accountData, Settings.get(mContextRef.get()), false, isVpnActive());
        AccountsLog.d(TAG, "Set conversation settings for cell transport");
        SipConversationApi.get(mSdkAccount).setTransportSettings(cellConvSettings, 2);

        AccountsLog.d(TAG, "Configure account settings for wifi transport");
        mSdkAccount.configureTransportAccountSettings(wifiAccountSettings, 1);

        AccountsLog.d(TAG, "Configure account settings for cell transport");
        mSdkAccount.configureTransportAccountSettings(cellAccountSettings, 2);

        mSdkAccount.applySettings();

        // The SIP T1, T2, T4 and TD timer values come from global settings and are passed through
        // in milliseconds as stored.
        int t1Value = Settings.get(mContextRef.get()).getInt(ESetting.SipT1Timeout);
        int t2Value = Settings.get(mContextRef.get()).getInt(ESetting.SipT2Timeout);
        int t4Value = Settings.get(mContextRef.get()).getInt(ESetting.SipT4Timeout);
        int tdValue = Settings.get(mContextRef.get()).getInt(ESetting.SipTDTimeout);
        
        mSdkAccount.setT1TimerValueMs(t1Value);
        mSdkAccount.setT2TimerValueMs(t2Value);
        mSdkAccount.setT4TimerValueMs(t4Value);
        mSdkAccount.setTDTimerValueMs(tdValue);
        
        // With the feature flag on, the calling thread sleeps 300 ms before alias use is enabled.
        // An interrupt is only logged, and the alias is still set.
        if (Settings.get(mContextRef.get()).getBool(ESetting.FeatureGenband)) {
            AccountsLog.d(TAG, "Enabling alias for account " + accountData.getStr(EAccountSetting.AccountName));
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                AccountsLog.d(TAG, e.toString());
            }
            mSdkAccount.setUseAlias(true);
        }
    }

    /**
     * The handler is removed first so no more events are queued for an account being torn down.
     * Once the field is null, a second call does nothing.
     */
    private void cleanupSdkAccount() {
        if (mSdkAccount != null) {
            mSdkAccount.removeHandler(handler);
            SipAccountApi.get(mSipPhoneAndroidRef.get()).removeAccount(mSdkAccount);
            mSdkAccount.destroy();
            mSdkAccount = null;
        }
    }

    /**
     * Nothing changes when there is no network. The IP version setting of the active network
     * decides: IPv6 always disables NAT, the two Auto modes disable it only when the event reports
     * version 1, and IPv4 never does.
     */
    private void applyNatSettings(NetworkStateReceiver.ENetworkType eNetworkType, int ipVersion) {
        if (eNetworkType != NetworkStateReceiver.ENetworkType.NONE) {
            EIpVersionType ipVersionType = (EIpVersionType) mAccountDataRef.get().getEnum(eNetworkType == NetworkStateReceiver.ENetworkType.WIFI ? EAccountSetting.IpVersionTypeWifi : EAccountSetting.IpVersionTypeMobile,  EIpVersionType.class);

            boolean disableNatForV6 = false;
            if (ipVersionType == EIpVersionType.AutoPreferV4 || ipVersionType == EIpVersionType.AutoPreferV6) {
                // 1 is the SDK's IPv6 address family
                if (ipVersion == 1) {
                    AccountsLog.i(TAG, "IP version in use is V6");
                    disableNatForV6 = true;
                }
            } else if (ipVersionType == EIpVersionType.IPv6) {
                disableNatForV6 = true;
            }

            if (disableNatForV6) {
                AccountsLog.i (TAG, "Disabling NAT in conversation settings for IPv6 network");
                // Conversation settings are rebuilt from account data for the active network, with
                // only the NAT mode and server source set to 0, and then applied as the account
                // default.
                Conversation.ConversationSettings wifiConvSettings = ChannelUtils.mapConversationSettings(mAccountDataRef.get(), Settings.get(mContextRef.get()), eNetworkType == NetworkStateReceiver.ENetworkType.WIFI, isVpnActive());
                wifiConvSettings.setNatTraversalMode(0);
                wifiConvSettings.setNatTraversalServerSource(0);

                SipConversationApi.get(mSdkAccount).setDefaultSettings(wifiConvSettings);
            } else {
                AccountsLog.i(TAG, "No changes to conversation settings");
            }
        }
    }

    private void applyDtmfSettings() {
        // The DTMF mode is reset first, so no entry from an earlier type remains. RFC and SIP each
        // set two entries, while Inband or any other value sets only the first.
        SipConversationApi.get(mSdkAccount).resetDtmfMode();
        EDtmfType dtmfType = (EDtmfType) mAccountDataRef.get().getEnum(EAccountSetting.DtmfType, EDtmfType.class);
        switch (dtmfType) {
        case RFC:
            SipConversationApi.get(mSdkAccount).setDtmfMode(0, 1);
            SipConversationApi.get(mSdkAccount).setDtmfMode(1, 2);
            break;
        case SIP:
            SipConversationApi.get(mSdkAccount).setDtmfMode(0, 3);
            SipConversationApi.get(mSdkAccount).setDtmfMode(1, 2);
            break;
        default:
            SipConversationApi.get(mSdkAccount).setDtmfMode(0, 2);
            if (dtmfType != EDtmfType.INBAND) {
                AccountsLog.e(TAG, "Invalid DTMF type, defaulting to Inband");
            }
        }
    }

    /**
     * The meaning of Disable3gCallAcc depends on the feature flag. With the flag on, the stored
     * value is returned as it is; otherwise it is negated, so true means cellular calls are
     * allowed.
     */
    private boolean getAllow3gCallAcc(Context ctx, AccountData accountData) {
        if (Settings.get(ctx).getBool(ESetting.FeatureGenband)) {
            return accountData.getBool(EAccountSetting.Disable3gCallAcc);
        }
        return !accountData.getBool(EAccountSetting.Disable3gCallAcc);
    }

    public boolean isTestTunnel() {
        return mIsTestTunnel;
    }

    public void setTestTunnel(boolean isTestTunnel) {
        mIsTestTunnel = isTestTunnel;
    }

    /**
     * A VPN counts as active when its interface has either an IPv4 or an IPv6 address.
     */
    private boolean isVpnActive() {
        NetworkData vpnData = NetworkInterfaceHelper.getVpnNetworkInterface(true);
        return vpnData != null && (!TextUtils.isEmpty(vpnData.getIp()) || !TextUtils.isEmpty(vpnData.getIpv6 ()));
    }

    /**
     * Returns a VPN address only when the VPN is the preferred interface. AutoPreferV6 and IPv6
     * give the VPN's IPv6 address, while IPv4 and AutoPreferV4 give its IPv4 address. For example,
     * a preferred VPN on Wi-Fi with IPv4 returns vpnData.getIp(); every other case returns an
     * empty string.
     */
    private String getSourceAddress(AccountData accountData) {
        ENetworkInterfaceType eNetInterfaceType = (ENetworkInterfaceType) accountData.getEnum(EAccountSetting.PreferredNetworkInterfaceType, ENetworkInterfaceType.class);
        NetworkStateReceiver.ENetworkType eNetworkType = mNetworkStateReceiver.getActiveNetworkEvent().getNetworkType();
        EIpVersionType ipVersionType = (EIpVersionType) accountData.getEnum((eNetworkType == NetworkStateReceiver.ENetworkType.NONE ? NetworkStateReceiver.ENetworkType.WIFI : eNetworkType) == NetworkStateReceiver.ENetworkType.WIFI ? EAccountSetting.IpVersionTypeWifi : EAccountSetting.IpVersionTypeMobile,  EIpVersionType.class);
        
        if (eNetInterfaceType == ENetworkInterfaceType.Vpn) {
            NetworkData vpnData = NetworkInterfaceHelper.getVpnNetworkInterface(true);
            if (vpnData != null) {
                if (ipVersionType == EIpVersionType.AutoPreferV6 || ipVersionType == EIpVersionType.IPv6) {
                    return vpnData.getIpv6();
                } else if (ipVersionType == EIpVersionType.IPv4 || ipVersionType == EIpVersionType.AutoPreferV4) {
                    return vpnData.getIp();
                }
            }
        } 
        
        return "";
    }
}
