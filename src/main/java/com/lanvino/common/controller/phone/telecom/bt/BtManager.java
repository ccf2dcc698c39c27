/*
 * Tracks paired Bluetooth headsets that are recognised by name and currently connected, and links
 * them to the phone API in both directions. initialize() picks the default adapter, registers a
 * receiver for Bluetooth and audio broadcasts and runs a first scan. After that, connection
 * broadcasts rerun updateDevices(), which rebuilds the address-keyed device map. Call state, mute
 * and display names are passed to every tracked device. Commands and button presses coming back
 * from devices go through one shared listener that turns them into phone API calls. destroy()
 * unregisters the receiver and tears down all tracked devices.
 */
package com.lanvino.common.controller.phone.telecom.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.lanvino.common.controller.phone.telecom.TelecomLog;
import com.lanvino.common.controller.phone.telecom.bt.poly.PolyDevice;
import com.lanvino.common.controller.phone.telecom.phone.IPhoneApi;
import com.lanvino.common.observers.ECallStates;
import com.lanvino.common.sdkwrapper.CallData;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BtManager {

	private static final String TAG = "BtManager";

	private BluetoothAdapter mBluetoothAdapter;
	private WeakReference<Context> mContextRef;
	private WeakReference<IPhoneApi> mPhoneApiRef;

	/**
	 * Keyed by Bluetooth address. It holds only devices that were both recognised and connected at
	 * the last update.
	 */
	private final Map<String, BtDevice> mDevices = new HashMap<>();

	/**
	 * Every tracked PolyDevice shares this listener. Any device whose type is not PolyElara is
	 * ignored. The command number decides how the argument is cast: 1 dials with a String, 2 sets
	 * mute from a Boolean, 3 applies an Integer call action, and 4 sends a Character as DTMF. An
	 * argument of the wrong type throws ClassCastException.
	 */
	private IBtDeviceListener mBtDeviceListener = new IBtDeviceListener() {
		@Override
		public void onExecuteCommand(BtDevice device, int command, Object argument) {
			if (device.getType() != BtDeviceType.PolyElara) {
				return;
			}

			if (command == 1) {
				String number = (String) argument;
				mPhoneApiRef.get().call(number, null);
			} else if (command == 2) {
				mPhoneApiRef.get().setMute((Boolean) argument);
			} 
			else if (command == 3) {
				int action = (Integer) argument;
				List<Integer> activeCalls = mPhoneApiRef.get().getActiveCalls();
				// The chosen action is applied to every active call, not just one. For example,
				// action 3 puts all active calls on hold, and action 0 answers all of them.
				switch (action) {
				case 3:
					for (int id : activeCalls) {
						mPhoneApiRef.get().hold(id);
					}
					break;
				case 2:
					for (int id : activeCalls) {
						CallData call = mPhoneApiRef.get().getCall(id);
						// A call that is incoming, or early with direction 1, is declined. Every
						// other active call is hung up.
						if (call.getCallState() == ECallStates.STATE_INCOMING ||
								(call.getCallState() == ECallStates.STATE_EARLY && call.getDirection() == 1)) {
							mPhoneApiRef.get().decline(id);
						} else {
							mPhoneApiRef.get().hangup(id);
						}
					}
					break;
				case 1:
					for (int id : activeCalls) {
						mPhoneApiRef.get().hangup(id);
					}
					break;
				case 4:
					for (int id : activeCalls) {
						mPhoneApiRef.get().resume(id);
					}
					break;
				case 0:
					for (int id : activeCalls) {
						mPhoneApiRef.get().answer(id, true);
					}
					break;
				default:
					TelecomLog.w(TAG, "Unknown call action: " + action);
					break;
				}
			}
			else if (command == 4) {
				char key = (Character) argument;
				List<Integer> activeCalls = mPhoneApiRef.get().getActiveCalls();
				for (int id : activeCalls) {
					// The key becomes a one-character string and is sent to every active call.
					mPhoneApiRef.get().sendDtmf(id, String.valueOf(key), true);
				}
			}
		}

		@Override
		public void onButtonPressed(BtDevice device, int button) {
			if (device.getType() != BtDeviceType.PolyElara) {
				return;
			}

			if (button == 1) {
				// Button 1 asks the phone API to show its UI, passing -1 instead of a specific
				// call id.
				mPhoneApiRef.get().showUi(-1);
			}
		}
	};

	/**
	 * Connection, discovery and adapter broadcasts all trigger a full rescan through
	 * updateDevices(). The noisy-audio and vendor headset events are only logged.
	 */
	private BroadcastReceiver mBluetoothAdapterReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action == null) {
				return;
			}

			if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {

				BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				TelecomLog.dv(TAG, "Received ACTION_ACL_CONNECTED " + device.getName() + " " + device.getAddress());
				updateDevices();

			} else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {

				BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				TelecomLog.dv(TAG, "Received ACTION_ACL_DISCONNECTED " + device.getName() + " " + device.getAddress());
				updateDevices();

			} else if (action.equals(BluetoothDevice.ACTION_FOUND)) {

				BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				TelecomLog.dv(TAG, "Received BluetoothDevice.ACTION_FOUND " + device.getName() + " " + device.getAddress());
				updateDevices();

			}
			else if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
				TelecomLog.dv(TAG, "Received ACTION_AUDIO_BECOMING_NOISY");
			} else if (intent.getAction().equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {

				int btAdapterState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
				int btAdapterPreviousState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_CONNECTION_STATE, -1);
				TelecomLog.dv(TAG, "Received BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED with state " + btAdapterState
						+ " previous state " + btAdapterPreviousState);
				updateDevices();

			} else if (intent.getAction().equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {

				int btAdapterState = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
				int btAdapterPreviousState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);
				BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				TelecomLog.dv(TAG, "Received BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED for " + device.getName() + " "
						+ device.getAddress() + " with state " + btAdapterState + " previous state " + btAdapterPreviousState);
				updateDevices();

			} else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {

				int btAdapterState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
				int btAdapterPreviousState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, -1);
				TelecomLog.dv(TAG, "Received BluetoothAdapter.ACTION_STATE_CHANGED with state " + btAdapterState + " previous state "
						+ btAdapterPreviousState);
				// Only a real transition into OFF or ON triggers a rescan. A broadcast whose new
				// state equals its previous state, or that reports an intermediate state such as
				// turning on, is ignored.
				if ((BluetoothAdapter.STATE_OFF == btAdapterState && BluetoothAdapter.STATE_OFF != btAdapterPreviousState)
						|| (BluetoothAdapter.STATE_ON == btAdapterState && BluetoothAdapter.STATE_ON != btAdapterPreviousState)) {
					updateDevices();
				}

			} else if (action.equals(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT)) {
				TelecomLog.dv(TAG, "Received BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT " + intent.getExtras().toString());
			}
		}
	};

	public BtManager(Context context, IPhoneApi phoneApi) {
		mContextRef = new WeakReference<>(context);
		mPhoneApiRef = new WeakReference<>(phoneApi);
	}

	public void initialize() {
		TelecomLog.d(TAG, "initialize()");
		// The context must still be reachable here, because the adapter lookup and the receiver
		// registration both use it. destroy() unregisters the receiver registered here, so
		// destroy() must come after initialize().
		BluetoothManager btManager = (BluetoothManager) mContextRef.get().getSystemService(Context.BLUETOOTH_SERVICE);
		// Only use the default adapter when the device offers a Bluetooth service
		if (btManager != null) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}

		// Register receiver for BT system events
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
		mContextRef.get().registerReceiver(mBluetoothAdapterReceiver, filter);

		// The first scan runs only if an adapter exists and is enabled. Otherwise the state-change
		// broadcast starts a scan later.
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
			updateDevices();
		}
	}

	public void destroy() {
		TelecomLog.d(TAG, "destroy()");
		mContextRef.get().unregisterReceiver(mBluetoothAdapterReceiver);

		if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
			mBluetoothAdapter.cancelDiscovery();
		}

		// Each device is destroyed before the map is cleared, so every device gets the chance to
		// release what it set up in init.
		for (BtDevice device : mDevices.values()) {
			device.destroy();
		}
		mDevices.clear();
	}

	/**
	 * Passes the call event to every tracked device. Devices that do not override the hook ignore
	 * it.
	 */
	public void onCallStateChange(CallData callData, ECallStates state) {
		for (BtDevice device : mDevices.values()) {
			device.onCallStateChange(callData, state);
		}
	}

	public void setRemoteDisplayName(int callId, String displayName) {
		for (BtDevice device : mDevices.values()) {
			device.onSetRemoteDisplayName(callId, displayName);
		}
	}

	public void setMicrophoneMute(boolean mute) {
		for (BtDevice device : mDevices.values()) {
			device.onSetMute(mute);
		}
	}

	/**
	 * Rebuilds the tracked set from the bonded devices in three steps: build candidates for the
	 * recognised names, drop tracked devices that are gone or disconnected, then add connected
	 * candidates that are not yet tracked.
	 */
	private void updateDevices() {
		// BT Adapter is not available, fail
		if (mBluetoothAdapter == null) {
			TelecomLog.w(TAG, "updateDevices - Bluetooth adapter not available");
			return;
		}

		// Save updated device list here
		Map<String, BtDevice> updatedDevices;

		if (mBluetoothAdapter.isDiscovering()) {
			// Discovery is cancelled before the bonded set is read.
			mBluetoothAdapter.cancelDiscovery();
		}
		synchronized (mDevices) {

			Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
			updatedDevices = new HashMap<>();

			// With no bonded devices, discovery is started instead. Each ACTION_FOUND result
			// re-enters this method, which cancels discovery again at the top.
			if (pairedDevices.size() > 0) {
				for (BluetoothDevice device : pairedDevices) {
					String deviceName = device.getName();
					BtDeviceType deviceType = BtDeviceType.matchDevice(deviceName);
					switch (deviceType) {
					case PolyElara:
						TelecomLog.dv(TAG, "updateDevices - recognised device: " + deviceName);
						// A fresh candidate is built for each recognised bonded device on every
						// call, even when one is already tracked under that address.
						updatedDevices.put(device.getAddress(), new PolyDevice(mContextRef.get(), device, mBtDeviceListener, mPhoneApiRef.get()));
						break;
					case Unknown:
						TelecomLog.dv(TAG, "updateDevices - unknown device: " + deviceName);
						break;
					}
				}
			} else {
				mBluetoothAdapter.startDiscovery();
			}

			// Remove devices that are no longer present
			Iterator<BtDevice> iterator = mDevices.values().iterator();
			while (iterator.hasNext()) {
				BtDevice device = iterator.next();
				// A tracked device is destroyed and removed if it is no longer among the
				// recognised bonded devices, or if the system reports it disconnected. Removal
				// goes through the iterator so the map can be changed during the loop.
				boolean disconnect = !updatedDevices.containsKey(device.getBluetoothDevice().getAddress());
				if (disconnect || !isConnected(device.getBluetoothDevice())) {
					device.destroy();
					iterator.remove();
				}
			}

			// Add devices that are available and connected
			for (BtDevice device : updatedDevices.values()) {
                // Devices already tracked keep their existing instance and its state. The new
                // candidate for that address is not used.
                if(mDevices.containsKey(device.getBluetoothDevice().getAddress())){
                    continue;
                }

				// Only connected candidates are added. The device is put into the map before init
				// runs.
				if (isConnected(device.getBluetoothDevice())) {
					mDevices.put(device.getBluetoothDevice().getAddress(), device);
					device.init(mBluetoothAdapter);
				}
			}

		}
	}

	private boolean isConnected(BluetoothDevice device) {
		try {
			// BluetoothDevice.isConnected() is hidden, so it is called via reflection
			Method m = device.getClass().getMethod("isConnected", (Class[]) null);
			boolean connected = (boolean) m.invoke(device, (Object[]) null);
			return connected;
		} catch (Exception e) {
			// Any reflection failure becomes an unchecked IllegalStateException. It propagates out
			// of updateDevices() to the caller, such as the broadcast receiver.
			throw new IllegalStateException(e);
		}
	}
}
