/*
 * Builds the toolbar status text from settings, network type and account data. It uses the same
 * state mapping as the icon function, so the text and the icon follow the same branches. Strings
 * are resolved through the supplied getString callback, which keeps the function free of any
 * Context.
 */
package com.lanvino.voip.ui.main.shared

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannel
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState
import com.lanvino.common.controller.accounts.core.registration.channels.sip.ESipRegistrationState
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.network.NetworkStateReceiver
import com.lanvino.common.util.AccountsFlowable
import com.lanvino.voip.R

fun getAccountStatusTextForToolbar(
    getString: (id: Int) -> String,
    settings: ISettingsReader<ESetting>,
    networkType: NetworkStateReceiver.ENetworkType,
    accountsData: AccountsFlowable.Data,
): String {
    // The Wi-Fi-only check runs before any account is examined. With the feature on, any network
    // type other than WIFI returns the check-WiFi text, even when the primary account is
    // registered.
    if (settings.getBool(ESetting.FeatureWifiOnlyRegistration)) {
        if (networkType != NetworkStateReceiver.ENetworkType.WIFI) {
            return getString(R.string.tCheckYourWiFi)
        }
    }

    return when (val pa = accountsData.primaryAccount) {
        // Without a primary account, the message tells apart having no SIP-type account at all
        // from having SIP accounts of which none is primary; for example, accounts of only non-SIP
        // types give tNoSipActiveAccount.
        null ->
            when (accountsData.accounts.filter { EAccountType.Sip === it.type }.isEmpty()) {
                true -> getString(R.string.tNoSipActiveAccount)
                false -> getString(R.string.tPrimarySipAccountDisabled)
            }

        else -> when (pa.getSipState()) {
            ERegistrationState.Registered -> {
                val regOutbOnly =
                    pa.getChannelState(ERegistrationChannel.Sip) === ESipRegistrationState.RegisteredOutboundOnly
                when (regOutbOnly) {
                    true -> {
                        // Outbound-only primary still counts as registered if any SIP account is fully registered
                        val anySipRegistered = accountsData.accounts
                            .filter { EAccountType.Sip === it.type }
                            .map { it.getChannelState(ERegistrationChannel.Sip) }
                            .any { ESipRegistrationState.Registered === it }
                        when (anySipRegistered) {
                            true -> getString(R.string.tPrimaryAccountRegistered)
                            false -> getString(R.string.tPrimaryAccountRegisteredOutbound)
                        }
                    }

                    false -> getString(R.string.tPrimaryAccountRegistered)
                }
            }

            ERegistrationState.RegistrationFailed -> getString(R.string.tPrimaryAccountRegistrationFailed)
            ERegistrationState.Registering -> getString(R.string.tPrimaryAccountTryingToRegister)
            // Unregistering is reported with the same disabled text as Unregistered.
            ERegistrationState.Unregistering,
            ERegistrationState.Unregistered -> getString(R.string.tPrimaryAccountDisabled)
        }
    }
}

private fun Account.getSipState(): ERegistrationState =
    if (isStrettoTunnelAccountEnabled) {
        ERegistrationState.Registered
    } else {
        getChannelState(ERegistrationChannel.Sip)!!.state
    }
