/*
 * Runs a remote sync registration channel through Disconnected, Connecting, Connected and
 * ConnectionFailed on top of AbstractRegistrationChannel. registerAction checks the feature flag
 * and the Wi-Fi-only rule, sets Connecting, starts SmsSyncModule and subscribes to its state
 * stream. Each emitted state is wrapped as a StateChange.ConnectionStatus action and passed to
 * putOnThread; stateChangeAction then turns it into a channel state. Logout and delete reset the
 * channel to Disconnected, and destroy tears down the base class before the module.
 */
package com.lanvino.common.controller.accounts.core.registration.channels.remote_sync

import android.content.Context
import com.lanvino.common.R
import com.lanvino.common.controller.accounts.core.AccountData
import com.lanvino.common.controller.accounts.core.registration.RegistrationRequestContext
import com.lanvino.common.controller.accounts.core.registration.actions.ERegistrationAction
import com.lanvino.common.controller.accounts.core.registration.actions.RegistrationAction
import com.lanvino.common.controller.accounts.core.registration.channels.AbstractRegistrationChannel
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannel
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelError
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelObserver
import com.lanvino.common.controller.accounts.core.registration.channels.RegistrationChannelError
import com.lanvino.common.controller.accounts.core.utils.AccountsLog
import com.lanvino.common.controller.im.ImData
import com.lanvino.common.controller.im.remotestorage.smssync.SmsSyncModule
import com.lanvino.common.controller.remotesync.ERemoteSyncState
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.kotlin.ensure
import com.lanvino.common.network.NetworkStateReceiver
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.rendator.sdk.android.SipPhoneAndroid
import io.reactivex.disposables.Disposable
import java.util.EnumSet

class RemoteSyncRegistrationChannelImpl(
        context: Context,
        private val sipPhoneAndroid: SipPhoneAndroid,
        private val accountData: AccountData,
        observer: IRegistrationChannelObserver,
        id: String,
        private val settings: ISettingsReader<ESetting>,
        private val networkStateReceiver: NetworkStateReceiver,
        imData: ImData
) : AbstractRegistrationChannel(context, sipPhoneAndroid, accountData, observer, id) {
    /**
     * registerAction disposes any earlier subscription before it subscribes again, so repeated
     * logins do not stack observers on smsModule.state.
     */
    private var mRemoteSyncDisposable: Disposable? = null

    /**
     * The !! makes this throw when mContextRef no longer yields a context.
     */
    private val context: Context
        get() = mContextRef.get()!!

    /**
     * Sets the initial Disconnected state, so the cast in getTypedState holds from construction
     * on.
     */
    init {
        mState = ERemoteSyncRegistrationState.Disconnected
    }

    /**
     * Built during construction, so the context getter runs here and mContextRef must already hold
     * a live context.
     */
    private val smsModule = SmsSyncModule(settings, accountData, sipPhoneAndroid, imData, context)

    override fun getChannel(): ERegistrationChannel =
        ERegistrationChannel.RemoteSync

    override fun getAccountSettings(): Set<EAccountSetting> =
        EnumSet.of(
                EAccountSetting.RemoteSyncPassword,
                EAccountSetting.RemoteSyncEnabled,
                EAccountSetting.RemoteSyncSupported,
                EAccountSetting.RemoteSyncServer,
                EAccountSetting.Disable3gCallAcc,
                EAccountSetting.UserName
        )

    /**
     * Returns the companion's shared set, the same instance that globalSettings exposes.
     */
    override fun getGlobalSettings(): Set<ESetting> =
        GlobalSettings

    /**
     * Component opened/started.
     *
     */
    override fun createAction(action: RegistrationAction) {
        AccountsLog.d(TAG, "createAction - origin: ${action.requestContext.origin.name}")
    }

    /**
     * Component closed/stopped.
     *
     */
    override fun deleteAction(action: RegistrationAction) {
        AccountsLog.d(TAG, "deleteAction - origin: ${action.requestContext.origin.name}")
        // Only the channel state is reset here; smsModule is not disconnected by this action.
        setTypedState(ERemoteSyncRegistrationState.Disconnected, requestContext = action.requestContext)
    }

    /**
     * Login action.
     *
     */
    override fun registerAction(action: RegistrationAction) {
        AccountsLog.d(TAG, "registerAction - origin: ${action.requestContext.origin.name}")

        // When the feature flag is off, the login is reported and ignored, and the state is left
        // unchanged.
        if (!settings.getBool(ESetting.FeatureRemoteSync)) {
            CrashInDebug.with(TAG, "Feature is turned off.")
            return
        }

        // With Wi-Fi-only registration on, any active network type other than WIFI fails at once
        // with error code 17, and no connect is attempted.
        if (settings.getBool(ESetting.FeatureWifiOnlyRegistration) &&
                networkStateReceiver.activeNetworkEvent.networkType != NetworkStateReceiver.ENetworkType.WIFI) {
            val error = RegistrationChannelError(ERegistrationChannel.RemoteSync, 17, context.getString(R.string.tNotConnectedToWiFi))
            setTypedState(ERemoteSyncRegistrationState.ConnectionFailed, error, action.requestContext)
            return
        }

        // State becomes Connecting before the module starts. If it is still Connecting when
        // stateChangeTimeout fires, the channel moves to ConnectionFailed.
        setTypedState(ERemoteSyncRegistrationState.Connecting, requestContext = action.requestContext)

        smsModule.connect()

        mRemoteSyncDisposable?.dispose()
        // Emissions are not applied in the subscriber. Each one is wrapped with its own "Remote
        // sync observable" origin and handed to putOnThread. Stream errors are only reported
        // through CrashInDebug.
        mRemoteSyncDisposable = smsModule.state.subscribe({ connState ->
            Log.d(TAG, "onconnectionstate: $connState")
            putOnThread(StateChange.ConnectionStatus(connState, RegistrationRequestContext(RegistrationRequestContext.Origin("Remote sync observable"))))
        }, { error -> CrashInDebug.with(TAG, error) })
    }

    /**
     * Logout action.
     *
     */
    override fun unregisterAction(action: RegistrationAction) {
        AccountsLog.d(TAG, "unregisterAction - origin: ${action.requestContext.origin.name}")

        // Disconnected is set before the feature check, so logout resets the state even when the
        // feature is off. Only the disconnect call depends on the flag.
        setTypedState(ERemoteSyncRegistrationState.Disconnected, requestContext = action.requestContext)

        if (!settings.getBool(ESetting.FeatureRemoteSync)) {
            return
        }

        AccountsLog.d(TAG, "Disconnecting.")
        smsModule.disconnect()
    }

    override fun stateChangeAction(action: RegistrationAction) {
        // The cast throws for any action other than ConnectionStatus. This private class is
        // created only by registerAction's subscriber.
        action as StateChange.ConnectionStatus
        AccountsLog.d(TAG, "stateChangeAction - origin: ${action.requestContext.origin.name}")
        setTypedState(mapSdkConnectionStateToChannelState(action.msg), requestContext = action.requestContext)
    }

    override fun stateChangeTimeout() {
        AccountsLog.d(TAG, "stateChangeTimeout")

        // Only Connecting can time out, and it becomes ConnectionFailed with error code 1. Every
        // other state is reported as an unexpected call and keeps its value.
        when (getTypedState()) {
            ERemoteSyncRegistrationState.Connecting ->
                setTypedState(ERemoteSyncRegistrationState.ConnectionFailed, RegistrationChannelError(channel, 1, "Internal timeout, register is taking too long.")
                        , RegistrationRequestContext(RegistrationRequestContext.Origin("StateChangeTimeout")))
            ERemoteSyncRegistrationState.ConnectionFailed, ERemoteSyncRegistrationState.Connected,
                    ERemoteSyncRegistrationState.Disconnected ->
                CrashInDebug.with(TAG, "Unexpected call. State: ${getTypedState()}")
        }.ensure
    }

    /**
     * The cast is unchecked and relies on every stored state being an
     * ERemoteSyncRegistrationState, as init and setTypedState ensure.
     */
    private fun getTypedState(): ERemoteSyncRegistrationState {
        return this@RemoteSyncRegistrationChannelImpl.getState() as ERemoteSyncRegistrationState
    }

    /**
     * Logs both the old and the new state before delegating to the base class. error stays null
     * for transitions that are not failures.
     */
    private fun setTypedState(state: ERemoteSyncRegistrationState, error: IRegistrationChannelError? = null, requestContext: RegistrationRequestContext) {
        AccountsLog.d(TAG, "New state: $state, current state: ${getState()}")
        setState(state, error, requestContext)
    }

    /**
     * Base teardown runs first, then the SMS sync module is destroyed.
     */
    override fun destroy(requestContext: RegistrationRequestContext) {
        super.destroy(requestContext)

        smsModule.destroy()
    }

    companion object {
        private const val TAG = "RemoteSyncRegistrationChannelImpl"

        /**
         * Gives access to the same set without needing an instance.
         */
        val globalSettings: Set<ESetting>
            get() = GlobalSettings

        private val GlobalSettings = EnumSet.of(
                ESetting.FeatureRemoteSync,
                ESetting.Allow3gCall,
                ESetting.ImPresence
        )
    }

    /**
     * Lets SDK connection states travel through the RegistrationAction machinery under the
     * StateChange action kind.
     */
    private sealed class StateChange(requestContext: RegistrationRequestContext) : RegistrationAction(ERegistrationAction.StateChange, requestContext) {
        class ConnectionStatus(val msg: ERemoteSyncState, requestContext: RegistrationRequestContext) : StateChange(requestContext)
    }
}
