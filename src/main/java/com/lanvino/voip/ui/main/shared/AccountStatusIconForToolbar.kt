/*
 * Picks the drawable resource for the toolbar status icon from the primary account's registration
 * state. The public function starts from the disabled icon, so having no primary account also
 * shows it. The private getSipState extension decides which registration state is read: an account
 * with isStrettoTunnelAccountEnabled is treated as Registered outright, and otherwise its SIP
 * channel's state is used.
 */
package com.lanvino.voip.ui.main.shared

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannel
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState
import com.lanvino.common.controller.accounts.core.registration.channels.sip.ESipRegistrationState
import com.lanvino.common.util.AccountsFlowable
import com.lanvino.voip.R

fun getAccountStatusIconForToolbar(accountsData: AccountsFlowable.Data): Int {
    var statusIcon = R.drawable.account_status_disabled
    val primaryAccount = accountsData.primaryAccount
    if (primaryAccount != null) {
        when (primaryAccount.getSipState()) {
            ERegistrationState.Registered -> {
                // Registered has two icons, and the SIP channel state is compared with
                // RegisteredOutboundOnly to choose the outgoing-only variant.
                val registeredOutgoingOnlyState =
                    primaryAccount.getChannelState(ERegistrationChannel.Sip) == ESipRegistrationState.RegisteredOutboundOnly
                when (registeredOutgoingOnlyState) {
                    true -> {
                        statusIcon = R.drawable.account_status_registred_outgoing
                    }

                    false -> {
                        statusIcon = R.drawable.account_status_registred
                    }
                }
            }

            ERegistrationState.RegistrationFailed -> {
                statusIcon = R.drawable.account_status_registration_failed
            }

            ERegistrationState.Registering -> {
                statusIcon = R.drawable.account_status_trying_to_register
            }

            // Both the transitional unregistering state and the fully unregistered state map back
            // to the default disabled icon.
            ERegistrationState.Unregistering,
            ERegistrationState.Unregistered -> {
                statusIcon = R.drawable.account_status_disabled
            }
        }
    }
    return statusIcon
}

private fun Account.getSipState(): ERegistrationState =
    if (isStrettoTunnelAccountEnabled) {
        ERegistrationState.Registered
    } else {
        getChannelState(ERegistrationChannel.Sip)!!.state
    }
