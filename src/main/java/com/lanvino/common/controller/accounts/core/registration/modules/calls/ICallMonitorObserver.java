/*
 * onAllCallsEndedForChannel names one channel by RegistrationChannelId; onAllCallsEnded takes no
 * argument and covers every channel.
 */
package com.lanvino.common.controller.accounts.core.registration.modules.calls;

import com.lanvino.common.controller.accounts.core.registration.AbstractRegistrationManager;

/**
 * Told by the call monitor when the calls of one channel, or all calls, have ended.
 */
public interface ICallMonitorObserver {

    void onAllCallsEnded();

    void onAllCallsEndedForChannel(AbstractRegistrationManager.RegistrationChannelId id);
}
