/*
 * Receives raw telephony call-state changes along with the reported incoming number.
 */
package com.lanvino.common.tapi;

public interface ITAPIObserver {
	void onCallStateChanged(int state, String incomingNumber);
}
