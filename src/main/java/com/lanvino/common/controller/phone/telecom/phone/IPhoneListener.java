/*
 * Listener the phone controller uses to keep the telecom side in step. It receives two per-call
 * events keyed by call id and one whole-phone state change.
 */
package com.lanvino.common.controller.phone.telecom.phone;

import com.lanvino.common.controller.phone.IPhoneCtrlEvents;

/**
 * Told by the phone controller about call and phone state changes, to keep the telecom framework
 * in step.
 */
public interface IPhoneListener {

	/**
	 * The call is identified only by its integer id, so the listener must look the call up itself.
	 */
	void onCallStateChange(int callId);

	void onCallDataChanged(int callId);

	void onPhoneStateChange(IPhoneCtrlEvents.EPhoneState state);
}
