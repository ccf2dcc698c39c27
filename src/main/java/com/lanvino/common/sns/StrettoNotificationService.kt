/*
 * Keeps a notification channel from the SDK in step with app settings and the SIP stack. Settings
 * streams feed two derived streams: one says whether a web socket should be connected, the other
 * builds channel settings from user name, group, URL and push token. These combine with the stack
 * manager, are debounced by 100 ms, and drive one subscriber on the computation scheduler, which
 * connects or disconnects the channel. The subscription starts during construction, and incoming
 * notifications are passed to snsCommandHandler.
 */
package com.lanvino.common.sns

import android.content.Context

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.ESnsType
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.rx.combineLatest
import com.lanvino.common.sdkwrapper.SipStackManager
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.rx.BoolSettingFlowable
import com.lanvino.common.util.rx.EnumSettingFlowable
import com.lanvino.common.util.rx.RxSettingsOwner
import com.lanvino.common.util.rx.StringSettingFlowable
import com.rendator.sdk.StrettoNotificationChannel
import com.rendator.sdk.StrettoNotificationServiceApi
import com.rendator.sdk.handler.StrettoNotificationServiceHandler
import com.rendator.sdk.pb.NotificationService
import com.rendator.sdk.pb.WebSocketSettings

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Flowables
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

private const val TAG = "StrettoNotificationService"

class StrettoNotificationService(private val context: Context,
                                 sipStackManagerObservable: Observable<SipStackManager>,
                                 private val settings: Settings,
                                 private val rxSettingsOwner: RxSettingsOwner,
                                 private val snsCommandHandler: SnsCommandHandler) {

    /**
     * Created once, on the first emission where the SDK returns an API, and reused after that;
     * while it stays null, every later emission tries again.
     */
    private var api: StrettoNotificationServiceApi? = null
    /**
     * Holds the last created channel; after a disconnect the reference is kept, so a later
     * disconnect emission calls Disconnect on it again.
     */
    private var channel: StrettoNotificationChannel? = null

    private val featureSnsFlowable = BoolSettingFlowable(settings, ESetting.FeatureStrettoNotificationService)
    private val snsEnabledFlowable = BoolSettingFlowable(settings, ESetting.StrettoNotificationServiceEnabled)
    private val snsTypeFlowable = EnumSettingFlowable(settings, ESetting.SnsType, ESnsType::class.java)
    private val snsGroupFlowable = StringSettingFlowable(settings,ESetting.SnsGroup)
    private val snsWebSocketUrlFlowable = StringSettingFlowable(settings,ESetting.SnsWebSocketUrl)
    private val pushTokenFlowable = StringSettingFlowable(settings, ESetting.GcmRegistrationId)

    /**
     * Registered once, when the API is created; only notifications lead to action, while state
     * changes and errors are just logged.
     */
    private val apiHandler = object: StrettoNotificationServiceHandler  {

        override fun onNotification(channel: StrettoNotificationChannel,
                                    evt: NotificationService.NotificationHandlerEvents.OnNotificationEvent) {
            Log.d(TAG, "Type: ${evt.eventType}, data: ${evt.eventData}")
            snsCommandHandler.handleNotification(evt.eventType, evt.eventData, evt.eventDateMillis)
        }

        override fun onChannelStateChanged(channel: StrettoNotificationChannel,
                                           evt: NotificationService.NotificationHandlerEvents.OnChannelStateChangedEvent) {
            val newState = ChannelState.fromSdkValue(evt.newState)
            val oldState = ChannelState.fromSdkValue(evt.oldState)
            Log.d(TAG, "New state: $newState, old state: $oldState")
        }

        override fun onError(channel: StrettoNotificationChannel,
                             evt: NotificationService.NotificationHandlerEvents.onErrorEvent) {
            Log.d(TAG, "Error number: ${evt.errNum}, message: ${evt.errorText}")
        }
    }

    enum class ChannelState(val sdkValue: Int) {

        Disconnected(0),
        Connecting(1),
        Connected(2),
        Failed(3);

        companion object {

            /**
             * Looks up the constant by its SDK number, e.g. 2 gives Connected; an unknown number
             * such as 7 is reported through CrashInDebug and becomes Disconnected.
             */
            fun fromSdkValue(sdkValue: Int): ChannelState {
                return ChannelState.values().firstOrNull { it.sdkValue == sdkValue } ?: run {
                    CrashInDebug.with("ChannelState", "Unknown value: $sdkValue")
                    Disconnected
                }
            }
        }
    }

    /**
     * Each access of this getter builds a new chain, and every URL emission yields a fresh
     * WebSocketSettings.
     */
    private val webSocketSettingsFlowable: Flowable<WebSocketSettings>
        get() = snsWebSocketUrlFlowable.flowable.map { url ->
            WebSocketSettings().apply {
                setWebSocketURL(url)
            }
        }

    /**
     * combineLatest emits nothing until all four sources have emitted once; after that, any change
     * in user name, group, URL or push token rebuilds the whole settings object.
     */
    private val channelSettingsFlowable: Flowable<NotificationService.ChannelSettings>
        get() = combineLatest(
                rxSettingsOwner.behaviorObservable.toFlowable(BackpressureStrategy.LATEST),
                snsGroupFlowable.flowable,
                webSocketSettingsFlowable,
                pushTokenFlowable.flowable
                )
                .observeOn(Schedulers.computation())
                .map { (username, group, webSocketSettings, pushToken) ->
                    createChannelSettings(context, group, username, settings, webSocketSettings, pushToken)
                }

    /**
     * True only when the feature flag and the enabled setting are on, the type is WebSocket and
     * the user name is not empty; e.g. an empty user name gives false.
     */
    private val webSocketShouldBeConnectedFlowable: Flowable<Boolean>
        get() {
            return combineLatest(
                            featureSnsFlowable.flowable,
                            snsEnabledFlowable.flowable,
                            snsTypeFlowable.flowable.map { it as ESnsType },
                            rxSettingsOwner.behaviorObservable.toFlowable(BackpressureStrategy.LATEST)
                    )
                    .observeOn(Schedulers.computation())
                    .map { (featureSns, snsEnabled, snsType, username) ->
                        featureSns && snsEnabled && snsType == ESnsType.WebSocket && username.isNotEmpty()
                    }
        }

    /**
     * Does nothing, because the subscription below already starts when the object is constructed.
     */
    fun ensureServiceStarted() = Unit

    /**
     * The debounce merges a burst of changes, such as several settings saved together, into one
     * reconnect; disposing this stops further reconnects but does not disconnect the current
     * channel.
     */
    val webSocketDisposable: Disposable = Flowables
            .combineLatest(sipStackManagerObservable.toFlowable(BackpressureStrategy.LATEST),
                    webSocketShouldBeConnectedFlowable, channelSettingsFlowable
            )
            .debounce(100, TimeUnit.MILLISECONDS, Schedulers.computation())
            .observeOn(Schedulers.computation())
            .subscribe({ (sipStackManager, shouldConnectWebSocket, channelSettings) ->

                // Create API.
                if (api == null) {
                    Log.d(TAG, "Api does not exist. Creating...");
                    api = StrettoNotificationServiceApi.get(sipStackManager.sipPhone)?.apply {
                        addHandler(apiHandler)
                    } ?: run {
                        Log.e(TAG, "Api could not be created.");
                        // Skips only this emission; because api is still null, the next emission
                        // tries to create it again.
                        return@subscribe
                    }
                }

                // Every true emission tears down the channel and builds a new one, even when only
                // the push token changed.
                if (shouldConnectWebSocket) {
                    Log.d(TAG, "Connecting to SNS...");

                    // Disconnect old channel (if any).
                    channel?.let {
                        Log.d(TAG, "Channel exists: ${it.handle()}, disconnecting...");
                        // The old channel is disconnected before the new one is created, so this
                        // class keeps at most one channel connected.
                        it.Disconnect()
                    }

                    // Create new channel.
                    Log.d(TAG, "Creating channel...");
                    // The non-null assertion holds because the block above either set api or
                    // returned.
                    channel = api!!.createChannel().also {

                        // Configure and connect.
                        Log.d(TAG, "Configure channel ${it.handle()}.");
                        // Settings are applied before Connect so the connection uses the new URL
                        // and group.
                        it.ConfigureChannelSettings(channelSettings)

                        Log.d(TAG, "Connect to ${it.handle()}.");
                        it.Connect()
                    }

                } else {
                    Log.d(TAG, "Web socket should not be connected.");
                    // Only disconnects; the reference stays set, so reconnecting later disconnects
                    // it again before making a new channel.
                    channel?.let {
                        Log.d(TAG, "Disconnecting channel ${it.handle()}...");
                        it.Disconnect()
                    }
                }

            }, { e -> CrashInDebug.with(TAG, e)})

}
