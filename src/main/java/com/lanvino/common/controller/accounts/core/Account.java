/*
 * Wraps one account's stored AccountData and, once initRegistration has run, a registration
 * manager built by RegistrationManagerFactory. Most state, error and channel queries go to that
 * manager, and before it exists they fall back to stored, default, empty or null values. Manager
 * callbacks pass through an inner observer that copies channel states into AccountData and
 * forwards each event to the IAccountObserver. ISettingsReader reads go straight to AccountData.
 * Higher-level checks combine per-channel states across SIP, tunnel, XMPP, push and remote-sync
 * channels: choosing the SDK account, call readiness and push testing.
 */
package com.lanvino.common.controller.accounts.core;

import android.content.Context;

import com.lanvino.common.controller.accounts.core.registration.AbstractRegistrationManager;
import com.lanvino.common.controller.accounts.core.registration.AbstractRegistrationManager.RegistrationChannelId;
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState;
import com.lanvino.common.controller.accounts.core.registration.IRegistrationManagerObserver;
import com.lanvino.common.controller.accounts.core.registration.RegistrationManagerFactory;
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannel;
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannelData;
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelError;
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState;
import com.lanvino.common.controller.accounts.core.registration.channels.public_push.EPublicPushRegistrationState;
import com.lanvino.common.controller.accounts.core.registration.channels.remote_sync.ERemoteSyncRegistrationState;
import com.lanvino.common.controller.accounts.core.registration.channels.sip.ESipRegistrationState;
import com.lanvino.common.controller.accounts.core.registration.channels.xmpp.EXmppRegistrationState;
import com.lanvino.common.controller.accounts.core.registration.channels.xmpp_jsonproxy.EXmppProxyRegistrationState;
import com.lanvino.common.controller.accounts.core.utils.AccountsLog;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.ISettingsReader;
import com.lanvino.common.controller.settings.branding.AccountTemplate;
import com.lanvino.common.controller.settings.branding.EAccountType;
import com.lanvino.common.controller.settings.branding.Variant;
import com.lanvino.common.controller.settings.core.types.AbstractSettingValue;
import com.lanvino.common.push.IPushTestListener;
import com.lanvino.common.xmpp.XmppAccountSdkObjects;
import com.rendator.sdk.SipAccount;
import com.rendator.sdk.XmppAccount;
import com.rendator.sdk.android.SipPhoneAndroid;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Account implements ISettingsReader<EAccountSetting> {
    private static final String TAG = "Account";

    /**
     * Held weakly, so the Context may already be collected and get() may return null when
     * initRegistration builds the manager.
     */
    private WeakReference<Context> mContextRef;
    private AbstractRegistrationManager mRegistrationManager;
    private AccountData mAccountData;
    private ESetting mSetting; //Setting the account is stored under; null for temporary accounts.
    private String mSettingOwner; //Supplementary info regarding "mSetting"
    private IAccountError mError;
    private IAccountObserver mObserver;
    /**
     * Relays manager events to mObserver with this Account as the source. mObserver is set in
     * initRegistration before the manager is created, and is null until then.
     */
    private IRegistrationManagerObserver mRegistrationManagerObserver = new IRegistrationManagerObserver() {

        @Override
        public void onStateChanged(ERegistrationState state) {
            mObserver.onStateChanged(Account.this, state);
        }

        @Override
        public void onChannelStateChanged(RegistrationChannelId channelId, IRegistrationChannelState state) {
            // Copies the manager's full channel-state map into AccountData before notifying. The
            // stored map is what getChannelState falls back to when no manager is present.
            mAccountData.setRegistrationState(mRegistrationManager.getChannelStates());
            mObserver.onChannelStateChanged(Account.this, channelId, state);
        }

        @Override
        public void onUpdateRequested(Set<EAccountSetting> settings) {
            mObserver.onUpdateRequested(Account.this, settings);
        }
    };

    /**
     * Shared setup for the package constructors; it leaves mAccountData unset, so each caller
     * assigns it right after.
     */
    private Account(Context context, ESetting customDataSetting, String customDataSettingOwner) {
        mContextRef = new WeakReference<>(context);

        mSetting = customDataSetting;
        mSettingOwner = customDataSettingOwner;
    }

    Account(Context context, ESetting customDataSetting, String customDataSettingOwner, AccountData data){
        this(context, customDataSetting, customDataSettingOwner);

        mAccountData = data;
    }

    Account(Context context, ESetting customDataSetting, String customDataSettingOwner, AccountTemplate template) {
        this(context, customDataSetting, customDataSettingOwner);

        mAccountData = new AccountData(template);
    }

    /**
     * Leaves mSetting null, so an account built this way reports isTemporary() as true.
     */
    Account(Context context, AccountTemplate template) {
        mContextRef = new WeakReference<>(context);

        mAccountData = new AccountData(template);
    }

    public boolean isTemporary() {
        return (mSetting == null);
    }


    ESetting getSetting() {
        return mSetting;
    }

    String getSettingOwner() {
        return mSettingOwner;
    }

    /**
     * The observer is assigned before the manager is created, so the inner observer has a target
     * when callbacks start.
     */
    void initRegistration(SipPhoneAndroid sipSdk, IAccountObserver accountObserver, boolean isAppInBackground) {
        mObserver = accountObserver;
        mRegistrationManager = RegistrationManagerFactory.createInstance(mContextRef.get(), sipSdk, mRegistrationManagerObserver, mAccountData, isAppInBackground);
    }

    AbstractRegistrationManager getRegistrationManager() {
        return mRegistrationManager;
    }

    public ERegistrationState getState() {
        // Before initRegistration the account reports Unregistered, whatever AccountData has
        // stored.
        if (mRegistrationManager != null) {
            return mRegistrationManager.getState();
        }

        AccountsLog.w(TAG, "getState - registration not initialized");
        return ERegistrationState.Unregistered;
    }

    public String getStateString() {
        if (mRegistrationManager != null) {
            String stateString = "";
            // Each entry becomes "key: value, ", so the result ends with a trailing ", " and is an
            // empty string when the manager has no channels.
            for (Map.Entry<?, IRegistrationChannelState> entry : mRegistrationManager.getChannelStates().entrySet()) {
                stateString += entry.getKey() + ": " + entry.getValue() + ", ";
            }
            return stateString;
        }

        return "getStateString - registration not initialized";
    }

    public IRegistrationChannelState getChannelState(ERegistrationChannel channel) {
        IRegistrationChannelState state = null;
        if (mRegistrationManager != null) {
            state = mRegistrationManager.getChannelState(channel);
        } else {
            // Without a manager, the stored state last copied by the inner observer is used, then
            // the channel's default.
            state = mAccountData.getRegistrationState().get(channel);
            if (state != null) {
                AccountsLog.i(TAG, "getChannelState - registration not initialized, returning stored state");
            } else {
                AccountsLog.w(TAG, "getChannelState - registration not initialized, returning default state");
                state = channel.getDefaultState();
            }
        }

        // The manager can return null for a channel it does not have; the default state is used
        // then as well.
        if (state != null) {
            return state;
        }

        return channel.getDefaultState();
    }

    public IRegistrationChannelState getChannelState(ERegistrationChannel channel, String id) {
        IRegistrationChannelState state = null;
        if (mRegistrationManager != null) {
            state = mRegistrationManager.getChannelState(channel, id);
        } else {
            // The stored fallback is keyed by channel only, so the id is ignored until a manager
            // exists.
            state = mAccountData.getRegistrationState().get(channel);
            if (state != null) {
                AccountsLog.i(TAG, "getChannelState - registration not initialized, returning stored state");
            } else {
                AccountsLog.w(TAG, "getChannelState - registration not initialized, returning default state");
                state = channel.getDefaultState();
            }
        }

        if (state != null) {
            return state;
        }

        return channel.getDefaultState();
    }

    /**
     * Unlike getChannelState, this ignores stored states: before initRegistration every channel
     * counts as absent.
     */
    public boolean channelExists(ERegistrationChannel channel) {
        IRegistrationChannelState state = null;
        if (mRegistrationManager != null) {
            state = mRegistrationManager.getChannelState(channel);
        }

        return (state != null);
    }

    public boolean channelExists(ERegistrationChannel channel, String id) {
        IRegistrationChannelState state = null;
        if (mRegistrationManager != null) {
            state = mRegistrationManager.getChannelState(channel, id);
        }

        return (state != null);
    }

    public List<RegistrationChannelId> getChannels() {
        if (mRegistrationManager != null) {
            return mRegistrationManager.getChannelIds();
        }

        AccountsLog.w(TAG, "getChannels - registration not initialized");
        return new ArrayList<>();
    }

    public boolean isStrettoTunnelAccountEnabled() {
        if (mRegistrationManager != null) {
            // True when at least one of the tunnel channel instances reports Registered.
            return mRegistrationManager.getChannelStates(ERegistrationChannel.StrettoTunnel).contains(ERegistrationState.Registered);
        }

        AccountsLog.w(TAG, "isStrettoTunnelAccountEnabled - registration not initialized");
        return false;
    }

    /**
     * Returns account error.
     * If {@link #mError} is not set, {@link #mRegistrationManager}'s error is returned.
     *
     * @return IAccountError.
     */
    public IAccountError getError() {
        if (mError != null) {
            return mError;
        }

        if (mRegistrationManager != null) {
            return mRegistrationManager.getError();
        }

        // Reached only when no internal error is set and registration was never initialized.
        return null;
    }

    public boolean hasError() {
        return (getError() != null);
    }

    /**
     * Returns internal account error. DO NOT USE outside Account class or AccountsManager.
     * Needed for functions which must operate strictly on internal account error.
     *
     * @return IAccountError|null.
     */
    IAccountError getErrorInternal() {
        return mError;
    }

    /**
     * Checks internal error of the account.
     * DO NOT USE outside Account class or AccountsManager.
     *
     * @return true if internal error is set.
     */
    boolean hasErrorInternal() {
        return (getErrorInternal() != null);
    }

    public void setError(IAccountError error) {
        mError = error;
    }

    public IRegistrationChannelError getError(ERegistrationChannel channel) {
        if (mRegistrationManager != null) {
            return mRegistrationManager.getError(channel);
        }

        AccountsLog.w(TAG, "getError - registration not initialized");
        return null;
    }

    public IRegistrationChannelError getError(ERegistrationChannel channel, String id) {
        if (mRegistrationManager != null) {
            return mRegistrationManager.getError(channel, id);
        }

        AccountsLog.w(TAG, "getError - registration not initialized");
        return null;
    }

    /**
     * Lists the internal error first, then each channel instance's error in getChannels order; the
     * manager-level error that getError() can return is not added. Before initRegistration, the
     * only possible entry is the internal error.
     */
    public List<IAccountError> getAllErrors() {
        List<IAccountError> result = new ArrayList<>();
        if (getErrorInternal() != null) {
            result.add(getErrorInternal());
        }
        for (RegistrationChannelId id : getChannels()) {
            IAccountError error = getError(id.getChannel(), id.getId());
            if (error != null) {
                result.add(error);
            }
        }

        return result;
    }

    public Map<ERegistrationChannelData, Object> getChannelData(ERegistrationChannel channel) {
        if (mRegistrationManager == null) {
            return null;
        }

        return mRegistrationManager.getChannelData(channel);
    }

    public Map<ERegistrationChannelData, Object> getChannelData(ERegistrationChannel channel, String id) {
        if (mRegistrationManager == null) {
            return null;
        }

        return mRegistrationManager.getChannelData(channel, id);
    }

    public SipAccount getSdkSipAccount() {
        if (mRegistrationManager == null) {
            return null;
        }

        IRegistrationChannelState nomadicState = getChannelState(ERegistrationChannel.Sip);
        // The SIP channel is looked up with an empty id; only the tunnel channel is walked by id.
        SipAccount nomadicAccount = (SipAccount) getSdkAccount(ERegistrationChannel.Sip, "");

        SipAccount stretoAccount = null;
        IRegistrationChannelState stretoState = null;

        // Walks the tunnel instances that have an SDK account and stops at the first Registered
        // one. If none is registered, the last instance with an account is kept. For example, ids
        // A (unregistered, has account) then B (registered) yield B; with A registered the loop
        // stops at A.
        for (String id : mRegistrationManager.getIdsForChannelType(ERegistrationChannel.StrettoTunnel)) {
            if (getSdkAccount(ERegistrationChannel.StrettoTunnel, id) == null) {
                continue;
            }

            stretoState = getChannelState(ERegistrationChannel.StrettoTunnel, id);
            stretoAccount = (SipAccount) getSdkAccount(ERegistrationChannel.StrettoTunnel, id);
            if (stretoState.getState() == ERegistrationState.Registered) {
                break;
            }
        }

        // Preference order: registered SIP, registered tunnel, any SIP account, any tunnel
        // account, else null.
        if ((nomadicAccount != null) && (nomadicState.getState() == ERegistrationState.Registered)) {
            return nomadicAccount;
        } else if ((stretoAccount != null) && (stretoState.getState() == ERegistrationState.Registered)) {
            return stretoAccount;
        } else if (nomadicAccount != null) {
            return nomadicAccount;
        } else if (stretoAccount != null) {
            return stretoAccount;
        }

        return null;
    }

    public XmppAccount getSdkXmppAccount() {
        if (mRegistrationManager != null) {
            // The Xmpp channel is checked first, then XmppProxy; both are looked up with an empty
            // id.
            Object object = mRegistrationManager.getChannelData(ERegistrationChannel.Xmpp, "").get(ERegistrationChannelData.SdkAccount);
            if (object != null) {
                return (XmppAccount)object;
            }

            object = mRegistrationManager.getChannelData(ERegistrationChannel.XmppProxy, "").get(ERegistrationChannelData.SdkAccount);
            if (object != null) {
                return (XmppAccount)object;
            }
        }

        return null;
    }

    public XmppAccountSdkObjects getSdkXmppObjects() {
        if (mRegistrationManager != null) {
            // Same Xmpp-then-XmppProxy order as getSdkXmppAccount, reading the XmppSdkObjects
            // entry instead.
            Object object = mRegistrationManager.getChannelData(ERegistrationChannel.Xmpp, "").get(ERegistrationChannelData.XmppSdkObjects);
            if (object != null) {
                return (XmppAccountSdkObjects)object;
            }

            object = mRegistrationManager.getChannelData(ERegistrationChannel.XmppProxy, "").get(ERegistrationChannelData.XmppSdkObjects);
            if (object != null) {
                return (XmppAccountSdkObjects)object;
            }
        }

        return null;
    }

    public boolean canPerformXmppOperations() {
        // States are compared by identity with each channel's own Registered constant, so either
        // channel being registered is enough.
        return ((mRegistrationManager != null)
                && (
                (mRegistrationManager.getChannelState(ERegistrationChannel.Xmpp) == EXmppRegistrationState.Registered)
                        || (mRegistrationManager.getChannelState(ERegistrationChannel.XmppProxy) == EXmppProxyRegistrationState.Registered)
        )
        );
    }

    public boolean isCallCapable() {
        // Only enabled SIP accounts with an initialized manager can be call-capable; every other
        // case returns false.
        if ((getType() == EAccountType.Sip) && isEnabled() && (mRegistrationManager != null)) {
            // Despite its name, this variable holds the Sip channel's state.
            IRegistrationChannelState stretoTunnelState = mRegistrationManager.getChannelState(ERegistrationChannel.Sip);
            IRegistrationChannelState publicPushAccountState = mRegistrationManager.getChannelState(ERegistrationChannel.PublicPush);
            IRegistrationChannelState legacyPushAccountState = mRegistrationManager.getChannelState(ERegistrationChannel.LegacyPush);

            // In the background, having a public or legacy push channel is enough. In the
            // foreground, any existing SIP state other than RegistrationFailed counts, including
            // states that are not yet Registered.
            if (mRegistrationManager.getIsAppInBackground() && (publicPushAccountState != null || legacyPushAccountState != null)) {
                return true;
            } else if (stretoTunnelState != null && stretoTunnelState != ESipRegistrationState.RegistrationFailed) {
                return true;
            }
        }

        return false;
    }

    public boolean isReadyToPlaceCall() {
        boolean result = false;
        if ((getType() == EAccountType.Sip) && isEnabled() && (mRegistrationManager != null)) {
            // Stricter than isCallCapable: it needs the SIP channel Registered, or any tunnel
            // instance Registered.
            result = ((mRegistrationManager.getChannelState(ERegistrationChannel.Sip) == ESipRegistrationState.Registered)
                    || (mRegistrationManager.getChannelStates(ERegistrationChannel.StrettoTunnel).contains(ERegistrationState.Registered)));
        }

        return result;
    }

    public void forceForeground() {
        if (mRegistrationManager != null) {
            mRegistrationManager.onForceForeground();
        }
    }

    /**
     * Returns null when the channel instance has no data map (including before initRegistration)
     * or the map has no SdkAccount entry.
     */
    private Object getSdkAccount(ERegistrationChannel channel, String id) {
        Map<ERegistrationChannelData, Object> data = getChannelData(channel, id);
        if (data != null) {
            return data.get(ERegistrationChannelData.SdkAccount);
        }

        return null;
    }

    public EAccountType getType() {
        return mAccountData.getType();
    }

    public int getId() {
        return mAccountData.getId();
    }

    /**
     * @return Unique account identifier
     */
    public String getIdentifier(){
        return mAccountData.getIdentifier();
    }

    /**
     * @return Placeholder nickname built from the account id
     */
    @Deprecated
    public String getNickname() {
        // For an account with id 7, this returns "acc_7".
        return "acc_" + getId();
    }

    public AccountData getData() {
        return mAccountData;
    }

    void setData(AccountData data) {
        // Only the settings are copied into the existing AccountData object; its stored
        // registration states and the object itself stay as they were.
        mAccountData.setAccountSettings(data.getAccountSettings());
    }

    public boolean haveCall() {
        return ((mRegistrationManager != null) && mRegistrationManager.haveCall());
    }

    public boolean isEnabled() {
        return getBool(EAccountSetting.Enabled);
    }
    
    public boolean isActive() {
        // The negated inequality is an equality test. Before initRegistration it checks the stored
        // or default state. Types other than Sip, Xmpp and SmsApi are never active.
        if (getType() == EAccountType.Sip) {
            return !(getChannelState(ERegistrationChannel.Sip) != ESipRegistrationState.Registered);
        } else if (getType() == EAccountType.Xmpp) {
            return !(getChannelState(ERegistrationChannel.Xmpp) != EXmppRegistrationState.Registered);
        } else if (getType() == EAccountType.SmsApi) {
            return !(getChannelState(ERegistrationChannel.RemoteSync) != ERemoteSyncRegistrationState.Connected);
        } else {
            return false;
        }
    }

    public boolean isPushRegistered() {
        if (getType() == EAccountType.Sip) {
            // Either push channel being Registered is enough. getChannelState falls back to the
            // default state when the channel is missing.
            return (
                    (getChannelState(ERegistrationChannel.PublicPush).getState() == ERegistrationState.Registered)
                            || (getChannelState(ERegistrationChannel.LegacyPush).getState() == ERegistrationState.Registered));
        } else if (getType() == EAccountType.Xmpp) {
            return false;
        } else if (getType() == EAccountType.SmsApi) {
            return false;
        } else {
            AccountsLog.w(TAG, "isPushRegistered - account type " + getType() + " is not handled");
            return false;
        }
    }

    public boolean testPush(IPushTestListener listener) {
        // Polls every 200 ms while the public push state is Deleted, CreationFailed or
        // RegistrationFailed, for at most 10 polls. The pre-decrement breaks after the tenth, so
        // the caller blocks about 2 seconds in the worst case and at least 200 ms even when the
        // first poll succeeds.
        int retries = 10;
        EPublicPushRegistrationState state;
        do{
            // An interrupt only cuts the current sleep short; the loop keeps going, and the
            // interrupt status is not restored.
            try { Thread.sleep(200); } catch (InterruptedException e) { }
            state = (EPublicPushRegistrationState)getChannelState(ERegistrationChannel.PublicPush);
            if(--retries <= 0) break;
        }while(state == EPublicPushRegistrationState.Deleted  ||
               state == EPublicPushRegistrationState.CreationFailed  ||
               state == EPublicPushRegistrationState.RegistrationFailed
              );
        // If the state is still one of the three failure states after polling, no test is started.
        if(state == EPublicPushRegistrationState.Deleted  ||
           state == EPublicPushRegistrationState.CreationFailed  ||
           state == EPublicPushRegistrationState.RegistrationFailed){
            AccountsLog.e(TAG, "Push account not created");
            return false;
        }
        // A true result only means the manager was handed the listener to start the test; without
        // a manager the method returns false.
        if(mRegistrationManager != null)
        {
            mRegistrationManager.initiatePushTest(listener);
            return true;
        }
        return false;
    }

    /**
     * These ISettingsReader methods pass each call straight to AccountData, so values and defaults
     * come from there unchanged.
     */
    @Override
    public String getStr(EAccountSetting setting) {
        return mAccountData.getStr(setting);
    }

    @Override
    public int getInt(EAccountSetting setting) {
        return mAccountData.getInt(setting);
    }

    @Override
    public long getLong(EAccountSetting setting) {
        return mAccountData.getLong(setting);
    }

    @Override
    public float getFloat(EAccountSetting setting) {
        return mAccountData.getFloat(setting);
    }

    @Override
    public boolean getBool(EAccountSetting setting) {
        return mAccountData.getBool(setting);
    }

    @Override
    public Variant getVar(EAccountSetting setting) {
        return mAccountData.getVar(setting);
    }

    @Override
    public Variant getVar(EAccountSetting setting, Variant defVal) {
        return mAccountData.getVar(setting, defVal);
    }

    @Override
    public <T extends Enum<?>> T getEnum(EAccountSetting setting, Type type) {
        return mAccountData.getEnum(setting, type);
    }

    @Override
    public <T> T[] getArray(EAccountSetting setting, Type type) {
        return mAccountData.getArray(setting, type);
    }

    @Override
    public <T> T[] getArray(EAccountSetting setting, T[] defVal) {
        return mAccountData.getArray(setting, defVal);
    }

    @Override
    public <T> List<T> getList(EAccountSetting setting, Type type) {
        return mAccountData.getList(setting, type);
    }

    @Override
    public <T> List<T> getList(EAccountSetting setting, List<T> defVal) {
        return mAccountData.getList(setting, defVal);
    }

    @Override
    public <K, V> Map<K, V> getMap(EAccountSetting setting, Type type, Type type2) {
        return mAccountData.getMap(setting, type, type2);
    }

    @Override
    public <K, V> Map<K, V> getMap(EAccountSetting setting, Map<K, V> defVal) {
        return mAccountData.getMap(setting, defVal);
    }

    @Override
    public AbstractSettingValue getSettingValue(EAccountSetting setting) {
        return mAccountData.getSettingValue(setting);
    }

    @Override
    public <T> T getObject(EAccountSetting setting, Class<T> cls) {
        return mAccountData.getObject(setting, cls);
    }
}
