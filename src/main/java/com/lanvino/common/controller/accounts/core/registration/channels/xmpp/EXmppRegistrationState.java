/*
 * Names the XMPP channel's five registration states, each mapped one-to-one onto the generic
 * ERegistrationState of the same name through the constructor. getChannel always answers Xmpp and
 * getName returns the constant's name, so callers working through IRegistrationChannelState see
 * channel, generic state and label without knowing this enum.
 */
package com.lanvino.common.controller.accounts.core.registration.channels.xmpp;

import com.lanvino.common.controller.accounts.core.registration.ERegistrationState;
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannel;
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState;

public enum EXmppRegistrationState implements IRegistrationChannelState {
	Unregistered 		(ERegistrationState.Unregistered),
	Registering 		(ERegistrationState.Registering),
	RegistrationFailed	(ERegistrationState.RegistrationFailed),
	Registered 			(ERegistrationState.Registered),
	Unregistering 		(ERegistrationState.Unregistering);
	
	private ERegistrationState mState;
	
	private EXmppRegistrationState(ERegistrationState aState) {
		mState = aState;
	}
	
	@Override
	public ERegistrationChannel getChannel() {
		return ERegistrationChannel.Xmpp;
	}

	@Override
	public ERegistrationState getState() {
		return mState;
	}

	@Override
	public String getName() {
		return name();
	}
}
