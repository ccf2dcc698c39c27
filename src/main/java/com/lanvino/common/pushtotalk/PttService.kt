/*
 * Keeps a push-to-talk service in the SDK in step with the app's settings, accounts, operation
 * mode and channel list. In init, nine sources are combined into one ConfigurationData value.
 * Unchanged values are dropped, bursts are debounced for one second, and the result goes to
 * configurePttService on the single-thread executor. That method either recreates, configures and
 * starts the service or shuts it down and releases the wake lock. SDK callbacks are re-posted to
 * the same executor, and observers follow the current handle and status through two behavior
 * processors that replay their latest value.
 */
package com.lanvino.common.pushtotalk

import android.annotation.SuppressLint
import android.os.PowerManager
import com.lanvino.common.R
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.contacts.buddy.XmppBuddies
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.modules.android.SystemServices
import com.lanvino.common.rx.Optional
import com.lanvino.common.rx.combineLatest
import com.lanvino.common.sdkwrapper.SipStackManager
import com.lanvino.common.util.AccountsRx
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.rx.BoolSettingFlowable
import com.lanvino.common.util.rx.IntSettingFlowable
import com.lanvino.common.util.rx.IntSettingRxObservable
import com.lanvino.common.util.rx.RxSettingsOwner
import com.lanvino.common.util.rx.SettingRxObservable
import com.lanvino.common.util.rx.StringSettingRxObservable
import com.rendator.sdk.CpPushToTalk
import com.rendator.sdk.CpPushToTalkApi
import com.rendator.sdk.SipPhone
import com.rendator.sdk.handler.CpPushToTalkHandler
import com.rendator.sdk.pb.PushToTalk.PushToTalkEvents
import com.rendator.sdk.pb.PushToTalk.PushToTalkIpAddressRange
import com.rendator.sdk.pb.PushToTalk.PushToTalkServiceSettings
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.FlowableProcessor
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

/**
 * Holds at most one SDK service handle at a time, because configurePttService shuts down any
 * existing handle before it creates another one.
 */
@Suppress("LocalVariableName")
class PttService (
        private val singleThreadExecutor: Executor,
        private val settings: Settings,
        private val rxSettingsOwner: RxSettingsOwner,
        private val pushToTalk: PushToTalk,
        private val pttChannels: PttChannels,
        private val pttDebug: PttDebug,
        private val systemServices: SystemServices,
        private val sipStackManagerObservable: Observable<SipStackManager>,
        private val accountsRx: AccountsRx,
        private val xmppBuddies: XmppBuddies
) {
    /**
     * The declaration order differs from the numeric SDK order (Failure is 6 but listed first), so
     * any mapping must go through sdkValue, never through ordinal.
     */
    enum class Status(val sdkValue: Int, val stringRes: Int) {
        Failure(6, R.string.tPttFailure),
        Disabled(0, R.string.tPttDisabled),
        Connecting(1, R.string.tPttConnecting),
        Authenticating(2, R.string.tPttAuthenticating),
        Connected(3, R.string.tPttConnected),
        Ready(7, R.string.tPttReady),
        Disconnecting(4, R.string.tPttDisconnecting),
        Disconnected(5, R.string.tPttDisconnected);
        
        companion object {
            /**
             * Searches the entries linearly for a matching sdkValue. An unknown value such as 8 is
             * reported through CrashInDebug and treated as Disconnected, so callers always receive
             * a usable status.
             */
            fun fromSdkValue(sdkValue: Int): Status {
                return values().firstOrNull { it.sdkValue == sdkValue } ?: run {
                    CrashInDebug.with(TAG, "Unknown value: $sdkValue")
                    Status.Disconnected
                }
            }
        }
    }

    /**
     * Pairs the mapped status with the raw SDK event. Disconnected items that this class emits by
     * itself carry a freshly constructed, empty event.
     */
    class ServiceStatusItem(
            val status: Status,
            val event: PushToTalkEvents.PttServiceStatusChangedEvent
    )

    // Rx
    private val pttKeepAliveFlowable: BoolSettingFlowable =
            BoolSettingFlowable(settings, ESetting.PttKeepAlive)

    private val pttMediaInactivityIntervalSecondsFlowable: IntSettingFlowable =
            IntSettingFlowable(settings, ESetting.PttMediaInactivityIntervalSeconds)

    private val signallingDscpFlowable: IntSettingFlowable =
            IntSettingFlowable(settings, ESetting.PttSignallingDscp)

    private val mediaDscpFlowable: IntSettingFlowable =
            IntSettingFlowable(settings, ESetting.PttMediaDscp)

    private val pttUnicastPortRxSetting: IntSettingRxObservable =
            IntSettingRxObservable(settings, ESetting.PttUnicastPort)

    /**
     * Each time the setting changes, the whole list is read again through settings.getList as
     * PttUnicastIpRange items.
     */
    private val pttUnicastIpRangesRxSetting: SettingRxObservable<List<PttUnicastIpRange>> =
            SettingRxObservable(settings, ESetting.PttUnicastIpRanges) {
                settings.getList(ESetting.PttUnicastIpRanges, PttUnicastIpRange::class.java)
            }

    /**
     * Starts as missing and replays the latest handle to new subscribers. toSerialized lets onNext
     * be called from more than one thread without overlapping emissions.
     */
    private val serviceHandleProcessor: FlowableProcessor<Optional<Int>> =
            BehaviorProcessor.createDefault(Optional.missing<Int>()).toSerialized()

    /**
     * Seeded with Disconnected so that subscribers get a status before the SDK reports its first
     * change.
     */
    private val serviceStatusProcessor: FlowableProcessor<ServiceStatusItem> =
            BehaviorProcessor.createDefault(
                    ServiceStatusItem(
                            Status.Disconnected,
                            PushToTalkEvents.PttServiceStatusChangedEvent()
                    )
            ).toSerialized()

    /**
     * Marked as not reference counted, so one release frees the lock. This matters because
     * configurePttService acquires it again on every enabled pass.
     */
    @SuppressLint("WakelockTimeout")
    private val wakeLock = systemServices.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Bria:PTT").apply {
        setReferenceCounted(false)
    }

    /**
     * Assigned at the end of init and disposed in destroy.
     */
    private val configurationDisposable: Disposable

    /**
     * Exposes the processors only as Flowables, so outside code can read the values but not push
     * new ones.
     */
    val serviceHandleFlowable: Flowable<Optional<Int>>
        get() = serviceHandleProcessor

    val serviceStatusFlowable: Flowable<ServiceStatusItem>
        get() = serviceStatusProcessor

    // Mutable local state
    var pttServiceHandle: Int? = null
        private set

    /**
     * Becomes true only when the SDK reports Ready. It is cleared whenever a configuration pass
     * starts the service again or shuts it down.
     */
    var serviceStarted = false
        private set

    /**
     * Written by setSessionCallbackListener on the caller's thread and read on the executor. While
     * it is null, session events from the SDK are dropped.
     */
    private var sessionCallbacks: ISessionCallbacks? = null
    /**
     * Created on the first enabled configuration pass and reused afterwards. The handler is added
     * at that same moment, so it is registered once.
     */
    private var pushToTalkApi: CpPushToTalkApi? = null

    private val authServiceAddress = StringSettingRxObservable(settings, ESetting.PttAuthServiceAddress)

    private val authServiceApiKey = StringSettingRxObservable(settings, ESetting.PttAuthServiceApiKey)

    private val confServiceAddress = StringSettingRxObservable(settings, ESetting.PttConfServiceAddress)

    private val provisioningUsername = StringSettingRxObservable(settings, ESetting.ProvisioningUsername)

    private val provisioningPassword = StringSettingRxObservable(settings, ESetting.ProvisioningPassword)

    // Receives service and session events from the SDK and hands them over on the service thread.
    private val mPushToTalkHandler = object : CpPushToTalkHandler {
        // Any status other than Ready, including Failure, clears serviceStarted before the item is
        // published.
        override fun onPttServiceStatusChanged(api: CpPushToTalkApi, event: PushToTalkEvents.PttServiceStatusChangedEvent) {
            singleThreadExecutor.execute {
                val status = Status.fromSdkValue(event.status)
                serviceStarted = status == Status.Ready
                serviceStatusProcessor.onNext(ServiceStatusItem(status, event))
            }
        }

        override fun onPttIncomingCall(pushToTalk: CpPushToTalk, event: PushToTalkEvents.PttIncomingCallEvent) {
            singleThreadExecutor.execute {
                sessionCallbacks?.onPttIncomingCall(pushToTalk, event)
            }
        }

        override fun onPttSessionStateChanged(pushToTalk: CpPushToTalk, event: PushToTalkEvents.PttSessionStateChangedEvent) {
            singleThreadExecutor.execute {
                sessionCallbacks?.onPttSessionStateChanged(pushToTalk, event)
            }
        }

        override fun onPttSessionError(pushToTalk: CpPushToTalk, event: PushToTalkEvents.PttSessionErrorEvent) {
            singleThreadExecutor.execute {
                sessionCallbacks?.onPttSessionError(pushToTalk, event)
            }
        }
    }

    /**
     * combineLatest emits nothing until each of the nine sources has produced a value. After that,
     * any change in one source yields a new ConfigurationData. The settings getters used here read
     * only fields that are declared above init.
     */
    init {
        val configSources =
                Observables.combineLatest(
                        rxSettingsOwner.behaviorObservable,
                        sipStackManagerObservable,
                        pushToTalk.isEnabledObservable(),
                        accountsRx.accountsObservable,
                        pushToTalk.pttOperationModeFlowable.toObservable(),
                        generalSettings.toObservable(),
                        lanModeSettings,
                        wanModeSettings,
                        pttChannels.pttChannelsRx.observable
                ) { owner, stackManager, enabled, accounts, mode, general, lan, wan, channels ->
                    ConfigurationData(owner, stackManager, enabled, mode, accounts, general, lan, wan, channels)
                }

        // Duplicates are detected with ConfigurationData's data-class equality. Debounce lets
        // through only the last value of changes that arrive less than one second apart, and
        // observeOn then runs configuration on the executor. If an error reaches CrashInDebug, the
        // Rx subscription ends and later setting changes are no longer applied.
        configurationDisposable = configSources
                .distinctUntilChanged() // Filters out updates that duplicate previous values.
                .debounce(1, TimeUnit.SECONDS, Schedulers.computation()) // Protects against reacting to settings changes that occur in rapid succession.
                .observeOn(Schedulers.from(singleThreadExecutor))
                .subscribe(
                        { configurationData ->
                            Log.d(TAG, "before configure service.  pttServiceHandle: $pttServiceHandle")

                            // The arguments are passed in the method's parameter order, which
                            // differs from the field order in ConfigurationData, so the named
                            // fields must stay matched.
                            configurePttService(
                                    configurationData.settingsOwner,
                                    configurationData.sipStackManager,
                                    configurationData.pttEnabled,
                                    configurationData.pttOperationMode,
                                    configurationData.generalSettings,
                                    configurationData.lanModeSettings,
                                    configurationData.wanModeSettings,
                                    configurationData.sipAndXmppAccounts,
                                    configurationData.pttChannels
                            )

                            Log.d(TAG, "Reconfigured service. pttServiceHandle: $pttServiceHandle")
                        },
                        { CrashInDebug.with(TAG, it) }
                )
    }

    /**
     * This stops reacting to settings, then shuts down any running service and releases any held
     * wake lock on the service thread.
     */
    fun destroy() {
        // Disposing first stops further configuration passes from being delivered. The cleanup
        // posted next can then shut the service down without a later pass starting it again.
        configurationDisposable.dispose()
        // Posted to the executor so that it runs after any work already queued there, and on the
        // same thread that normally writes the handle.
        singleThreadExecutor.execute {
            pttServiceHandle?.let {
                pushToTalkApi?.shutdownService(it)
                pttServiceHandle = null
                serviceStarted = false
                serviceHandleProcessor.onNext(Optional.missing())
            }
            if (wakeLock.isHeld) {
                wakeLock.release()
            }
        }
    }

    fun setSessionCallbackListener(sessionCallbacks: ISessionCallbacks) {
        this.sessionCallbacks = sessionCallbacks
    }

    /**
     * Builds a new chain on each access; init reads it once. The four values are destructured by
     * position into GeneralSettings.
     */
    private val generalSettings: Flowable<GeneralSettings>
        get() = combineLatest(
                pttKeepAliveFlowable.flowable,
                pttMediaInactivityIntervalSecondsFlowable.flowable,
                signallingDscpFlowable.flowable,
                mediaDscpFlowable.flowable
        )
                .observeOn(Schedulers.computation())
                .map { (keepAlive, mediaInactivityIntervalSeconds, signallingDscp, mediaDscp) ->
                    GeneralSettings(keepAlive, mediaInactivityIntervalSeconds, signallingDscp, mediaDscp)
                }

    /**
     * Emits a new LanModeSettings whenever either the port or the range list changes.
     */
    private val lanModeSettings: Observable<LanModeSettings>
        get() = Observables.combineLatest(
                pttUnicastPortRxSetting.observable,
                pttUnicastIpRangesRxSetting.observable
        )
                .observeOn(Schedulers.computation())
                .map { (unicastPort, unicastIpRanges) ->
                    LanModeSettings(unicastPort, unicastIpRanges)
                }

    /**
     * Combines the five WAN strings in order. The credentials come from the provisioning settings,
     * not from PTT-specific keys.
     */
    private val wanModeSettings: Observable<WanModeSettings>
        get() = Observables.combineLatest(
                authServiceAddress.observable,
                authServiceApiKey.observable,
                confServiceAddress.observable,
                provisioningUsername.observable,
                provisioningPassword.observable
        ) { address, apiKey, confAddress, username, password ->
            WanModeSettings(address, apiKey, confAddress, username, password)
        }

    private fun configurePttService(
            settingsOwner: String,
            sipStackManager: SipStackManager,
            pttEnabled: Boolean,
            pttOperationMode: PttOperationMode,
            generalSettings: GeneralSettings,
            lanModeSettings: LanModeSettings,
            wanModeSettings: WanModeSettings,
            sipAndXmppAccounts: List<Account>,
            pttChannels: List<String>
    ) {
        Log.d(TAG, "settingsOwner: $settingsOwner, pttEnabled $pttEnabled")

        // Both conditions must hold for the service to run. For example, an empty settingsOwner
        // with pttEnabled true takes the shutdown branch.
        if (settingsOwner.isNotEmpty() && pttEnabled) {
            Log.d(TAG,
                    "Service should be started. pttEnabled $pttEnabled, pttServiceHandle: $pttServiceHandle, lanModeSettings: $lanModeSettings")

            Log.d(TAG, "pttChannels $pttChannels")

            Log.d(TAG, "Acquiring wake lock.")
            // The lock has no timeout, so it stays held until the disabled branch below or destroy
            // releases it.
            wakeLock.acquire()
            Log.d(TAG, "Wake lock acquired.")

            // Reset here so that serviceStarted stays false until the new service reports Ready.
            serviceStarted = false

            // The cast and !! make this throw if the stack's phone is not a SipPhone or the SDK
            // returns no API.
            val api = pushToTalkApi ?: run {
                val pushToTalkApi = CpPushToTalkApi.get(sipStackManager.sipPhone as SipPhone)!!
                this.pushToTalkApi = pushToTalkApi
                pushToTalkApi.addHandler(mPushToTalkHandler)
                pushToTalkApi
            }

            // An existing handle is not reconfigured in place; every enabled pass replaces it with
            // a new service.
            pttServiceHandle.let {
                if (it == null) {
                    Log.d(TAG, "Creating service. pttServiceHandle is null.")
                    val newPttHandle = api.createPttService()
                    // A zero handle is treated as failure. Returning skips configure and start,
                    // and pttServiceHandle stays null, so the next pass takes the create path.
                    if (newPttHandle == 0) {
                        CrashInDebug.with(TAG, "Failed to create PTT service.")
                        return
                    }
                    pttServiceHandle = newPttHandle
                    Log.d(TAG, "Created service. pttServiceHandle: $newPttHandle")
                } else {
                    // Shut down the existing service and create a new one.

                    // Notify observers that the service is going away.
                    // Note the observed status change to Disconnected is artificial.
                    serviceHandleProcessor.onNext(Optional.missing())
                    // Observers first get a missing handle and Disconnected, so they stop using
                    // the old handle before it is shut down.
                    val disconnectEvent = PushToTalkEvents.PttServiceStatusChangedEvent()
                    serviceStatusProcessor.onNext(
                            ServiceStatusItem(Status.Disconnected, disconnectEvent)
                    )
                    api.shutdownService(it)
                    pttServiceHandle = null
                    Log.d(TAG,
                            "Shutdown pttService and clear pttServiceHandle. Creating new service.")
                    val newPttHandle = api.createPttService()
                    if (newPttHandle == 0) {
                        CrashInDebug.with(TAG, "Failed to create PTT service.")
                        return
                    }
                    pttServiceHandle = newPttHandle
                    Log.d(TAG, "Created service. New pttServiceHandle = $newPttHandle")
                }
            }

            val serviceSettings = PushToTalkServiceSettings().apply {
                setKeepAliveEnabled(generalSettings.keepAlive)

                // A value of 0 leaves the interval unset in the SDK settings instead of sending
                // zero.
                if (generalSettings.mediaInactivityIntervalSeconds != 0) {
                    setMediaInactivityIntervalSeconds(generalSettings.mediaInactivityIntervalSeconds)
                }

                setSignallingDscp(generalSettings.signallingDscp)
                setMediaDscp(generalSettings.mediaDscp)

                // Accounts that map to no identity are skipped. Sorting keeps the identity order
                // stable from one pass to the next, whatever order the accounts list has.
                sipAndXmppAccounts.mapNotNull { account ->
                    PttIdentity.fromAccount(account, xmppBuddies)
                }.sorted()
                        .map { it.toSdkIdentity() }
                        .forEach {
                            addLocalIdentities(it)
                        }

                // pttDebug receives a copy of the mode here, and of the finished settings further
                // down.
                pttDebug.operationMode = pttOperationMode
                setServiceType(pttOperationMode.sdkValue)
                // Only Wan gets the auth, conference and credential fields; every other mode is
                // configured with the unicast port and ranges.
                if (pttOperationMode == PttOperationMode.Wan) {
                    Log.d(TAG, "WAN operation mode.")
                    setAuthServiceAddress(wanModeSettings.authServiceAddress)
                    val apiKey = wanModeSettings.authServiceApiKey
                    // Only the key's length is logged, so the key itself never reaches the log.
                    Log.d(TAG, "api key length " + apiKey.length)
                    setAuthServiceApiKey(apiKey)
                    setConfServiceAddress(wanModeSettings.confServiceAddress)
                    setUsername(wanModeSettings.username)
                    setPassword(wanModeSettings.password)
                } else {
                    Log.d(TAG, "LAN operation mode.")
                    setUnicastPort(lanModeSettings.unicastPort)
                    // Each configured range becomes one SDK range. An empty list adds none.
                    for (range in lanModeSettings.unicastIpRanges) {
                        addUnicastIpRanges(PushToTalkIpAddressRange().apply {
                            setIpAddrStart(range.start)
                            setIpAddrEnd(range.end)
                        })
                    }
                }
            }

            pttDebug.pushToTalkServiceSettings = serviceSettings

            Log.d(TAG, "configureService")
            // The steps run in a fixed order: configure, set channel subscriptions, then start.
            // The handle is non-null here because both create paths either set it or return.
            api.configureService(pttServiceHandle!!, serviceSettings)

            // The SDK receives its own ArrayList copy of the channel list.
            api.setChannelSubscriptions(pttServiceHandle!!, ArrayList(pttChannels))

            Log.d(TAG, "startService. pttServiceHandle = $pttServiceHandle")

            api.startService(pttServiceHandle!!)

            // This is applied to the API as a whole, without a handle, and is set again on every
            // enabled pass.
            val audioDeviceCloseDelayMillis = 1000
            Log.d(TAG, "setAudioDeviceCloseDelay($audioDeviceCloseDelayMillis)")
            api.setAudioDeviceCloseDelay(audioDeviceCloseDelayMillis)

            // The new handle is published only after startService has been called, so subscribers
            // see it once the service was asked to start.
            serviceHandleProcessor.onNext(Optional.strict(pttServiceHandle!!))
        } else { // PTT is disabled or there is no settings owner.
            Log.d(TAG, "Service should not be started.")

            // This branch does work only if a handle exists. It sends the same missing handle and
            // Disconnected notifications as the restart path, but after shutting the service down.
            pttServiceHandle?.let {
                Log.d(TAG, "Handle exists, shutting down.")
                pushToTalkApi?.shutdownService(it)
                Log.d(TAG, "Shutting down. pttServiceHandle = $pttServiceHandle")
                pttServiceHandle = null
                serviceStarted = false
                serviceHandleProcessor.onNext(Optional.missing())
                val disconnectEvent = PushToTalkEvents.PttServiceStatusChangedEvent()
                serviceStatusProcessor.onNext(
                        ServiceStatusItem(Status.Disconnected, disconnectEvent)
                )
            }

            // Checking isHeld lets this branch run on every disabled pass, whether or not an
            // earlier pass acquired the lock.
            if (wakeLock.isHeld) {
                Log.d(TAG, "Releasing wake lock.")
                wakeLock.release()
                Log.d(TAG, "Wake lock released.")
            } else {
                Log.d(TAG, "Wake lock not held.")
            }
        }
    }

    /**
     * Runs on the caller's thread. Both !! operators throw unless a configuration pass has already
     * created the API and a handle.
     */
    fun createPttSession(): CpPushToTalk {
        return pushToTalkApi!!.createPttSession(pttServiceHandle!!)
    }

    /**
     * Clears the endpoints stored in pttDebug before the new query, and throws under the same
     * conditions as createPttSession.
     */
    fun queryEndpoints() {
        pttDebug.endpoints.clear()

        pushToTalkApi!!.queryEndpointList(pttServiceHandle!!)
    }

    /**
     * The data-class equality of this class and the two that follow is what lets
     * distinctUntilChanged skip unchanged configurations.
     */
    internal data class GeneralSettings(
            val keepAlive: Boolean,
            val mediaInactivityIntervalSeconds: Int,
            val signallingDscp: Int,
            val mediaDscp: Int
    )

    internal data class LanModeSettings(
            val unicastPort: Int,
            val unicastIpRanges: List<PttUnicastIpRange>
    )

    internal data class WanModeSettings(
            val authServiceAddress: String,
            val authServiceApiKey: String,
            val confServiceAddress: String,
            val username: String,
            val password: String
    )

    /**
     * Fields are filled by position from the combineLatest lambda, which passes mode before
     * accounts, unlike the source order.
     */
    internal data class ConfigurationData(
            val settingsOwner: String,
            val sipStackManager: SipStackManager,
            val pttEnabled: Boolean,
            val pttOperationMode: PttOperationMode,
            val sipAndXmppAccounts: List<Account>,
            val generalSettings: GeneralSettings,
            val lanModeSettings: LanModeSettings,
            val wanModeSettings: WanModeSettings,
            val pttChannels: List<String>
    )

    /**
     * Each method is called on the executor thread, and only while a listener is set.
     */
    interface ISessionCallbacks {
        fun onPttSessionStateChanged(pushToTalk: CpPushToTalk, data: PushToTalkEvents.PttSessionStateChangedEvent)
        fun onPttSessionError(pushToTalk: CpPushToTalk, data: PushToTalkEvents.PttSessionErrorEvent)
        fun onPttIncomingCall(pushToTalk: CpPushToTalk, data: PushToTalkEvents.PttIncomingCallEvent)
    }

    companion object {
        private const val TAG = "PttService"
    }
}
