/*
 * Keeps the registration channels of one account, keyed by channel type plus an id, and folds
 * their states into one account-level registration state. Channels are built lazily through
 * RegistrationChannelFactory the first time they are asked for. Each channel reports back through
 * mRegistrationChannelObserver, which recomputes the aggregate state and forwards the change to
 * the manager's observer. Lifecycle events each return a RegistrationRequestContext tagged with
 * their origin, and subclasses override them to drive their channels. Setting changes that arrive
 * during a call are held in pending sets and replayed by onAllCallsEnded.
 */
package com.lanvino.common.controller.accounts.core.registration;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanvino.common.controller.accounts.core.AccountData;
import com.lanvino.common.controller.accounts.core.registration.channels.AbstractRegistrationChannel;
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannel;
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannelData;
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelError;
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelObserver;
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState;
import com.lanvino.common.controller.accounts.core.registration.channels.RegistrationChannelFactory;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.push.IPushTestListener;
import com.lanvino.common.util.internal.SetUtils;
import com.rendator.sdk.android.SipPhoneAndroid;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractRegistrationManager {

    /**
     * Receives both aggregate and per-channel state changes; it is used without null checks, so
     * the constructor needs a non-null observer.
     */
    protected IRegistrationManagerObserver mObserver;
    /**
     * Aggregate state of all channels; only updateState changes it, and it notifies the observer
     * when it does.
     */
    protected ERegistrationState mState;
    /**
     * Held weakly so the manager does not keep these alive; each get() may return null once they
     * are collected, and that value is passed straight to the channel factory.
     */
    protected WeakReference<Context> mContextRef;
    protected WeakReference<SipPhoneAndroid> mSipPhoneAndroidRef;
    protected WeakReference<AccountData> mAccountDataRef;
    /**
     * Set by onAppInBackground and onAppInForeground before their hooks run; onForceForeground
     * leaves it unchanged.
     */
    protected boolean mIsAppInBackground;

    /**
     * One channel per RegistrationChannelId; the concurrent map rejects null values, which is why
     * createChannelInstance stores only non-null channels.
     */
    private Map<RegistrationChannelId, AbstractRegistrationChannel> mChannels = new ConcurrentHashMap<>();

    /**
     * One observer shared by every channel this manager creates; it forwards to overridable
     * methods so subclasses can add behaviour and still call super.
     */
    protected IRegistrationChannelObserver mRegistrationChannelObserver = new IRegistrationChannelObserver() {

        @Override
        public void onStateChanged(AbstractRegistrationChannel channel, RegistrationRequestContext context) {
            onChannelStateChanged(channel, context);
        }

        @Override
        public void onDestroyed(AbstractRegistrationChannel channel, RegistrationRequestContext context) {
            onChannelDestroyed(channel, context);
        }


    };

    /**
     * Settings changed while a call was active; filled by onUpdate and onSettingsChanged, and
     * emptied by onAllCallsEnded after replay.
     */
    private Set<EAccountSetting> mPendingChangedAccountSettings = EnumSet.noneOf(EAccountSetting.class);
    private Set<ESetting> mPendingChangedSettings = EnumSet.noneOf(ESetting.class);

    public AbstractRegistrationManager(Context context, SipPhoneAndroid sipPhoneAndroid, IRegistrationManagerObserver observer, AccountData accountData, boolean isAppInBackground) {
        mObserver = observer;
        mContextRef = new WeakReference<>(context);
        mSipPhoneAndroidRef = new WeakReference<>(sipPhoneAndroid);
        mAccountDataRef = new WeakReference<>(accountData);
        mIsAppInBackground = isAppInBackground;
        // No channels exist yet, which updateState also maps to Unregistered.
        mState = ERegistrationState.Unregistered;
    }

    // OBSERVED

    protected void onChannelStateChanged(AbstractRegistrationChannel channel, RegistrationRequestContext context) {
        // The aggregate is recomputed first, so an observer handling the per-channel event below
        // already sees the new getState().
        updateState();
        mObserver.onChannelStateChanged(new RegistrationChannelId(channel.getChannel(), channel.getId()), channel.getState());
    }

    protected void onChannelDestroyed(AbstractRegistrationChannel channel, RegistrationRequestContext context) {
        // Only drops the map entry; the aggregate state is not recomputed here.
        removeChannel(channel.getChannel(), channel.getId());
    }

    // GETTERS

    public ERegistrationState getState() {
        return mState;
    }

    /**
     * Looks up the channel stored under the default id; returns null both when it does not exist
     * and when it has no state yet.
     */
    public IRegistrationChannelState getChannelState(ERegistrationChannel channel) {
        RegistrationChannelId id = new RegistrationChannelId(channel);
        AbstractRegistrationChannel channelInstance = mChannels.get(id);
        return channelInstance == null ? null : channelInstance.getState();
    }

    public IRegistrationChannelState getChannelState(ERegistrationChannel channel, String channelId) {
        RegistrationChannelId id = new RegistrationChannelId(channel, channelId);
        AbstractRegistrationChannel channelInstance = mChannels.get(id);
        return channelInstance == null ? null : channelInstance.getState();
    }

    /**
     * Distinct states of every channel of one type, e.g. channels in Registered, Registered and
     * Registering give {Registered, Registering}; an empty set means none exist or none has a
     * state.
     */
    public Set<ERegistrationState> getChannelStates(ERegistrationChannel channelType) {

        Set<ERegistrationState> channelStates = new HashSet<>();
        for (AbstractRegistrationChannel currentChannel : mChannels.values()) {
            if (currentChannel.getChannel() == channelType && currentChannel.getState() != null) {
                // Channels with no state yet are skipped, as in updateState.
                channelStates.add(currentChannel.getState().getState());
            }
        }

        return channelStates;
    }

    /**
     * Keyed by type only, so when several channels share a type, only the state the map visits
     * last remains; a channel with no state puts a null value.
     */
    public Map<ERegistrationChannel, IRegistrationChannelState> getChannelStates() {
        Map<ERegistrationChannel, IRegistrationChannelState> channelStates = new EnumMap<>(ERegistrationChannel.class);
        for (AbstractRegistrationChannel channel : mChannels.values()) {
            channelStates.put(channel.getChannel(), channel.getState());
        }
        return channelStates;
    }

    /**
     * Returns the first non-null error in map iteration order, which is unspecified, so with
     * several failing channels any one of them may come back.
     */
    public IRegistrationChannelError getError() {
        for (AbstractRegistrationChannel channel : mChannels.values()) {
            if (channel.getError() != null) {
                return channel.getError();
            }
        }
        return null;
    }

    public IRegistrationChannelError getError(ERegistrationChannel channelType) {
        AbstractRegistrationChannel channel = mChannels.get(new RegistrationChannelId(channelType));
        return channel == null ? null : channel.getError();
    }

    public IRegistrationChannelError getError(ERegistrationChannel channelType, String channelId) {
        AbstractRegistrationChannel channel = mChannels.get(new RegistrationChannelId(channelType, channelId));
        return channel == null ? null : channel.getError();
    }

    public boolean getIsAppInBackground() { return mIsAppInBackground; }

    // METHODS

    private void updateState() {
        // Derives the account state from the channels on every channel state change.
        ERegistrationState newState;

        if (mChannels.isEmpty()) {
            newState = ERegistrationState.Unregistered;
        } else if (mChannels.size() == 1) {
            // A lone channel's state is used as is, including RegistrationFailed or Unregistering;
            // one with no state object yet counts as Unregistered.
            newState = mChannels.values().iterator().next().getState() != null ? mChannels.values().iterator().next().getState().getState() : ERegistrationState.Unregistered;
        } else {

            // Only which states appear matters, not how many; if no channel has a state, the
            // result falls through to Unregistered.
            Set<ERegistrationState> states = EnumSet.noneOf(ERegistrationState.class);
            for (AbstractRegistrationChannel currentChannel : mChannels.values()) {
                if (currentChannel.getState() != null) {
                    states.add(currentChannel.getState().getState());
                }
            }

            // Precedence is Registered, Registering, RegistrationFailed, Unregistering,
            // Unregistered: channels in RegistrationFailed and Registering give Registering, and
            // any Registered channel makes the account Registered.
            if (states.contains(ERegistrationState.Registered)) {
                newState = ERegistrationState.Registered;
            } else if (states.contains(ERegistrationState.Registering)) {
                newState = ERegistrationState.Registering;
            } else if (states.contains(ERegistrationState.RegistrationFailed)) {
                newState = ERegistrationState.RegistrationFailed;
            } else if (states.contains(ERegistrationState.Unregistering)) {
                newState = ERegistrationState.Unregistering;
            } else {
                newState = ERegistrationState.Unregistered;
            }

        }

        // Repeated reports of the same aggregate state do not reach the observer.
        if (!(mState == newState)) {
            mState = newState;
            mObserver.onStateChanged(mState);
        }
    }

    /**
     * Builds a channel for the id's type and id from the current weakly held context, phone and
     * account data; a null from the factory is returned without being stored.
     */
    private AbstractRegistrationChannel createChannelInstance(RegistrationChannelId id) {
        AbstractRegistrationChannel channel = RegistrationChannelFactory.createInstance(id.getChannel(),
                mContextRef.get(), mSipPhoneAndroidRef.get(), mAccountDataRef.get(),
                mRegistrationChannelObserver, id.getId());
        if (channel != null) {
            mChannels.put(id, channel);
        }
        return channel;
    }

    /**
     * Get-or-create: an id already in the map returns the stored instance, otherwise a new one is
     * built; the result is null only when the factory gives null.
     */
    protected AbstractRegistrationChannel getChannel(RegistrationChannelId id) {
        AbstractRegistrationChannel channel = mChannels.get(id);
        if (channel != null) {
            return channel;
        }

        channel = createChannelInstance(id);

        return channel;
    }

    protected AbstractRegistrationChannel getChannel(ERegistrationChannel channelType) {
        return getChannel(new RegistrationChannelId(channelType));
    }

    protected List<AbstractRegistrationChannel> getChannels(ERegistrationChannel channelType) {
        List<AbstractRegistrationChannel> result = new ArrayList<>();
        for (AbstractRegistrationChannel currentChannel : mChannels.values()) {
            if (currentChannel.getChannel() == channelType) {
                result.add(currentChannel);
            }
        }
        return result;
    }

    /**
     * Ids in unspecified map order; the default entry of a type contributes its empty id.
     */
    public List<String> getIdsForChannelType(ERegistrationChannel channelType) {
        List<String> ids = new ArrayList<>();
        for (AbstractRegistrationChannel currentChannel : mChannels.values()) {
            if (currentChannel.getChannel() == channelType) {
                ids.add(currentChannel.getId());
            }
        }
        return ids;
    }

    /**
     * A copy of the keys taken at call time, so callers can iterate it while channels come and go.
     */
    public List<RegistrationChannelId> getChannelIds() {
        return new ArrayList<>(mChannels.keySet());
    }

    protected AbstractRegistrationChannel getChannel(ERegistrationChannel channelType, String id) {
        return getChannel(new RegistrationChannelId(channelType, id));
    }

    /**
     * Tests only the default-id entry; channels created with an explicit id are not seen here.
     */
    protected boolean channelExists(ERegistrationChannel channelType) {
        return mChannels.containsKey(new RegistrationChannelId(channelType));
    }

    protected boolean channelExists(ERegistrationChannel channelType, String id) {
        return mChannels.containsKey(new RegistrationChannelId(channelType, id));
    }

    protected boolean channelExists(RegistrationChannelId id) {
        return mChannels.containsKey(id);
    }

    /**
     * Removes the map entry without the channel's own teardown or a recompute of the aggregate
     * state.
     */
    protected void removeChannel(ERegistrationChannel channelType) {
        mChannels.remove(new RegistrationChannelId(channelType));
    }

    protected void removeChannel(ERegistrationChannel channelType, String id) {
        mChannels.remove(new RegistrationChannelId(channelType, id));
    }

    protected void removeChannel(RegistrationChannelId id) {
        mChannels.remove(id);
    }

    // DATA

    public Map<ERegistrationChannelData, Object> getChannelData(ERegistrationChannel channelType) {
        // A missing channel yields a fresh empty EnumMap instead of null; a present one returns
        // its own getData() result.
        AbstractRegistrationChannel channel = mChannels.get(new RegistrationChannelId(channelType));
        if (channel == null) {
            return new EnumMap<>(ERegistrationChannelData.class);
        } else {
            return channel.getData();
        }
    }

    public Map<ERegistrationChannelData, Object> getChannelData(ERegistrationChannel channelType, String id) {
        AbstractRegistrationChannel channel = mChannels.get(new RegistrationChannelId(channelType, id));
        if (channel == null) {
            return new EnumMap<>(ERegistrationChannelData.class);
        } else {
            return channel.getData();
        }
    }

    // EVENTS

    public RegistrationRequestContext onCreate() {
        // Base event methods only build a context tagged with their origin; subclasses call super
        // to get it, then act on their channels.
        return new RegistrationRequestContext(RegistrationRequestContext.EOrigin.OnCreate);
    }

    /**
     * While this returns true, onUpdate and onSettingsChanged queue their changes instead of
     * rebuilding channels.
     */
    public abstract boolean haveCall();

    /**
     * Rebuilds each channel that has a state and whose getAccountSettings() shares at least one
     * changed setting; channels sharing none are left alone. The rebuilt channel registers again
     * only if the account is Enabled, otherwise it is recreated but stays unregistered.
     */
    public RegistrationRequestContext onUpdate(Set<EAccountSetting> modifiedAccountSettings) {
        RegistrationRequestContext context = new RegistrationRequestContext(RegistrationRequestContext.EOrigin.OnUpdate);
        if (haveCall())
            mPendingChangedAccountSettings.addAll(modifiedAccountSettings);
        else {
            for (AbstractRegistrationChannel currentChannel : mChannels.values()) {
                if (currentChannel.getState() != null) {
                    if (!SetUtils.intersection(modifiedAccountSettings, currentChannel.getAccountSettings()).isEmpty()) {
                        if (mAccountDataRef.get().getBool(EAccountSetting.Enabled)) {
                            currentChannel.unregister(context);
                            currentChannel.delete(context);
                            currentChannel.create(context);
                            currentChannel.register(context);
                        } else {
                            currentChannel.delete(context);
                            currentChannel.create(context);
                        }
                    }
                }
            }
        }
        return context;
    }

    /**
     * Same flow as onUpdate, but matched against each channel's global settings and queued in
     * mPendingChangedSettings.
     */
    public RegistrationRequestContext onSettingsChanged(Set<ESetting> modifiedGlobalSettings) {
        RegistrationRequestContext context = new RegistrationRequestContext(RegistrationRequestContext.EOrigin.OnSettingsChanged);
        if (haveCall())
            mPendingChangedSettings.addAll(modifiedGlobalSettings);
        else {
            for (AbstractRegistrationChannel currentChannel : mChannels.values()) {
                if (currentChannel.getState() != null) {
                    if (!SetUtils.intersection(modifiedGlobalSettings, currentChannel.getGlobalSettings()).isEmpty()) {
                        if (mAccountDataRef.get().getBool(EAccountSetting.Enabled)) {
                            currentChannel.unregister(context);
                            currentChannel.delete(context);
                            currentChannel.create(context);
                            currentChannel.register(context);
                        } else {
                            currentChannel.delete(context);
                            currentChannel.create(context);
                        }
                    }
                }
            }
        }
        return context;
    }

    /**
     * Replays queued changes once calls are over, account settings before global ones; each set is
     * cleared after its replay.
     */
    protected void onAllCallsEnded() {

        if (!mPendingChangedAccountSettings.isEmpty()) {
            onUpdate(mPendingChangedAccountSettings);
            mPendingChangedAccountSettings.clear();
        }
        if (!mPendingChangedSettings.isEmpty()) {
            onSettingsChanged(mPendingChangedSettings);
            mPendingChangedSettings.clear();
        }
    }

    protected void onAllCallsEndedForChannel(RegistrationChannelId registrationChannelId) { }

    public RegistrationRequestContext onEnable() {
        return new RegistrationRequestContext(RegistrationRequestContext.EOrigin.OnEnable);
    }

    public RegistrationRequestContext onDisable() {
        return new RegistrationRequestContext(RegistrationRequestContext.EOrigin.OnDisable);
    }

    public RegistrationRequestContext onDelete() {
        return new RegistrationRequestContext(RegistrationRequestContext.EOrigin.OnDelete);
    }

    public RegistrationRequestContext onShutdown() {
        return new RegistrationRequestContext(RegistrationRequestContext.EOrigin.OnShutdown);
    }

    protected RegistrationRequestContext onBackground() { return new RegistrationRequestContext(RegistrationRequestContext.EOrigin.OnBackground); }

    /**
     * The flag is set before onBackground runs, so an override already sees it through
     * getIsAppInBackground.
     */
    public final void onAppInBackground() { mIsAppInBackground = true; onBackground(); }

    protected RegistrationRequestContext onForeground() { return new RegistrationRequestContext(RegistrationRequestContext.EOrigin.OnForeground); }

    public final void onAppInForeground() { mIsAppInBackground = false; onForeground(); }

    /**
     * Runs foreground handling without clearing mIsAppInBackground.
     */
    public final void onForceForeground() { onForeground(); }

    public RegistrationRequestContext onPushMessage(Bundle payload) {
        return new RegistrationRequestContext(RegistrationRequestContext.EOrigin.OnPushMessage);
    }

    /**
     * Does nothing here, so the listener gets no callback unless a subclass overrides it.
     */
    public void initiatePushTest(IPushTestListener listener) {};

    public abstract boolean isReadyToShutdown();

    // TYPES

    public static class RegistrationChannelId {

        private ERegistrationChannel mChannel;
        private String mId;

        /**
         * Uses an empty id, the key behind single-argument lookups such as getChannel(type).
         */
        RegistrationChannelId(ERegistrationChannel channel) {
            this(channel, "");
        }

        public RegistrationChannelId(ERegistrationChannel channel, String id) {
            mChannel = channel;
            mId = id;
        }

        public ERegistrationChannel getChannel() { return mChannel; }
        public String getId() { return mId; }

        @Override
        public boolean equals(Object obj) {
            // Types compare by identity and ids by string equality, matching hashCode, so
            // (RemoteSync, "a") built twice finds the same map entry.
            return obj instanceof RegistrationChannelId && mChannel == ((RegistrationChannelId) obj).mChannel && mId.equals(((RegistrationChannelId) obj).mId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(mChannel, mId);
        }

        @Override
        public String toString() {
            // Gives the type name alone for an empty id, else type#id, e.g. RemoteSync#a.
            return mChannel.name() + (TextUtils.isEmpty(mId) ? "" : "#" + mId);
        }
    }

    protected interface IChannelStateMonitor {
        boolean onChannelStateChanged(AbstractRegistrationChannel channel);
    }


}
