/*
 * Names the four remote-sync channel states and ties each one to a generic ERegistrationState
 * through its constructor. Callers holding only IRegistrationChannelState can then read the
 * channel (always RemoteSync), the generic state and the constant's name. Disconnected maps to
 * Unregistered, Connecting to Registering, ConnectionFailed to RegistrationFailed, and Connected
 * to Registered.
 */
package com.lanvino.common.controller.accounts.core.registration.channels.remote_sync;

import com.lanvino.common.controller.accounts.core.registration.ERegistrationState;
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannel;
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState;

public enum ERemoteSyncRegistrationState implements IRegistrationChannelState {
	Disconnected (ERegistrationState.Unregistered),
	Connecting (ERegistrationState.Registering),
	ConnectionFailed (ERegistrationState.RegistrationFailed),
	Connected (ERegistrationState.Registered);
	
	private ERegistrationState mState;
	
	private ERemoteSyncRegistrationState(ERegistrationState aState) {
		mState = aState;
	}
	
	@Override
	public ERegistrationChannel getChannel() {
		return ERegistrationChannel.RemoteSync;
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
