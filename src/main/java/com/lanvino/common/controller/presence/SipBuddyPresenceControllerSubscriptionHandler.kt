/*
 * Receives presence subscription callbacks from the SDK, logs them, and runs the real work as
 * tasks on controller.executor, where controller.subscriptions and the observers are used.
 * Incoming subscription requests are checked against the owning account, its presence setting and
 * its domain. A request that passes is recorded as Incoming, accepted with the controller's last
 * status and note, and answered by subscribing back. When a subscription ends, an Incoming entry
 * is removed and the reverse subscription dropped, while an Outgoing one is reported to observers
 * as Offline. Some state changes are reported as placeholder statuses.
 */
package com.lanvino.common.controller.presence

import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter
import com.lanvino.common.controller.im.SipChatParticipantKey
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.sdkwrapper.SdkFieldDecoder
import com.lanvino.common.sip.SipResponseCode
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.INotificationAction
import com.lanvino.common.util.Log
import com.lanvino.common.util.SipAddressUtils
import com.rendator.sdk.SipPresenceApi
import com.rendator.sdk.SipPresenceSubscription
import com.rendator.sdk.handler.SipPresenceSubscriptionHandler
import com.rendator.sdk.pb.Presence

private const val tag = "SipBuddyPresenceController"

private fun isAddressInDomain(address: String, domain: String): Boolean {
    val host = address.substringAfterLast('@').substringBefore(';').substringBefore('>').trim()
    return host.equals(domain, ignoreCase = true) || host.startsWith("$domain:", ignoreCase = true)
}

class SipBuddyPresenceControllerSubscriptionHandler(internal val controller: SipBuddyPresenceController) : SipPresenceSubscriptionHandler {

    override fun onIncomingPresenceStatusEvent(sipPresenceSubscription: SipPresenceSubscription, evt: Presence.PresenceEvents.IncomingPresenceStatusEvent) {
        Log.d(tag, "onIncomingPresenceStatusEvent h:" + sipPresenceSubscription.handle() + " s:" + SdkFieldDecoder.decodePresenceStatus(evt.status))
        // The handler itself is passed to the task, so the task can reach the controller through
        // it.
        controller.executor.execute(SipBuddyPresenceControllerIncomingPresenceStatusTask(this, sipPresenceSubscription, evt))
    }

    override fun onNewPresenceSubscriptionEvent(sipPresenceSubscription: SipPresenceSubscription, evt: Presence.PresenceEvents.NewPresenceSubscriptionEvent) {
        Log.d(tag, "onNewPresenceSubscriptionEvent  h:" + sipPresenceSubscription.handle() + " t:" + SdkFieldDecoder.decodeSubscriptionType(evt.subscriptionType) + " addr: " + evt.remoteAddress)

        controller.executor.execute(object: Runnable {
            override fun run() {
                // Only incoming subscription requests are accepted or rejected here
                if (evt.subscriptionType == 1300) {
                    val accounts: IAccounts = controller.accounts
                    val api: SipPresenceApi = sipPresenceSubscription.api
                    // Finds the app account that owns the SDK account this subscription arrived
                    // on.
                    val account = accounts.getAccount(AccountsFilter.FROM_SDK_SIP_ACCOUNT(api.account))
                    if (account == null) {
                        Log.w(tag, "Account not found for SDK account: " + api.account)
                        sipPresenceSubscription.reject(SipResponseCode.SC_NOT_FOUND.code) // We have no account.
                        return
                    }
                    // Every rejection in this method uses the same not-found code, whatever check
                    // failed.
                    if (!account.getBool(EAccountSetting.IsIMPresence)) {
                        Log.w(tag, "Account " + account.identifier + " does not have presence.")
                        sipPresenceSubscription.reject(SipResponseCode.SC_NOT_FOUND.code)
                        return
                    }
                    val remoteAddress = evt.remoteAddress
                    // The unsipified form is used both for the domain check and for building the
                    // participant key.
                    val unSipifiedRemoteAddress = SipAddressUtils.unSipify(remoteAddress)
                    val domain = account.getStr(EAccountSetting.Domain)

                    if (!isAddressInDomain(unSipifiedRemoteAddress, domain)) {
                        Log.w(tag, "Domains do not match. " + unSipifiedRemoteAddress + " vs " + domain)
                        sipPresenceSubscription.reject(SipResponseCode.SC_NOT_FOUND.code)
                        return
                    }

                    val remoteKey: SipChatParticipantKey? = SipChatParticipantKey.tryCreateFromString(unSipifiedRemoteAddress)
                    if (remoteKey == null) {
                        // The request is still rejected after CrashInDebug reports it.
                        CrashInDebug.with(tag, "Could not create key: " + unSipifiedRemoteAddress)
                        sipPresenceSubscription.reject(SipResponseCode.SC_NOT_FOUND.code)
                        return
                    }
                    val subInfo = SipBuddyPresenceController.SubscriptionInfo.Incoming(account, remoteKey, sipPresenceSubscription, true)

                    // Recorded before accepting, because the ended and state-change handlers look
                    // entries up by their subscription object and ignore any they cannot find.
                    controller.subscriptions.add(subInfo)

                    // The controller's current own status goes out in SDK form. For example,
                    // AppearOffline is sent as 1600, the same code as Offline.
                    sipPresenceSubscription.accept(mapPresenceStatus(controller.mLastStatus), controller.mLastCNote)
                    Log.d(tag, "Subscription from " + remoteKey + " accepted.")

                    // Subscribes back, so this side also receives the remote party's presence.
                    controller.sipSubscribe(account, remoteKey)
                }
            }
        })
    }

    override fun onPresenceSubscriptionEndedEvent(sipPresenceSubscription: SipPresenceSubscription, evt: Presence.PresenceEvents.PresenceSubscriptionEndedEvent) {
        Log.i(tag, "onPresenceSubscriptionEndedEvent  h:" + sipPresenceSubscription.handle() + " end reason:" + SdkFieldDecoder.decodeSubscriptionEndReason(evt.endReason) + " retry time:" + evt.retryTime)

        controller.executor.execute(object: Runnable {
            override fun run() {
                // Events for subscriptions not in the list are ignored.
                val subscriptionInfo = controller.subscriptions.firstOrNull { it.sipPresenceSubscription == sipPresenceSubscription }

                if (subscriptionInfo != null) {
                    Log.d(tag, "handleSubscriptionEnded a:" + subscriptionInfo.remoteAddress + " t:" + subscriptionInfo.javaClass)

                    // Only Incoming entries are removed here, and the reverse subscription made on
                    // accept is dropped.
                    if (subscriptionInfo is SipBuddyPresenceController.SubscriptionInfo.Incoming) {
                        controller.subscriptions.remove(subscriptionInfo)
                        controller.sipUnsubscribe(subscriptionInfo.account, subscriptionInfo.remoteAddress)
                    }

                    // For an Outgoing entry, observers see the remote party as Offline with an
                    // empty note.
                    if (subscriptionInfo is SipBuddyPresenceController.SubscriptionInfo.Outgoing) {
                        controller.mObservers.notifyObservers(object : INotificationAction<SipBuddyPresenceController.IObserver> {
                            override fun execute(observer: SipBuddyPresenceController.IObserver) {
                                observer.onRemoteSipEndPresenceChanged(subscriptionInfo.remoteAddress, BuddyPresence(EPresenceStatus.Offline, ""))
                            }
                        })
                    }
                }
            }
        })
    }

    override fun onPresenceSubscriptionStateChangedEvent(sipPresenceSubscription: SipPresenceSubscription, evt: Presence.PresenceEvents.PresenceSubscriptionStateChangedEvent) {
        Log.i(tag, "onPresenceSubscriptionStateChangedEvent  h:" + sipPresenceSubscription.handle() + " state:" + SdkFieldDecoder.decodeSubscriptionState(evt.subscriptionState))

        controller.executor.execute(object: Runnable {
            override fun run() {
                val subscriptionInfo = controller.subscriptions.firstOrNull { it.sipPresenceSubscription == sipPresenceSubscription }

                if (subscriptionInfo != null) {
                    // 1410 gives PendingAuthorization, 1400 and 1430 give Unknown, and any other
                    // state sends no notification.
                    val status: EPresenceStatus? = when (evt.subscriptionState) {
                        1400 -> EPresenceStatus.Unknown
                        1410 -> EPresenceStatus.PendingAuthorization
                        1430 -> EPresenceStatus.Unknown
                        else -> null
                    }

                    if (status != null) {
                        val buddyPresence = BuddyPresence(status, "")
                        controller.mObservers.notifyObservers(object : INotificationAction<SipBuddyPresenceController.IObserver> {
                            override fun execute(observer: SipBuddyPresenceController.IObserver) {
                                observer.onRemoteSipEndPresenceChanged(subscriptionInfo.remoteAddress, buddyPresence)
                            }
                        })
                    }
                }
            }
        })
    }

    override fun onPresenceReadyToSendEvent(subscription: SipPresenceSubscription, evt: Presence.PresenceEvents.PresenceReadyToSendEvent) {
        // Only logged here; this handler sends nothing in response.
        Log.d(tag, "onPresenceReadyToSendEvent, h:" + subscription.handle() + evt.xml)
    }
}
