/*
 * Base class for a recognised Bluetooth headset. It holds the system device plus weak references
 * to the context, a listener and the phone API. Subclasses report their type and connection state,
 * are set up with init and released with destroy. The three call, mute and display-name hooks do
 * nothing unless a subclass overrides them.
 */
package com.lanvino.common.controller.phone.telecom.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.lanvino.common.controller.phone.telecom.phone.IPhoneApi;
import com.lanvino.common.observers.ECallStates;
import com.lanvino.common.sdkwrapper.CallData;

import java.lang.ref.WeakReference;

public abstract class BtDevice {

	/**
	 * These weak references do not keep the listener, phone API or context alive. After those
	 * objects are collected, get() returns null, so subclasses must be prepared for that.
	 */
	protected WeakReference<IBtDeviceListener> mListenerRef;
	protected WeakReference<IPhoneApi> mPhoneApiRef;

	protected WeakReference<Context> mContextRef;
	protected BluetoothDevice mBluetoothDevice;

	public BtDevice(Context context, BluetoothDevice btDevice, IBtDeviceListener listener, IPhoneApi phoneApi) {
		mContextRef = new WeakReference<Context>(context);
		mBluetoothDevice = btDevice;
		mListenerRef = new WeakReference<>(listener);
		mPhoneApiRef = new WeakReference<>(phoneApi);
	}

	public BluetoothDevice getBluetoothDevice() {
		return mBluetoothDevice;
	}

	public abstract BtDeviceType getType();

	public abstract void init(BluetoothAdapter btAdapter);

	public abstract void destroy();

	public abstract boolean isConnected();

	/**
	 * Default no-op hooks. A subclass overrides only the events its hardware reacts to.
	 */
	public void onCallStateChange(CallData callData, ECallStates state) {
	};

	public void onSetMute(boolean mute) {
	};

	public void onSetRemoteDisplayName(int callId, String displayName) {
	};
}
