/*
 * getState gives the shared ERegistrationState, getName a name for this specific state, and
 * getChannel the channel it belongs to.
 */
package com.lanvino.common.controller.accounts.core.registration.channels;

import com.lanvino.common.controller.accounts.core.registration.ERegistrationState;

/**
 * State of one registration channel, mapped onto a generic registration state.
 */
public interface IRegistrationChannelState {

    ERegistrationChannel getChannel();

    ERegistrationState getState();

    String getName();
}
