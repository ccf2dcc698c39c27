/*
 * Drives a Bluetooth LE push-to-talk accessory through RxAndroidBle. It watches the adapter state,
 * scans for a device whose name contains "APTT", connects to it, turns button notifications into
 * sets of pressed buttons and writes LED colours. start registers a broadcast receiver and calls
 * startCore, and a READY state leads on through scanForDevice, establishConnection and
 * subscribeToButtons, each of which replaces its own disposable. Bluetooth and audio broadcasts
 * are debounced and rerun startCore while the responder is started but not connected. stop clears
 * the observer, unregisters the receiver and disposes the state, scan, connection, button and LED
 * subscriptions.
 */
package com.lanvino.common.pushtotalk.aina

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.polidea.rxandroidble2.LogOptions
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.scan.ScanFilter
import com.polidea.rxandroidble2.scan.ScanSettings
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import kotlin.experimental.and

class AinaPttVoiceResponderRxLe constructor(private val application: Application)
    : IAinaPttVoiceResponder {

    private val rxBleClient: RxBleClient = RxBleClient.create(application)
    /**
     * Set once a connection is established, and cleared on a connection error or a non-READY
     * adapter state. colorLed writes only while this is non-null.
     */
    private var rxBleConnection: RxBleConnection? = null
    private var observer: IAinaPttVoiceResponder.IObserver? = null
    private var stateDisposable: Disposable? = null
    private var deviceScanDisposable: Disposable? = null
    private var connectionStateDisposable: Disposable? = null
    private var connectionDisposable: Disposable? = null
    private var buttonsDisposable: Disposable? = null
    private var ledDisposable: Disposable? = null
    /**
     * Set true when the button subscription starts. Set false on a scan error, a button error, a
     * non-READY state or stop. While false, a debounced broadcast may restart the core.
     */
    private var isConnected = false
    /**
     * Makes start and stop idempotent, and lets broadcast restarts happen only between start and
     * stop.
     */
    private var shouldBeStarted = false

    /**
     * Each emission is only a signal, so the payload is a throwaway object.
     */
    private val bluetoothEventsSubject = PublishSubject.create<Any>()
    private val bluetoothEventsBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d(LOG_TAG, "onReceive $intent")
            bluetoothEventsSubject.onNext(Any())
        }
    }

    /**
     * A burst of broadcasts gives one restart, five seconds after the last one. For example, an
     * ACL connect at 0 s and a bond change at 1 s give a single check at 6 s.
     */
    private val bluetoothEventRestartDisposable = bluetoothEventsSubject
            .debounce(5, TimeUnit.SECONDS, Schedulers.computation())
            .subscribe({
                // A restart while a scan or connection is still pending goes through startCore,
                // which disposes that attempt and begins again.
                if (!isConnected && shouldBeStarted) {
                    Log.i(LOG_TAG, "Restarting.")
                    startCore()
                }
            }, {
                CrashInDebug.with(LOG_TAG, it)
            })

    init {
        // updateLogOptions is static, so these settings apply to every RxBleClient in the process.
        RxBleClient.updateLogOptions(LogOptions.Builder()
                .setLogLevel(3)
                .setMacAddressLogSetting(2)
                .setUuidsLogSetting(2)
                .setShouldLogAttributeValues(true)
                .build())
    }

    override fun start(observer: IAinaPttVoiceResponder.IObserver) {
        // A second start is ignored and keeps the first observer.
        if (shouldBeStarted) {
            return
        }
        Log.d(LOG_TAG, "Starting.")
        shouldBeStarted = true
        this.observer = observer

        val bluetoothIntentFilter = IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED).apply {
            addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
            @Suppress("DEPRECATION") addAction(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED)
            addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
            addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
            addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
        }
        // This registration is paired with the unregisterReceiver call in stop.
        application.registerReceiver(bluetoothEventsBroadcastReceiver, bluetoothIntentFilter)

        startCore()
    }

    private fun startCore() {
        // Disposing every subscription first makes repeated calls begin from a clean scan rather
        // than stacking subscriptions.
        stateDisposable?.dispose()
        deviceScanDisposable?.dispose()
        connectionDisposable?.dispose()
        connectionStateDisposable?.dispose()
        buttonsDisposable?.dispose()
        ledDisposable?.dispose()

        stateDisposable = rxBleClient
                .observeStateChanges()
                .startWith(rxBleClient.state) // make up the missed observations at subscribe time
                .distinctUntilChanged()
                .subscribe({
                    Log.d(LOG_TAG, "State: $it")
                    when (it) {
                        RxBleClient.State.READY -> scanForDevice()
                        else -> {
                            observer?.stateChanged(it.toString())
                            deviceScanDisposable?.dispose()
                            connectionDisposable?.dispose()
                            connectionStateDisposable?.dispose()
                            buttonsDisposable?.dispose()
                            ledDisposable?.dispose()
                            rxBleConnection = null
                            isConnected = false
                        }
                    }
                }, AinaPttVoiceResponderRxLeStateErrorLogger)
    }

    private fun scanForDevice() {
        observer?.stateChanged("Scanning for device.")
        val scanSettings = ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .build()
        // The empty filter matches every device, so name matching is done in the filter step
        // below.
        val scanFilter = ScanFilter.Builder().build()
        Log.d(LOG_TAG, "Starting scan.")
        deviceScanDisposable?.dispose()
        deviceScanDisposable = rxBleClient
                .scanBleDevices(scanSettings, scanFilter)
                .doOnNext { Log.d(LOG_TAG, "Found ${it.bleDevice.name} ${it.bleDevice.macAddress}") }
                .filter { it.bleDevice.name?.contains("APTT") == true }
                .map { it.bleDevice }
                .take(15, TimeUnit.SECONDS)
                .take(1)
                .subscribe({
                    Log.i(LOG_TAG, "Device found: ${it.name}")
                    establishConnection(it)
                },
                        {
                            Log.e(LOG_TAG, "deviceScanDisposable", it)
                            isConnected = false
                        })
    }

    private fun establishConnection(rxBleDevice: RxBleDevice) {
        observer?.stateChanged("Establishing connection.")

        connectionStateDisposable?.dispose()
        // Only logs transitions; connection loss is acted on through the error of
        // connectionDisposable.
        connectionStateDisposable = rxBleDevice
                .observeConnectionStateChanges()
                .startWith(rxBleDevice.connectionState)
                .subscribe({
                    Log.i(LOG_TAG, "Connection state: $it")
                }, {
                    Log.e(LOG_TAG, "connectionStateDisposable", it)
                })

        connectionDisposable?.dispose()
        connectionDisposable = rxBleDevice
                .establishConnection(false)
                .subscribe({
                    rxBleConnection = it
                    subscribeToButtons(it)
                },
                        {
                            Log.e(LOG_TAG, "connectionDisposable", it)
                            rxBleConnection = null
                        })
    }

    private fun subscribeToButtons(rxBleConnection: RxBleConnection) {
        observer?.stateChanged("Ready and listening.")
        isConnected = true

        buttonsDisposable?.dispose()
        buttonsDisposable = rxBleConnection
                .setupNotification(AinaPttVoiceResponderConstants.LE.BUTTONS_CHARACTERISTIC_UUID)
                .flatMap(AinaPttVoiceResponderRxLeButtonsNotificationMapper)
                .subscribe({
                    handleButtonsNotification(it)
                },
                        {
                            Log.e(LOG_TAG, "buttonsDisposable", it)
                            isConnected = false
                            // Sends an empty set so that no button stays reported as pressed after
                            // the notifications fail.
                            observer?.buttonsPressedChanged(setOf())
                        })
    }

    private fun handleButtonsNotification(bytes: ByteArray) {
        // Only the first byte carries button state.
        val byte = bytes[0]

        // A button counts as pressed when all bits of its leCode are set. For example, a leCode of
        // 0x04 matches a byte of 0x05, because 0x05 and 0x04 equals 0x04.
        val buttonsPressed = IAinaPttVoiceResponder.Button.values()
                .filter { (byte and it.leCode) == it.leCode }
                .toSet()

        Log.d(LOG_TAG, "Buttons pressed: $buttonsPressed")

        observer?.buttonsPressedChanged(buttonsPressed)
    }

    override fun stop() {
        if (!shouldBeStarted) {
            return
        }
        shouldBeStarted = false
        Log.d(LOG_TAG, "Stopping.")
        // The final state is sent before the observer is cleared, so it still receives this
        // message.
        observer?.stateChanged("Stopped.")
        observer = null

        // An exception from unregisterReceiver is logged and not rethrown, so the disposals below
        // still run.
        try {
            application.unregisterReceiver(bluetoothEventsBroadcastReceiver)
        } catch (e: Exception) {
            Log.e(LOG_TAG, "stop", e)
        }

        ledDisposable?.dispose()
        buttonsDisposable?.dispose()
        stateDisposable?.dispose()
        connectionStateDisposable?.dispose()
        connectionDisposable?.dispose()
        deviceScanDisposable?.dispose()
        isConnected = false
    }

    override fun colorLed(color: IAinaPttVoiceResponder.Led) {
        Log.d(LOG_TAG, "Color to $color")
        // The local copy allows a smart cast, because the property is a var that other callbacks
        // reassign.
        val rxBleConnection = rxBleConnection
        if (rxBleConnection == null) {
            Log.d(LOG_TAG, "Not ready.")
            return
        }

        val bytes = byteArrayOf(color.code)

        // A new colour disposes the subscription of any write still in progress, so the latest
        // request replaces it.
        ledDisposable?.dispose()
        ledDisposable = rxBleConnection
                .writeCharacteristic(AinaPttVoiceResponderConstants.LE.LEDS_CHARACTERISTIC_UUID, bytes)
                .subscribe({
                }, { Log.e(LOG_TAG, "colorLed", it) })
    }

    override fun locationPermissionGranted() {
        // do nothing
    }

    companion object {
        private const val LOG_TAG = "AinaPttVoiceRespRxLe"
    }

}
