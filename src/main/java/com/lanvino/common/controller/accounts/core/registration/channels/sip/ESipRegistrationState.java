/*
 * Names the SIP channel's registration states and maps each onto a generic ERegistrationState,
 * with several sharing one. Registered and RegisteredOutboundOnly both report Registered, while
 * Unregistered, UnregisteredByRegevent, Created and Deleted all report Unregistered. Code that
 * needs only the generic state calls getState. Code that must tell these apart, such as
 * CallMonitor reacting to Created and Deleted, compares the constant itself.
 */
package com.lanvino.common.controller.accounts.core.registration.channels.sip;

import com.lanvino.common.controller.accounts.core.registration.ERegistrationState;
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannel;
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState;

public enum ESipRegistrationState implements IRegistrationChannelState {
	Unregistered			(ERegistrationState.Unregistered),
	Registering				(ERegistrationState.Registering),
	RegistrationFailed		(ERegistrationState.RegistrationFailed),
	Registered				(ERegistrationState.Registered),
	RegisteredOutboundOnly	(ERegistrationState.Registered),
	Unregistering			(ERegistrationState.Unregistering),
	UnregisteredByRegevent	(ERegistrationState.Unregistered),
	Created					(ERegistrationState.Unregistered),
	Deleted					(ERegistrationState.Unregistered);
	
	private ERegistrationState mState;
	
	private ESipRegistrationState(ERegistrationState aState) {
		mState = aState;
	}
	
	@Override
	public ERegistrationChannel getChannel() {
		return ERegistrationChannel.Sip;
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
