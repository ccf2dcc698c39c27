/*
 * Manages the single RemoteSync channel of an account, under the default id. Lifecycle events
 * create, register, unregister and destroy that channel, and every event from the network state
 * receiver rebuilds it. Because haveCall always returns false, setting changes are applied at once
 * rather than queued, and isReadyToShutdown never holds up shutdown.
 */
package com.lanvino.common.controller.accounts.core.registration;

import android.content.Context;

import com.lanvino.common.controller.accounts.core.AccountData;
import com.lanvino.common.controller.accounts.core.registration.channels.AbstractRegistrationChannel;
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannel;
import com.lanvino.common.controller.accounts.core.utils.AccountsLog;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.network.NetworkStateReceiver;
import com.rendator.sdk.android.SipPhoneAndroid;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class RemoteSyncRegistrationManager extends AbstractRegistrationManager {

    private final static String TAG = "RemoteSyncRegistrationManager";

    private NetworkStateReceiver mNetworkStateReceiver;
    /**
     * Must be disposed before teardown; otherwise a later network event would call getChannel and
     * bring up a new channel after delete.
     */
    private Disposable networkDisposable;

    public RemoteSyncRegistrationManager(Context context, SipPhoneAndroid sipPhoneAndroid, IRegistrationManagerObserver observer, AccountData accountData, boolean isAppInBackground, NetworkStateReceiver networkStateReceiver) {
        super(context, sipPhoneAndroid, observer, accountData, isAppInBackground);
        this.mNetworkStateReceiver = networkStateReceiver;

        // Network events are observed on the main thread. The subscription is kept in
        // networkDisposable and is disposed on delete or shutdown.
        networkDisposable = mNetworkStateReceiver.getNetworkEventFlowable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(changed -> {
                    handleConnectionTypeChange();
                });
    }


    @Override
    protected void onChannelStateChanged(AbstractRegistrationChannel channel, RegistrationRequestContext context) {
        // Dereferences the account data, the channel's state and the context's origin, so none of
        // them may be null here.
        AccountsLog.d(TAG, "123qwe onChannelStateChanged - account: " + mAccountDataRef.get().getStr(EAccountSetting.AccountName) +
                " - channel: " + channel.getChannel().name() + " - state: " + channel.getState().getName() + " - origin: " + context.getOrigin().getName());
        super.onChannelStateChanged(channel, context);
    }

    // EVENTS

    @Override
    public RegistrationRequestContext onCreate() {
        RegistrationRequestContext context = super.onCreate();
        // The channel is always created, but registered only when the account is enabled.
        getChannel(ERegistrationChannel.RemoteSync).create(context);
        if (mAccountDataRef.get().getBool(EAccountSetting.Enabled)) {
            getChannel(ERegistrationChannel.RemoteSync).register(context);
        }
        return context;
    }

    @Override
    public RegistrationRequestContext onEnable() {
        RegistrationRequestContext context = super.onEnable();
        // Registers only if the Enabled setting is already true; otherwise it just returns the
        // context.
        if (mAccountDataRef.get().getBool(EAccountSetting.Enabled)) {
            getChannel(ERegistrationChannel.RemoteSync).register(context);
        }
        return context;
    }

    @Override
    public RegistrationRequestContext onDisable() {
        RegistrationRequestContext context = super.onDisable();
        // Unregisters but keeps the channel, so a later onEnable can register it again.
        getChannel(ERegistrationChannel.RemoteSync).unregister(context);
        return context;
    }

    @Override
    public RegistrationRequestContext onDelete() {
        // Disposing first keeps network events from rebuilding the channel during teardown.
        networkDisposable.dispose();
        RegistrationRequestContext context = super.onDelete();
        getChannel(ERegistrationChannel.RemoteSync).unregister(context);
        // getChannel creates a channel if none is stored, so this unregister and destroy sequence
        // runs even when the channel was already removed.
        getChannel(ERegistrationChannel.RemoteSync).destroy(context);
        return context;
    }

    @Override
    public RegistrationRequestContext onShutdown() {
        // Same teardown order as onDelete.
        networkDisposable.dispose();
        RegistrationRequestContext context = super.onShutdown();
        getChannel(ERegistrationChannel.RemoteSync).unregister(context);
        getChannel(ERegistrationChannel.RemoteSync).destroy(context);
        return context;
    }

    // METHODS

    private void handleConnectionTypeChange() {
        RegistrationRequestContext context = new RegistrationRequestContext(RegistrationRequestContext.EOrigin.OnNetworkChanged);
        // If the channel was destroyed earlier, getChannel creates a new one here.
        AbstractRegistrationChannel remoteSyncChannel = getChannel(ERegistrationChannel.RemoteSync);
        // An enabled account gets a full unregister, delete, create, register cycle on each
        // network change; a disabled one is rebuilt but stays unregistered.
        if (mAccountDataRef.get().getBool(EAccountSetting.Enabled)) {
            remoteSyncChannel.unregister(context);
            remoteSyncChannel.delete(context);
            remoteSyncChannel.create(context);
            remoteSyncChannel.register(context);
        } else {
            remoteSyncChannel.delete(context);
            remoteSyncChannel.create(context);
        }
    }

    @Override
    public boolean haveCall() { return false; }

    @Override
    public boolean isReadyToShutdown() { return true; }
}
