/*
 * Each call passes the Account itself, so one observer can listen to many accounts and tell them
 * apart. onUpdateRequested carries the settings that changed, and onChannelStateChanged identifies
 * the channel by its RegistrationChannelId.
 */
package com.lanvino.common.controller.accounts.core;

import com.lanvino.common.controller.accounts.core.registration.AbstractRegistrationManager;
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState;
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState;
import com.lanvino.common.controller.settings.EAccountSetting;

import java.util.Set;

/**
 * Told by one account about its own registration state, channel states and requested updates.
 */
public interface IAccountObserver {

    void onUpdateRequested(Account account, Set<EAccountSetting> changedSettings);

    void onStateChanged(Account account, ERegistrationState newState);

    void onChannelStateChanged(Account account, AbstractRegistrationManager.RegistrationChannelId id, IRegistrationChannelState state);
}
