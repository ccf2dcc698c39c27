/*
 * Lists the detailed states of the public push registration channel. Each constant carries the
 * coarse ERegistrationState that getState returns, so several detailed states fold into one coarse
 * state: CreationFailed and both server-error variants, for example, all report
 * RegistrationFailed.
 */
package com.lanvino.common.controller.accounts.core.registration.channels.public_push;

import com.lanvino.common.controller.accounts.core.registration.ERegistrationState;
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannel;
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState;

public enum EPublicPushRegistrationState implements IRegistrationChannelState
{
	Deleted(ERegistrationState.Unregistered),
	Created(ERegistrationState.Unregistered),
	CreationFailed(ERegistrationState.RegistrationFailed),
	Registering(ERegistrationState.Registering),
	RegistrationFailed(ERegistrationState.RegistrationFailed),
	Registered(ERegistrationState.Registered),
	RegisteredServerError(ERegistrationState.RegistrationFailed),
	RegistrationFailedServerError(ERegistrationState.RegistrationFailed),
	Unregistering(ERegistrationState.Unregistering),
	Unregistered(ERegistrationState.Unregistered);

	/**
	 * Fixed per constant by the constructor; it decides which coarse state the wider registration
	 * logic sees.
	 */
	private ERegistrationState mState;
	
	private EPublicPushRegistrationState(ERegistrationState state) {
		mState = state;
	}
	
	@Override
	public ERegistrationChannel getChannel() {
		return ERegistrationChannel.PublicPush;
	}

	@Override
	public ERegistrationState getState() {
		return mState;
	}

	@Override
	public String getName() {
		// Returns the constant's declared identifier, e.g. "RegisteredServerError".
		return name();
	}
}
