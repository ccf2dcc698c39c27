/*
 * Describes one phone call session: callers read its status and remote party, place a call by
 * number, and observe status changes until they unsubscribe.
 */
package com.lanvino.common.tapi;

import com.lanvino.common.util.IObservable;

public interface ITAPICallSession {
	public enum ECallStatus {
		EStatusIdle,
		EStatusOffHook,
		EStatusRinging
	}

	IObservable<ITAPISessionObserver> getObservable();

	void unsubscribe();

	/**
	 * Address of remote party of the call.
	 */
	String getRemotePartyAddress();

	void dialCall(final String aPstnNumber);

	ECallStatus getCallStatus();
}
