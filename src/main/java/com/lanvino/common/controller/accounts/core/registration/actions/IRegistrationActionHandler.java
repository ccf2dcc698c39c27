/*
 * Each ...Action method receives the RegistrationAction being run and matches the
 * ERegistrationAction value of the same name. stateChangeTimeout takes no action. Because getState
 * may return null, callers have to handle a channel that has no state yet.
 */
package com.lanvino.common.controller.accounts.core.registration.actions;

import com.lanvino.common.controller.accounts.core.registration.ERegistrationState;

/**
 * The channel side of a registration action thread: runs each action and reports the state.
 */
public interface IRegistrationActionHandler {

    /**
     * @return the channel's generic state, null while it has none yet.
     */
    ERegistrationState getState();

    void createAction(RegistrationAction action);

    void registerAction(RegistrationAction action);

    void unregisterAction(RegistrationAction action);

    void deleteAction(RegistrationAction action);

    void destroyAction(RegistrationAction action);

    void stateChangeAction(RegistrationAction action);

    void stateChangeTimeout();
}
