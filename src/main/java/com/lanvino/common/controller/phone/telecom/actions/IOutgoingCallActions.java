/*
 * Outcome callbacks for an outgoing call routed through the telecom framework. success may produce
 * the placed call's data, while failed gives nothing back.
 */
package com.lanvino.common.controller.phone.telecom.actions;

import com.lanvino.common.sdkwrapper.CallData;

/**
 * What the telecom framework may do with an outgoing call placed through it.
 */
public interface IOutgoingCallActions {

	/**
	 * The call may go ahead; returns the call placed, or null.
	 * @param proceedWithNativeUi whether the native dialer's UI goes on showing the call
	 */
	CallData success(boolean proceedWithNativeUi);

	/**
	 * Takes no arguments, so no reason for the failure is passed along.
	 */
	void failed();
}
