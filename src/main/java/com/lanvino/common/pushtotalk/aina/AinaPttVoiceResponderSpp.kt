/*
 * Watches for a Bluetooth device whose name contains "APTT" and reads its button events over an
 * RFCOMM socket. Devices already connected are found through the headset profile proxy, and later
 * ones through ACL connect and disconnect broadcasts. Both paths go through updateConnectedState,
 * which updates the connected flag and starts or stops one background read thread. That thread
 * connects the socket, turns each chunk of text into one pressed button or a release, and passes
 * it to the observer. The thread field, guarded by synchronized(this), marks the thread that owns
 * the socket; any other read thread closes its socket and exits.
 */
package com.lanvino.common.pushtotalk.aina

import android.annotation.SuppressLint
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothSocket
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log

private const val TAG = "AinaVoiceResponderSpp"

class AinaPttVoiceResponderSpp(private val application: Application) : IAinaPttVoiceResponder {

    /**
     * The setter notifies only on a real change, so repeated connect events for a connected device
     * send no duplicate stateChanged calls.
     */
    private var connected = false
        set(value) {
            if (value != field) {
                field = value
                observer?.stateChanged(
                        when (value) {
                            false -> "not connected"
                            true -> "connected"
                        }
                )
            }
        }
    override fun locationPermissionGranted() {

    }

    /**
     * Makes repeated start or stop calls no-ops, so the receiver is unregistered only after it was
     * registered.
     */
    private var shouldBeStarted = false

    /**
     * Looked up on each access and null when the device has no Bluetooth adapter; start then
     * registers only the broadcast receiver.
     */
    private val bluetoothAdapter: BluetoothAdapter? get() = BluetoothAdapter.getDefaultAdapter()
    private var headsetProfile: BluetoothHeadset? = null
    private var observer: IAinaPttVoiceResponder.IObserver? = null
    private var sppSocket: BluetoothSocket? = null
    /**
     * Volatile because the read thread also checks it outside the lock, in its connect error
     * handler; stopReading sets it to null to tell the running thread it no longer owns the
     * socket.
     */
    @Volatile
    private var thread: Thread? = null

    @SuppressLint("MissingPermission")
    override fun start(observer: IAinaPttVoiceResponder.IObserver) {
        if (shouldBeStarted) {
            return
        }
        Log.d(TAG, "Starting.")
        shouldBeStarted = true
        this.observer = observer
        // The proxy arrives later in bluetoothProfileServiceListener, which checks for devices
        // that were connected before start.
        bluetoothAdapter?.getProfileProxy(
                application,
                bluetoothProfileServiceListener,
                BluetoothProfile.HEADSET
        )
        val filter = IntentFilter()
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        application.registerReceiver(connectionEventReceiver, filter)
    }

    @SuppressLint("MissingPermission")
    override fun stop() {
        if (!shouldBeStarted) {
            return
        }
        shouldBeStarted = false
        Log.d(TAG, "Stopping.")
        // Cleared first, so the release that stopReading sends is not delivered to this observer.
        observer = null
        stopReading()
        application.unregisterReceiver(connectionEventReceiver)
        headsetProfile?.let {
            Log.d(TAG, "closing profile proxy")
            bluetoothAdapter?.closeProfileProxy(BluetoothProfile.HEADSET, it)
        }
    }

    override fun colorLed(color: IAinaPttVoiceResponder.Led) {
        Log.d(TAG, "Coloring not supported.")
    }

    /**
     * A null device means disconnected; a non-null one starts reading unless a read thread is
     * already alive.
     */
    private fun updateConnectedState(ainaDevice: BluetoothDevice?) {
        if (ainaDevice != null) {
            connected = true
            Log.d(TAG, "Voice responder connected.")
            startReadThread(ainaDevice)
        } else {
            connected = false
            Log.d(TAG, "Voice responder not connected.")
            stopReading()
        }
    }

    private fun startReadThread(ainaDevice: BluetoothDevice) {
        // Runs on its own thread because connect and read block; a connect event while a read
        // thread is running starts no other one.
        synchronized(this) {
            // After stopReading the field is null, so a new thread can start while the old one is
            // still finishing; the old one exits once it sees it was replaced.
            if (this.thread?.isAlive == true) return
            Log.d(TAG, "Starting read thread.")
            val thread = Thread({ readLoop(ainaDevice) }, "AinaVoiceResponderSpp")
            this.thread = thread
            thread.start()
        }
    }

    @SuppressLint("MissingPermission")
    private fun readLoop(ainaDevice: BluetoothDevice) {
        Log.d(TAG, "Read thread started, connecting SPP socket.")
        // Each try waits 500 ms first; after the third failure the thread ends with the field
        // still set, but because that thread is no longer alive, the next connect event can start
        // another.
        val tries = 3
        var tried = 0
        while (true) {
            Thread.sleep(500L)
            try {
                val socket = ainaDevice.createRfcommSocketToServiceRecord(
                        UUID_GENERIC_SPP)
                // Storing the socket under the lock lets stopReading close it, which makes a
                // blocked connect or read throw.
                synchronized(this) {
                    if (thread !== Thread.currentThread()) {
                        socket.close()
                        return
                    }
                    sppSocket = socket
                }
                socket.connect()
            } catch (e: Throwable) {
                // A thread replaced by stopReading ends quietly here instead of retrying.
                if (thread !== Thread.currentThread()) return
                Log.w(TAG, "At attempt $tried", e)
                tried++
                if (tried == tries) {
                    Log.w(TAG, "Failed to connect SPP socket.")
                    return
                }
                continue
            }
            break
        }
        Log.d(TAG, "Connected.")
        // Checks ownership again, because stopReading may have closed and cleared the socket while
        // connect was running.
        val socket = synchronized(this) {
            if (thread !== Thread.currentThread()) return
            sppSocket
        }
        val bytes = ByteArray(64)
        while (true) {
            Thread.sleep(100)
            val read: ByteArray
            try {
                // read returns the byte count, so 8 bytes read into the 64-byte buffer give an
                // 8-byte copy; a return of -1 makes copyOfRange throw, which is handled like a
                // read error.
                read = bytes.copyOfRange(0, socket!!.inputStream.read(bytes))
            } catch (e: Throwable) {
                Log.w(TAG, "Exception reading from spp socket.", e)
                socket?.close()
                synchronized(this) {
                    if (sppSocket === socket) sppSocket = null
                }
                break
            }
            // Decodes the bytes with the platform default charset.
            val string = String(read)
            Log.d(TAG, "Incoming string: $string")
            // Takes the first entry in declaration order whose marker appears in the text. For
            // example, "+PTTE=P" contains "+PTTE=" but not "+PTT=", so it gives EMERGENCY pressed.
            val button = IAinaPttVoiceResponder.Button.values().find { string.contains(it.sppString) }
            // A trailing 'P' marks the button as pressed, anything else as released.
            val bit7 = string.lastOrNull() == 'P'
            if (button == null) {
                Log.w(TAG, "Unknown button event: $string")
            } else {
                // Each event reports at most one button, so the set sent to the observer replaces
                // the earlier state instead of adding to it.
                val buttons = when (bit7) {
                    true -> setOf(button)
                    false -> setOf()
                }
                Log.d(TAG, "Buttons pressed: $buttons")
                observer?.buttonsPressedChanged(buttons)
            }
        }
        Log.d(TAG, "Read thread terminating.")
        // A thread that was stopped or replaced neither releases buttons nor reconnects.
        synchronized(this) {
            if (thread !== Thread.currentThread()) return
            thread = null
        }
        // The link is still up after a read error, so a held button is released and the socket
        // is connected again.
        observer?.buttonsPressedChanged(setOf())
        startReadThread(ainaDevice)
    }

    /**
     * Clearing thread under the lock revokes the read thread's ownership, and closing the socket
     * unblocks its connect or read; any exception from close is logged and ignored.
     */
    private fun stopReading() {
        observer?.buttonsPressedChanged(setOf())
        try {
            synchronized(this) {
                thread = null
                sppSocket?.let {
                    Log.d(TAG, "closing spp socket...")
                    it.close()
                }
                sppSocket = null
            }
        } catch (e: Throwable) {
            Log.e(TAG, "", e)
        }
    }

    private val bluetoothProfileServiceListener = object : BluetoothProfile.ServiceListener {
        @SuppressLint("MissingPermission")
        override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
            if (BluetoothProfile.HEADSET == profile) {
                Log.d(TAG, "Headset service connected.")
                headsetProfile = proxy as BluetoothHeadset
                // Only the first connected headset device with "APTT" in its name is used; when
                // none is found, the disconnected path runs.
                val device = headsetProfile!!.connectedDevices.find { it.name?.contains("APTT") == true }
                Log.d(TAG, "Device found: $device")
                updateConnectedState(device)
            }
        }

        override fun onServiceDisconnected(profile: Int) {
            if (BluetoothProfile.HEADSET == profile) {
                Log.d(TAG, "Headset service disconnected.")
                headsetProfile = null
            }
        }
    }

    private val connectionEventReceiver = object : BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        override fun onReceive(ctx: Context, intent: Intent) {
            // Broadcasts that carry no device are ignored.
            val device =
                    intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE) ?:
                    run {
                        Log.w(TAG, "No device.")
                        return
                    }
            if (device.name?.contains("APTT") != true) {
                return
            }
            // ACL connected passes the device on and disconnected passes null, so both events
            // reuse updateConnectedState.
            val shouldBeConnected =
                    if (intent.action == BluetoothDevice.ACTION_ACL_CONNECTED) {
                        device
                    } else {
                        null
                    }
            Log.d(TAG, "Device found: $device")
            updateConnectedState(shouldBeConnected)
        }
    }
}
