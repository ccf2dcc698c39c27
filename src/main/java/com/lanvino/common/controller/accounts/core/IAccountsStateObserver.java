/*
 * Carries the same two state callbacks as IAccountObserver with the same parameters, but is
 * attached once through IAccounts.attachStateObserver instead of to a single account.
 */
package com.lanvino.common.controller.accounts.core;

import com.lanvino.common.controller.accounts.core.registration.AbstractRegistrationManager;
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState;
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState;

/**
 * Told about registration state changes of any account, overall and per channel.
 */
public interface IAccountsStateObserver {

    void onStateChanged(Account account, ERegistrationState state);

    void onChannelStateChanged(Account account, AbstractRegistrationManager.RegistrationChannelId channel, IRegistrationChannelState state);
}
