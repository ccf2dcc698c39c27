/*
 * Names the finer steps of registering through the XMPP JSON proxy channel, reported as XmppProxy,
 * and maps each onto a generic ERegistrationState. The six RegisteringWaiting constants all report
 * Registering, so getState shows one Registering phase while getName still tells which cloud wait
 * is pending. The two RegistrationFailed constants both report RegistrationFailed, so the failure
 * cause is kept only in the name.
 */
package com.lanvino.common.controller.accounts.core.registration.channels.xmpp_jsonproxy;

import com.lanvino.common.controller.accounts.core.registration.ERegistrationState;
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannel;
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState;

public enum EXmppProxyRegistrationState implements IRegistrationChannelState {
	RegisteringWaitingOnCloudConnector				(ERegistrationState.Registering),
	RegisteringWaitingOnCloudAccountExistence		(ERegistrationState.Registering),
	RegisteringWaitingOnCloudRosterExistence		(ERegistrationState.Registering),
	RegisteringWaitingOnCloudVCardExistence			(ERegistrationState.Registering),
	RegisteringWaitingForCloudAccountState			(ERegistrationState.Registering),
	RegisteringWaitingForCloudAccountRegisteredStatus

													(ERegistrationState.Registering),
	RegistrationFailedCloudConnectionError			(ERegistrationState.RegistrationFailed),
	RegistrationFailedCloudAccountRegistrationFailed(ERegistrationState.RegistrationFailed),
	Registered 										(ERegistrationState.Registered),
	/**
	 * This is the only constant mapped to Unregistering; Registered and Unregistered map to the
	 * generic states of the same name.
	 */
	UnregisteringWaitingForAccountStatus			(ERegistrationState.Unregistering),
	Unregistered 									(ERegistrationState.Unregistered);
	
	private ERegistrationState mState;
	
	private EXmppProxyRegistrationState(ERegistrationState aState) {
		mState = aState;
	}
	
	@Override
	public ERegistrationChannel getChannel() {
		return ERegistrationChannel.XmppProxy;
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
