/*
 * Picks which XMPP registration channels an account uses and drives them through create, register,
 * unregister, delete and destroy as account and app lifecycle events arrive. Each override first
 * calls the base hook to get a RegistrationRequestContext, queues channel actions on that same
 * context, and returns it. With the account setting UsePushNotifications on, two channels exist:
 * XmppProxy is registered while the app is in the foreground and XmppPush while it is in the
 * background. With it off, a single Xmpp channel is used. Every register call is gated by the
 * account's Enabled setting, and isReadyToShutdown reads channel states to report when shutdown
 * work has settled.
 */
package com.lanvino.common.controller.accounts.core.registration

import android.content.Context

import com.lanvino.common.controller.accounts.core.AccountData
import com.lanvino.common.controller.accounts.core.registration.channels.AbstractRegistrationChannel
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannel
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState
import com.lanvino.common.controller.accounts.core.registration.channels.xmpp.EXmppRegistrationState
import com.lanvino.common.controller.accounts.core.registration.channels.xmpp_jsonproxy.EXmppProxyRegistrationState
import com.lanvino.common.controller.accounts.core.registration.channels.xmpp_jsonproxy.XmppProxyAccounts
import com.lanvino.common.controller.accounts.core.registration.channels.xmpp_push.EXmppPushRegistrationState
import com.lanvino.common.controller.accounts.core.utils.AccountsLog
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.util.Log
import com.rendator.sdk.android.SipPhoneAndroid

class XmppRegistrationManager(
    context: Context,
    sipPhoneAndroid: SipPhoneAndroid,
    observer: IRegistrationManagerObserver,
    accountData: AccountData,
    isAppInBackground: Boolean,
    private val settings: ISettingsReader<ESetting>,
    private val xmppProxyAccounts: XmppProxyAccounts
) :
    AbstractRegistrationManager(
        context,
        sipPhoneAndroid,
        observer,
        accountData,
        isAppInBackground
    ) {

    /**
     * Shadows the constructor parameter of the same name and is re-read from mAccountDataRef on
     * every access; the !! throws if the reference yields null.
     */
    private val accountData: AccountData
        get() = mAccountDataRef.get()!!

    /**
     * Read fresh on each call, not cached, so a change to this setting between events changes
     * which channels later hooks touch.
     */
    private fun usePushNotifications(): Boolean =
        accountData.getBool(EAccountSetting.UsePushNotifications)

    override fun onCreate(): RegistrationRequestContext {
        val requestContext = super.onCreate()
        if (usePushNotifications()) {

            // Push mode only: the proxy accounts are started before either push-mode channel is
            // created.
            xmppProxyAccounts.start()
            // Both push-mode channels are created up front, so later foreground and background
            // switches only need register and unregister calls.
            getChannel(ERegistrationChannel.XmppPush).create(requestContext)
            getChannel(ERegistrationChannel.XmppProxy).create(requestContext)

            if (accountData.getBool(EAccountSetting.Enabled)) {
                // Background selects XmppPush and foreground selects XmppProxy; exactly one of the
                // two is registered here.
                if (mIsAppInBackground) {
                    getChannel(ERegistrationChannel.XmppPush).register(requestContext)
                } else {
                    getChannel(ERegistrationChannel.XmppProxy).register(requestContext)
                }
            }
        } else {
            getChannel(ERegistrationChannel.Xmpp).create(requestContext)
            if (accountData.getBool(EAccountSetting.Enabled)) {
                getChannel(ERegistrationChannel.Xmpp).register(requestContext)
            }
        }
        return requestContext
    }

    override fun onEnable(): RegistrationRequestContext {
        val requestContext = super.onEnable()
        if (accountData.getBool(EAccountSetting.Enabled)) {
            if (usePushNotifications()) {
                if (mIsAppInBackground) {
                    getChannel(ERegistrationChannel.XmppPush).register(requestContext)
                } else {
                    getChannel(ERegistrationChannel.XmppProxy).register(requestContext)
                }
            } else {
                getChannel(ERegistrationChannel.Xmpp).register(requestContext)
            }
        }
        return requestContext
    }

    override fun onDisable(): RegistrationRequestContext {
        val requestContext = super.onDisable()
        // Both push-mode channels are unregistered whichever one was active, but they are not
        // deleted, so a later onEnable can register again.
        if (usePushNotifications()) {
            getChannel(ERegistrationChannel.XmppPush).unregister(requestContext)
            getChannel(ERegistrationChannel.XmppProxy).unregister(requestContext)
        } else {
            getChannel(ERegistrationChannel.Xmpp).unregister(requestContext)
        }
        return requestContext
    }

    override fun onDelete(): RegistrationRequestContext {
        AccountsLog.d(TAG, "onDelete [start]")
        val requestContext = super.onDelete()
        if (usePushNotifications()) {
            // XmppPush is torn down in unregister, delete, destroy order; XmppProxy then goes
            // through the same order via deleteXmppProxyChannel.
            getChannel(ERegistrationChannel.XmppPush).unregister(requestContext)
            getChannel(ERegistrationChannel.XmppPush).delete(requestContext)
            getChannel(ERegistrationChannel.XmppPush).destroy(requestContext)
            deleteXmppProxyChannel(requestContext)
        } else {
            deleteXmppChannel(requestContext)
        }
        AccountsLog.d(TAG, "onDelete [end]")
        return requestContext
    }

    override fun onShutdown(): RegistrationRequestContext {
        AccountsLog.d(TAG, "onShutdown")
        val requestContext = super.onShutdown()
        // For an enabled account in push mode, shutdown keeps the account reachable through
        // XmppPush and drops the proxy registration. A disabled account has both push-mode
        // channels removed, and without push mode the Xmpp channel is removed.
        if (usePushNotifications()) {
            if (accountData.getBool(EAccountSetting.Enabled)) {
                AccountsLog.d(TAG, "Registering for xmpp push")
                getChannel(ERegistrationChannel.XmppPush).register(requestContext)
                if (channelExists(ERegistrationChannel.XmppProxy)) {
                    getChannel(ERegistrationChannel.XmppProxy).unregister(requestContext)
                }
            } else {
                AccountsLog.d(TAG, "Account is disabled, not registering for xmpp push")
                if (channelExists(ERegistrationChannel.XmppPush)) {
                    getChannel(ERegistrationChannel.XmppPush).unregister(requestContext)
                    getChannel(ERegistrationChannel.XmppPush).delete(requestContext)
                    getChannel(ERegistrationChannel.XmppPush).destroy(requestContext)
                }
                deleteXmppProxyChannel(requestContext)
            }
        } else {
            deleteXmppChannel(requestContext)
        }
        return requestContext
    }

    /**
     * Channels that do not exist count as ready. Example: push mode, account enabled, XmppProxy
     * Unregistered, and XmppPush RegistrationFailed gives true. Any XmppPush state other than
     * Registered or RegistrationFailed gives false, but only while the account is enabled.
     */
    override fun isReadyToShutdown(): Boolean {
        if (usePushNotifications()) {
            if (channelExists(ERegistrationChannel.XmppProxy)) {
                // The proxy must be fully Unregistered, which matches the unregister that
                // onShutdown queues for it.
                if ((getChannelState(ERegistrationChannel.XmppProxy) as EXmppProxyRegistrationState).state != ERegistrationState.Unregistered)
                    return false
            }

            if (channelExists(ERegistrationChannel.XmppPush)) {
                // Each cast assumes the channel's state object is the push-specific type; any
                // other type throws ClassCastException.
                val state = getChannelState(ERegistrationChannel.XmppPush) as EXmppPushRegistrationState
                if (accountData.getBool(EAccountSetting.Enabled) &&
                    state.state != ERegistrationState.Registered &&
                    state.state != ERegistrationState.RegistrationFailed
                )
                    return false
            }
        } else {
            if (channelExists(ERegistrationChannel.Xmpp)) {
                if ((getChannelState(ERegistrationChannel.Xmpp) as EXmppRegistrationState).state != ERegistrationState.Unregistered)
                    return false
            }
        }
        return true
    }

    override fun onForeground(): RegistrationRequestContext {
        val requestContext = super.onForeground()
        // Mirror of onBackground: the XmppProxy register is queued before the XmppPush unregister,
        // and both are skipped for disabled or non-push accounts.
        if (usePushNotifications() && accountData.getBool(EAccountSetting.Enabled)) {
            getChannel(ERegistrationChannel.XmppProxy).register(requestContext)
            getChannel(ERegistrationChannel.XmppPush).unregister(requestContext)
        }
        return requestContext
    }

    override fun onBackground(): RegistrationRequestContext {
        val requestContext = super.onBackground()
        if (usePushNotifications() && accountData.getBool(EAccountSetting.Enabled)) {
            getChannel(ERegistrationChannel.XmppPush).register(requestContext)
            getChannel(ERegistrationChannel.XmppProxy).unregister(requestContext)
        }
        return requestContext
    }

    /**
     * Only adds logging of the channel, its state and the request origin, then hands the change to
     * the base class unchanged.
     */
    override fun onChannelStateChanged(channel: AbstractRegistrationChannel, requestContext: RegistrationRequestContext) {
        AccountsLog.d(TAG, "onChannelStateChanged - channel: ${channel.channel.name} " +
                "state: ${channel.state.name} request origin: ${requestContext.origin.name}")

        super.onChannelStateChanged(channel, requestContext)

    }

    /**
     * Guarded by channelExists, so calling it when the Xmpp channel was never created queues
     * nothing.
     */
    private fun deleteXmppChannel(requestContext: RegistrationRequestContext) {
        if (channelExists(ERegistrationChannel.Xmpp)) {
            getChannel(ERegistrationChannel.Xmpp).unregister(requestContext)
            getChannel(ERegistrationChannel.Xmpp).delete(requestContext)
            getChannel(ERegistrationChannel.Xmpp).destroy(requestContext)
        }
    }

    /**
     * Same guarded unregister, delete, destroy sequence as deleteXmppChannel, applied to the
     * XmppProxy channel.
     */
    private fun deleteXmppProxyChannel(requestContext: RegistrationRequestContext) {
        if (channelExists(ERegistrationChannel.XmppProxy)) {
            getChannel(ERegistrationChannel.XmppProxy).unregister(requestContext)
            getChannel(ERegistrationChannel.XmppProxy).delete(requestContext)
            getChannel(ERegistrationChannel.XmppProxy).destroy(requestContext)
        }
    }

    /**
     * Always reports no active call for XMPP accounts.
     */
    override fun haveCall(): Boolean = false

    /**
     * Only ImPresence is handled specially, and on every path super.onSettingsChanged runs exactly
     * once. Example: changedSettings containing ImPresence, ImPresence now true, account enabled,
     * push mode and app in the foreground leads to XmppProxy.register. Turning ImPresence off only
     * delegates to the base class and queues no unregister here.
     */
    override fun onSettingsChanged(changedSettings: Set<ESetting?>): RegistrationRequestContext {
        Log.d(TAG, "Settings have changed.")
        if (changedSettings.contains(ESetting.ImPresence)) {
            Log.d(TAG, "ImPresence has changed.")
            return if (settings.getBool(ESetting.ImPresence)) {
                Log.d(TAG, "ImPresence is true now.")
                // The base hook supplies the request context that the register below is queued on.
                val requestContext = super.onSettingsChanged(changedSettings)
                if (accountData.getBool(EAccountSetting.Enabled)) {
                    Log.d(TAG, "Account is enabled, put register action on queue.")
                    if (usePushNotifications()) {
                        if (!mIsAppInBackground) {
                            getChannel(ERegistrationChannel.XmppProxy).register(requestContext)
                        } else {
                            getChannel(ERegistrationChannel.XmppPush).register(requestContext)
                        }
                    } else {
                        getChannel(ERegistrationChannel.Xmpp).register(requestContext)
                    }
                }
                requestContext
            } else {
                super.onSettingsChanged(changedSettings)
            }
        }
        // Reached only when ImPresence is not among the changed settings.
        return super.onSettingsChanged(changedSettings)
    }

    companion object {
        /**
         * Tag used for both AccountsLog and Log output from this manager.
         */
        private const val TAG = "XmppRegistrationManager"
    }
}
