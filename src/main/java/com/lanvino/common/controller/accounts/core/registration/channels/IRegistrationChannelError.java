/*
 * Adds the failing channel to an IAccountError's code, source and message.
 */
package com.lanvino.common.controller.accounts.core.registration.channels;

import com.lanvino.common.controller.accounts.core.IAccountError;

/**
 * Registration error raised by one channel.
 */
public interface IRegistrationChannelError extends IAccountError {

    ERegistrationChannel getChannel();
}
