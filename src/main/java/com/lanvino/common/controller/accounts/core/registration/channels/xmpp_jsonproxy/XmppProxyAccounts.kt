/*
 * Removes XMPP push accounts held by the cloud proxy that no local account still refers to. On
 * construction the class registers an observer with the cloud services manager and an event
 * handler on the cloud XMPP phone. Once the cloud connection is up, the observer makes sure the
 * handler is registered and asks for the state of all accounts. The state event that comes back
 * goes to purgeAccounts, which disables and destroys every reported account whose handle is not
 * stored locally.
 */
package com.lanvino.common.controller.accounts.core.registration.channels.xmpp_jsonproxy

import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.cloudconnector.CloudServicesManager
import com.lanvino.common.controller.accounts.core.utils.AccountsLog
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.util.Log
import com.lanvino.common.util.dumpToString
import com.rendator.sdk.XmppAccount
import com.rendator.sdk.XmppAccountJsonApiProxy
import com.rendator.sdk.handler.XmppAccountJsonApiHandler
import com.rendator.sdk.pb.Xmpp

class XmppProxyAccounts(private val accounts: IAccounts, private val cloudServicesManager: CloudServicesManager) {

    private val xmppAccountJsonApiHandler = object : XmppAccountJsonApiHandler() {
        override fun onAccountStateEvent(
            connectionHandle: Int,
            msg: Xmpp.XmppAccountJsonApiEvents.XmppAccountStateEvent
        ) {
            Log.d(
                    TAG,
                    "onAccountStateEvent connectionHandle: $connectionHandle, stateEvent: ${msg.dumpToString()}"
            )
            purgeAccounts(msg)
        }
    }

    // Kept as a field because the manager only holds a weak reference to it
    private val cloudServicesObserver = object : CloudServicesManager.ICloudServicesObserver {
        override fun onConnected() {
            val handlers: List<XmppAccountJsonApiHandler>? =
                    XmppAccount.getXmppAccountJsonApiHandlers(cloudServicesManager.cloudXmppPhone)
            // Adding the handler only when it is absent keeps it from being registered twice,
            // since init has already added it once.
            if (handlers == null || !handlers.contains(xmppAccountJsonApiHandler)) {
                XmppAccount.addXmppAccountJsonApiHandler(
                        cloudServicesManager.cloudXmppPhone,
                        xmppAccountJsonApiHandler
                )
            }
            // Throws if cloudXmppPhone is null when the connection is reported.
            XmppAccountJsonApiProxy.requestStateAllAccounts(cloudServicesManager.cloudXmppPhone!!.handle())
        }

        override fun onConnectionFailure() {}
        override fun endpointIdArrived() {}
    }

    private fun purgeAccounts(msg: Xmpp.XmppAccountJsonApiEvents.XmppAccountStateEvent) {
        // Handles still in use are those of XMPP accounts with push notifications enabled, leaving
        // out -1 values.
        val usedAccountHandlesInRegistry = accounts.accounts
                .filter { it.type == EAccountType.Xmpp }
                .filter { it.getBool(EAccountSetting.UsePushNotifications) }
                .map { it.getInt(EAccountSetting.XmppPushAccountHandle) }
                .filter { it != -1 }
                .toSet()

        // Example: local handles {3, 7} with reported accounts 3, 5 and 7 purges only 5, and an
        // empty local set purges every reported account.
        val accountsToPurge = msg.xmppAccountStateList
                .filter { !usedAccountHandlesInRegistry.contains(it.account) }

        accountsToPurge
                .forEach {
                    AccountsLog.i(TAG, "Purging account not present locally ${it.dumpToString()}")
                    // The proxy is built from the reported settings and handle, so this exact
                    // remote account is disabled and then destroyed.
                    XmppAccountJsonApiProxy.create(cloudServicesManager.cloudXmppPhone, it.accountSettings, it.account)
                            .apply {
                                disable()
                                destroy()
                            }
                }
    }

    fun start() {
    }

    init {
        cloudServicesManager.attachWeakObserverButDoNotConnect(cloudServicesObserver)
        XmppAccount.addXmppAccountJsonApiHandler(cloudServicesManager.cloudXmppPhone, xmppAccountJsonApiHandler)
    }

    companion object {
        private const val TAG = "XmppProxyAccounts"
    }
}
