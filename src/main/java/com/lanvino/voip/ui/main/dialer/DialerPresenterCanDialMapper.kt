/*
 * Decides from each accounts emission whether the dialer may place a call, checking the accounts
 * until one qualifies.
 */
package com.lanvino.voip.ui.main.dialer

import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannel
import com.lanvino.common.util.AccountsFlowable

import io.reactivex.functions.Function

/**
 * Dialing is allowed if any account qualifies; an empty account list gives false.
 */
internal object DialerPresenterCanDialMapper : Function<AccountsFlowable.Data, Boolean> {
    override fun apply(it: AccountsFlowable.Data): Boolean {
        // Example: account A (no tunnel, SIP not Registered) and account B (no tunnel, SIP
        // Registered) give true at B; with only A the result is false.
        return it.accounts.any {
            // A tunnel-enabled account counts regardless of its SIP channel registration state.
            it.isStrettoTunnelAccountEnabled
                    || it.getChannelState(ERegistrationChannel.Sip).state == ERegistrationState.Registered
        }
    }

}
