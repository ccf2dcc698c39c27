/*
 * Finds the SIP account to use for presence with a given IM server. Two global settings gate the
 * search, and if either is off nothing is returned without consulting the accounts at all.
 * Otherwise a one-off filter picks an account of SIP type with IM presence enabled whose domain
 * setting parses to a Server equal to the requested one.
 */
package com.lanvino.common.controller.contacts.buddy

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.filters.IAccountsFilter
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState
import com.lanvino.common.controller.im.Server
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.rx.Optional

class SipBuddyAccounts(
    private val settings: ISettingsReader<ESetting>,
    private val accounts: IAccounts
) {

    fun findRegisteredAccountForServer(server: Server): Optional<Account> {
        if (!settings.getBool(ESetting.FeatureImps)) {
            return Optional.missing()
        }
        if (!settings.getBool(ESetting.ImPresence)) {
            return Optional.missing()
        }
        // All four conditions must hold, so an account with a matching domain that is not
        // currently Registered is not returned.
        val account = accounts.getAccount(object : IAccountsFilter {
            override fun pass(it: Account): Boolean {
                return it.type == EAccountType.Sip &&
                        it.getBool(EAccountSetting.IsIMPresence) &&
                        Server.tryCreateFromString(it.getStr(EAccountSetting.Domain)) == server &&
                        it.state == ERegistrationState.Registered
            }
        })
        return Optional.fromNullable(account)
    }
}
