/*
 * Names the Stretto tunnel channel's registration states, each reporting StrettoTunnel as its
 * channel. getState folds them onto the generic ERegistrationState: RegisteredOutboundOnly joins
 * Registered, and Created and Deleted join Unregistered. These distinctions survive only in the
 * constant itself, which CallMonitor compares directly to attach or detach its conversation
 * handler.
 */
package com.lanvino.common.controller.accounts.core.registration.channels.stretto_tunnel;

import com.lanvino.common.controller.accounts.core.registration.ERegistrationState;
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannel;
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState;

public enum EStrettoTunnelRegistrationState implements IRegistrationChannelState {
	Unregistered			(ERegistrationState.Unregistered),
	Registering				(ERegistrationState.Registering),
	RegistrationFailed		(ERegistrationState.RegistrationFailed),
	Registered				(ERegistrationState.Registered),
	RegisteredOutboundOnly	(ERegistrationState.Registered),
	Unregistering			(ERegistrationState.Unregistering),
	Created					(ERegistrationState.Unregistered),
	Deleted					(ERegistrationState.Unregistered);
	
	private ERegistrationState mState;
	
	private EStrettoTunnelRegistrationState(ERegistrationState aState) {
		mState = aState;
	}
	
	@Override
	public ERegistrationChannel getChannel() {
		return ERegistrationChannel.StrettoTunnel;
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
