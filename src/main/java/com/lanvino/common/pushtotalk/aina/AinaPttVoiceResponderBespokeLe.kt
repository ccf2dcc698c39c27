/*
 * Finds a bonded or advertising Bluetooth LE device whose name contains "APTT", connects to its
 * GATT server, subscribes to its buttons characteristic and writes LED colours to it. It reports
 * the state name and the set of pressed buttons to an observer. Control runs through a chain of
 * State objects: each start() either moves on at once through nextState or waits for a GATT
 * callback, which the one shared BluetoothGattCallback passes to the current state by type.
 * nextState always stops the old state before starting the new one, so each GATT handle is passed
 * along under a gattHandedOver flag that decides which state closes it. A broadcast receiver,
 * registered by start() and removed by stop(), restarts from Initial on Bluetooth and audio events
 * unless HasService is current.
 */
package com.lanvino.common.pushtotalk.aina

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Handler
import android.os.HandlerThread

import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log

import kotlin.experimental.and

/**
 * Aina PTT voice responder that talks to the device over Bluetooth LE through the plain Android API,
 * driven by a state machine.
 */
class AinaPttVoiceResponderBespokeLe(
        private val application: Application,
        private val bluetoothManager: BluetoothManager) : IAinaPttVoiceResponder
{
    // Every connectGatt call in the states below gets this same callback. Each event is routed by
    // reading `state` when the event arrives, so a callback that reaches a state that does not
    // expect it is only logged, and for connection changes the handle is also closed.
    private val bluetoothGattCallback = object : BluetoothGattCallback() {

        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            Log.d("AinaPttVRBespokeLe", "ConnectionStateChange $gatt $status $newState $state")
            // A failed attempt that ends disconnected is closed here, before dispatch, and the
            // current state still receives the event afterwards.
            if (status != BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.d("AinaPttVRBespokeLe", "Status not success. Closing.")
                gatt.disconnect()
                gatt.close()
            }

            // None of these states owns a GATT handle, so a handle reported here belongs to no
            // state; it is disconnected and closed so that it does not keep a link open.
            when (val state = state) {
                is State.Initial,
                is State.NoBluetoothAdapter,
                is State.HasAdapter,
                is State.AdapterNotEnabled,
                is State.AdapterEnabled,
                is State.LocationPermissionMissing,
                is State.BluetoothClassicDeviceNotFound,
                is State.HasClassicBluetoothDeviceScanForLE,
                is State.BluetoothLeDeviceNotFound -> {
                    Log.e("AinaPttVRBespokeLe", "onConnectionStateChange Unexpected call in state $state")
                    gatt.disconnect()
                    gatt.close()
                }

                is State.LeDeviceFoundConnecting -> state.onConnectionStateChange(gatt, status, newState)
                is State.ConnectedDiscoverServices -> state.onConnectionStateChange(gatt, status, newState)
                is State.ConnectionLost -> state.onConnectionStateChange(gatt, status, newState)
                is State.HasService -> state.onConnectionStateChange(gatt, status, newState)
            }
        }

        // Only ConnectedDiscoverServices calls discoverServices, so it is the only state that
        // takes the result.
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            Log.d("AinaPttVRBespokeLe", "onServicesDiscovered $gatt $status")
            when (val state = state) {
                is State.Initial,
                is State.NoBluetoothAdapter,
                is State.HasAdapter,
                is State.AdapterNotEnabled,
                is State.AdapterEnabled,
                is State.LocationPermissionMissing,
                is State.BluetoothClassicDeviceNotFound,
                is State.HasClassicBluetoothDeviceScanForLE,
                is State.BluetoothLeDeviceNotFound,
                is State.LeDeviceFoundConnecting,
                is State.ConnectionLost,
                is State.HasService -> Log.e("AinaPttVRBespokeLe", "onServicesDiscovered Unexpected call in state $state")

                is State.ConnectedDiscoverServices -> state.onServicesDiscovered(gatt, status)
            }
        }

        // Button notifications are only subscribed to in HasService.start, so only HasService
        // handles them.
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            Log.inDebug("AinaPttVRBespokeLe", "onCharacteristicChanged $gatt $characteristic")
            when (val state = state) {
                is State.HasService -> state.onCharacteristicChanged(gatt, characteristic)
                else -> Log.e("AinaPttVRBespokeLe", "onCharacteristicChanged Unexpected call in state $state")
            }
        }

        // No state in this class issues a characteristic read, so reads are only logged.
        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            Log.d("AinaPttVRBespokeLe", "onCharacteristicsRead $characteristic $status")
        }

        // Failed writes are still forwarded, because HasService uses any LED write completion to
        // retry a pending colour.
        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            Log.d("AinaPttVRBespokeLe", "onCharacteristicWrite $characteristic $status")
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.e("AinaPttVRBespokeLe", "Write failed with status $status")
            }
            when (val state = state) {
                is State.HasService -> state.onCharacteristicWrite(gatt, characteristic, status)
                else -> Log.w("AinaPttVRBespokeLe", "onCharacteristicWrite Unexpected call in state $state")
            }
        }

        // The write that enables button notifications completes here; HasService uses it as the
        // moment to retry an LED write that was refused while that descriptor write was pending.
        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            Log.d("AinaPttVRBespokeLe", "onDescriptorWrite $descriptor $status")
            (state as? State.HasService)?.onDescriptorWrite(gatt, descriptor, status)
        }
    }

    // This property must stay below bluetoothGattCallback, because getInitialState reads that
    // property, and Kotlin initialises properties in declaration order; the Initial built here is
    // not started until start() passes a fresh one to nextState.
    var state: State = getInitialState()
        private set

    //restarts the state machine on bluetooth and audio events, unless the service is already connected
    private val bluetoothEventsBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d("AinaPttVRBespokeLe", "onReceive $intent")
            // A connected HasService is kept even when an unrelated device's ACL or audio event
            // arrives. Any other state, including one that is mid-connection or scanning, is
            // replaced by a new Initial, and its stop releases its scanner or handle.
            if (state is State.HasService == false) {
                Log.i("AinaPttVRBespokeLe", "restarting")
                nextState(getInitialState())
            }
        }
    }

    // Set in start and cleared in stop, so state and button changes after stop do not reach the
    // caller.
    private var observer: IAinaPttVoiceResponder.IObserver? = null

    // The last colour asked for through colorLed. It outlives individual states, so
    // HasService.start can apply it after every connect or reconnect.
    private var requestedLedColor: IAinaPttVoiceResponder.Led? = null

    // Makes start and stop idempotent; a second start without a stop in between is ignored,
    // including its observer argument.
    private var shouldBeStarted = false

    // The last set reported to the observer, used to drop repeated reports of the same set.
    var buttonsPressed: Set<IAinaPttVoiceResponder.Button> = setOf()
        private set

    // A fresh Initial with fresh dependencies is built on every restart. The states get function
    // references rather than the outer object, so they can move the machine on, read the current
    // requested colour lazily and report buttons.
    private fun getInitialState() = State.Initial(State.StableDependencies(
            application,
            bluetoothManager,
            bluetoothGattCallback,
            ::nextState,
            { requestedLedColor },
            ::notifyPressedButtons))

    override fun start(observer: IAinaPttVoiceResponder.IObserver) {
        if (shouldBeStarted) {
            return
        }
        shouldBeStarted = true
        this.observer = observer
        Log.d("AinaPttVRBespokeLe", "Starting.")
        // The receiver is registered before the first state runs, so events that arrive during the
        // first pass through the machine already cause restarts.
        application.registerReceiver(bluetoothEventsBroadcastReceiver, IntentFilter().apply {
            addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
            addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
            addAction(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED) //deprecated
            addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
            addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
            addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
        })

        // Initial.start calls nextState from inside nextState, so the chain Initial, HasAdapter,
        // AdapterEnabled and onward runs recursively on the caller's thread until a state waits
        // for a callback or a broadcast.
        nextState(getInitialState())
    }

    override fun stop() {
        if (!shouldBeStarted) {
            return
        }

        shouldBeStarted = false
        Log.d("AinaPttVRBespokeLe", "Stopping.")
        observer?.stateChanged("Stopped.")
        observer = null
        application.unregisterReceiver(bluetoothEventsBroadcastReceiver)
        // The current state releases what it owns (scanner thread, GATT handle, pressed buttons)
        // before being replaced. The new Initial is assigned directly rather than through
        // nextState, so it is not started.
        state.stop()
        state = getInitialState()
        observer?.stateChanged(state.toString())
    }

    // Order matters: the old state stops first, so its handle and scanner are released, and
    // HasService reports the empty button set. The new state becomes current before its start
    // runs, so GATT callbacks and any nextState call made from start see the right state, and the
    // observer gets state names in the order they were entered.
    private fun nextState(state: State) {
        Log.i("AinaPttVRBespokeLe", "Changing from ${this.state} to $state")
        this.state.stop()
        this.state = state
        observer?.stateChanged(state.toString())
        this.state.start()
    }

    // Sets compare by content, so notifications carrying the same button byte again produce no
    // observer call.
    private fun notifyPressedButtons(buttons: Set<IAinaPttVoiceResponder.Button>) {
        if (buttons == buttonsPressed) {
            return
        }
        buttonsPressed = buttons
        Log.d("AinaPttVRBespokeLe", "Buttons pressed changed: $buttons")
        observer?.buttonsPressedChanged(buttons)
    }

    // The colour is stored even when no connection exists; HasService.start applies it once the
    // service is found.
    override fun colorLed(color: IAinaPttVoiceResponder.Led) {
        Log.d("AinaPttVRBespokeLe", "Color to $color")
        requestedLedColor = color
        when (val state = state) {
            is State.HasService -> state.colorLed(color)
            else -> Log.d("AinaPttVRBespokeLe", "Not ready")
        }
    }

    // "N/A" is returned until a specific LE device has been chosen; from LeDeviceFoundConnecting
    // on, the name comes from that device.
    val deviceName: String
        get() {
            return when (val state = state) {
                is State.Initial,
                is State.NoBluetoothAdapter,
                is State.HasAdapter,
                is State.AdapterNotEnabled,
                is State.AdapterEnabled,
                is State.LocationPermissionMissing,
                is State.BluetoothClassicDeviceNotFound,
                is State.BluetoothLeDeviceNotFound,
                is State.HasClassicBluetoothDeviceScanForLE -> "N/A"
                is State.LeDeviceFoundConnecting -> state.deviceName
                is State.ConnectedDiscoverServices -> state.deviceName
                is State.ConnectionLost -> state.deviceName
                is State.HasService -> state.deviceName
            }
        }

    // Only LocationPermissionMissing reacts; it restarts from Initial, so the adapter and enabled
    // checks run again before the permission check.
    override fun locationPermissionGranted() {
        Log.d("AinaPttVRBespokeLe", "Location permission granted.")
        (state as? State.LocationPermissionMissing)?.locationPermissionGranted()
    }

    // Every state gets the same StableDependencies. start is called once when the state is
    // entered, and stop once when it is left through nextState or the outer stop.
    sealed class State(protected val stableDependencies: StableDependencies) {

        /**
         * The simple class name, for example "HasService", is what the observer receives as the
         * state text.
         */
        override fun toString() = this::class.java.simpleName

        abstract fun start()

        abstract fun stop()

        /**
         * A class whose contents must not be changed -- if you need to add stuff,
         * create separate StableDependencies instances.
         */
        class StableDependencies(
                /** A reference to the android app */
                val application: Application,

                //constants
                val bluetoothManager: BluetoothManager,
                val bluetoothGattCallback: BluetoothGattCallback,

                //functions

                val nextState: (State) -> Unit,
                val requestedLedColor: () -> IAinaPttVoiceResponder.Led?,
                val notifyPressedButtons: (buttons: Set<IAinaPttVoiceResponder.Button>) -> Unit)

        /**
         * BluetoothManager.getAdapter returns null on hardware without Bluetooth, which parks the
         * machine in NoBluetoothAdapter.
         */
        class Initial(dependencies: StableDependencies) : State(dependencies) {
            override fun start() {
                with(stableDependencies) {
                    nextState(bluetoothManager.adapter?.let {
                        HasAdapter(this, it)
                    } ?: NoBluetoothAdapter(this))
                }
            }

            override fun stop() {}
        }

        /**
         * NoBluetoothAdapter, AdapterNotEnabled, BluetoothClassicDeviceNotFound and
         * BluetoothLeDeviceNotFound do nothing on start or stop. The machine leaves them only
         * through a broadcast restart or a stop and start of the outer object.
         */
        class NoBluetoothAdapter(dependencies: StableDependencies) : State(dependencies) {
            override fun start() {}
            override fun stop() {}
        }

        class HasAdapter(dependencies: StableDependencies,
                         private val bluetoothAdapter: BluetoothAdapter) : State(dependencies) {
            override fun start() {
                with(stableDependencies) {
                    nextState(
                            if (!bluetoothAdapter.isEnabled) {
                                AdapterNotEnabled(this)
                            } else {
                                AdapterEnabled(this, bluetoothAdapter)
                            })
                }
            }

            override fun stop() {}
        }

        /**
         * Turning Bluetooth on sends BluetoothAdapter.ACTION_STATE_CHANGED, which the receiver
         * turns into a restart out of this state.
         */
        class AdapterNotEnabled(dependencies: StableDependencies) : State(dependencies) {
            override fun start() {}
            override fun stop() {}
        }

        class AdapterEnabled(dependencies: StableDependencies,
                             private val bluetoothAdapter: BluetoothAdapter) : State(dependencies) {
            override fun start() {
                with(stableDependencies) {
                    Log.d("AinaPttVRBespokeLe", "Check permission.")
                    // The permission is checked before bonded devices are read or a scan starts.
                    // Without it the machine waits in LocationPermissionMissing until
                    // locationPermissionGranted is called.
                    if (application.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        Log.e("AinaPttVRBespokeLe", "Permission not granted.")
                        nextState(LocationPermissionMissing(this))
                        return
                    }

                    Log.d("AinaPttVRBespokeLe", "Enumerate devices")

                    // Only bonded devices whose name contains "APTT" are kept; devices with a null
                    // name are dropped by the == true test.
                    val possibleDevices = bluetoothAdapter.bondedDevices
                            .onEach {
                                Log.inDebug("AinaPttVRBespokeLe", "Enumerating ${it.name} ${it.type}")
                            }
                            .filter { it.name?.contains("APTT") == true }

                    // A bonded device of LE type wins. Any other match only starts a scan for an
                    // advertising LE device and is not connected directly. Example: if the only
                    // match is a DUAL-type "APTT" device, leDevice is null and classicDevice is
                    // that device, so the scan state is chosen.
                    val leDevice = possibleDevices.firstOrNull {
                        it.type == BluetoothDevice.DEVICE_TYPE_LE
                    }
                    val classicDevice = possibleDevices.firstOrNull()
                    nextState(when {
                        leDevice != null -> {
                            Log.i("AinaPttVRBespokeLe", "LE bluetooth device found: ${leDevice.name}")
                            LeDeviceFoundConnecting(this, leDevice)
                        }
                        classicDevice != null -> {
                            Log.i("AinaPttVRBespokeLe", "Classic bluetooth device found: ${classicDevice.name}")
                            HasClassicBluetoothDeviceScanForLE(this, bluetoothAdapter)
                        }
                        else -> {
                            Log.i("AinaPttVRBespokeLe", "No Aina devices found")
                            BluetoothClassicDeviceNotFound(this)
                        }
                    })
                }
            }

            override fun stop() {}
        }

        /**
         * This state is left only through locationPermissionGranted or a broadcast restart.
         */
        class LocationPermissionMissing(dependencies: StableDependencies) : State(dependencies) {
            override fun start() {}
            override fun stop() {}

            fun locationPermissionGranted() {
                stableDependencies.nextState(Initial(stableDependencies))
            }
        }

        /**
         * Reached when no bonded device name contains "APTT".
         */
        class BluetoothClassicDeviceNotFound(dependencies: StableDependencies) : State(dependencies) {
            override fun start() {}
            override fun stop() {}
        }

        /**
         * Scans for up to 60 seconds for an advertising device whose name contains "APTT". The
         * HandlerThread is started when the object is built and only runs the timeout; stop quits
         * it, so each instance owns one thread.
         */
        class HasClassicBluetoothDeviceScanForLE(dependencies: StableDependencies,
                                                 private val bluetoothAdapter: BluetoothAdapter)
            : State(dependencies) {
            private val handlerThread = HandlerThread("HasClassicBluetoothDevice-scanner").also { it.start() }
            private val handler = Handler(handlerThread.looper)

            /**
             * Assigned in start. stopScanning's catch also covers the case where start returned
             * before this was set, because reading an unassigned lateinit property throws.
             */
            private lateinit var bluetoothLeScanner: BluetoothLeScanner
            private val scanCallback: ScanCallback = object : ScanCallback() {
                // The pending timeout is cancelled and the machine parks in
                // BluetoothLeDeviceNotFound until a broadcast restart.
                override fun onScanFailed(errorCode: Int) {
                    super.onScanFailed(errorCode)
                    Log.e("AinaPttVRBespokeLe", "BLEScanCallback onScanFailed $errorCode")
                    handler.removeCallbacks(stopScanningRunnable)
                    stableDependencies.nextState(BluetoothLeDeviceNotFound(stableDependencies))
                }

                override fun onBatchScanResults(results: MutableList<ScanResult>) {
                    super.onBatchScanResults(results)
                    Log.d("AinaPttVRBespokeLe", "BLEScanCallback onBatchScanResults $results")
                }

                // With CALLBACK_TYPE_ALL_MATCHES and an empty filter, every advertisement seen
                // arrives here, so the name test in handleScanResult is the only filter.
                override fun onScanResult(callbackType: Int, result: ScanResult) {
                    Log.d("AinaPttVRBespokeLe", "BLEScanCallback connectGatt (OnScanResult))" +
                            "$callbackType $result")
                    handleScanResult(callbackType, result)
                }
            }

            /**
             * The first device whose advertised name contains "APTT" ends the scan and becomes the
             * connection target; later results are not needed.
             */
            private fun handleScanResult(@Suppress("UNUSED_PARAMETER") callbackType: Int,
                                         result: ScanResult) {
                val device = result.device
                val name = device.name
                Log.inDebug("AinaPttVRBespokeLe", "BLEScanCallback found $name")
                if (name?.contains("APTT") == true) {
                    Log.i("AinaPttVRBespokeLe", "BLEScanCallback found Aina $name")
                    bluetoothLeScanner.flushPendingScanResults(scanCallback)
                    bluetoothLeScanner.stopScan(scanCallback)
                    with(stableDependencies) {
                        nextState(LeDeviceFoundConnecting(this, device))
                    }
                }
            }

            /**
             * Called from the timeout, from onScanFailed's successor and from stop, so it may run
             * more than once; exceptions are logged rather than thrown.
             */
            private fun stopScanning() {
                try {
                    bluetoothLeScanner.stopScan(scanCallback)
                } catch (e: Exception) {
                    Log.e("AinaPttVRBespokeLe", "", e)
                }
            }

            /**
             * The timeout only stops scanning; the state does not change, so after 60 seconds
             * without a match the machine stays here without a scan until a broadcast restart.
             */
            val stopScanningRunnable = Runnable {
                stopScanning()
            }

            /**
             * getBluetoothLeScanner returns null while Bluetooth is off; the restart from Initial
             * then lands in AdapterNotEnabled if that is the cause.
             */
            override fun start() {
                bluetoothLeScanner = bluetoothAdapter.bluetoothLeScanner ?: run {
                    stableDependencies.nextState(Initial(stableDependencies))
                    return
                }
                Log.i("AinaPttVRBespokeLe", "start scanning ble devices...")
                // A ScanFilter built with no criteria matches every device, and low-latency mode
                // scans most aggressively while this state lasts.
                bluetoothLeScanner.startScan(
                        listOf(ScanFilter.Builder().build()),
                        ScanSettings.Builder()
                                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                                .build(),
                        scanCallback)

                // 60_000 milliseconds, which is 60 seconds.
                handler.postDelayed(stopScanningRunnable, 60_000)
            }

            /**
             * The scan stops first, then the pending timeout is cancelled before the thread that
             * would run it is quit.
             */
            override fun stop() {
                stopScanning()
                handler.removeCallbacks(stopScanningRunnable)
                handlerThread.quit()
            }
        }

        class BluetoothLeDeviceNotFound(dependencies: StableDependencies) : State(dependencies) {
            override fun start() {}
            override fun stop() {}
        }

        /**
         * Opens a GATT connection to the chosen device and waits in onConnectionStateChange for
         * the outcome.
         */
        class LeDeviceFoundConnecting(dependencies: StableDependencies,
                                      private val bluetoothLeDevice: BluetoothDevice)
            : State(dependencies) {

            /**
             * Assigned in start; stop checks isInitialized because a state can be stopped without
             * having been started.
             */
            private lateinit var bluetoothGatt: BluetoothGatt

            val deviceName
                get() = bluetoothLeDevice.name

            override fun start() {
                Log.i("AinaPttVRBespokeLe", "Connecting")
                with(stableDependencies) {
                    // With autoConnect set to true, Android keeps the connection request pending
                    // and connects whenever the device becomes available, rather than failing
                    // after a short direct attempt.
                    bluetoothGatt = bluetoothLeDevice.connectGatt(
                            application,
                            true,
                            bluetoothGattCallback)
                }
            }

            /**
             * Set just before the handle is passed to the next state, so this state's stop, which
             * runs inside that nextState call, does not close it.
             */
            private var gattHandedOver = false

            /**
             * The GATT handle is not closed here once it is passed on to
             * ConnectedDiscoverServices or ConnectionLost, which keep using it.
             */
            override fun stop() {
                if (!gattHandedOver && ::bluetoothGatt.isInitialized) {
                    bluetoothGatt.disconnect()
                    bluetoothGatt.close()
                }
            }

            /**
             * STATE_CONNECTING is ignored. Both disconnect states go to ConnectionLost with the
             * same handle, which can still reconnect because it was opened with autoConnect.
             */
            fun onConnectionStateChange(@Suppress("UNUSED_PARAMETER") gatt: BluetoothGatt, status: Int, newState: Int) {
                Log.d("AinaPttVRBespokeLe", "onConnectionStateChange $status, $newState")
                when (newState) {
                    BluetoothProfile.STATE_CONNECTED -> {
                        gattHandedOver = true
                        stableDependencies.nextState(ConnectedDiscoverServices(stableDependencies, bluetoothLeDevice, bluetoothGatt))
                    }

                    BluetoothProfile.STATE_DISCONNECTED, BluetoothProfile.STATE_DISCONNECTING -> {
                        gattHandedOver = true
                        stableDependencies.nextState(ConnectionLost(stableDependencies, bluetoothLeDevice, bluetoothGatt))
                    }
                }
            }
        }

        /**
         * Holds a handle whose link dropped and waits for it to report STATE_CONNECTED again; no
         * new connectGatt call is made.
         */
        class ConnectionLost(dependencies: StableDependencies,
                             private val bluetoothLeDevice: BluetoothDevice,
                             private val bluetoothGatt: BluetoothGatt)
            : State(dependencies) {

            val deviceName
                get() = bluetoothLeDevice.name

            /**
             * Stays false unless the handle moved on to ConnectedDiscoverServices, so a broadcast
             * restart from here closes the handle.
             */
            private var gattHandedOver = false

            override fun start() {}

            override fun stop() {
                if (!gattHandedOver) {
                    bluetoothGatt.disconnect()
                    bluetoothGatt.close()
                }
            }

            /**
             * Every newState other than STATE_CONNECTED is ignored, so the state keeps waiting.
             */
            fun onConnectionStateChange(@Suppress("UNUSED_PARAMETER") gatt: BluetoothGatt, status: Int, newState: Int) {
                Log.d("AinaPttVRBespokeLe", "onConnectionStateChange $status, $newState")
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    gattHandedOver = true
                    stableDependencies.nextState(ConnectedDiscoverServices(stableDependencies, bluetoothLeDevice, bluetoothGatt))
                }
            }
        }

        /**
         * Runs service discovery on a connected handle and either hands it to HasService or starts
         * a new connection.
         */
        class ConnectedDiscoverServices(
                dependencies: StableDependencies,
                private val bluetoothLeDevice: BluetoothDevice,
                private val bluetoothGatt: BluetoothGatt)
            : State(dependencies) {

            /**
             * Left false on the retry paths, so stop closes this handle before the new
             * LeDeviceFoundConnecting opens another.
             */
            private var gattHandedOver = false

            override fun stop() {
                if (!gattHandedOver) {
                    bluetoothGatt.disconnect()
                    bluetoothGatt.close()
                }
            }

            val deviceName
                get() = bluetoothLeDevice.name

            /**
             * The result arrives through the shared callback's onServicesDiscovered.
             */
            override fun start() {
                Log.d("AinaPttVRBespokeLe", "discover services")
                bluetoothGatt.discoverServices()
            }

            fun onConnectionStateChange(@Suppress("UNUSED_PARAMETER") gatt: BluetoothGatt, status: Int, newState: Int) {
                Log.d("AinaPttVRBespokeLe", "onConnectionStateChange $status, $newState")
                when (newState) {

                    BluetoothProfile.STATE_CONNECTED, BluetoothProfile.STATE_CONNECTING -> {
                        //ignore
                        Log.w("AinaPttVRBespokeLe", "Unexpected connection state change.")
                    }

                    BluetoothProfile.STATE_DISCONNECTED, BluetoothProfile.STATE_DISCONNECTING -> {
                        gattHandedOver = true
                        stableDependencies.nextState(ConnectionLost(stableDependencies, bluetoothLeDevice, bluetoothGatt))
                    }
                }
            }

            /**
             * On success with the service present, the handle passes to HasService. Both a missing
             * service and a failed discovery start over with the same device; nextState first
             * stops this state, closing the current handle, and then the new state calls
             * connectGatt again.
             */
            fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
                Log.d("AinaPttVRBespokeLe", "onServicesDiscovered $gatt $status")
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Log.i("AinaPttVRBespokeLe", "GATT_SUCCESS on Services discovered")
                    with(stableDependencies) {
                        Log.d("AinaPttVRBespokeLe", "GetService(AINA_SERV)")
                        val service: BluetoothGattService? = gatt.getService(AINA_SERV)
                        if (service == null) {
                            Log.e("AinaPttVRBespokeLe", "Didn't find service, restart from connect.")
                            nextState(LeDeviceFoundConnecting(this, bluetoothLeDevice))
                        } else {
                            Log.i("AinaPttVRBespokeLe", "Service found.")
                            gattHandedOver = true
                            nextState(HasService(this, bluetoothLeDevice, bluetoothGatt, service))
                        }
                    }
                } else {
                    Log.e("AinaPttVRBespokeLe", "GATT_ERROR on Services discovered!")
                    //retry connection
                    stableDependencies.nextState(LeDeviceFoundConnecting(stableDependencies, bluetoothLeDevice))
                }
            }
        }

        /**
         * Holds the connected handle and the service. It turns button notifications into
         * pressed-button sets and writes LED colours, retrying a refused write from the next GATT
         * write callback.
         */
        class HasService(dependencies: StableDependencies,
                         private val bluetoothDevice: BluetoothDevice,
                         private val bluetoothGatt: BluetoothGatt,
                         private val service: BluetoothGattService) : State(dependencies) {
            val deviceName
                get() = bluetoothDevice.name

            /**
             * setCharacteristicNotification only enables local delivery; writing
             * ENABLE_NOTIFICATION_VALUE to the descriptor asks the device to send notifications.
             * The colour write at the end is issued while that descriptor write may still be
             * pending, which is the usual path into the retry in colorLed.
             */
            override fun start() {
                //subscribe to buttons characteristic
                val buttonCharacteristic = service.getCharacteristic(AinaPttVoiceResponderConstants.LE.BUTTONS_CHARACTERISTIC_UUID)
                if (buttonCharacteristic == null) {
                    CrashInDebug.with("AinaPttVRBespokeLe", "No buttons characteristic.")
                } else {
                    bluetoothGatt.setCharacteristicNotification(buttonCharacteristic, true)
                    val descriptor = buttonCharacteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIGURATION)
                    if (descriptor == null) {
                        CrashInDebug.with("AinaPttVRBespokeLe", "No descriptor.")
                    } else {
                        Log.d("AinaPttVRBespokeLe", "subscribe")
                        descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        bluetoothGatt.writeDescriptor(descriptor)
                    }
                }

                //set light to the requested color
                stableDependencies.requestedLedColor()?.let { colorLed(it) }
            }

            /**
             * Pressed buttons are reported empty before the handle is released, so the observer
             * does not keep a button held after the connection is gone.
             */
            override fun stop() {
                stableDependencies.notifyPressedButtons(emptySet())
                bluetoothGatt.disconnect()
                bluetoothGatt.close()
            }

            /**
             * Only disconnects move the machine on; a repeated connect report is logged and
             * ignored.
             */
            fun onConnectionStateChange(@Suppress("UNUSED_PARAMETER") gatt: BluetoothGatt, status: Int, newState: Int) {
                Log.d("AinaPttVRBespokeLe", "onConnectionStateChange $status, $newState")
                when (newState) {

                    BluetoothProfile.STATE_CONNECTED, BluetoothProfile.STATE_CONNECTING -> {
                        //ignore
                        Log.w("AinaPttVRBespokeLe", "Unexpected connection state change.")
                    }

                    BluetoothProfile.STATE_DISCONNECTED, BluetoothProfile.STATE_DISCONNECTING -> {
                        stableDependencies.nextState(ConnectionLost(stableDependencies, bluetoothDevice, bluetoothGatt))
                    }
                }
            }

            /**
             * Notifications from other characteristics are ignored.
             */
            fun onCharacteristicChanged(@Suppress("UNUSED_PARAMETER") gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
                if (characteristic.uuid == AinaPttVoiceResponderConstants.LE.BUTTONS_CHARACTERISTIC_UUID) {
                    handleButtonCharacteristic(characteristic)
                }
            }

            private fun handleButtonCharacteristic(characteristic: BluetoothGattCharacteristic) {
                // The first byte is a bitmask: a button counts as pressed when every bit of its
                // leCode is set. For a button with leCode 0x02 and a byte of 0x03, 0x03 and 0x02
                // gives 0x02, which equals the code, so the button is in the set; with a byte of
                // 0x01 it is not.
                val buttonState = characteristic.value[0]
                val pressedButtons =
                        IAinaPttVoiceResponder.Button.values().filter {
                            (it.leCode.and(buttonState)) == it.leCode
                        }.toSet()

                stableDependencies.notifyPressedButtons(pressedButtons)
            }

            /**
             * The colour whose write was refused and still needs sending; null when nothing is
             * pending.
             */
            var ledColorToWrite: IAinaPttVoiceResponder.Led? = null

            /**
             * Looks up the LED characteristic on each call and writes the colour as a single byte,
             * color.code.
             */
            fun colorLed(color: IAinaPttVoiceResponder.Led) {
                Log.d("AinaPttVRBespokeLe", "Setting color: $color")
                val ledsCharacteristic = service.getCharacteristic(AinaPttVoiceResponderConstants.LE.LEDS_CHARACTERISTIC_UUID)
                if (ledsCharacteristic == null) {
                    Log.e("AinaPttVRBespokeLe", "LEDS characteristic not found.")
                    return
                }
                ledsCharacteristic.value = byteArrayOf(color.code)
                // writeCharacteristic returns false when the request is not queued, for example
                // while another GATT operation is still pending. The colour is then kept in
                // ledColorToWrite and retried from the next onCharacteristicWrite or
                // onDescriptorWrite callback.
                if (!bluetoothGatt.writeCharacteristic(ledsCharacteristic)) {
                    Log.w("AinaPttVRBespokeLe", "Failed to set LED color to $color.")
                    ledColorToWrite = color
                } else {
                    ledColorToWrite = null
                }
            }

            /**
             * Any LED write completion, successful or not, frees the GATT queue, so a pending
             * colour is resent. ledColorToWrite is only non-null after a refused write, so
             * accepted writes do not loop.
             */
            fun onCharacteristicWrite(@Suppress("UNUSED_PARAMETER") gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                if (characteristic.uuid == AinaPttVoiceResponderConstants.LE.LEDS_CHARACTERISTIC_UUID) {
                    handleOnLedCharacteristicWrite(characteristic, status)
                }
            }

            /**
             * Any descriptor write completion also frees the queue, which covers a colour refused
             * during the notification subscription in start.
             */
            fun onDescriptorWrite(@Suppress("UNUSED_PARAMETER") gatt: BluetoothGatt, @Suppress("UNUSED_PARAMETER") descriptor: BluetoothGattDescriptor, @Suppress("UNUSED_PARAMETER") status: Int) {
                ledColorToWrite?.let {
                    Log.i("AinaPttVRBespokeLe", "Trying again to set color to $it")
                    colorLed(it)
                }
            }

            /**
             * Shares the retry logic with onDescriptorWrite; a write that is refused again stays
             * pending for the next callback.
             */
            private fun handleOnLedCharacteristicWrite(@Suppress("UNUSED_PARAMETER") ledCharacteristic: BluetoothGattCharacteristic, @Suppress("UNUSED_PARAMETER") status: Int) {
                ledColorToWrite?.let {
                    Log.i("AinaPttVRBespokeLe", "Trying again to set color to $it")
                    colorLed(it)
                }
            }
        }
    }
}
