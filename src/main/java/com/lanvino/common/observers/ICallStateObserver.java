package com.lanvino.common.observers;

/**
 * Told by the call manager whenever the state or media of a call changes.
 */
public interface ICallStateObserver {
	void onCallStateChange(int callId);
}
