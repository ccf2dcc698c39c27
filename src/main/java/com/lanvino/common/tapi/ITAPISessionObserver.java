/*
 * Notified when a call session's status changes and when the phone returns to idle.
 */
package com.lanvino.common.tapi;

public interface ITAPISessionObserver {
	void OnTAPICallStatusChanged(ITAPICallSession session);
	void OnPhoneReady();
}
