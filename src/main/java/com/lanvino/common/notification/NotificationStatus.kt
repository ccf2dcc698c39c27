/*
 * Keeps an ongoing status notification in step with account registration, network type and the
 * NotificationsStatusEnabled setting, and posts it as the foreground notification of
 * ControllersService. At construction, NotificationStatus subscribes to network events, locale
 * changes, the setting and the account change and state observers. Each of these calls
 * updateAccountNotification. That method counts accounts by filter, picks an icon, text, priority
 * and tap action, and calls startForeground under one fixed id, so each call replaces the previous
 * notification. destroy stops the foreground state, detaches the account observers and disposes
 * both subscriptions. The companion creates the channel and can post a placeholder notification
 * before any instance exists.
 */
package com.lanvino.common.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.lanvino.common.R
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.AccountsChangeInfo
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.IAccountsChangeObserver
import com.lanvino.common.controller.accounts.core.IAccountsStateObserver
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter
import com.lanvino.common.controller.accounts.core.registration.AbstractRegistrationManager
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState
import com.lanvino.common.controller.notifications.NotificationParams
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.ISettingsObserver
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.modules.ModuleClassFinder
import com.lanvino.common.network.NetworkStateReceiver
import com.lanvino.common.rx.GenericSignal
import com.lanvino.common.util.ControllersService
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

/** The connectivity channel the ongoing status notification is posted on. */
private val channelId = NotificationChannelId.CONNECTIVITY_CHANNEL_ID

/** The status notification is the VoIP service's foreground notification. */
private val notificationId = NotificationId.SERVICE_NOTIFICATION_ID

/**
 * getString is used only to name the channel during construction, while every status update reads
 * its strings from mAppContext. All subscriptions are opened in the init blocks, so destroy must
 * be called to release the account observers and Rx subscriptions.
 */
class NotificationStatus constructor(private val mAppContext: Context,
                                     private val getString: (stringId: Int) -> String,
                                     private val localeChangedObservable: Observable<GenericSignal>,
                                     private val settings: Settings,
                                     private val notificationManager: NotificationManagerCompat,
                                     private val accounts: IAccounts,
                                     private val networkStateReceiver: NetworkStateReceiver) {
    private val TAG: String = "NotificationStatus"

    /**
     * Holds the most recent network type. Every caller passes this value into
     * updateAccountNotification, and only the network subscription changes it after construction.
     */
    private var mNetworkType: NetworkStateReceiver.ENetworkType = networkStateReceiver.activeNetworkEvent.networkType

    /**
     * Any change to the account list triggers a full rebuild of the notification, using the last
     * known network type.
     */
    private val accountsChangeObserver = object : IAccountsChangeObserver {
        override fun onAccountsChanged(changes: AccountsChangeInfo) {
            Log.d(TAG, "onAccountsChanged changes: $changes, network: $mNetworkType")
            updateAccountNotification(mNetworkType)
        }
    }
    /**
     * Account-level state changes are ignored. Only registration channel changes below lead to a
     * rebuild.
     */
    private val accountsStateObserver = object : IAccountsStateObserver {
        override fun onStateChanged(account: Account, state: ERegistrationState) {
        }

        override fun onChannelStateChanged(account: Account, channel: AbstractRegistrationManager.RegistrationChannelId, state: IRegistrationChannelState) {
            // The check is made on the account's overall state, not on the channel state passed
            // in. A channel event that arrives while the account is still Registering causes no
            // update.
            if (account.state == ERegistrationState.Registering) {
                // ignore transitory states
                return
            }
            Log.d(TAG, "onChannelStateChanged account: $account , channel: $channel , state: $state, network: $mNetworkType")
            updateAccountNotification(mNetworkType)
        }
    }

    /**
     * Cached copy of the setting. It is read once here and refreshed only by mSettingsObserver.
     * updateAccountNotification returns at once while it is false.
     */
    private var mNotificationsStatusEnabled: Boolean = settings.getBool(ESetting.NotificationsStatusEnabled)

    /**
     * Kept in a field so the observer object stays reachable for as long as this instance lives
     * after it is handed to attachWeakObserver.
     */
    private var mSettingsObserver: ISettingsObserver = object : ISettingsObserver {
        override fun onSettingsChanged(changedSettings: Set<ESetting>) {
            if (changedSettings.contains(ESetting.NotificationsStatusEnabled)) {
                mNotificationsStatusEnabled = settings.getBool(ESetting.NotificationsStatusEnabled)
                // Turning the setting on rebuilds the notification right away. Turning it off does
                // not wait for the next account or network event.
                if (mNotificationsStatusEnabled) {
                    Log.d(TAG, "onSettingsChanged network: $mNetworkType")
                    updateAccountNotification(mNetworkType)
                } else {
                    // stopForeground(true) also removes the notification. If
                    // ControllersService.get() returns null, nothing is stopped.
                    ControllersService.get()?.stopForeground(true)
                }
            }
        }
    }

    /**
     * Kotlin runs property initializers and init blocks in source order. This block therefore runs
     * before the subscriptions below exist. The channel is created here, before any update can
     * post a notification on channelId.
     */
    init {
        mNetworkType = networkStateReceiver.activeNetworkEvent.networkType
        createChannel(getString, notificationManager)
    }

    /**
     * Public entry point for the first posting. It also runs on every locale change, so all texts
     * are read again in the new language.
     */
    fun setupNotification() {
        updateAccountNotification(mNetworkType)
    }

    /**
     * Assigned from the subscribeBy result in the second init block. It is nullable only because
     * it is set through also.
     */
    private var networkDisposable: Disposable? = null
    /**
     * Being a val, it must be assigned in the init block below.
     */
    private val localeChangedDisposable: Disposable

    init {
        // Events are received on an io thread but handled on the main thread. Because of this,
        // mNetworkType and the notification are only changed from the main thread through this
        // path. Each event stores the new type before rebuilding. Once onError or onComplete
        // fires, later network changes are no longer seen.
        networkStateReceiver.networkEventFlowable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = { CrashInDebug.with(TAG, "networkDisposable error", it) } ,
                        onComplete = { Log.w(TAG, "networkDisposable complete") } ,
                        onNext = { t: NetworkStateReceiver.NetworkEvent ->
                            mNetworkType = t.networkType
                            updateAccountNotification(mNetworkType)
                        }
                ).also { networkDisposable = it }

        // Registered only for NotificationsStatusEnabled, so the observer is not called when other
        // settings change.
        settings.attachWeakObserver(mSettingsObserver, setOf(ESetting.NotificationsStatusEnabled))
        accounts.attachChangeObserver(accountsChangeObserver)
        accounts.attachStateObserver(accountsStateObserver)

        // No scheduler is set, so setupNotification runs on whichever thread the locale observable
        // emits on.
        localeChangedDisposable = localeChangedObservable
                .subscribe({ setupNotification() }, { CrashInDebug.with(TAG, it) })
    }

    fun destroy() {
        // Stopping first removes the notification before the observers are detached.
        ControllersService.get()?.stopForeground(true)

        accounts.detachChangeObserver(accountsChangeObserver)
        accounts.detachStateObserver(accountsStateObserver)
        localeChangedDisposable.dispose()
        networkDisposable?.dispose()
    }

    /**
     * Builds the status notification in three steps: first count the accounts, then choose text,
     * icon, priority and tap action through a when where the first true branch wins, then post it
     * with startForeground. Every path that passes the enabled check reaches the builder.
     */
    private fun updateAccountNotification(networkType: NetworkStateReceiver.ENetworkType) {
        if (!mNotificationsStatusEnabled) {
            return  // Account status notification is disabled
        }

        Log.d(TAG, "Account registration status changed, network type: $networkType")

        val notificationTitle = mAppContext.getString(R.string.tStatusBarNotification)
        var notificationText: String?
        var notificationIcon: Int

        // By default a tap opens the main activity with this action. Branches where everything is
        // fine set it to null, so the activity is opened without an action.
        var notificationIntentAction: String? = "INTENT_ACTION_SHOW_ACCOUNTS"
        // Among the branches shown, only the registration-failed one, with no active accounts and
        // no push, keeps this starting value. Every other branch sets the priority to 1.
        var notificationPriority = 3

        // count accounts by registration state
        val primaryAccount = accounts.primaryAccount
        // Counts every account, including those that match none of the filters below. Those
        // accounts raise only this total.
        val totalAccountsCount = accounts.accounts.size
        var activeAccountsCount = 0
        var registeredToPushAccountsCount = 0
        var failedPushAccountsCount = 0
        // Each account is counted at most once, by the first filter it passes. For example, an
        // account that passes both ACTIVE_SIP and SIP_ACTIVE_PUSH raises only activeAccountsCount.
        accounts.accounts.forEach {
            when {
                AccountsFilter.ACTIVE_SIP.pass(it) || AccountsFilter.ACTIVE_XMPP.pass(it) -> activeAccountsCount++
                AccountsFilter.SIP_ACTIVE_PUSH.pass(it) || it.isStrettoTunnelAccountEnabled -> registeredToPushAccountsCount++
                AccountsFilter.SIP_FAILED_PUSH.pass(it) -> failedPushAccountsCount++
            }
        }
        // Example: with 3 accounts of which 2 are active, this is true. The partial-login branch
        // below uses it.
        val notAllAccountsActive = activeAccountsCount < totalAccountsCount
        var xmppFailed = false
        // xmppFailed is set only when no XMPP account is active and at least one XMPP account is
        // in RegistrationFailed. An active XMPP account hides the failure of any other XMPP
        // account.
        if (accounts.getAccounts(AccountsFilter.ACTIVE_XMPP).isEmpty()) { // no active XMPP accounts
            val failed = accounts.getAccounts(AccountsFilter.XMPP).any {
                it.state === ERegistrationState.RegistrationFailed
            }

            // a failed XMPP account without any active one is shown as a failure
            if (failed) {
                xmppFailed = true
            }
        }

        when {
            // The zero-active case is checked first. The partial case comes before the count
            // checks. For example, if the primary account is Unregistered and 2 of 3 accounts are
            // active, the partial text is shown, not the multi-account text.
            activeAccountsCount == 0 -> {
                when {
                    // Push texts are used only when FeaturePush is on and at least one account has
                    // registered or failed push. Otherwise the accounts count as unregistered.
                    settings.getBool(ESetting.FeaturePush) && (registeredToPushAccountsCount > 0 || failedPushAccountsCount > 0) -> {
                        when {
                            // Example: 1 push-registered and 1 failed gives
                            // tMultiplePushRegisteredAndFailed with (1, 1) and keeps the
                            // show-accounts action. With 0 failed, the single text is shown and
                            // the action is cleared.
                            registeredToPushAccountsCount == 1 -> {
                                notificationIcon = R.drawable.ic_stat_notify_push
                                notificationText = when {
                                    failedPushAccountsCount > 0 -> String.format(
                                            mAppContext.getString(R.string.tMultiplePushRegisteredAndFailed),
                                            registeredToPushAccountsCount,
                                            failedPushAccountsCount
                                    )
                                    else -> {
                                        notificationIntentAction = null
                                        mAppContext.getString(R.string.tSingleLoggedInPush)
                                    }
                                }
                                Log.d(TAG, "updateAccountNotification1 eNetworkType: $networkType")
                                // With no data network, the push icon is swapped for the
                                // not-registered one and a warning is added. This check exists
                                // only in this single-push branch.
                                if (networkType == NetworkStateReceiver.ENetworkType.NONE) {
                                    notificationIcon = R.drawable.ic_stat_notify_notregistered
                                    notificationText += " - " + mAppContext.getString(R.string.tNoDataNetworkAvailable)
                                }
                            }
                            else -> {
                                // Reached when no account is push-registered but some failed, or
                                // when two or more are push-registered.
                                notificationIcon = R.drawable.ic_stat_notify_push
                                when {
                                    failedPushAccountsCount > 0 -> {
                                        notificationIcon = R.drawable.ic_stat_notify_notregistered
                                        notificationText = when {
                                            // In this branch a count above 0 means 2 or more.
                                            // Example: 2 registered and 1 failed formats (2, 1).
                                            registeredToPushAccountsCount > 0 -> String.format(
                                                    mAppContext.getString(R.string.tMultiplePushRegisteredAndFailed),
                                                    registeredToPushAccountsCount,
                                                    failedPushAccountsCount
                                            )
                                            // Example: 0 registered and 1 failed shows
                                            // tSinglePushFailed. With 3 failed,
                                            // tMultiplePushFailed is formatted with 3.
                                            failedPushAccountsCount == 1 -> mAppContext.getString(R.string.tSinglePushFailed)
                                            else -> String.format(
                                                    mAppContext.getString(R.string.tMultiplePushFailed),
                                                    failedPushAccountsCount
                                            )
                                        }
                                    }
                                    else -> {
                                        // Nothing failed here, and the single case was handled
                                        // above, so the count is 2 or more.
                                        notificationText = String.format(
                                                mAppContext.getString(R.string.tMultipleLoggedInPush),
                                                registeredToPushAccountsCount
                                        )
                                        notificationIntentAction = null
                                    }
                                }
                            }
                        }
                        notificationPriority = 1
                    }
                    else -> {
                        // Unregistered
                        notificationIcon = R.drawable.ic_stat_notify_notregistered
                        // The failure text appears if the primary account failed or the XMPP check
                        // above failed. Otherwise the logged-out text is shown, even when there
                        // are no accounts or no primary account.
                        if (primaryAccount?.state === ERegistrationState.RegistrationFailed || xmppFailed) {
                            notificationText = mAppContext.getString(R.string.tAccountRegistrationFailed)
                            if (settings.getBool(ESetting.FeatureWifiOnlyRegistration)) {
                                Log.d(TAG, "updateAccountNotification1 FeatureWifiOnlyRegistration eNetworkType: $networkType")
                                // When registration is allowed only on Wi-Fi and the current
                                // network is anything else, including NONE, the failure text is
                                // replaced by a hint to check Wi-Fi.
                                if (networkType != NetworkStateReceiver.ENetworkType.WIFI) {
                                    notificationText = mAppContext.getString(R.string.tCheckYourWiFi)
                                }
                            }
                        } else {
                            notificationText = mAppContext.getString(R.string.tLoggedOut)
                            notificationPriority = 1
                        }
                    }
                }
            }
            (primaryAccount?.state === ERegistrationState.Unregistered || primaryAccount?.state === ERegistrationState.RegistrationFailed)
                    && notAllAccountsActive -> {
                // At least one account is active here, because the zero case was handled first.
                // The primary account is not registered and some other account is still inactive.
                notificationIcon = R.drawable.ic_stat_notify_registered
                notificationText = mAppContext.getString(R.string.tPartialLoggedIn)
                notificationPriority = 1
            }
            // The multi-account templates are reused with a count of 1. Example: 1 active, 2
            // push-registered and 0 failed gives tMultipleLoggedInWithPush formatted with (1, 2)
            // and no tap action.
            activeAccountsCount == 1 -> {
                when {
                    registeredToPushAccountsCount > 0 -> {
                        notificationText = when {
                            failedPushAccountsCount > 0 -> String.format(
                                    mAppContext.getString(R.string.tMultipleLoggedInWithPushAndFailed),
                                    activeAccountsCount,
                                    registeredToPushAccountsCount,
                                    failedPushAccountsCount)
                            else -> {
                                notificationIntentAction = null
                                String.format(
                                        mAppContext.getString(R.string.tMultipleLoggedInWithPush),
                                        activeAccountsCount,
                                        registeredToPushAccountsCount)
                            }
                        }
                        notificationIcon = R.drawable.ic_stat_notify_push
                    }
                    else -> {
                        notificationText = when {
                            failedPushAccountsCount > 0 -> String.format(
                                    mAppContext.getString(R.string.tMultipleLoggedInWithPushFailed),
                                    activeAccountsCount,
                                    failedPushAccountsCount
                            )
                            else -> {
                                notificationIntentAction = null
                                mAppContext.getString(R.string.tSingleLoggedIn)
                            }
                        }
                        notificationIcon = R.drawable.ic_stat_notify_registered
                    }
                }
                notificationPriority = 1
            }
            // Mirrors the single-active branch but uses tMultipleLoggedIn when there is no push at
            // all. Example: 3 active, 0 push and 0 failed formats tMultipleLoggedIn with 3.
            activeAccountsCount > 1 -> {
                when {
                    registeredToPushAccountsCount > 0 -> {
                        notificationText = when {
                            failedPushAccountsCount > 0 -> String.format(
                                    mAppContext.getString(R.string.tMultipleLoggedInWithPushAndFailed),
                                    activeAccountsCount,
                                    registeredToPushAccountsCount,
                                    failedPushAccountsCount
                            )
                            else -> {
                                notificationIntentAction = null
                                String.format(
                                        mAppContext.getString(R.string.tMultipleLoggedInWithPush),
                                        activeAccountsCount,
                                        registeredToPushAccountsCount
                                )
                            }
                        }
                        notificationIcon = R.drawable.ic_stat_notify_push
                        notificationPriority = 1
                    }
                    else -> {
                        notificationIcon = R.drawable.ic_stat_notify_registered
                        when {
                            failedPushAccountsCount > 0 -> {
                                notificationText = String.format(
                                        mAppContext.getString(R.string.tMultipleLoggedInWithPushFailed),
                                        activeAccountsCount,
                                        failedPushAccountsCount
                                )
                                notificationPriority = 1
                            }
                            else -> {
                                notificationText = String.format(
                                        mAppContext.getString(R.string.tMultipleLoggedIn),
                                        activeAccountsCount)
                                notificationPriority = 1
                                notificationIntentAction = null
                            }
                        }
                    }
                }
            }
            else -> {
                notificationText = null
                notificationIcon = 0
                notificationPriority = 1
                notificationIntentAction = null
            }
        }

        // The timestamp is taken on every rebuild, so the shown time is the time of the last
        // update, not of the first posting.
        val when_ = System.currentTimeMillis()
        val mNotificationBuilder = NotificationCompat.Builder(mAppContext, channelId)
        // The action chosen above goes on this intent. A null action gives a plain launch of the
        // main activity.
        val notificationIntent = Intent(mAppContext, ModuleClassFinder.instance.mainActivityClass)
        notificationIntent.action = notificationIntentAction
        Log.d(TAG, "updateAccountNotification text: $notificationText")
        // Request code 0 and the same target component are used on every call. FLAG_CANCEL_CURRENT
        // therefore replaces the earlier PendingIntent, so the new action takes effect. Recent
        // Android versions require a mutability flag.
        val contentIntent = PendingIntent.getActivity(mAppContext, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        mNotificationBuilder.setContentIntent(contentIntent)
        mNotificationBuilder.setSmallIcon(notificationIcon)
        mNotificationBuilder.setWhen(when_)
        mNotificationBuilder.setContentTitle(notificationTitle)
        mNotificationBuilder.setContentText(notificationText)
        mNotificationBuilder.setPriority(notificationPriority)
        // Ongoing with the status category, so the user cannot swipe it away while the service is
        // in the foreground.
        mNotificationBuilder.setOngoing(true)
        mNotificationBuilder.setCategory(NotificationCompat.CATEGORY_STATUS)

        // Start service in foreground
        Log.d(TAG, "Starting service in foreground.")
        // Failures while building or starting the foreground are passed to CrashInDebug and there
        // is no retry. The next event rebuilds from scratch.
        try {
            val notification = mNotificationBuilder.build()
            val service = ControllersService.get()
            // Without a running service the built notification is dropped and nothing is recorded
            // in NotificationHelper.
            if (service == null) {
                Log.e(TAG, "No service.")
                return
            }
            // Reusing the same id replaces the existing foreground notification rather than adding
            // a second one.
            service.startForeground(
                    notificationId,
                    notification)
            Log.d(TAG, "Started service in foreground.")

            // Add to map
            NotificationHelper.addToActiveMap(NotificationParams.ENotificationType.Ongoing, notificationId)
        } catch (exception: Exception) {
            CrashInDebug.with(TAG, exception)
        }
    }

    companion object {
        /**
         * Channels exist only from API 26. On older versions nothing happens and the builder's
         * channel id is ignored. Calling this again with the same id is allowed by the platform
         * and updates the name and description.
         */
        fun createChannel(
                getString: (stringId: Int) -> String,
                notificationManager: NotificationManagerCompat) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val name = getString(R.string.tNotificationChannelConnectivityTitle)
                val description = getString(R.string.tNotificationChannelConnectivityDescription)
                // Low importance shows the notification without sound, and the badge is turned
                // off.
                val importance = NotificationManager.IMPORTANCE_LOW
                val mChannel = NotificationChannel(channelId, name, importance).apply {
                    this.description = description
                    this.setShowBadge(false)
                }
                notificationManager.createNotificationChannel(mChannel)
            }
        }

        /**
         * Posts a placeholder with the starting text under the same notification id. A later
         * updateAccountNotification therefore replaces it in place. The channel is created here
         * too, because this can run before any NotificationStatus instance exists.
         */
        fun createTemporaryStatus(service: ControllersService) {
            val getString: (Int) -> String = service::getString
            val context = service as Context
            createChannel(getString, NotificationManagerCompat.from(context))

            val mNotificationBuilder = NotificationCompat.Builder(context, channelId)
            // No action is set, so a tap opens the main activity plainly.
            val notificationIntent = Intent(context, ModuleClassFinder.instance.mainActivityClass)
            val contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)

            mNotificationBuilder.setContentIntent(contentIntent)
            mNotificationBuilder.setSmallIcon(R.drawable.ic_stat_notify_notregistered)
            mNotificationBuilder.setWhen(System.currentTimeMillis())
            mNotificationBuilder.setContentTitle(service.getString(R.string.tStatusBarNotification))
            mNotificationBuilder.setContentText(service.getString(R.string.tStartingApplication))
            mNotificationBuilder.setPriority(1)
            mNotificationBuilder.setOngoing(true)
            mNotificationBuilder.setCategory(NotificationCompat.CATEGORY_STATUS)

            // Start service in foreground
            Log.d("NotificationStatus", "Starting service in foreground.")
            // Same error handling as the instance method. A failure is passed to CrashInDebug
            // under the literal tag, because the companion cannot use the instance TAG.
            try {
                val notification = mNotificationBuilder.build()
                service.startForeground(
                        notificationId,
                        notification)
                Log.d("NotificationStatus", "Started service in foreground.")

                // Add to map
                NotificationHelper.addToActiveMap(NotificationParams.ENotificationType.Ongoing, notificationId)
            } catch (exception: Exception) {
                CrashInDebug.with("NotificationStatus", exception)
            }
        }
    }
}
