/*
 * Lists the states of the legacy push channel, each tied to the generic ERegistrationState of the
 * same name, and reports LegacyPush as their channel so they can be handled through
 * IRegistrationChannelState.
 */
package com.lanvino.common.controller.accounts.core.registration.channels.legacy_push;

import com.lanvino.common.controller.accounts.core.registration.ERegistrationState;
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannel;
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState;

public enum ELegacyPushRegistrationState implements IRegistrationChannelState {

    Unregistered(ERegistrationState.Unregistered),
    Registering(ERegistrationState.Registering),
    RegistrationFailed(ERegistrationState.RegistrationFailed),
    Registered(ERegistrationState.Registered),
    Unregistering(ERegistrationState.Unregistering);

    /**
     * Set once per constant by the constructor and returned by getState, so for example
     * RegistrationFailed maps to ERegistrationState.RegistrationFailed.
     */
    private ERegistrationState mState;

    ELegacyPushRegistrationState(ERegistrationState state) {
        mState = state;
    }

    @Override
    public ERegistrationChannel getChannel() {
        return ERegistrationChannel.LegacyPush;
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
