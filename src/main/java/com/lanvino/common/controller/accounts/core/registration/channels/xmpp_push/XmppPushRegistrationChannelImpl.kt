/*
 * Runs push-notification registration for one account through the cloud services XMPP agent as a
 * small state machine. registerAction checks the ImPresence setting, connects to cloud services
 * and then waits twice: once for the cloud connection and once for the endpoint id. Each wait
 * either passes at once or resumes when an observer callback queues a StateChange that
 * stateChangeAction handles. With both present, it creates or reuses a push device handle and
 * registers it against the account's stored cloud account handle. Unregistration waits only for
 * the connection, stateChangeTimeout turns the waiting states into final ones, and the paths that
 * end a registration or unregistration detach the observer again.
 */
package com.lanvino.common.controller.accounts.core.registration.channels.xmpp_push

import android.content.Context
import com.lanvino.common.R
import com.lanvino.common.controller.accounts.core.AccountData
import com.lanvino.common.controller.accounts.core.cloudconnector.CloudServicesManager
import com.lanvino.common.controller.accounts.core.cloudconnector.CloudServicesManager.ICloudServicesObserver
import com.lanvino.common.controller.accounts.core.registration.RegistrationRequestContext
import com.lanvino.common.controller.accounts.core.registration.RegistrationRequestContext.Origin
import com.lanvino.common.controller.accounts.core.registration.actions.ERegistrationAction
import com.lanvino.common.controller.accounts.core.registration.actions.RegistrationAction
import com.lanvino.common.controller.accounts.core.registration.channels.AbstractRegistrationChannel
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannel
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelObserver
import com.lanvino.common.controller.accounts.core.registration.channels.RegistrationChannelError
import com.lanvino.common.controller.accounts.core.utils.AccountsLog
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.rendator.sdk.android.SipPhoneAndroid
import java.util.EnumSet

class XmppPushRegistrationChannelImpl(
    private val context: Context,
    sipPhoneAndroid: SipPhoneAndroid,
    accountData: AccountData,
    observer: IRegistrationChannelObserver,
    id: String,
    private val mSettings: ISettingsReader<ESetting>,
    private val cloudServicesManager: CloudServicesManager) :
    AbstractRegistrationChannel(context, sipPhoneAndroid, accountData, observer, id)
{
    companion object {
        private const val TAG = "XmppPushRegistrationChannelImpl"

        /**
         * ImPresence is the only global setting this channel reads, in registerAction.
         * getGlobalSettings hands out this same shared set.
         */
        val globalSettingsSet: Set<ESetting> = EnumSet.of(ESetting.ImPresence)
    }

    /**
     * Dereferences the base class's weak reference with !!, so any use after the AccountData is
     * gone throws instead of returning null.
     */
    private val accountData: AccountData
        get() = mAccountDataRef.get()!!

    /**
     * Stays null until the first cloudAvailableRegistrationStep creates it. Later registrations
     * reuse it, and unregistration passes it on without clearing it.
     */
    private var xmppPushRegistrationHandle: Long? = null

    /**
     * None of the callbacks changes state itself. Each wraps its event in a StateChange with
     * origin "CloudServicesCallback" and queues it on mRegistrationThread. stateChangeAction then
     * acts only when the current state is waiting for that event, so stray or repeated callbacks
     * do nothing.
     */
    private val cloudServicesObserver: ICloudServicesObserver = object : ICloudServicesObserver {
        override fun onConnected() {
            AccountsLog.d(TAG, "onConnected")
            mRegistrationThread.put(StateChange.CloudConnected(RegistrationRequestContext(Origin("CloudServicesCallback"))))
        }

        override fun onConnectionFailure() {
            AccountsLog.d(TAG, "onConnectionFailure")
            mRegistrationThread.put(StateChange.CloudConnectionFailed(RegistrationRequestContext(Origin("CloudServicesCallback"))))
        }

        override fun endpointIdArrived() {
            AccountsLog.d(TAG, "endpointIdArrived")
            mRegistrationThread.put(StateChange.EndpointIdArrived(RegistrationRequestContext(Origin("CloudServicesCallback"))))
        }
    }

    init {
        // Setting a state here means typedState's cast and createAction's null check both hold
        // from construction on.
        mState = EXmppPushRegistrationState.Unregistered
    }

    // IRegistrationChannel
    override fun getChannel(): ERegistrationChannel {
        return ERegistrationChannel.XmppPush
    }

    override fun getAccountSettings(): Set<EAccountSetting> {
        return EnumSet.of(
            EAccountSetting.UsePushNotifications,
            EAccountSetting.XmppPushAccountHandle)
    }

    override fun getGlobalSettings(): Set<ESetting> {
        return globalSettingsSet
    }

    @Throws(InterruptedException::class)
    override fun createAction(action: RegistrationAction) {
        if(mState != null) {
            notifyStateChange(action.getRequestContext())
        }
    }

    @Throws(InterruptedException::class)
    override fun registerAction(action: RegistrationAction) {
        // With IM presence off, registration ends at once as Unregistered. The error is tagged
        // with the Xmpp channel and code -1, not built by channelError. The observer is never
        // attached on this path.
        if(!mSettings.getBool(ESetting.ImPresence)) {
            setState(
                EXmppPushRegistrationState.Unregistered,
                RegistrationChannelError(
                    ERegistrationChannel.Xmpp,
                    -1,
                    context.getString(R.string.tIMDisabled)),
                action.requestContext)
            return
        }

        // The observer is attached before isConnected is read, so a connection that completes
        // after the check still produces a CloudConnected event for the waiting state.
        cloudServicesManager.attachWeakObserverAndConnect(cloudServicesObserver)

        if(!cloudServicesManager.isConnected) {
            AccountsLog.d(TAG, "Waiting for cloud.")
            setState(
                EXmppPushRegistrationState.RegisteringWaitingOnCloudConnector,
                null,
                action.requestContext)
            return
        }

        cloudAvailableRegistrationStep(action.requestContext)
    }

    @Throws(InterruptedException::class)
    private fun cloudAvailableRegistrationStep(requestContext: RegistrationRequestContext) {
        // The handle is created only once, and this needs pushNotificationAuthToken to be non-null
        // at this point. If no xmppAgentManager exists, the handle stays null.
        if(xmppPushRegistrationHandle == null) {
            AccountsLog.d(TAG, "Creating xmppPushRegistrationHandle. Account: " + accountData.identifier)
            val xmppAgentManager = cloudServicesManager.xmppAgentManager
            if (xmppAgentManager != null) {
                xmppPushRegistrationHandle = xmppAgentManager.CreatePushNotificationDevice(cloudServicesManager.pushNotificationAuthToken!!)
            } else {
                CrashInDebug.with(TAG, "No xmppAgentManager.")
            }
        }

        // The endpoint id can arrive after the connection. In that case the endpointIdArrived
        // callback resumes from RegisteringWaitingOnEndpointId through stateChangeAction.
        if(cloudServicesManager.endpointId == null) {
            AccountsLog.d(TAG, "Waiting for endpoint id. " + accountData.identifier)
            setState(
                EXmppPushRegistrationState.RegisteringWaitingOnEndpointId,
                null,
                requestContext)
            return
        }

        endpointIdAvailableRegistrationStep(requestContext)
    }

    @Throws(InterruptedException::class)
    private fun endpointIdAvailableRegistrationStep(requestContext: RegistrationRequestContext) {
        val cloudAccountHandle = accountData.getInt(EAccountSetting.XmppPushAccountHandle)
        // -1 means no cloud account handle is stored for this account. The registration then
        // ends in RegistrationFailed right away.
        if(cloudAccountHandle == -1) {
            AccountsLog.d(TAG, "Cloud account was never created. Account: " + accountData.identifier)
            setState(EXmppPushRegistrationState.RegistrationFailed,
                     channelError(context.getString(R.string.tXmppPushCloudFailure)),
                     requestContext)
            // The failure ends the registration, so the observer is no longer needed.
            cloudServicesManager.detachWeakObserver(cloudServicesObserver)
            return
        }

        AccountsLog.d(TAG, "Registering for push notifications. " + accountData.identifier)
        val xmppAgentManager = cloudServicesManager.xmppAgentManager
        if (xmppAgentManager != null) {
            xmppAgentManager.RegisterForPushNotifications(xmppPushRegistrationHandle!!,
                                                          cloudAccountHandle,
                                                          cloudServicesManager.endpointId,
                                                          "")
        } else {
            CrashInDebug.with(TAG, "No xmppAgentManager.")
        }

        setState(
            EXmppPushRegistrationState.Registered,
            null,
            requestContext)

        // The observer is detached only after the state is Registered. Callbacks queued before
        // this point then find no waiting state and are ignored.
        cloudServicesManager.detachWeakObserver(cloudServicesObserver)
    }

    @Throws(InterruptedException::class)
    override fun unregisterAction(action: RegistrationAction) {
        // Unlike registration, this always enters the waiting state before checking the
        // connection. cloudAvailableUnregistrationStep therefore always starts from
        // UnregisteringWaitingOnCloudConnector, whether it is called directly or after a
        // CloudConnected event.
        cloudServicesManager.attachWeakObserverAndConnect(cloudServicesObserver)

        setState(
            EXmppPushRegistrationState.UnregisteringWaitingOnCloudConnector,
            null,
            action.requestContext)

        if(!cloudServicesManager.isConnected) {
            return
        }

        cloudAvailableUnregistrationStep(action.requestContext)
    }

    @Throws(InterruptedException::class)
    private fun cloudAvailableUnregistrationStep(requestContext: RegistrationRequestContext) {
        // Without a handle, nothing was registered by this instance. The step logs an error and
        // still ends in Unregistered.
        if(xmppPushRegistrationHandle != null) {
            AccountsLog.d(TAG, "Unregistering push notifications. Account: " + accountData.identifier)
            val xmppAgentManager = cloudServicesManager.xmppAgentManager
            if (xmppAgentManager != null) {
                xmppAgentManager.UnregisterForPushNotifications(xmppPushRegistrationHandle!!)
            } else {
                CrashInDebug.with(TAG, "No xmppAgentManager.")
            }
            AccountsLog.d(TAG, "Unregistered push notifications. Account: " + accountData.identifier)
        } else {
            Log.e(TAG, "xmppPushRegistrationHandle does not exist.")
        }

        setState(
            EXmppPushRegistrationState.Unregistered,
            null,
            requestContext)

        cloudServicesManager.detachWeakObserver(cloudServicesObserver)
    }

    @Throws(InterruptedException::class)
    override fun deleteAction(action: RegistrationAction) {}

    @Throws(InterruptedException::class)
    override fun destroyAction(action: RegistrationAction) {
        // The state is set to Unregistered before the base class destroys the channel. The cloud
        // observer is not detached here.
        setState(EXmppPushRegistrationState.Unregistered, null, action.requestContext)
        super.destroyAction(action)
    }

    @Throws(InterruptedException::class)
    override fun stateChangeAction(action: RegistrationAction) {
        // Only StateChange instances carry ERegistrationAction.StateChange in this file, so the
        // cast relies on only those reaching this method.
        val stateChangeAction: StateChange = action as StateChange
        when (stateChangeAction) {
            is StateChange.CloudConnected -> {
                // The two checks run one after the other. The registration step can only leave
                // RegisteringWaitingOnEndpointId, Registered or RegistrationFailed, so the second
                // check cannot also match. For example, CloudConnected in
                // RegisteringWaitingOnCloudConnector with no endpoint id yet ends in
                // RegisteringWaitingOnEndpointId and stops there.
                if (typedState == EXmppPushRegistrationState.RegisteringWaitingOnCloudConnector) {
                    cloudAvailableRegistrationStep(stateChangeAction.requestContext)
                }

                if (typedState == EXmppPushRegistrationState.UnregisteringWaitingOnCloudConnector) {
                    cloudAvailableUnregistrationStep(stateChangeAction.requestContext)
                }
            }
            is StateChange.CloudConnectionFailed -> {
                if (typedState == EXmppPushRegistrationState.RegisteringWaitingOnCloudConnector) {
                    setState(EXmppPushRegistrationState.RegistrationFailed,
                             channelError(context.getString(R.string.tXmppPushCloudFailure)),
                             stateChangeAction.requestContext)

                    cloudServicesManager.detachWeakObserver(cloudServicesObserver)
                }

                if (typedState == EXmppPushRegistrationState.UnregisteringWaitingOnCloudConnector) {
                    // A failed connection while unregistering still ends as Unregistered, but it
                    // carries the cloud failure error, unlike the timeout path, which passes null.
                    setState(EXmppPushRegistrationState.Unregistered,
                             channelError(context.getString(R.string.tXmppPushCloudFailure)),
                             stateChangeAction.requestContext)

                    cloudServicesManager.detachWeakObserver(cloudServicesObserver)
                }
            }
            is StateChange.EndpointIdArrived -> {
                // An endpoint id that arrives while still waiting for the connection is ignored
                // here. That is harmless, because cloudAvailableRegistrationStep reads
                // cloudServicesManager.endpointId directly.
                if (typedState == EXmppPushRegistrationState.RegisteringWaitingOnEndpointId) {
                    endpointIdAvailableRegistrationStep(stateChangeAction.requestContext)
                }
            }
        }
    }

    @Throws(InterruptedException::class)
    override fun stateChangeTimeout() {
        when (this.typedState) {
            // A timeout in a final state leaves it unchanged.
            EXmppPushRegistrationState.Registered,
            EXmppPushRegistrationState.Unregistered,
            EXmppPushRegistrationState.RegistrationFailed -> {}
            EXmppPushRegistrationState.RegisteringWaitingOnCloudConnector -> {
                setState(EXmppPushRegistrationState.RegistrationFailed,
                         channelError(context.getString(R.string.tXmppPushCloudFailure)),
                         RegistrationRequestContext(Origin("StateChangeTimeout")))
                cloudServicesManager.detachWeakObserver(cloudServicesObserver)
            }
            // A missing endpoint id ends the registration with the same cloud failure error as a
            // missing connection.
            EXmppPushRegistrationState.RegisteringWaitingOnEndpointId -> {
                AccountsLog.e(TAG, "Endpoint has not arrived.")
                setState(EXmppPushRegistrationState.RegistrationFailed,
                         channelError(context.getString(R.string.tXmppPushCloudFailure)),
                         RegistrationRequestContext(Origin("StateChangeTimeout")))
                cloudServicesManager.detachWeakObserver(cloudServicesObserver)
            }
            // A timed-out unregistration is reported as Unregistered with no error, and the
            // cloud-side unregister call is skipped.
            EXmppPushRegistrationState.UnregisteringWaitingOnCloudConnector -> {
                setState(EXmppPushRegistrationState.Unregistered,
                         null,
                         RegistrationRequestContext(Origin("StateChangeTimeout")))
                cloudServicesManager.detachWeakObserver(cloudServicesObserver)
            }
        }
    }

    private val typedState: EXmppPushRegistrationState
        get() = state as EXmppPushRegistrationState

    private fun channelError(error: String): RegistrationChannelError {
        // Errors built here carry this channel and code 1. That separates them from the -1
        // ImPresence error, which is tagged with the Xmpp channel instead.
        return RegistrationChannelError(channel, 1, error)
    }

    /**
     * Because the class is sealed, the when in stateChangeAction covers every subtype. Its three
     * subclasses match the three observer callbacks one to one.
     */
    private sealed class StateChange(requestContext: RegistrationRequestContext): RegistrationAction(ERegistrationAction.StateChange, requestContext) {
        class CloudConnected(requestContext: RegistrationRequestContext) : StateChange(requestContext)
        class CloudConnectionFailed(requestContext: RegistrationRequestContext) : StateChange(requestContext)
        class EndpointIdArrived(requestContext: RegistrationRequestContext) : StateChange(requestContext)
    }
}
