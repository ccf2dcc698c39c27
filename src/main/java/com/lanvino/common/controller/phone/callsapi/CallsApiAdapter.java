/*
 * Implements ICallsApiListener with empty bodies, so a listener can subclass it and override only
 * the call events it needs. These include new, updated and ended calls, active-call changes
 * carrying a CallInfo snapshot, audio output changes and recording notifications. Every other
 * callback does nothing.
 */
package com.lanvino.common.controller.phone.callsapi;

import com.lanvino.common.controller.phone.EPhoneAudioOutput;

public class CallsApiAdapter implements ICallsApiListener {
    @Override
	public void onNewCall(CallInfo call, boolean wasOnline) {

    }

    @Override
	public void onCallUpdated(CallInfo call) {

    }

    @Override
	public void onActiveCallChanged(CallInfo activeCall) {

    }

    @Override
	public void onCallEnded(CallInfo endedCall, boolean wasLastCall) {

    }

    @Override
	public void onOutputChanged(EPhoneAudioOutput output) {

    }

    @Override
    public void onCallRecordingStatusChanged() {
    }

    @Override
    public void onCallRecordingStartRequested() {
    }
}
