/*
 * Reduces an account to one push registration state by choosing a push channel and reading that
 * channel's state.
 */
package com.lanvino.voip.ui.main.dialer

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannel

/**
 * Push registration state of an account. PublicPush wins when both push channels exist; LegacyPush
 * is consulted only otherwise.
 */
internal object DialerPresenterPushRegistrationStateMapper : (Account) -> ERegistrationState {
        override fun invoke(account: Account): ERegistrationState {
            // Example: an account with only LegacyPush, Registered there, returns Registered; once
            // PublicPush exists, only PublicPush's state counts.
            return if (account.channelExists(ERegistrationChannel.PublicPush)) {
                account.getChannelState(ERegistrationChannel.PublicPush).state
            } else if (ERegistrationChannel.LegacyPush.let(account::channelExists)) {
                account.getChannelState(ERegistrationChannel.LegacyPush).state
            } else {
                // An account with no push channel at all reports Unregistered.
                ERegistrationState.Unregistered
            }
        }
}
