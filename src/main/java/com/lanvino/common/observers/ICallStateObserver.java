package com.lanvino.common.observers;

/**
 * Told by the call manager whenever the state or media of a call changes.
 */
public interface ICallStateObserver {
	void onCallStateChange(int callId);

	/**
	 * A transfer of the call ended with this SIP status code (the call manager reports it before
	 * the call's state change).
	 */
	default void onTransferStatus(int callId, int statusCode) {}
}
