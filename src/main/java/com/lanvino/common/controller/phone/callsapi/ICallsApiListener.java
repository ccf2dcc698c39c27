/*
 * Listener of the calls API whose methods all have empty default bodies. An implementer overrides
 * only the events it needs, and the rest do nothing.
 */
package com.lanvino.common.controller.phone.callsapi;

import com.lanvino.common.controller.phone.EPhoneAudioOutput;

/**
 * Told about the calls of the calls API: new, updated, active and ended calls, the audio output
 * and call recording. Every event is optional.
 */
public interface ICallsApiListener {

	default void onNewCall(CallInfo call, boolean wasOnline) {
	}

	/**
	 * Reports a change to a call that was already announced through onNewCall.
	 */
	default void onCallUpdated(CallInfo call) {
	}

	default void onActiveCallChanged(CallInfo activeCall) {
	}

	/**
	 * wasLastCall tells a listener whether any call remains after this one ended.
	 */
	default void onCallEnded(CallInfo endedCall, boolean wasLastCall) {
	}

	/**
	 * Receives the new audio route as an EPhoneAudioOutput value.
	 */
	default void onOutputChanged(EPhoneAudioOutput output) {
	}

	default void onCallRecordingStatusChanged() {
	}

	default void onCallRecordingStartRequested() {
	}
}
