/*
 * Bridges the app's own call engine (the phone API) to the Android Telecom framework. Depending on
 * settings, it either registers up to three phone accounts on the app's connection service
 * (self-managed, call provider and connection manager), or unregisters all three and switches the
 * phone API back to TAPI. incomingCall and outgoingCall save pending action callbacks and ask
 * TelecomManager to add or place a call. When Telecom then asks for a Connection, the service
 * listener consumes those callbacks. The phone listener copies engine call states onto the
 * matching connections, and the connection listener turns Telecom requests (answer, hold, DTMF,
 * audio route) back into phone API calls.
 */
package com.lanvino.common.controller.phone.telecom;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telecom.CallAudioState;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.lanvino.common.R;
import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.phone.EPhoneAudioOutput;
import com.lanvino.common.controller.phone.IPhoneCtrlEvents;
import com.lanvino.common.controller.phone.telecom.actions.IIncomingCallActions;
import com.lanvino.common.controller.phone.telecom.actions.IOutgoingCallActions;
import com.lanvino.common.controller.phone.telecom.bt.BtManager;
import com.lanvino.common.controller.phone.telecom.phone.IPhoneApi;
import com.lanvino.common.controller.phone.telecom.phone.IPhoneListener;
import com.lanvino.common.controller.phone.telecom.system.BriaConnection;
import com.lanvino.common.controller.phone.telecom.system.BriaConnectionService;
import com.lanvino.common.controller.phone.telecom.system.IBriaConnectionListener;
import com.lanvino.common.controller.phone.telecom.system.IBriaConnectionServiceListener;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.core.ISettingsObserver;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.controller.settings.core.storage.ESettingDataOrigin;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.observers.ECallStates;
import com.lanvino.common.permission.PermissionHandler;
import com.lanvino.common.sdkwrapper.CallData;
import com.lanvino.common.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * The context and the phone API are held only weakly, and every get() on them is dereferenced
 * without a null check, so both must outlive this object.
 */
public class TelecomFramework implements ITelecomFramework {

    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private static final String TAG = "TelecomFramework";

    /**
     * Custom URI scheme supported by the registered phone accounts.
     */
    public static final String CUSTOM_URI_SCHEME = "cptel";

    /**
     * Only changes to these five settings reach mSettingsObserver, and each change that gets past
     * its Validator filter reruns updatePhoneAccountRegistration.
     */
    private final Set<ESetting> mObservedSettings = EnumSet.of(
            ESetting.FeatureTelecomFrameworkIntegration,
            ESetting.TelecomFrameworkIntegrationEnabled,
            ESetting.TelecomCallIntercept,
            ESetting.TelecomNativeCallLog,
            ESetting.TelecomNativeDialerIntegration);

    private WeakReference<Context> mContextRef;
    private WeakReference<IPhoneApi> mPhoneApiRef;

    /**
     * Every connection handed to Telecom. Lookups scan this list for the engine call id. An id of
     * -1 marks a connection created from the native dialer that is not yet bound to a call.
     */
    private List<BriaConnection> mConnections = new ArrayList<>();

    /**
     * Saved by incomingCall and consumed by onCreateIncomingConnection or
     * onCreateIncomingConnectionFailed, each of which clears it. A second incomingCall before
     * either callback replaces the first.
     */
    private IIncomingCallActions mPendingIncomingCallActions;
    /**
     * Set in outgoingCall only after the MANAGE_OWN_CALLS check passes, and cleared by whichever
     * outgoing service callback consumes it.
     */
    private IOutgoingCallActions mPendingOutgoingCallActions;

    /**
     * Created on the first successful self-managed registration, then reused. Destroyed and nulled
     * when Telecom integration is turned off.
     */
    private BtManager mBtManager;

    /**
     * Result of the last self-managed registration attempt. unregisterSelfManagedPhoneAccount
     * resets it to false.
     */
    private boolean mIsAccountRegistered;

    /**
     * A placeCall that waits for CALL_PHONE to be granted. onRequestPermissionsResult runs and
     * clears it for request code 106.
     */
    private Runnable mPendingOutgoingCall;

    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The latest delayed call waiting tone check, kept so destroy can cancel it. The runnable
     * resets this field to null after it runs.
     */
    private Runnable mCallWaitingToneRunnabe;

    public TelecomFramework(Context context, IPhoneApi phoneApi) {
        mContextRef = new WeakReference<>(context);
        mPhoneApiRef = new WeakReference<>(phoneApi);

        // Registration runs before the observer is attached, so settings this pass writes do not
        // trigger a second pass.
        updatePhoneAccountRegistration();

        BriaGraph.INSTANCE.getSettings().attachWeakObserver(mSettingsObserver, mObservedSettings);
    }

    /**
     * Stops settings callbacks and cancels a scheduled tone check. Registered accounts and
     * existing connections are not touched here.
     */
    @Override
    public void destroy() {
        BriaGraph.INSTANCE.getSettings().detachObserver(mSettingsObserver);

        if (mCallWaitingToneRunnabe != null) {
            mHandler.removeCallbacks(mCallWaitingToneRunnabe);
        }
    }

    /**
     * Resolves TelecomManager from the weakly held context on every call.
     */
    private TelecomManager getTelecomManager() {
        return (TelecomManager) mContextRef.get().getSystemService(Context.TELECOM_SERVICE);
    }

    /**
     * The three handles share the connection service component and differ only by suffix. With an
     * application name of "X", the ids are "X_SM", "X_CP" and "X_CM", and equals() on these is how
     * the service listener tells which account Telecom used.
     */
    private PhoneAccountHandle getPhoneAccountHandleSelfManaged() {
        return new PhoneAccountHandle(new ComponentName(mContextRef.get(), BriaConnectionService.class), Utils.Build.getApplicationName(mContextRef.get()) + "_SM");
    }

    private PhoneAccountHandle getPhoneAccountHandleCallProvider() {
        return new PhoneAccountHandle(new ComponentName(mContextRef.get(), BriaConnectionService.class), Utils.Build.getApplicationName(mContextRef.get()) + "_CP");
    }

    private PhoneAccountHandle getPhoneAccountHandleCallManager() {
        return new PhoneAccountHandle(new ComponentName(mContextRef.get(), BriaConnectionService.class), Utils.Build.getApplicationName(mContextRef.get()) + "_CM");
    }

    /**
     * When integration is enabled, TAPI is disabled first, then the self-managed account is
     * registered. The call provider account, the connection manager account and the BT manager are
     * handled only if that registration succeeded. When integration is disabled, all three
     * accounts are removed, TAPI is enabled again and the BT manager is destroyed.
     */
    private void updatePhoneAccountRegistration() {
        if (isTelecomEnabledInSettings()) {
            mPhoneApiRef.get().disableTAPI();

            mIsAccountRegistered = registerSelfManagedPhoneAccount();
            if (mIsAccountRegistered) {
                if (Settings.get(mContextRef.get()).getBool(ESetting.TelecomNativeDialerIntegration)) {
                    // The call provider account is registered only when Telecom has no account
                    // under that handle yet. An existing one, enabled or not, is kept.
                    if (getTelecomManager().getPhoneAccount(getPhoneAccountHandleCallProvider()) == null) {
                        registerCallProviderPhoneAccount();
                    }
                    // The user has to enable a call provider account in the system settings. While
                    // it is missing or disabled, the native dialer setting is written back to
                    // false with the Validator origin, which mSettingsObserver ignores for a
                    // single-setting change.
                    if (!isCallProviderAccountEnabled()) {
                        Settings.get(mContextRef.get()).useOrigin(ESettingDataOrigin.Validator).set(ESetting.TelecomNativeDialerIntegration, false);
                    }
                } else {
                    unregisterCallProviderPhoneAccount();
                }

                if (Settings.get(mContextRef.get()).getBool(ESetting.TelecomCallIntercept)) {
                    // registerCallManagerPhoneAccount checks TelecomCallIntercept again itself, so
                    // this branch and that check agree.
                    registerCallManagerPhoneAccount();
                } else {
                    unregisterCallManagerPhoneAccount();
                }

                if (mBtManager == null) {
                    mBtManager = new BtManager(mContextRef.get(), mPhoneApiRef.get());
                    mBtManager.initialize();
                }
            }
        } else {
            // This also sets mIsAccountRegistered to false, so isTelecomEnabled reports false
            // afterwards.
            unregisterSelfManagedPhoneAccount();
            unregisterCallProviderPhoneAccount();
            unregisterCallManagerPhoneAccount();

            mPhoneApiRef.get().enableTAPI();

            if (mBtManager != null) {
                mBtManager.destroy();
                mBtManager = null;
            }
        }
    }

    /**
     * Builds a self-managed account accepting sip, tel and the custom scheme, registers it, and
     * confirms success by reading it back, because registerPhoneAccount returns nothing. If the
     * read-back is null, it turns off TelecomFrameworkIntegrationEnabled and returns false. An
     * exception is logged, the setting is left unchanged, and it also returns false.
     */
    private boolean registerSelfManagedPhoneAccount() {
        try {
            PhoneAccount.Builder builder = new PhoneAccount.Builder(getPhoneAccountHandleSelfManaged(), Utils.Build.getApplicationName(mContextRef.get()));

            builder.setIcon(Icon.createWithResource(mContextRef.get(), R.drawable.ic_telecom_account))
                    .setCapabilities(PhoneAccount.CAPABILITY_SELF_MANAGED)
                    .addSupportedUriScheme(PhoneAccount.SCHEME_SIP)
                    .addSupportedUriScheme(PhoneAccount.SCHEME_TEL)
                    .addSupportedUriScheme(CUSTOM_URI_SCHEME)
                    .setShortDescription(Utils.Build.getLongApplicationName(mContextRef.get()));
            // EXTRA_LOG_SELF_MANAGED_CALLS exists from API 28 (P), so the extra is added only
            // there and only when native call logging is switched on.
            if (Settings.get(mContextRef.get()).getBool(ESetting.TelecomNativeCallLog) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Bundle bundle = new Bundle();
                bundle.putBoolean(PhoneAccount.EXTRA_LOG_SELF_MANAGED_CALLS, true);
                builder.setExtras(bundle);
            }

            PhoneAccount phoneAccount = builder.build();
            getTelecomManager().registerPhoneAccount(phoneAccount);

            if (getTelecomManager().getPhoneAccount(getPhoneAccountHandleSelfManaged()) != null) {
                TelecomLog.d(TAG, "registerSelfManagedPhoneAccount - phone account registered");
                return true;
            } else {
                TelecomLog.e(TAG, "registerSelfManagedPhoneAccount - error registering phone account, Telecom might not be supported on the device: - hasTelephony: " + mContextRef.get().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
                        + " isChromebook: " + Utils.System.isChromebook(mContextRef.get()));
                // Written with the Validator origin, so this single change does not make the
                // observer run registration again.
                Settings.get(mContextRef.get()).useOrigin(ESettingDataOrigin.Validator).set(ESetting.TelecomFrameworkIntegrationEnabled, false);
            }
        } catch (Exception e) {
            TelecomLog.w(TAG, "registerSelfManagedPhoneAccount - exception while registering phone account: " + e);
        }
        return false;
    }

    /**
     * The call provider account accepts only tel and the custom scheme, not sip. Its registration
     * is not read back, and any exception is logged and swallowed.
     */
    private void registerCallProviderPhoneAccount() {
        try {
            PhoneAccount.Builder builder = new PhoneAccount.Builder(getPhoneAccountHandleCallProvider(), Utils.Build.getApplicationName(mContextRef.get()));

            builder.setIcon(Icon.createWithResource(mContextRef.get(), R.drawable.ic_telecom_account))
                    .setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER)
                    .addSupportedUriScheme(PhoneAccount.SCHEME_TEL)
                    .addSupportedUriScheme(CUSTOM_URI_SCHEME)
                    .setShortDescription(Utils.Build.getLongApplicationName(mContextRef.get()));

            PhoneAccount phoneAccount = builder.build();
            getTelecomManager().registerPhoneAccount(phoneAccount);
            TelecomLog.w(TAG, "registerCallProviderPhoneAccount - phone account registered");
        } catch (Exception e) {
            TelecomLog.w(TAG, "registerCallProviderPhoneAccount - exception while registering phone account: " + e);
        }
    }

    /**
     * Does nothing when TelecomCallIntercept is off, even if called directly. The connection
     * manager account accepts tel, sip and the custom scheme.
     */
    private void registerCallManagerPhoneAccount() {
        try {
            if (Settings.get(mContextRef.get()).getBool(ESetting.TelecomCallIntercept)) {
                PhoneAccount.Builder builder = new PhoneAccount.Builder(getPhoneAccountHandleCallManager(), Utils.Build.getApplicationName(mContextRef.get()));

                builder.setIcon(Icon.createWithResource(mContextRef.get(), R.drawable.ic_telecom_account))
                        .setCapabilities(PhoneAccount.CAPABILITY_CONNECTION_MANAGER)
                        .addSupportedUriScheme(PhoneAccount.SCHEME_TEL)
                        .addSupportedUriScheme(PhoneAccount.SCHEME_SIP)
                        .addSupportedUriScheme(CUSTOM_URI_SCHEME);

                PhoneAccount phoneAccount = builder.build();
                getTelecomManager().registerPhoneAccount(phoneAccount);
                TelecomLog.w(TAG, "registerCallManagerPhoneAccount - phone account registered");
            }
        } catch (Exception e) {
            TelecomLog.w(TAG, "registerCallManagerPhoneAccount - exception while registering phone account: " + e);
        }
    }

    /**
     * mIsAccountRegistered is cleared whether or not the unregister call throws.
     */
    private void unregisterSelfManagedPhoneAccount() {
        try {
            getTelecomManager().unregisterPhoneAccount(getPhoneAccountHandleSelfManaged());
            TelecomLog.d(TAG, "unregisterSelfManagedPhoneAccount - phone account unregistered");
        } catch (Exception e) {
            TelecomLog.w(TAG, "unregisterSelfManagedPhoneAccount - exception while unregistering phone account: " + e);
        }
        mIsAccountRegistered = false;
    }

    /**
     * Exceptions are logged and swallowed, so a missing account or a failed call does not stop the
     * remaining unregister steps.
     */
    private void unregisterCallProviderPhoneAccount() {
        try {
            getTelecomManager().unregisterPhoneAccount(getPhoneAccountHandleCallProvider());
            TelecomLog.d(TAG, "unregisterCallProviderPhoneAccount - phone account unregistered");
        } catch (Exception e) {
            mIsAccountRegistered = false;
            TelecomLog.w(TAG, "unregisterCallProviderPhoneAccount - exception while unregistering phone account: " + e);
        }
    }

    private void unregisterCallManagerPhoneAccount() {
        try {
            getTelecomManager().unregisterPhoneAccount(getPhoneAccountHandleCallManager());
            TelecomLog.d(TAG, "unregisterCallManagerPhoneAccount - phone account unregistered");
        } catch (Exception e) {
            TelecomLog.w(TAG, "unregisterCallManagerPhoneAccount - exception while unregistering phone account: " + e);
        }
    }

    /**
     * Returns true only when the call provider account exists and the user has enabled it. A
     * missing account counts as disabled.
     */
    private boolean isCallProviderAccountEnabled() {
        PhoneAccount phoneAccount = getTelecomManager().getPhoneAccount(getPhoneAccountHandleCallProvider());
        return (phoneAccount != null && phoneAccount.isEnabled());
    }

    /**
     * Returns the first connection whose call id matches, or null. Passing -1 returns the pending
     * connection, if there is one.
     */
    private BriaConnection getConnection(int callId) {
        for (BriaConnection connection : mConnections) {
            if (connection.getCallId() == callId) {
                return connection;
            }
        }
        return null;
    }

    /**
     * Only a connection on the "_SM" handle gets PROPERTY_SELF_MANAGED. Its isSelfManaged() result
     * later decides whether the call uses the native dialer UI and how answer and DTMF are sent.
     * Every connection gets mute and hold capabilities and VoIP audio mode.
     */
    private BriaConnection createConnection(PhoneAccountHandle accountHandle, CallData callData) {
        BriaConnection connection = new BriaConnection(callData.getCallId(), mConnectionListener);

        if (accountHandle.equals(getPhoneAccountHandleSelfManaged())) {
            connection.setConnectionProperties(Connection.PROPERTY_SELF_MANAGED);
        }
        connection.setConnectionCapabilities(Connection.CAPABILITY_MUTE | Connection.CAPABILITY_SUPPORT_HOLD | Connection.CAPABILITY_HOLD);
        connection.setAudioModeIsVoip(true);

        // The connection has to be in the list before the name update, because
        // updateConnectionRemoteDisplayName finds it by call id.
        mConnections.add(connection);

        updateConnectionRemoteDisplayName(callData);

        return connection;
    }

    /**
     * Same setup as the call-data variant, except that the address and caller name stay unset
     * until updatePendingConnection binds a call.
     */
    private BriaConnection createConnection(PhoneAccountHandle phoneAccountHandle) {
        // -1 marks a pending connection that has no call yet
        BriaConnection connection = new BriaConnection(-1, mConnectionListener);

        if (phoneAccountHandle.equals(getPhoneAccountHandleSelfManaged())) {
            connection.setConnectionProperties(Connection.PROPERTY_SELF_MANAGED);
        }
        connection.setConnectionCapabilities(Connection.CAPABILITY_MUTE | Connection.CAPABILITY_SUPPORT_HOLD | Connection.CAPABILITY_HOLD);
        connection.setAudioModeIsVoip(true);

        mConnections.add(connection);

        return connection;
    }

    /**
     * Returns only the first -1 entry, so at most one native-dialer call can be waiting for its
     * binding at a time.
     */
    private BriaConnection getPendingConnection() {
        for (BriaConnection connection : mConnections) {
            if (connection.getCallId() == -1) {
                return connection;
            }
        }
        return null;
    }

    /**
     * The call id must be set before the name update, because that update looks the connection up
     * by call id.
     */
    private void updatePendingConnection(BriaConnection briaConnection, CallData callData) {
        briaConnection.setCallId(callData.getCallId());
        updateConnectionRemoteDisplayName(callData);
    }

    /**
     * Does nothing when no connection has the id. It removes from the list only and does not
     * disconnect or destroy the connection.
     */
    private void removeConnection(int callId) {
        BriaConnection connection = getConnection(callId);
        if (connection != null) {
            mConnections.remove(connection);
        }
    }

    /**
     * Skips a change set that contains exactly one setting whose stored origin is Validator. This
     * is how this class's own corrective writes avoid another registration pass. For example,
     * setting TelecomNativeDialerIntegration to false with the Validator origin gives a set of
     * size 1 with origin Validator, so the method returns. Any other change, or a set of two or
     * more settings, reruns registration.
     */
    private ISettingsObserver mSettingsObserver = new ISettingsObserver() {
        @Override
        public void onSettingsChanged(Set<ESetting> setOfChanged) {
            if (setOfChanged.size() == 1 && (Settings.get(mContextRef.get()).getSettingOrigin((ESetting) setOfChanged.toArray()[0]) == ESettingDataOrigin.Validator)) {
                return;
            }

            updatePhoneAccountRegistration();
        }
    };

    /**
     * Handles Telecom's requests for connections. The account handle in each request chooses the
     * path: self-managed or call provider creates a connection, the connection manager intercepts,
     * and anything else is logged and answered with null.
     */
    private IBriaConnectionServiceListener mServiceListener = new IBriaConnectionServiceListener() {
        @Override
        public Connection onCreateIncomingConnection(PhoneAccountHandle connectionManagerPhoneAccountHandle, ConnectionRequest request) {
            if (connectionManagerPhoneAccountHandle.equals(getPhoneAccountHandleSelfManaged()) || connectionManagerPhoneAccountHandle.equals(getPhoneAccountHandleCallProvider())) {
                if (mPendingIncomingCallActions != null) {
                    BriaConnection connection = null;

                    // accept() reports whether the engine call still exists. The pending actions
                    // are cleared right away, so a later failure callback cannot decline a call
                    // that was already accepted.
                    CallData callData = mPendingIncomingCallActions.accept();
                    mPendingIncomingCallActions = null;

                    if (callData != null) {
                        // The call is fetched again by id so its current state is checked. If it
                        // has disconnected in the meantime, no connection is created and null is
                        // returned.
                        callData = mPhoneApiRef.get().getCall(callData.getCallId());
                        if (callData != null && callData.getCallState() != ECallStates.STATE_DISCONNECTED) {
                            connection = createConnection(connectionManagerPhoneAccountHandle, callData);

                            // A call provider connection is not self-managed, so the call is
                            // flagged to use the native dialer UI.
                            callData.setUsingNativeDialerUi(!connection.isSelfManaged());

                            connection.setExtras(request.getExtras());
                            connection.setRinging();
                        }
                    }

                    if (connection == null) {
                        TelecomLog.d(TAG, "onCreateIncomingConnection - Connection could not be established: " + request.toString());
                    }

                    return connection;
                } else {
                    TelecomLog.e(TAG, "onCreateIncomingConnection - Missing incoming call actions");
                }
            } else if (connectionManagerPhoneAccountHandle.equals(getPhoneAccountHandleCallManager())) {
                TelecomLog.d(TAG, "onCreateIncomingConnection - call intercepted: " + request.toString());
                return null;
            } else {
                TelecomLog.e(TAG, "onCreateIncomingConnection - unknown phone handle: " + connectionManagerPhoneAccountHandle.toString());
            }
            return null;
        }

        @Override
        public void onCreateIncomingConnectionFailed(PhoneAccountHandle connectionManagerPhoneAccountHandle, ConnectionRequest request) {
            // Telecom refused the incoming call, so the pending engine call is declined and the
            // saved actions are dropped.
            if (mPendingIncomingCallActions != null) {
                mPendingIncomingCallActions.decline();
                mPendingIncomingCallActions = null;
            } else {
                TelecomLog.e(TAG, "onCreateIncomingConnectionFailed - Missing incoming call actions");
            }
        }

        @Override
        public Connection onCreateOutgoingConnection(PhoneAccountHandle connectionManagerPhoneAccountHandle, ConnectionRequest request) {
            // If an app-initiated call is pending, its actions are consumed much like the incoming
            // path, with setDialing in place of setRinging. With no pending actions on the call
            // provider account, the call came from the native dialer.
            if (connectionManagerPhoneAccountHandle.equals(getPhoneAccountHandleSelfManaged()) || connectionManagerPhoneAccountHandle.equals(getPhoneAccountHandleCallProvider())) {
                if (mPendingOutgoingCallActions != null) {
                    BriaConnection connection = null;

                    // true only when Telecom chose the "_CP" account, so the engine knows the call
                    // goes through the call provider.
                    CallData callData = mPendingOutgoingCallActions.success(connectionManagerPhoneAccountHandle.equals(getPhoneAccountHandleCallProvider()));
                    mPendingOutgoingCallActions = null;

                    if (callData != null) {
                        callData = mPhoneApiRef.get().getCall(callData.getCallId());
                        if (callData != null && callData.getCallState() != ECallStates.STATE_DISCONNECTED) {
                            connection = createConnection(connectionManagerPhoneAccountHandle, callData);

                            connection.setExtras(request.getExtras());
                            connection.setDialing();
                        }
                    }

                    if (connection == null) {
                        TelecomLog.d(TAG, "onCreateOutgoingConnection - Connection could not be established: " + request.toString());
                    }

                    return connection;
                } else if (connectionManagerPhoneAccountHandle.equals(getPhoneAccountHandleCallProvider())) {
                    // Call started from the native UI: create a pending connection without a call id
                    // and start the call.
                    BriaConnection connection = createConnection(connectionManagerPhoneAccountHandle);

                    connection.setExtras(request.getExtras());
                    connection.setDialing();

                    // The engine is given the scheme-specific part of the address. For "tel:1234"
                    // that is "1234". When the engine later calls outgoingCall, that call finds
                    // this pending connection and binds to it.
                    mPhoneApiRef.get().call(request.getAddress().getSchemeSpecificPart(), "");
                    return connection;
                } else {
                    TelecomLog.e(TAG, "onCreateOutgoingConnection - Missing outgoing call actions");
                }
            } else if (connectionManagerPhoneAccountHandle.equals(getPhoneAccountHandleCallManager())) {
                TelecomLog.d(TAG, "onCreateOutgoingConnection - call intercepted: " + request.toString());
                mPhoneApiRef.get().call(request.getAddress().getSchemeSpecificPart(), "");
            } else {
                TelecomLog.e(TAG, "onCreateOutgoingConnection - unknown phone handle: " + connectionManagerPhoneAccountHandle.toString());
            }
            return null;
        }

        @Override
        public void onCreateOutgoingConnectionFailed(PhoneAccountHandle connectionManagerPhoneAccountHandle, ConnectionRequest request) {
            // Telecom refused the outgoing call, so the pending actions are told it failed and
            // then dropped.
            if (mPendingOutgoingCallActions != null) {
                mPendingOutgoingCallActions.failed();
                mPendingOutgoingCallActions = null;
            } else {
                TelecomLog.e(TAG, "onCreateOutgoingConnectionFailed - Missing outgoing call actions");
            }
        }
    };

    @Override
    public IBriaConnectionServiceListener getServiceListener() {
        return mServiceListener;
    }

    /**
     * Does nothing when no connection has the call's id. The address is a tel URI built from the
     * remote user. The shown name is the display name, or the remote user when the display name is
     * empty. When NotificationsShowAccount is on, the account name is appended: display name "",
     * remote user "alice" and account "Work" give "alice (Work)". The BT manager gets the name
     * without that suffix.
     */
    private void updateConnectionRemoteDisplayName(CallData callData) {
        BriaConnection briaConnection = getConnection(callData.getCallId());
        if (briaConnection != null) {
            briaConnection.setAddress(Uri.fromParts(PhoneAccount.SCHEME_TEL, callData.getRemoteUser(), null), TelecomManager.PRESENTATION_ALLOWED);
            String name = TextUtils.isEmpty(callData.getRemoteDisplayName()) ? callData.getRemoteUser() : callData.getRemoteDisplayName();
            if (BriaGraph.INSTANCE.getSettings().getBool(ESetting.NotificationsShowAccount)) {
                Account account = callData.getAccount();
                if (account != null) {
                    name += " (" + account.getStr(EAccountSetting.AccountName) + ")";
                }
            }
            briaConnection.setCallerDisplayName(name, TelecomManager.PRESENTATION_ALLOWED);
            mBtManager.setRemoteDisplayName(callData.getCallId(), TextUtils.isEmpty(callData.getRemoteDisplayName()) ? callData.getRemoteUser() : callData.getRemoteDisplayName());
        }
    }

    /**
     * Requires API 26 (O) and the feature flag. The user's own toggle is checked in
     * isTelecomEnabledInSettings.
     */
    @Override
    public boolean isTelecomSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && BriaGraph.INSTANCE.getSettings().getBool(ESetting.FeatureTelecomFrameworkIntegration);
    }

    private boolean isTelecomEnabledInSettings() {
        return isTelecomSupported() && BriaGraph.INSTANCE.getSettings().getBool(ESetting.TelecomFrameworkIntegrationEnabled);
    }

    /**
     * Also requires the last self-managed registration to have succeeded, so a device that rejects
     * the account reports false even with the settings on.
     */
    @Override
    public boolean isTelecomEnabled() {
        return mIsAccountRegistered && isTelecomEnabledInSettings();
    }

    /**
     * Receives engine events. For every known call, the BT manager hears a state change before the
     * connection lookup, even when the call has no connection. Only the confirmed, on-hold and
     * disconnected states change a connection; all other states are ignored.
     */
    private IPhoneListener mPhoneListener = new IPhoneListener() {
        @Override
        public void onCallStateChange(int callId) {
            CallData callData = mPhoneApiRef.get().getCall(callId);
            if (callData != null) {
                mBtManager.onCallStateChange(callData, callData.getCallState());

                BriaConnection connection = getConnection(callId);
                if (connection != null) {
                    TelecomLog.d(TAG, "onCallStateChange - call id: " + callId + " state: " + callData.getCallState());

                    if (callData.getCallState() == ECallStates.STATE_CONFIRMED) {
                        // Secondary conference calls keep their current Telecom state, so only the
                        // primary connection stands for the conference.
                        if (!mPhoneApiRef.get().isSecondaryConferenceCall(callId)) { // confirmed secondary conference call should not be active, only primary call from conference
                            connection.setActive();
                        }
                    } else if (callData.getCallState() == ECallStates.STATE_ON_HOLD) {
                        // The call must report getOnHold() as well as the on-hold state before the
                        // connection is put on hold.
                        if (callData.getOnHold() && !mPhoneApiRef.get().isSecondaryConferenceCall(callId)) { // hold for secondary conference call should not be set
                            connection.setOnHold();
                        }
                    } else if (callData.getCallState() == ECallStates.STATE_DISCONNECTED) {
                        // Repeated disconnect events for a connection that is already disconnected
                        // do nothing, so it is not destroyed or removed twice.
                        if (connection.getState() != Connection.STATE_DISCONNECTED) {
                            connection.setDisconnected(new DisconnectCause(DisconnectCause.OTHER));
                            connection.destroy();
                            removeConnection(callId);
                        }
                    }
                } else {
                    TelecomLog.w(TAG, "onCallStateChange - connection not found for call id: " + callId);
                }
            } else {
                TelecomLog.w(TAG, "onCallStateChange - call data not found for call id: " + callId);
            }
        }

        @Override
        public void onCallDataChanged(int callId) {
            CallData callData = mPhoneApiRef.get().getCall(callId);
            if (callData != null) {
                updateConnectionRemoteDisplayName(callData);
            }
        }

        // When the phone goes idle, every connection still not disconnected is ended with cause
        // OTHER, destroyed and removed. A pending connection is removed through getConnection(-1).
        @Override
        public void onPhoneStateChange(IPhoneCtrlEvents.EPhoneState state) {
            if (state == IPhoneCtrlEvents.EPhoneState.eIdle) {
                TelecomLog.d(TAG, "onPhoneStateChange - phone state is idle, clearing connections");
                // Loops over a copy, because removeConnection changes mConnections during the
                // loop.
                for (BriaConnection connection : new ArrayList<>(mConnections)) {
                    if (connection.getState() != Connection.STATE_DISCONNECTED) {
                        connection.setDisconnected(new DisconnectCause(DisconnectCause.OTHER));
                        connection.destroy();
                        removeConnection(connection.getCallId());
                    }
                }
            }
        }
    };

    @Override
    public IPhoneListener getPhoneListener() {
        return mPhoneListener;
    }

    /**
     * The actions are stored before addNewIncomingCall, because Telecom answers by calling
     * onCreateIncomingConnection or onCreateIncomingConnectionFailed. The call provider handle is
     * used when native dialer integration is on, and the self-managed one otherwise.
     */
    @Override
    public void incomingCall(Uri number, IIncomingCallActions incomingCallActions) {
        mPendingIncomingCallActions = incomingCallActions;

        boolean usePstnCallProvider = Settings.get(mContextRef.get()).getBool(ESetting.TelecomNativeDialerIntegration);

        Bundle bundle = new Bundle();
        bundle.putParcelable(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS, number);
        try {
            getTelecomManager().addNewIncomingCall(usePstnCallProvider ? getPhoneAccountHandleCallProvider() : getPhoneAccountHandleSelfManaged(), bundle);
        } catch (Exception e) {
            // Telecom is asked again on the self-managed account only when the call provider
            // account is missing or disabled. In that case the native dialer setting is also
            // turned off. If the provider account is enabled, the exception is swallowed and
            // nothing is retried.
            if (!isCallProviderAccountEnabled()) {
                Settings.get(mContextRef.get()).useOrigin(ESettingDataOrigin.Validator).set(ESetting.TelecomNativeDialerIntegration, false);
                getTelecomManager().addNewIncomingCall(getPhoneAccountHandleSelfManaged(), bundle);
            }
        }
    }

    /**
     * Aborts when native dialer integration is on but the call provider account is not enabled. It
     * turns the setting off and returns without calling any of the given actions. Otherwise it
     * either binds a pending native-dialer connection or asks Telecom to place a new call.
     */
    @Override
    public void outgoingCall(Uri number, IOutgoingCallActions outgoingCallActions) {
        Bundle bundle = new Bundle(1);

        boolean usePstnCallProvider = Settings.get(mContextRef.get()).getBool(ESetting.TelecomNativeDialerIntegration);
        if (usePstnCallProvider && !isCallProviderAccountEnabled()) {
            Settings.get(mContextRef.get()).useOrigin(ESettingDataOrigin.Validator).set(ESetting.TelecomNativeDialerIntegration, false);
            return;
        }

        // A pending connection means Telecom already created one for a call started from the
        // native dialer, so the call is bound to it and no new placeCall is made.
        BriaConnection connection = getPendingConnection();

        if (connection != null) {
            CallData callData = outgoingCallActions.success(usePstnCallProvider);
            if (callData != null) {
                callData = mPhoneApiRef.get().getCall(callData.getCallId());
                if (callData != null && callData.getCallState() != ECallStates.STATE_DISCONNECTED) {
                    updatePendingConnection(connection, callData);
                    connection.setDialing();
                } else {
                    // The call ended before it could be bound, so the pending connection is
                    // disconnected, destroyed and removed from mConnections.
                    connection.setDisconnected(new DisconnectCause(DisconnectCause.OTHER));
                    connection.destroy();
                    mConnections.remove(connection);
                }
            }
        } else {
            // This extra tells Telecom which of the app's accounts should carry the call, and so
            // which handle reaches onCreateOutgoingConnection.
            bundle.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, usePstnCallProvider ? getPhoneAccountHandleCallProvider() : getPhoneAccountHandleSelfManaged());

            // On API 26 (O) and later, MANAGE_OWN_CALLS is required. When it is missing, a
            // notification with request code 146 is raised and the method returns before saving
            // the actions, so nothing stays pending.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !PermissionHandler.checkPermission(mContextRef.get(), Manifest.permission.MANAGE_OWN_CALLS)) {
                PermissionHandler.notify(Manifest.permission.MANAGE_OWN_CALLS, 146, "");
                return;
            }

            // Saved before placeCall, because Telecom's outgoing callback reads it to create the
            // connection.
            mPendingOutgoingCallActions = outgoingCallActions;

            // Wrapped in a runnable so it can run later, once CALL_PHONE is granted. A failing
            // placeCall turns off native dialer integration only when the call provider account is
            // not enabled.
            mPendingOutgoingCall = () -> {
                try {
                    getTelecomManager().placeCall(number, bundle);
                } catch (Exception e) {
                    if (!isCallProviderAccountEnabled()) {
                        Settings.get(mContextRef.get()).useOrigin(ESettingDataOrigin.Validator).set(ESetting.TelecomNativeDialerIntegration, false);
                    }
                }
            };

            // Request code 106 is the one onRequestPermissionsResult checks before running the
            // deferred call.
            if (!PermissionHandler.checkPermission(mContextRef.get(), Manifest.permission.CALL_PHONE)) {
                PermissionHandler.notify(Manifest.permission.CALL_PHONE, 106, "");
            } else {
                mPendingOutgoingCall.run();
                mPendingOutgoingCall = null;
            }
        }
    }

    @Override
    public void dialNative(String phoneNumber) {
        Bundle bundle = new Bundle(1);
        bundle.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, getTelecomManager().getSimCallManager());
        Uri phoneSim = Uri.fromParts(PhoneAccount.SCHEME_TEL, phoneNumber, null);
        getTelecomManager().placeCall(phoneSim, bundle);
    }

    /**
     * Returns true only when placeCall was reached. That needs API 26 (O) or later, CALL_PHONE
     * granted and a TelecomManager. Otherwise it returns false without dialing.
     */
    public static boolean dialNative(Context context, String phoneNumber) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && PackageManager.PERMISSION_GRANTED == ActivityCompat
                .checkSelfPermission(context, Manifest.permission.CALL_PHONE)) {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            if (telecomManager != null) {
                Bundle bundle = new Bundle(1);
                bundle.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, telecomManager.getSimCallManager());
                Uri phoneSim = Uri.fromParts(PhoneAccount.SCHEME_TEL, phoneNumber, null);
                telecomManager.placeCall(phoneSim, bundle);
                result = true;
            }
        }
        return result;
    }

    @Override
    public void setAudioOutput(EPhoneAudioOutput audioOutput) {
        TelecomLog.d(TAG, "setAudioOutput - output: " + audioOutput.name());

        int routeIdToUse = CallAudioState.ROUTE_EARPIECE;
        switch (audioOutput) {
            case eDefault:
                routeIdToUse = 0;
                break;
            case eSpeakerPhone:
                routeIdToUse = CallAudioState.ROUTE_SPEAKER;
                break;
            case eHandsetEarpiece:
                routeIdToUse = CallAudioState.ROUTE_EARPIECE;
                break;
            case eBluetooth:
                routeIdToUse = CallAudioState.ROUTE_BLUETOOTH;
                break;
            case eWiredHeadset:
                routeIdToUse = CallAudioState.ROUTE_WIRED_HEADSET;
                break;
            default:
        }

        for (BriaConnection connection : mConnections) {
            if (routeIdToUse != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (connection.getCallAudioState() == null || connection.getCallAudioState().getRoute() != routeIdToUse) {
                    TelecomLog.d(TAG, "setAudioOutput - call: " + connection.getCallId() + " route: " + audioRoutesToString(routeIdToUse));
                    connection.setAudioRoute(routeIdToUse);
                }
            }
        }
    }

    @Override
    public void setMicrophoneMute(boolean mute) {
        if (mBtManager != null) {
            mBtManager.setMicrophoneMute(mute);
        }
    }

    /**
     * CallAudioState routes are bit flags, so each set bit adds one letter in the order B, E, S,
     * W. For example, a bluetooth plus speaker mask gives "BS", and 0 gives an empty string.
     */
    private String audioRoutesToString(int routeId) {
        StringBuilder routes = new StringBuilder();
        if ((routeId & CallAudioState.ROUTE_BLUETOOTH) == CallAudioState.ROUTE_BLUETOOTH) {
            routes.append("B");
        }
        if ((routeId & CallAudioState.ROUTE_EARPIECE) == CallAudioState.ROUTE_EARPIECE) {
            routes.append("E");
        }
        if ((routeId & CallAudioState.ROUTE_SPEAKER) == CallAudioState.ROUTE_SPEAKER) {
            routes.append("S");
        }
        if ((routeId & CallAudioState.ROUTE_WIRED_HEADSET) == CallAudioState.ROUTE_WIRED_HEADSET) {
            routes.append("W");
        }
        return routes.toString();
    }

    @Override
    public void fixAudio() {
        for (Integer callId : mPhoneApiRef.get().getActiveCalls()) {
            BriaConnection connection = getConnection(callId);
            if (connection != null) {
                connection.setOnHold();
                connection.setActive();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0) {
            if (requestCode == 106) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mPendingOutgoingCall != null) {
                        mPendingOutgoingCall.run();
                        mPendingOutgoingCall = null;
                    }
                } else {
                    TelecomLog.e(TAG, "onRequestPermissionsResult - CALL_PHONE permission is denied");
                }
            }
        }
    }

    /**
     * Turns Telecom's connection callbacks into phone API calls using the connection's call id. A
     * pending connection still has -1 here until outgoingCall binds it.
     */
    private IBriaConnectionListener mConnectionListener = new IBriaConnectionListener() {
        @Override
        public void onShowIncomingCallUi(BriaConnection connection) {
            mPhoneApiRef.get().showUi(connection.getCallId());
        }

        @Override
        public void onAnswer(BriaConnection connection, int videoState) {
            // The self-managed flag is passed along, so the engine can tell a call answered
            // through its own UI from one answered through the native dialer.
            mPhoneApiRef.get().answer(connection.getCallId(), connection.isSelfManaged());
        }

        @Override
        public void onReject(BriaConnection connection) {
            mPhoneApiRef.get().decline(connection.getCallId());
        }

        // Hanging up the primary conference connection ends every conference call. Any other
        // connection ends only its own call.
        @Override
        public void onDisconnect(BriaConnection connection) {
            if (mPhoneApiRef.get().isPrimaryConferenceCall(connection.getCallId())) {
                for (Integer callId : mPhoneApiRef.get().getConferenceCalls()) {
                    mPhoneApiRef.get().hangup(callId);
                }
            } else {
                mPhoneApiRef.get().hangup(connection.getCallId());
            }
        }

        @Override
        public void onHold(BriaConnection connection) {
            // For a primary conference connection, every conference call is held. Otherwise only
            // this connection and its call are held.
            if (mPhoneApiRef.get().isPrimaryConferenceCall(connection.getCallId())) {
                for (Integer callId : mPhoneApiRef.get().getConferenceCalls()) {
                    connection.setOnHold();
                    mPhoneApiRef.get().hold(callId);
                }
            } else {
                connection.setOnHold();
                mPhoneApiRef.get().hold(connection.getCallId());
            }
        }

        @Override
        public void onUnhold(BriaConnection connection) {
            // Resuming either the primary or a secondary conference connection resumes every
            // conference call.
            if (mPhoneApiRef.get().isPrimaryConferenceCall(connection.getCallId()) || mPhoneApiRef.get().isSecondaryConferenceCall(connection.getCallId())) {
                for (Integer callId : mPhoneApiRef.get().getConferenceCalls()) {
                    mPhoneApiRef.get().resume(callId);
                }
            } else {
                mPhoneApiRef.get().resume(connection.getCallId());
            }
        }

        @Override
        public void onStateChanged(BriaConnection connection, int state) {
            CallData callData = mPhoneApiRef.get().getCall(connection.getCallId());
            if (callData != null) {
                // Play the call waiting tone after a short delay if the call is still ringing without UI
                if (state == Connection.STATE_RINGING && !callData.getShowUi()) {
                    mCallWaitingToneRunnabe = () -> {
                        // Checked again after the delay, so no tone plays if the call was
                        // answered, rejected or got its UI in the meantime.
                        if (connection.getState() == Connection.STATE_RINGING && !callData.getShowUi()) {
                            mPhoneApiRef.get().playCallWaitingTone(true);
                        }
                        mCallWaitingToneRunnabe = null;
                    };
                    mHandler.postDelayed(mCallWaitingToneRunnabe, 200);
                } else {
                    mPhoneApiRef.get().playCallWaitingTone(false);
                }
            }
        }

        @Override
        public void onPlayDtmfTone(BriaConnection connection, char c) {
            mPhoneApiRef.get().sendDtmf(connection.getCallId(), String.valueOf(c), connection.isSelfManaged());
        }

        @Override
        public void onStopDtmfTone(BriaConnection connection) {
            //  Not supported
        }

        @Override
        public void onSilence(BriaConnection connection) {
            mPhoneApiRef.get().silence(connection.getCallId());
        }

        @Override
        public void onCallAudioStateChanged(BriaConnection connection, CallAudioState callAudioState) {
            EPhoneAudioOutput audioOutput = null;
            if ((callAudioState.getRoute() & CallAudioState.ROUTE_BLUETOOTH) == CallAudioState.ROUTE_BLUETOOTH) {
                audioOutput = EPhoneAudioOutput.eBluetooth;
            } else if ((callAudioState.getRoute() & CallAudioState.ROUTE_EARPIECE) == CallAudioState.ROUTE_EARPIECE) {
                audioOutput = EPhoneAudioOutput.eHandsetEarpiece;
            } else if ((callAudioState.getRoute() & CallAudioState.ROUTE_SPEAKER) == CallAudioState.ROUTE_SPEAKER) {
                audioOutput = EPhoneAudioOutput.eSpeakerPhone;
            }
            if ((callAudioState.getRoute() & CallAudioState.ROUTE_WIRED_HEADSET) == CallAudioState.ROUTE_WIRED_HEADSET) {
                audioOutput = EPhoneAudioOutput.eWiredHeadset;
            }

            TelecomLog.i(TAG, "onCallAudioStateChanged - call: " + connection.getCallId() + " output: " + audioOutput);

            if (audioOutput != null) {
                mPhoneApiRef.get().setAudioOutput(connection.getCallId(), audioOutput);
            }
        }
    };
}
