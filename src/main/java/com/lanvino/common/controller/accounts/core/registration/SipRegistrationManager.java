/*
 * Keeps one account reachable by switching between direct SIP registration and push-based
 * channels: public push, legacy push, and one tunnel channel per pushed call session.
 * setupPushMode derives a push mode from global and account settings. The lifecycle entry points
 * (create, update, enable, disable, background, foreground, shutdown, delete, push message) are
 * serialized on mExternalCallsSyncObj and use that mode to create, register, unregister or tear
 * down channels. Channel state changes come back through onChannelStateChanged, which hands off
 * between SIP and push and then forwards to the MWI and call-monitor modules. A daemon push timer
 * delays the move to push registration after backgrounding, a call ending or a tunnel closing.
 * Incoming push events are checked against the account UUID and serving cluster URL before they
 * act, and a separate timer bounds the push self-test.
 */
package com.lanvino.common.controller.accounts.core.registration;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanvino.common.R;
import com.lanvino.common.controller.accounts.core.AccountData;
import com.lanvino.common.controller.accounts.core.registration.channels.AbstractRegistrationChannel;
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannel;
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState;
import com.lanvino.common.controller.accounts.core.registration.channels.legacy_push.ELegacyPushRegistrationState;
import com.lanvino.common.controller.accounts.core.registration.channels.public_push.EPublicPushRegistrationState;
import com.lanvino.common.controller.accounts.core.registration.channels.public_push.PublicPushRegistrationChannelImpl;
import com.lanvino.common.controller.accounts.core.registration.channels.sip.ESipRegistrationState;
import com.lanvino.common.controller.accounts.core.registration.channels.stretto_tunnel.EStrettoTunnelRegistrationState;
import com.lanvino.common.controller.accounts.core.registration.channels.stretto_tunnel.StrettoTunnelRegistrationChannelImpl;
import com.lanvino.common.controller.accounts.core.registration.modules.calls.CallMonitor;
import com.lanvino.common.controller.accounts.core.registration.modules.calls.ICallMonitorObserver;
import com.lanvino.common.controller.accounts.core.registration.modules.mwi.MwiHandler;
import com.lanvino.common.controller.accounts.core.utils.AccountsLog;
import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity;
import com.lanvino.common.controller.calllog.db.calllogtable.CallType;
import com.lanvino.common.controller.phone.CallLogHelper;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.branding.EPublicPushType;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.modules.android.IncomingCallWakeLock;
import com.lanvino.common.network.NetworkStateReceiver;
import com.lanvino.common.push.IPushTestListener;
import com.lanvino.common.util.ThreadExecutors;
import com.rendator.sdk.android.SipPhoneAndroid;

import io.reactivex.disposables.Disposable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The channel lookups and lifecycle hooks used throughout (getChannel, getChannelState,
 * channelExists, removeChannel, the on* methods) are inherited; this subclass adds the
 * push-switching policy on top of them.
 */
public class SipRegistrationManager extends AbstractRegistrationManager {

    private static final String TAG = "SipRegistrationManager";

    /**
     * Delay (10 s) for restarting the push timer after a push message arrives while a timer was
     * pending, so the timer does not fire while that message is still being acted on.
     */
    private final static int PUSH_DELAYED_START_MS = 10000;
    /**
     * Grace period (5 s) after backgrounding, call end or tunnel destruction before PushTimerTask
     * moves the account onto push; returning to the foreground within it cancels the move.
     */
    private static final int BACKGROUND_DELAY_MS = 5000;

    private static final int PUSH_TEST_TO_SECONDS = 12;
    /**
     * The push test timer is scheduled for PUSH_TEST_DELAY_SECONDS + PUSH_TEST_TO_SECONDS = 16 +
     * 12 = 28 seconds, which startPushTestTimer turns into 28000 ms.
     */
    private static final int PUSH_TEST_DELAY_SECONDS = PUSH_TEST_TO_SECONDS + 4;

    /**
     * Holds MODE_NONE, MODE_LEGACY or MODE_PUBLIC; setupPushMode recomputes it on create and
     * whenever a push-related setting changes.
     */
    private int mPushMode;
    /**
     * Non-null only while a PushTimerTask is scheduled; cancelPushTimer relies on this to report
     * whether a timer was pending.
     */
    private Timer mPushTimer;
    /**
     * Kept separate from mPushTimer, so starting or cancelling a push test leaves the background
     * switch timing untouched.
     */
    private Timer mPushTestTimer;
    /**
     * Lock for creating, cancelling and clearing mPushTimer.
     */
    private final Object mPushTimerSync = new Object();

    private NetworkStateReceiver mNetworkStateReceiver;

    private CallMonitor mCallMonitor;
    private MwiHandler mMwiHandler;

    /**
     * Set once by onShutdown and never cleared here; afterwards onBackground, onForeground and
     * PushTimerTask do nothing beyond their superclass calls or logging.
     */
    private boolean mShutdownInProgress;

    /**
     * Last push test task; it outlives cancellation of its timer so the listener, test id and
     * session id stay reachable from onChannelStateChanged and processTunnelTest.
     */
    private PushTestTimerTask mPushTestTimerTask;

    /**
     * Public push sub-type, read only when the mode is public; in the other modes it keeps
     * whatever value it had before.
     */
    private EPublicPushType mPublicPushType;

    /**
     * Subscription of the most recent call-log insert; each new insert overwrites it, and onDelete
     * disposes only the latest.
     */
    private Disposable mCallLogDisposable;

    public SipRegistrationManager(Context ctx, SipPhoneAndroid sdkInstance, IRegistrationManagerObserver observer,
                                  AccountData accData, boolean isAppInBackground) {
        super(ctx, sdkInstance, observer, accData, isAppInBackground);
        // Computes the push mode at once, so mPushMode is meaningful before onCreate runs
        // (onCreate recomputes it anyway).
        setupPushMode();
        mMwiHandler = new MwiHandler(accData, observer);
        // mCallMonitorObserver is declared at the bottom, but Java runs field initializers right
        // after super() returns, so it is already assigned when passed here.
        mCallMonitor = new CallMonitor(accData, mCallMonitorObserver);
        // Used for the Wi-Fi-only check on incoming tunnel invites and for logging the connection
        // type.
        mNetworkStateReceiver = BriaGraph.INSTANCE.getNetworkStateReceiver();
    }

    /**
     * Source-retention annotation: it leaves nothing behind at run time.
     */
    public @Retention(RetentionPolicy.SOURCE) @interface PushMode{}
    private static final int MODE_NONE = 0;
    private static final int MODE_LEGACY = 1;
    private static final int MODE_PUBLIC = 2;


    /**
     * Push is on only when all three hold: the push feature flag, a non-empty push server URL, and
     * the account's own UsePushNotifications. Client-managed push accounts then select public mode
     * and its sub-type; otherwise legacy. Example: feature on, URL set, account opted in,
     * PushAccountsManagedByClient false gives MODE_LEGACY, with mPublicPushType left as it was.
     */
    private void setupPushMode() {
        if (Settings.get(mContextRef.get()).getBool(ESetting.FeaturePush) &&
                !TextUtils.isEmpty(Settings.get(mContextRef.get()).getStr(ESetting.PushServerUrl)) &&
                mAccountDataRef.get().getBool(EAccountSetting.UsePushNotifications)) {
            if(Settings.get(mContextRef.get()).getBool(ESetting.PushAccountsManagedByClient)) {
                mPushMode = MODE_PUBLIC;
                mPublicPushType = mAccountDataRef.get().getEnum(EAccountSetting.PublicPushMode, EPublicPushType.class);
            } else {
                mPushMode = MODE_LEGACY;
            }
        } else {
            mPushMode = MODE_NONE;
        }
    }

    /**
     * The superclass handles the change first. Then the branch for the channel type performs the
     * SIP/push hand-off, and finally both modules see every change, whatever the channel type.
     */
    @Override
    protected void onChannelStateChanged(AbstractRegistrationChannel channel, RegistrationRequestContext ctx) {
        AccountsLog.d(TAG, "123qwe onChannelStateChanged - account: " + mAccountDataRef.get().getStr(EAccountSetting.AccountName) +
                " - channel: " + channel.getChannel().name() + " - state: " + channel.getState().getName() +
                " - origin: " + ctx.getOrigin().getName());
        super.onChannelStateChanged(channel, ctx);

        IRegistrationChannelState state = channel.getState();
        // Once SIP is registered in the foreground, SIP alone serves the account, so the push
        // channel is dropped; DualPersistent keeps public push registered even in the foreground.
        if(channel.getChannel() == ERegistrationChannel.Sip) {
            if(state.getState() == ERegistrationState.Registered) {
                // Try disabling public/legacy push registration in foreground if registered to serving node,
                // unless public push is dual persistent
                AccountsLog.d(TAG, "mPublicPushType = " + mPublicPushType);
                // A null state is read as "no public push channel", so nothing is registered or
                // unregistered then.
                if(getChannelState(ERegistrationChannel.PublicPush) != null) {
                    if (mPublicPushType == EPublicPushType.DualPersistent) {
                        getChannel(ERegistrationChannel.PublicPush).register(ctx);
                    } else if (!mIsAppInBackground) {
                        getChannel(ERegistrationChannel.PublicPush).unregister(ctx);
                    }
                }
                // Legacy push is unregistered only when it is actually Registered and the app is
                // in the foreground.
                if(getChannelState(ERegistrationChannel.LegacyPush) == ELegacyPushRegistrationState.Registered &&
                        !mIsAppInBackground) {
                    getChannel(ERegistrationChannel.LegacyPush).unregister(ctx);
                }
            }
        }
        else if(channel.getChannel() == ERegistrationChannel.LegacyPush) {
            // The legacy push relay now serves the account, so the SIP registration is released
            // and only one path stays active.
            if(state.getState() == ERegistrationState.Registered) {
                // Try disabling SIP registration if registered to push relay
                getChannel(ERegistrationChannel.Sip).unregister(ctx);
            }
        }
        else if(channel.getChannel() == ERegistrationChannel.PublicPush) {
            IRegistrationChannelState publicPushChannelState = getChannelState(ERegistrationChannel.PublicPush);
            // A freshly created public push channel is registered only for an enabled account in
            // the background; in the foreground SIP stays the active path.
            if(publicPushChannelState == EPublicPushRegistrationState.Created) {
                if(mAccountDataRef.get().getBool(EAccountSetting.Enabled) && mIsAppInBackground) {
                    getChannel(ERegistrationChannel.PublicPush).register(ctx);
                }
            }
            else if(publicPushChannelState == EPublicPushRegistrationState.Unregistered) {
                // Reads the sub-type fresh from account data rather than mPublicPushType. For
                // SingleAlternate in the foreground, SIP is registered only after push has
                // finished unregistering; onForeground depends on this hand-off.
                EPublicPushType pushMode = mAccountDataRef.get().getEnum(EAccountSetting.PublicPushMode, EPublicPushType.class);
                if(mAccountDataRef.get().getBool(EAccountSetting.Enabled) && pushMode == EPublicPushType.SingleAlternate &&
                        !mIsAppInBackground) {
                    getChannel(ERegistrationChannel.Sip).register(ctx);
                }
            }
        }
        else if(channel.getChannel() == ERegistrationChannel.StrettoTunnel) {
            // Tunnel state changes matter here only for the tunnel that processTunnelTest opened
            // for the running push test, matched by session id; tunnels for real calls skip this
            // block.
            if(mPushTestTimerTask != null &&
                    mPushTestTimerTask.mSessionId != null && mPushTestTimerTask.mSessionId.equals(channel.getId())
                // check for test enablement
                ) {
                AccountsLog.d(TAG, "Response received for Stretto test tunnel");
                IRegistrationChannelState strettoTunnelChannelState = getChannelState(ERegistrationChannel.StrettoTunnel, channel.getId());
                if (strettoTunnelChannelState != null) {
                    // Registered means success and RegistrationFailed means failure; other states
                    // wait. The timer is cancelled before reporting so the timeout task cannot
                    // also report a result.
                    if(strettoTunnelChannelState == EStrettoTunnelRegistrationState.Registered) {
                        AccountsLog.d(TAG, "Tunnel test successful");
                        cancelPushTestTimer();
                        deleteStrettoTunnelChannel(new RegistrationChannelId(channel.getChannel(), channel.getId()), ctx);
                        mPushTestTimerTask.mPushTestListener.onPushTestStatus(true, "");
                    } else if(strettoTunnelChannelState == EStrettoTunnelRegistrationState.RegistrationFailed) {
                        AccountsLog.d(TAG, "Tunnel test failure");
                        cancelPushTestTimer();
                        deleteStrettoTunnelChannel(new RegistrationChannelId(channel.getChannel(), channel.getId()), ctx);
                        mPushTestTimerTask.mPushTestListener.onPushTestStatus(false,
                                mContextRef.get().getString(R.string.tPushTestErrorDescription));
                    }

                }
            }
        }

        // Runs after the hand-off logic, for every channel type.
        mMwiHandler.onChannelStateChanged(channel);
        mCallMonitor.onChannelStateChanged(channel);
    }

    /**
     * When a tunnel channel is gone, the push timer is restarted, so 5 s later a backgrounded
     * account returns to push registration.
     */
    @Override
    protected void onChannelDestroyed(AbstractRegistrationChannel channel, RegistrationRequestContext ctx) {
        super.onChannelDestroyed(channel, ctx);
        if(channel.getChannel() == ERegistrationChannel.StrettoTunnel) {
            startPushTimer(BACKGROUND_DELAY_MS);
        }
    }

    @Override
    public boolean haveCall() {
        return mCallMonitor.haveCall();
    }

    /**
     * Serializes the external lifecycle entry points. Timer tasks run on their Timer threads
     * without taking this lock.
     */
    private final Object mExternalCallsSyncObj = new Object();
    @Override
    public RegistrationRequestContext onUpdate(Set<EAccountSetting> updatedSettings) {
        synchronized (mExternalCallsSyncObj) {
            RegistrationRequestContext ctx = super.onUpdate(updatedSettings);
            if(updatedSettings.contains(EAccountSetting.UsePushNotifications) ||
                    updatedSettings.contains(EAccountSetting.PublicPushMode)) {
                setupPushMode();
                createPushChannels(ctx);
                updatePushChannels(ctx);
            }
            return ctx;
        }
    }

    @Override
    public RegistrationRequestContext onSettingsChanged(Set<ESetting> updatedSettings) {
        synchronized (mExternalCallsSyncObj) {
            RegistrationRequestContext ctx = super.onSettingsChanged(updatedSettings);

            if(updatedSettings.contains(ESetting.FeaturePush) ||
                    updatedSettings.contains(ESetting.PushAccountsManagedByClient) ||
                    updatedSettings.contains(ESetting.PushServerUrl)
                    ) {
                setupPushMode();
                createPushChannels(ctx);
                updatePushChannels(ctx);
            }
            return ctx;
        }
    }

    @Override
    public RegistrationRequestContext onCreate() {
        synchronized (mExternalCallsSyncObj) {
            RegistrationRequestContext ctx = super.onCreate();

            setupPushMode();
            createPushChannels(ctx);

            updatePushChannels(ctx);

            AccountsLog.d(TAG, "onCreate() - Creating SIP channel");

            getChannel(ERegistrationChannel.Sip).create(ctx);
            if (mAccountDataRef.get().getBool(EAccountSetting.Enabled)) {
                AccountsLog.d(TAG, "123qwe onCreate() - push mode: " + mPushMode + ", in background:" + mIsAppInBackground);
                // In public mode in the background, SIP is never registered. In legacy mode SIP
                // still registers and the push timer switches to the relay 5 s later.
                if(!(mPushMode == MODE_PUBLIC && mIsAppInBackground)) {     // with public push in background, don't register SIP
                    getChannel(ERegistrationChannel.Sip).register(ctx);
                }
            }
            // Started even in MODE_NONE; the task then passes its checks but registers nothing.
            startPushTimer(BACKGROUND_DELAY_MS);
            return ctx;
        }
    }

    /**
     * At most one push channel type exists at a time; the one not matching the mode is torn down.
     * In MODE_NONE both are deleted.
     */
    private void createPushChannels(RegistrationRequestContext ctx) {
        if(mPushMode == MODE_PUBLIC) {
            AccountsLog.d(TAG, "onCreate() - Creating public push channel");
            getChannel(ERegistrationChannel.PublicPush).create(ctx);
        } else {
            deletePublicPushChannel(ctx);
        }
        if(mPushMode == MODE_LEGACY) {
            AccountsLog.d(TAG, "onCreate() - Creating legacy push channel");
            getChannel(ERegistrationChannel.LegacyPush).create(ctx);
        } else {
            deleteLegacyPushChannel(ctx);
        }
    }

    /**
     * Acts only in public mode. For an enabled DualPersistent account push is registered;
     * otherwise push is unregistered in the foreground and left for the push timer in the
     * background. Legacy mode is left to the timer and the state-change hand-off.
     */
    private void updatePushChannels(RegistrationRequestContext ctx) {
        if(mPushMode == MODE_PUBLIC) {
            if (mAccountDataRef.get().getBool(EAccountSetting.Enabled) && mPublicPushType == EPublicPushType.DualPersistent) {
                // always register public push if it's available
                getChannel(ERegistrationChannel.PublicPush).register(ctx);
            } else if (!mIsAppInBackground) {
                // if in background, will be registered later
                getChannel(ERegistrationChannel.PublicPush).unregister(ctx);
            }
        }
    }

    @Override
    public RegistrationRequestContext onEnable() {
        synchronized (mExternalCallsSyncObj) {
            RegistrationRequestContext ctx = super.onEnable();
            if (mAccountDataRef.get().getBool(EAccountSetting.Enabled)) {
                getChannel(ERegistrationChannel.Sip).register(ctx);
                updatePushChannels(ctx);
                if(mPushMode == MODE_PUBLIC && channelExists(ERegistrationChannel.PublicPush) &&
                        getChannel(ERegistrationChannel.PublicPush).getState() == EPublicPushRegistrationState.RegistrationFailedServerError) {
                    getChannel(ERegistrationChannel.PublicPush).create(ctx);
                }
            }
            return ctx;
        }
    }

    @Override
    public RegistrationRequestContext onDisable() {
        synchronized (mExternalCallsSyncObj) {
            RegistrationRequestContext ctx = super.onDisable();
            getChannel(ERegistrationChannel.Sip).unregister(ctx);
            if(mPushMode == MODE_PUBLIC) {
                if(channelExists(ERegistrationChannel.PublicPush)) {
                    getChannel(ERegistrationChannel.PublicPush).unregister(ctx);
                }
            }
            if(mPushMode == MODE_LEGACY) {
                if(channelExists(ERegistrationChannel.LegacyPush)) {
                    getChannel(ERegistrationChannel.LegacyPush).unregister(ctx);
                }
            }
            return ctx;
        }
    }

    @Override
    public RegistrationRequestContext onDelete() {
        synchronized (mExternalCallsSyncObj) {
            RegistrationRequestContext ctx = super.onDelete();

            AccountData accountData = mAccountDataRef.get();
            // Substitutes "null" in the log when the account reference is empty.
            String accountId = (accountData == null) ? "null" : accountData.getIdentifier();
            AccountsLog.d(TAG, "onDelete [start] " + accountId);

            deleteLegacyPushChannel(ctx);
            deletePublicPushChannel(ctx);
            deleteSipChannel(ctx);
            if (mCallLogDisposable != null && !mCallLogDisposable.isDisposed()) {
                mCallLogDisposable.dispose();
            }
            AccountsLog.d(TAG, "onDelete [end] " + accountId);

            return ctx;
        }
    }

    @Override
    public RegistrationRequestContext onShutdown() {
        synchronized (mExternalCallsSyncObj) {
            RegistrationRequestContext ctx = super.onShutdown();

            // Repeated calls still invoke super.onShutdown but skip the rest, so the channels are
            // not driven twice.
            if(mShutdownInProgress) {
                return ctx;
            }
            mShutdownInProgress = true;

            boolean unregisterPush = Settings.get(mContextRef.get()).getBool(ESetting.DisablePushOnExit);

            if(mPushMode == MODE_PUBLIC) {
                cancelPushTimer();
                if (mAccountDataRef.get().getBool(EAccountSetting.Enabled)) {
                    if(unregisterPush) {
                        getChannel(ERegistrationChannel.PublicPush).unregister(ctx);
                    } else {
                        getChannel(ERegistrationChannel.PublicPush).register(ctx);
                    }
                } else {
                    // If account is disabled, remove the push channel
                    deletePublicPushChannel(ctx);
                }
            }
            else if(mPushMode == MODE_LEGACY) {
                cancelPushTimer();
                if(mAccountDataRef.get().getBool(EAccountSetting.Enabled)) {
                    if(unregisterPush) {
                        getChannel(ERegistrationChannel.LegacyPush).unregister(ctx);
                    } else {
                        getChannel(ERegistrationChannel.LegacyPush).register(ctx);
                    }
                } else {
                    deleteLegacyPushChannel(ctx);
                }
            }

            deleteSipChannel(ctx);
            return ctx;
        }
    }

    /**
     * Reports false while a channel has not reached its shutdown target. SIP must be Unregistered.
     * Public push must be Unregistered when DisablePushOnExit is set; otherwise, for an enabled
     * account, it must be Registered or RegistrationFailed. An existing legacy channel's state
     * decides the result directly, because that check returns whichever way it goes.
     */
    @Override
    public boolean isReadyToShutdown() {

        // if channel exists and not unregistered => NOT ready
        if(channelExists(ERegistrationChannel.Sip)) {
            ESipRegistrationState sipChannelState =
                    (ESipRegistrationState) getChannelState(ERegistrationChannel.Sip);
            if (sipChannelState != null &&
                    sipChannelState.getState() != ERegistrationState.Unregistered) {
                return false;
            }
        }

        // With MODE_NONE only the SIP state counts.
        if(mPushMode != MODE_NONE) {
            boolean unregisterPush = Settings.get(mContextRef.get()).getBool(ESetting.DisablePushOnExit);
            if(channelExists(ERegistrationChannel.PublicPush)) {
                EPublicPushRegistrationState pushChannelState =
                        (EPublicPushRegistrationState)getChannelState(ERegistrationChannel.PublicPush);
                if(pushChannelState != null) {
                    if (unregisterPush) {
                        // if needs to be unregister then if state != unregister we're not ready
                        if (pushChannelState.getState() != ERegistrationState.Unregistered) {
                            return false;
                        }
                    } else {
                        // if it needs to be registered, it must be registered or have failed registration
                        if (mAccountDataRef.get().getBool(EAccountSetting.Enabled) &&
                                pushChannelState.getState() != ERegistrationState.Registered &&
                                pushChannelState.getState() != ERegistrationState.RegistrationFailed) {
                            return false;
                        }
                    }
                }
            }
            if(channelExists(ERegistrationChannel.LegacyPush)) {
                ELegacyPushRegistrationState legacyPushChannelState =
                        (ELegacyPushRegistrationState)getChannelState(ERegistrationChannel.LegacyPush);
                if(legacyPushChannelState != null) {
                    if (unregisterPush) {
                        return legacyPushChannelState.getState() == ERegistrationState.Unregistered;
                    } else {
                        return legacyPushChannelState.getState() == ERegistrationState.Registered ||
                                legacyPushChannelState.getState() == ERegistrationState.RegistrationFailed;
                    }
                }
            }
        }

        return true;
    }

    @Override
    public RegistrationRequestContext onBackground() {
        synchronized (mExternalCallsSyncObj) {
            RegistrationRequestContext ctx = super.onBackground();
            mIsAppInBackground = true;

            if(mShutdownInProgress) {
                return ctx;
            }

            if(mPushMode != MODE_NONE) {
                startPushTimer(BACKGROUND_DELAY_MS);
            }
            return ctx;
        }
    }

    @Override
    public RegistrationRequestContext onForeground() {
        synchronized (mExternalCallsSyncObj) {
            RegistrationRequestContext ctx = super.onForeground();

            if(mShutdownInProgress) {
                return ctx;
            }

            cancelPushTimer();
            if (mAccountDataRef.get().getBool(EAccountSetting.Enabled)) {
                AbstractRegistrationChannel pushChannel = null;
                if (mPushMode == MODE_PUBLIC) {
                    pushChannel = getChannel(ERegistrationChannel.PublicPush);
                } else if (mPushMode == MODE_LEGACY) {
                    pushChannel = getChannel(ERegistrationChannel.LegacyPush);
                }

                if (pushChannel != null) {
                    boolean registerSip = true;
                    boolean unregisterPushChannel = true;
                    if (mPushMode == MODE_PUBLIC) {
                        EPublicPushType pushSubType =
                                mAccountDataRef.get().getEnum(EAccountSetting.PublicPushMode, EPublicPushType.class);
                        // Tunnel channels exist while pushed calls are in progress; tearing push
                        // down then could cut those calls off.
                        boolean hasStrettoTunnels = !getIdsForChannelType(ERegistrationChannel.StrettoTunnel).isEmpty();

                        if (pushSubType == EPublicPushType.DualAlternate ||
                                pushSubType == EPublicPushType.DualPersistent) {
                            if(mPublicPushType == EPublicPushType.DualPersistent) {
                                unregisterPushChannel = false;
                            } else {
                                unregisterPushChannel = !hasStrettoTunnels;
                            }
                        } else {
                            registerSip = !hasStrettoTunnels;
                            unregisterPushChannel = !hasStrettoTunnels;
                        }

                        // Example: SingleAlternate with no tunnels gives unregisterPushChannel =
                        // true and registerSip = false. SIP is registered later, when the public
                        // push channel reports Unregistered in onChannelStateChanged.
                        if (pushSubType == EPublicPushType.SingleAlternate) {
                            registerSip = false;
                        }
                    }
                    if (unregisterPushChannel) {
                        pushChannel.unregister(ctx);
                    }
                    if (registerSip) {
                        getChannel(ERegistrationChannel.Sip).register(ctx);
                    }
                } else {
                    // No push channel (MODE_NONE): SIP is the only path.
                    getChannel(ERegistrationChannel.Sip).register(ctx);
                }
            }
            return ctx;
        }
    }

    @Override
    public RegistrationRequestContext onPushMessage(Bundle msg) {
        synchronized (mExternalCallsSyncObj) {
            RegistrationRequestContext ctx = super.onPushMessage(msg);

            String cpcStr = msg.getString("cpc");
            if (TextUtils.isEmpty(cpcStr)) {
                String eventName = msg.getString("event");
                AccountsLog.d(TAG, "onPushMessage - event: " + eventName);
                if(eventName != null) {
                    boolean hadPushTimer = cancelPushTimer();
                    if("tunnelInvite".equals(eventName)) {
                        // The wake lock is taken before setting up the tunnel so the device stays
                        // awake while the call arrives.
                        acquireWakeLock();
                        processTunnelInvitePush(msg, ctx);
                    }
                    else if("pushKeepAlive".equals(eventName)) {
                        processKeepAlivePush(msg, ctx);
                    }
                    else if("tunnelNotify".equals(eventName)) {
                        // Voicemail-style notifications go straight to the MWI module without the
                        // account checks the other events use.
                        mMwiHandler.onPushMessage(msg);
                    }
                    else if("cancel".equals(eventName)) {
                        processTunnelCancel(msg, ctx);
                    }
                    else if("subscriptionStatus".equals(eventName)) {
                        processSubscriptionStatus(msg, ctx);
                    }
                    else if("serviceError".equals(eventName)) {
                        processServiceError(msg, ctx);
                    }
                    else if("tunnelTest".equals(eventName)) {
                        processTunnelTest(msg, ctx);
                    }
                    else if("gcmInvite".equals(eventName)) {
                        acquireWakeLock();
                        processGcmInvitePush(msg, ctx);
                    }
                    else {
                        AccountsLog.d(TAG, "onPushMessage - unhandled push message");
                    }

                    if (hadPushTimer) {
                        startPushTimer(PUSH_DELAYED_START_MS);
                    }
                }
            }

            return ctx;
        }
    }

    /*
        Asks the sip server to do a handshake via the public push server, to test if such communication
        can be established successfully.
     */
    @Override
    public void initiatePushTest(final IPushTestListener observer) {
        final RegistrationRequestContext ctx =
                new RegistrationRequestContext(new RegistrationRequestContext.Origin("PushTest"));

        ThreadExecutors.scheduleLightWork(() -> {
            String pushTestId = ((PublicPushRegistrationChannelImpl) getChannel(ERegistrationChannel.PublicPush)).
                    initiatePushTest(mAccountDataRef.get(), ctx);
            if (pushTestId != null) {
                AccountsLog.d(TAG, "Push test command successfully sent");
                // wait for incoming push notification for max PUSH_TEST_DELAY_SECONDS + PUSH_TEST_TO_SECONDS seconds
                // once push notification is received, socket tunnel test is triggered along with sip registration
                // if socket and sip are listening to the tunnel and/or aor, success test else failure
                startPushTestTimer(PUSH_TEST_DELAY_SECONDS + PUSH_TEST_TO_SECONDS, observer, pushTestId);
            } else {
                AccountsLog.d(TAG, "Push test command send failure");
                observer.onPushTestStatus(false, mContextRef.get().getString(R.string.tPushTestErrorDescription));
            }
        });
    }

    /**
     * Timeout task for a push test. It also carries the listener, the expected test id, and the
     * session id of the tunnel opened for the test.
     */
    private class PushTestTimerTask extends TimerTask {

        private final IPushTestListener mPushTestListener;
        private final String mTestPushId;
        private String mSessionId;

        PushTestTimerTask(IPushTestListener pushTestListener, String testPushId) {
            mPushTestListener = pushTestListener;
            mTestPushId = testPushId;
        }

        @Override
        public void run() {
            AccountsLog.d(TAG, "Timeout waiting for Push test to complete");
            // test not completed within the push test timeout, test failure
            mPushTestListener.onPushTestStatus(false, mContextRef.get().getString(
                    R.string.tPushTestFailureTimeout));
        }

    }

    /**
     * Unregister, delete, destroy, in that order; unlike the push helpers it has no existence
     * check.
     */
    private void deleteSipChannel(RegistrationRequestContext ctx) {
        getChannel(ERegistrationChannel.Sip).unregister(ctx);
        getChannel(ERegistrationChannel.Sip).delete(ctx);
        getChannel(ERegistrationChannel.Sip).destroy(ctx);
    }

    /**
     * Acts only if the channel exists with a state. The push timer is cancelled first so a pending
     * task cannot register the channel being torn down.
     */
    private void deleteLegacyPushChannel(RegistrationRequestContext ctx) {
        if(channelExists(ERegistrationChannel.LegacyPush) &&
                getChannelState(ERegistrationChannel.LegacyPush) != null) {
            cancelPushTimer();
            getChannel(ERegistrationChannel.LegacyPush).unregister(ctx);
            getChannel(ERegistrationChannel.LegacyPush).delete(ctx);
            getChannel(ERegistrationChannel.LegacyPush).destroy(ctx);
        }
    }

    private void deletePublicPushChannel(RegistrationRequestContext ctx) {
        if(channelExists(ERegistrationChannel.PublicPush) &&
                getChannelState(ERegistrationChannel.PublicPush) != null) {
            cancelPushTimer();
            getChannel(ERegistrationChannel.PublicPush).unregister(ctx);
            // Temporary accounts skip the delete step but are still unregistered and destroyed.
            if (!mAccountDataRef.get().isTemporary()) {
                getChannel(ERegistrationChannel.PublicPush).delete(ctx);
            }
            getChannel(ERegistrationChannel.PublicPush).destroy(ctx);
        }
    }

    /**
     * After removeChannel, channelExists returns false for this session id again, so a later
     * invite with the same id is no longer treated as a duplicate.
     */
    private void deleteStrettoTunnelChannel(RegistrationChannelId channelId, RegistrationRequestContext ctx) {
        AbstractRegistrationChannel strettoTunnelChannel = getChannel(ERegistrationChannel.StrettoTunnel, channelId.getId());
        if(strettoTunnelChannel != null) {
            strettoTunnelChannel.unregister(ctx);
            strettoTunnelChannel.delete(ctx);
            strettoTunnelChannel.destroy(ctx);
            removeChannel(channelId);
        }
    }

    /**
     * Only one test is timed at a time: the earlier timer and task are cancelled. A new daemon
     * Timer is created because a cancelled java.util.Timer cannot schedule again. Example: 28 s
     * gives a 28000 ms delay.
     */
    private void startPushTestTimer(int delaySeconds, final IPushTestListener observer, final String testPushId) {
        cancelPushTestTimer();
        mPushTestTimer = new Timer(true);
        if(mPushTestTimerTask != null) {
            mPushTestTimerTask.cancel();
        }
        mPushTestTimerTask = new PushTestTimerTask(observer, testPushId);
        mPushTestTimer.schedule(mPushTestTimerTask, delaySeconds * 1000);
        AccountsLog.i(TAG, "Starting push test timer with delay " + delaySeconds);
    }

    /**
     * Drops the timer but keeps mPushTestTimerTask, so late results can still reach its listener.
     */
    private void cancelPushTestTimer() {
        if(mPushTestTimer != null) {
            mPushTestTimer.cancel();
            mPushTestTimer = null;
            AccountsLog.i(TAG, "Canceling push test timer.");
        }
    }

    /**
     * Clears mPushTimer first so a later cancelPushTimer reports nothing pending. It returns early
     * during shutdown, in the foreground, or during a call; the call case is resumed when
     * onAllCallsEnded restarts the timer.
     */
    private class PushTimerTask extends TimerTask {
        @Override
        public void run() {
            mPushTimer = null;
            if (mShutdownInProgress) {
                AccountsLog.d(TAG, "Shutdown in progress, ignoring background action");
                return;
            }
            if (!mIsAppInBackground) {
                AccountsLog.d(TAG, "App is not in the background");
                return;
            }

            if(mCallMonitor.haveCall()) {
                AccountsLog.d(TAG, "Ongoing call, deferring push registration till the call ends");
                return;
            }

            final RegistrationRequestContext ctx =
                    new RegistrationRequestContext(new RegistrationRequestContext.Origin("PushTimerTask"));

            if(mAccountDataRef.get().getBool(EAccountSetting.Enabled)) {
                if (mAccountDataRef.get().getBool(EAccountSetting.Enabled)) {
                    if (mPushMode == MODE_PUBLIC) {
                        // Public mode drops SIP at once. Legacy mode keeps SIP until the relay
                        // reports Registered, which unregisters SIP in onChannelStateChanged.
                        getChannel(ERegistrationChannel.Sip).unregister(ctx);
                        if(mPublicPushType == EPublicPushType.DualPersistent) {
                            // A DualPersistent channel is already registered, so it is asked to
                            // subscribe again instead.
                            forcePublicPushSubscribe(ctx);
                        } else {
                            getChannel(ERegistrationChannel.PublicPush).register(ctx);
                        }
                    } else if (mPushMode == MODE_LEGACY) {
                        getChannel(ERegistrationChannel.LegacyPush).register(ctx);
                    }
                }
            }
        }
    }

    /**
     * Replaces any pending task, so only the latest request schedules a switch.
     */
    private void startPushTimer(int delay) {
        cancelPushTimer();
        synchronized (mPushTimerSync) {
            mPushTimer = new Timer(true);
            mPushTimer.schedule(new PushTimerTask(), delay);
            AccountsLog.i(TAG, "Starting push timer with delay " + delay);
        }
    }

    /**
     * True only when a timer was pending; onPushMessage uses this to decide whether to restart it.
     */
    private boolean cancelPushTimer() {
        synchronized (mPushTimerSync) {
            if(mPushTimer != null) {
                mPushTimer.cancel();
                mPushTimer = null;
                AccountsLog.i(TAG, "Canceling push timer.");
                return true;
            }
            return false;
        }
    }

    private void acquireWakeLock() {
        IncomingCallWakeLock.INSTANCE.acquireWakeLock(mContextRef.get());
    }

    private void releaseWakeLock() {
        IncomingCallWakeLock.INSTANCE.releaseWakeLock();
    }

    /**
     * The invite is dropped in three cases: Wi-Fi-only registration on a non-Wi-Fi network,
     * failing account checks, or a session id that already has a tunnel channel. Otherwise a
     * tunnel channel is keyed by the session id and given its URL before create and register.
     */
    private void processTunnelInvitePush(Bundle msg, final RegistrationRequestContext ctx) {
        AccountsLog.d(TAG, "processTunnelInvitePush");

        if (Settings.get(mContextRef.get()).getBool(ESetting.FeatureWifiOnlyRegistration)) {
            if (mNetworkStateReceiver.getActiveNetworkEvent().getNetworkType() != NetworkStateReceiver.ENetworkType.WIFI) {
                return;
            }
        }

        String callee = msg.getString("callee");
        String caller = msg.getString("caller");
        String sessionId = msg.getString("sessionId");
        String tunnelUrl = msg.getString("tunnelURL");

        if(!sanityCheck(msg.getString("accountUUID"), msg.getString("servingClusterURL"))) {
            AccountsLog.e(TAG, "Push notification sanity check failure");
            return;
        }

        AccountsLog.d(TAG, "processTunnelInvitePush: Call from " + caller + " to " + callee +
                " sessionid = " + sessionId + " tunnelURL = " + tunnelUrl);

        String type = mNetworkStateReceiver.getActiveNetworkEvent().getNetworkType().name();
        AccountsLog.d(TAG, "Current connection type = " + type);

        // Used only in the log line below.
        ESipRegistrationState channelState = (ESipRegistrationState) getChannelState(ERegistrationChannel.Sip);
        boolean registered = (channelState != null && channelState == ESipRegistrationState.Registered);

        AccountsLog.d(TAG, "processTunnelInvitePush acc - " + mAccountDataRef.get().getStr(EAccountSetting.AccountName) +
                " username - " + mAccountDataRef.get().getStr(EAccountSetting.UserName) +
                " domain - " + mAccountDataRef.get().getStr(EAccountSetting.Domain) + " SIP registered - " + registered);

        // Blocks a repeated invite for the same session, which would otherwise reconfigure and
        // register a tunnel for a call already being handled.
        if(channelExists(ERegistrationChannel.StrettoTunnel, sessionId)) {
            AccountsLog.e(TAG, "Duplicate call, sessionid " + sessionId + " has already been handled");
            return;
        }
        StrettoTunnelRegistrationChannelImpl strettoTunnelChannel =
                (StrettoTunnelRegistrationChannelImpl) getChannel(ERegistrationChannel.StrettoTunnel, sessionId);
        strettoTunnelChannel.setStrettoTunnelUrl(tunnelUrl);
        strettoTunnelChannel.setSessionId(sessionId);
        getChannel(ERegistrationChannel.StrettoTunnel, sessionId).create(ctx);

        getChannel(ERegistrationChannel.StrettoTunnel, sessionId).register(ctx);
    }

    /**
     * Missing sessionId defaults to "". After the account checks, any tunnel for the session is
     * torn down and removed. A call-log entry is then written unless the skip condition below
     * holds.
     */
    private void processTunnelCancel(Bundle msg, final RegistrationRequestContext ctx) {
        AccountsLog.d(TAG, "processTunnelCancel");
        String accountUUID = msg.getString("accountUUID");
        String servingClusterUrl = msg.getString("servingClusterURL");
        String sessionId = msg.getString("sessionId", "");
        String caller = msg.getString("caller");
        String reason = msg.getString("reason");

        if(!sanityCheck(accountUUID, servingClusterUrl)) {
            AccountsLog.e(TAG, "Push notification sanity check failure");
            return;
        }

        AccountsLog.d(TAG, "processTunnelCancel, sessionId: " + sessionId);
        if(channelExists(ERegistrationChannel.StrettoTunnel, sessionId)) {
            StrettoTunnelRegistrationChannelImpl strettoTunnelChannel =
                    (StrettoTunnelRegistrationChannelImpl) getChannel(ERegistrationChannel.StrettoTunnel, sessionId);
            strettoTunnelChannel.unregister(ctx);
            strettoTunnelChannel.delete(ctx);
            strettoTunnelChannel.destroy(ctx);
            removeChannel(new RegistrationChannelId(ERegistrationChannel.StrettoTunnel, sessionId));
        }

        // no call log is generated here for dual persistent public push while in foreground
        if (mPushMode == MODE_PUBLIC &&
                mPublicPushType == EPublicPushType.DualPersistent && !mIsAppInBackground) {
            return;
        }

        CallType callType;

        // Only the exact reason "completedElsewhere" gives COMPLETED_ELSEWHERE; any other or
        // missing reason is logged as MISSED.
        if(reason != null && reason.equals("completedElsewhere")) {
            callType = CallType.COMPLETED_ELSEWHERE;
        } else {
            callType = CallType.MISSED;
        }

        generateCallLog(caller, callType);
    }

    /*
        GCM push invite. Failover registration to SIP.
     */
    private void processGcmInvitePush(final Bundle msg, final RegistrationRequestContext ctx) {
        AccountsLog.d(TAG, "processGcmInvitePush");

        getChannel(ERegistrationChannel.Sip).create(ctx);
        getChannel(ERegistrationChannel.Sip).register(ctx);

        getChannel(ERegistrationChannel.LegacyPush).unregister(ctx);
    }

    /**
     * Ignored unless public push is on. If the UUID matches, the serving cluster URL must match
     * and the channel must be Registered or RegistrationFailed before a subscribe is forced. A
     * UUID mismatch deletes the public push channel.
     */
    private void processKeepAlivePush(final Bundle msg, final RegistrationRequestContext ctx) {
        AccountsLog.d(TAG, "processKeepAlivePush");
        String msgAccountUuid = msg.getString("accountUUID");
        if(isPublicPushOn() ) {
            AccountsLog.d(TAG, "accountUUID = " +
                    mAccountDataRef.get().getStr(EAccountSetting.PushAccountUUID) +
                    "; account UUID in push msg = " + msgAccountUuid);
            if(accountUUIDsMatch(msgAccountUuid)) {
                String servingClusterUrl = msg.getString("servingClusterURL");
                if(!servingClusterUrlsMatch(servingClusterUrl)) {
                    AccountsLog.e(TAG, "Push keep alive from non-serving server url");
                    return;
                }
                EPublicPushRegistrationState pushChannelState =
                        (EPublicPushRegistrationState) getChannelState(ERegistrationChannel.PublicPush);
                if(pushChannelState == null) {
                    return;
                }
                if(pushChannelState.getState() != ERegistrationState.Registered &&
                        pushChannelState.getState() != ERegistrationState.RegistrationFailed) {
                    return;
                }
                forcePublicPushSubscribe(ctx);
            } else {
                deletePublicPushChannel(ctx);
            }
        }
    }

    /**
     * After the account checks, the full bundle goes to the public push channel, which acts on it.
     */
    private void processSubscriptionStatus(final Bundle msg, final RegistrationRequestContext ctx) {
        AccountsLog.d(TAG, "processSubscriptionStatus");
        if(!sanityCheck(msg.getString("accountUUID"), msg.getString("servingClusterURL"))) {
            AccountsLog.e(TAG, "Push notification sanity check failure");
            return;
        }

        String statusCode = msg.getString("statusCode");
        String statusText = msg.getString("statusText");

        AccountsLog.d(TAG, "Subscription status reported for " +
                mAccountDataRef.get().getStr(EAccountSetting.AccountName) +
                " code = " + statusCode + " text = " + statusText);

        getChannel(ERegistrationChannel.PublicPush).handleExternalEvent(ctx, msg);
    }

    /**
     * Same checks and forwarding as processSubscriptionStatus.
     */
    private void processServiceError(final Bundle msg, final RegistrationRequestContext ctx) {
        AccountsLog.d(TAG, "processServiceError");
        if(!sanityCheck(msg.getString("accountUUID"), msg.getString("servingClusterURL"))) {
            AccountsLog.e(TAG, "Push notification sanity check failure");
            return;
        }

        String errorCode = msg.getString("errorCode");
        String errorMsg = msg.getString("errorText");

        AccountsLog.d(TAG, "Service error reported for " +
                mAccountDataRef.get().getStr(EAccountSetting.AccountName) +
                " error code = " + errorCode + " error msg = " + errorMsg);

        // different tasks within the channel, depending upon the event
        getChannel(ERegistrationChannel.PublicPush).handleExternalEvent(ctx, msg);
    }

    /**
     * Builds a one-entry bundle so the forced subscribe reaches the channel through the same
     * handleExternalEvent path as real push events.
     */
    private void forcePublicPushSubscribe(RegistrationRequestContext ctx) {
        Bundle msg = new Bundle(1);
        msg.putString("event", "forceSubscribe");

        getChannel(ERegistrationChannel.PublicPush).handleExternalEvent(ctx, msg);
    }

    /**
     * Missing fields default to "" except servingClusterURL, which is not checked here. With no
     * test task, nothing happens. On a test id match, the session id is recorded and a test tunnel
     * is opened; the result arrives in onChannelStateChanged.
     */
    private void processTunnelTest(Bundle msg, final RegistrationRequestContext ctx) {
        AccountsLog.d(TAG, "processTunnelTest");

        String sessionId = msg.getString("sessionId", "");
        String msgAccountUUID = msg.getString("accountUUID", "");
        String tunnelURL = msg.getString("tunnelURL", "");
        String servingClusterURL = msg.getString("servingClusterURL");
        String testPushId = msg.getString("testPushID", "");

        if(!isPublicPushOn()) {
            AccountsLog.e(TAG, "Received public push notification when the setting is turned off");
            return;
        }

        if(!accountUUIDsMatch(msgAccountUUID)) {
            AccountsLog.e(TAG, "Push test has invalid account id");
            if (mPushTestTimerTask != null) {
                mPushTestTimerTask.mPushTestListener.onPushTestStatus(false, "Test error: invalid account id");
            }
            return;
        }

        if(mPushTestTimerTask != null) {
            if (testPushId.equals(mPushTestTimerTask.mTestPushId)) {
                AccountsLog.d(TAG, "Got a push notification for push test - " + testPushId + " sessionId = " + sessionId);
                // launch socket tunnel for sip registration handshake, wait for sip registration
                mPushTestTimerTask.mSessionId = sessionId;
                StrettoTunnelRegistrationChannelImpl strettoTunnelChannel =
                        (StrettoTunnelRegistrationChannelImpl) getChannel(ERegistrationChannel.StrettoTunnel, sessionId);
                strettoTunnelChannel.setStrettoTunnelUrl(tunnelURL);
                strettoTunnelChannel.setSessionId(sessionId);
                strettoTunnelChannel.setTestTunnel(true);
                getChannel(ERegistrationChannel.StrettoTunnel, sessionId).create(ctx);
                getChannel(ERegistrationChannel.StrettoTunnel, sessionId).register(ctx);
            } else {
                AccountsLog.e(TAG, "Got a push test notification for an invalid test id");
                mPushTestTimerTask.mPushTestListener.onPushTestStatus(false, "Test error: invalid test id");
            }
        }
    }

    /**
     * Narrower than setupPushMode: it ignores the push server URL and the account's opt-in.
     */
    private boolean isPublicPushOn() {
        return Settings.get(mContextRef.get()).getBool(ESetting.FeaturePush) &&
                Settings.get(mContextRef.get()).getBool(ESetting.PushAccountsManagedByClient);
    }

    /**
     * A null message UUID fails, and comparing from the message side means a null stored UUID also
     * fails.
     */
    private boolean accountUUIDsMatch(final String msgAccountUUID) {
        String pushAccountUUID = mAccountDataRef.get().getStr(EAccountSetting.PushAccountUUID);
        AccountsLog.d(TAG, "accountUUID = " + pushAccountUUID +
                "; checking against account UUID = " + msgAccountUUID);
        return msgAccountUUID != null && msgAccountUUID.equals(pushAccountUUID);
    }

    /**
     * Both URLs must be non-empty and equal; a null or empty value on either side fails.
     */
    private boolean servingClusterUrlsMatch(final String msgUrl) {
        String pushServerUrl = mAccountDataRef.get().getStr(EAccountSetting.ServingClusterUrl);
        AccountsLog.d(TAG, "Current serving serverurl = " + pushServerUrl + ", checking against url = " + msgUrl);
        boolean match = !TextUtils.isEmpty(msgUrl) && !TextUtils.isEmpty(pushServerUrl)
                && msgUrl.equals(pushServerUrl);
        return match;
    }

    /**
     * Checks run in order (public push on, account UUID, serving cluster URL); the first failure
     * is logged and returns false.
     */
    private boolean sanityCheck(final String accountUUID, final String servingClusterUrl) {
        if(!isPublicPushOn()) {
            AccountsLog.e(TAG, "Received public push notification when the setting is turned off");
            return false;
        }

        if(!accountUUIDsMatch(accountUUID)) {
            AccountsLog.e(TAG, "Push test has invalid account id");
            return false;
        }

        if(!servingClusterUrlsMatch(servingClusterUrl)) {
            AccountsLog.e(TAG, "Push test from non-serving server url");
            return false;
        }

        return true;
    }

    /**
     * Cuts the caller at the first ";tag", but only past position 0. Example:
     * "sip:100@host;tag=ab" becomes "sip:100@host". The database work is offloaded; a false return
     * from scheduleLightWork means it was not scheduled.
     */
    private void generateCallLog(String caller, final CallType callType) {
        String callerName;

        int idx = caller.indexOf(";tag");
        if (idx > 0) {  // truncate everything after a tag if it exists
            callerName = caller.substring(0, idx);
        } else {
            callerName = caller;
        }

        if (!ThreadExecutors.scheduleLightWork(() -> {
            final CallLogHelper callLogHelper =
                    new CallLogHelper(mContextRef.get(), BriaGraph.INSTANCE.getSettings(),
                            BriaGraph.INSTANCE.getAccounts(), BriaGraph.INSTANCE.getCallLogRepo(),
                            BriaGraph.INSTANCE.getPhoneCtrl());
            CallLogEntity callLogEntity = callLogHelper.generateCallLogEntity(mAccountDataRef.get(), callerName, callType);

            // Overwrites the previous disposable, so only the latest insert can be disposed by
            // onDelete.
            mCallLogDisposable = BriaGraph.INSTANCE.getCallLogRepo().put(callLogEntity).subscribe(
                    aLong -> AccountsLog.d(TAG, "New call log successfully added, id = " + aLong),
                    throwable -> AccountsLog.d(TAG, "CallLogRepo error", throwable));
        })) {
            AccountsLog.e(TAG, "generateCallLog: unable to offload call log generation");
        }
    }

    /**
     * Call-monitor callbacks: each calls the superclass first and then restores the push
     * arrangement.
     */
    private ICallMonitorObserver mCallMonitorObserver = new ICallMonitorObserver() {
        @Override
        public void onAllCallsEnded() {
            SipRegistrationManager.super.onAllCallsEnded();
            // Resumes the switch to push that PushTimerTask deferred while a call was active.
            startPushTimer(BACKGROUND_DELAY_MS);
        }

        @Override
        public void onAllCallsEndedForChannel(RegistrationChannelId id) {
            SipRegistrationManager.super.onAllCallsEndedForChannel(id);
            if(id.getChannel() == ERegistrationChannel.StrettoTunnel) {
                // After 500 ms on the foreground executor, the finished call's tunnel is torn
                // down. Re-running onBackground or onForeground then reapplies the registration
                // rules for the current app state, now that one tunnel fewer exists.
                ThreadExecutors.scheduleForegroundWork(() -> {
                    AccountsLog.d(TAG, "Logging out stretto tunnel");
                    deleteStrettoTunnelChannel(id, new RegistrationRequestContext(new RegistrationRequestContext.Origin("CallMonitorCallback")));
                    if (mIsAppInBackground) {
                        onBackground();
                    } else {
                        onForeground();
                    }
                }, 500);
            }
        }
    };
}
