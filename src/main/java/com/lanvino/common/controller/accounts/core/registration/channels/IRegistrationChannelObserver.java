/*
 * Both calls pass the channel itself along with a RegistrationRequestContext, so one observer can
 * follow several channels and tell them apart.
 */
package com.lanvino.common.controller.accounts.core.registration.channels;

import com.lanvino.common.controller.accounts.core.registration.RegistrationRequestContext;

/**
 * Told by a channel when its state changed and when its action thread finished.
 */
public interface IRegistrationChannelObserver {

    void onStateChanged(AbstractRegistrationChannel channel, RegistrationRequestContext context);

    void onDestroyed(AbstractRegistrationChannel channel, RegistrationRequestContext context);
}
