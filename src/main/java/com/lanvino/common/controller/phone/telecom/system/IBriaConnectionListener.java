/*
 * Receives what the telecom framework asks of one of this application's connections. Every
 * callback names the connection it concerns, so one listener can serve several connections. The
 * core call-control events must be implemented. The audio-state, DTMF and silence events default
 * to doing nothing.
 */
package com.lanvino.common.controller.phone.telecom.system;

import android.telecom.CallAudioState;

/**
 * Told what the telecom framework asks of a connection of this application. Events a listener
 * has no use for are ignored.
 */
public interface IBriaConnectionListener {

	void onShowIncomingCallUi(BriaConnection connection);

	/**
	 * videoState is the telecom framework's int describing how the call is to be answered.
	 */
	void onAnswer(BriaConnection connection, int videoState);

	void onReject(BriaConnection connection);

	void onDisconnect(BriaConnection connection);

	void onHold(BriaConnection connection);

	void onUnhold(BriaConnection connection);

	/**
	 * The new state is passed as a plain int, just as the telecom Connection states are.
	 */
	void onStateChanged(BriaConnection connection, int state);

	default void onCallAudioStateChanged(BriaConnection connection, CallAudioState state) {
	}

	/**
	 * Called with one DTMF character at a time; onStopDtmfTone ends the tone.
	 */
	default void onPlayDtmfTone(BriaConnection connection, char c) {
	}

	default void onStopDtmfTone(BriaConnection connection) {
	}

	default void onSilence(BriaConnection connection) {
	}
}
