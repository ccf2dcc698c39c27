/*
 * Names the XMPP push channel's registration states, reported as XmppPush.
 * RegisteringWaitingOnCloudConnector and RegisteringWaitingOnEndpointId both map to the generic
 * Registering, and UnregisteringWaitingOnCloudConnector maps to Unregistering. getState therefore
 * gives the coarse phase while getName keeps which wait is pending; the other three constants map
 * to the generic state of the same name.
 */
package com.lanvino.common.controller.accounts.core.registration.channels.xmpp_push;

import com.lanvino.common.controller.accounts.core.registration.ERegistrationState;
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannel;
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState;

public enum EXmppPushRegistrationState implements IRegistrationChannelState {
	Unregistered 						(ERegistrationState.Unregistered),
	RegisteringWaitingOnCloudConnector 	(ERegistrationState.Registering),
	RegisteringWaitingOnEndpointId 		(ERegistrationState.Registering),
	RegistrationFailed					(ERegistrationState.RegistrationFailed),
	UnregisteringWaitingOnCloudConnector(ERegistrationState.Unregistering),
	Registered 							(ERegistrationState.Registered);
	
	private ERegistrationState mState;
	
	private EXmppPushRegistrationState(ERegistrationState aState) {
		mState = aState;
	}
	
	@Override
	public ERegistrationChannel getChannel() {
		return ERegistrationChannel.XmppPush	;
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
