/*
 * Implements IPhoneCtrlObserver with an empty body for every callback. A listener can subclass it
 * and override only the phone events it cares about, such as state changes, call start, connect
 * and end, audio output, mute and recording changes. Any callback left alone simply ignores its
 * event.
 */
package com.lanvino.common.controller.phone.adapter;

import com.lanvino.common.controller.phone.CallRecordingStateChanged;
import com.lanvino.common.controller.phone.IPhoneCtrlEvents;
import com.lanvino.common.controller.phone.IPhoneCtrlObserver;
import com.lanvino.common.network.NetworkStateReceiver;
import com.lanvino.common.sdkwrapper.CallData;

/**
 * Not abstract, so it can also be instantiated directly as an observer that does nothing.
 */
public class PhoneObserverAdapter implements IPhoneCtrlObserver {

	@Override
	public void onPhoneStateChanged(IPhoneCtrlEvents.EPhoneState state, CallData callData) {
	}

	@Override
	public void OnCallDataUpdated(CallData callData) {
	}

	@Override
	public void OnAudioOutputChanged() {
	}

	@Override
	public void onNoAudioFix(CallData callData, NetworkStateReceiver.ENetworkType netType) {
	}

	@Override
	public void onPoorNetworkQuality(boolean isCallActive) {
	}

	@Override
	public void onFallbackCallToNative(String phoneNumber) {
	}

	@Override
	public void onForceCallUi() {
	}

	@Override
	public void onCallStarted(int callId) {
	}

	@Override
	public void onCallConnected(int callId) {
	}

	@Override
	public void onCallEnded(int callId) {
	}

	@Override
	public void onCallRecordingStateChanged(CallRecordingStateChanged stateChanged) {
	}

    @Override
    public void onMicrophoneMuteChanged() {
    }

    @Override
    public void onIncomingCallUiNeeded() {
    }
}
