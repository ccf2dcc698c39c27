/*
 * Holds the EPhoneState enum, the whole-phone states that IPhoneListener.onPhoneStateChange
 * reports.
 */
package com.lanvino.common.controller.phone;

/**
 * Events of the phone controller.
 */
public interface IPhoneCtrlEvents {

	/**
	 * State of the phone as a whole.
	 */
	enum EPhoneState {
		eIdle,
		eRinging,
		eIncomingVoipCall,
		eInCall,
		eCallEnded
	}
}
