/*
 * The two choices for an incoming call the telecom framework was told about. Accepting hands back
 * the call's CallData; declining returns nothing.
 */
package com.lanvino.common.controller.phone.telecom.actions;

import com.lanvino.common.sdkwrapper.CallData;

/**
 * What the telecom framework may do with an incoming call it was told about.
 */
public interface IIncomingCallActions {

	/**
	 * The incoming call is shown; returns its call data.
	 */
	CallData accept();

	/**
	 * Has no return value, so declining yields no call data.
	 */
	void decline();
}
