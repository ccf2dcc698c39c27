/*
 * Has the same three callbacks as IAccountObserver but without the Account argument. Channel
 * states are keyed by RegistrationChannelId, and update requests name the EAccountSetting values
 * to store.
 */
package com.lanvino.common.controller.accounts.core.registration;

import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState;
import com.lanvino.common.controller.settings.EAccountSetting;

import java.util.Set;

/**
 * Told by a registration manager about its overall state, its channels' states and account
 * settings it needs stored.
 */
public interface IRegistrationManagerObserver {

    void onStateChanged(ERegistrationState state);

    void onChannelStateChanged(AbstractRegistrationManager.RegistrationChannelId channelId, IRegistrationChannelState state);

    void onUpdateRequested(Set<EAccountSetting> settings);
}
