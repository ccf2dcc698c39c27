/*
 * Callback interface for listeners of the phone controller. It covers call lifecycle events keyed
 * by an int id, and changes to phone state, call recording, audio output, microphone mute and
 * network quality. It also carries requests to show the call UI or to fall back to a native call.
 */
package com.lanvino.common.controller.phone;

import com.lanvino.common.network.NetworkStateReceiver;
import com.lanvino.common.sdkwrapper.CallData;

public interface IPhoneCtrlObserver {
	/** @name Call state events */
	///@{
	public void onCallStarted(int id);
	public void onCallConnected(int id);
	public void onCallEnded(int id);
	///@}
	
	/** @name Other events */
	///@{
	public void onIncomingCallUiNeeded();
	public void onPhoneStateChanged(IPhoneCtrlEvents.EPhoneState oldState, CallData callInfo);
	public void onForceCallUi();
	public void onCallRecordingStateChanged(CallRecordingStateChanged enabled);
	public void OnAudioOutputChanged();
	public void onMicrophoneMuteChanged();
	public void onPoorNetworkQuality(boolean notconnected);
	public void onNoAudioFix(CallData callData, NetworkStateReceiver.ENetworkType type);
	public void OnCallDataUpdated(CallData callInfo);
	public void onFallbackCallToNative(String phoneNumber);
	///@}
}
