/*
 * Account filter that gives the contact editor the accounts able to handle IM addresses.
 */
package com.lanvino.voip.ui.main.contacts

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.filters.IAccountsFilter
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.branding.EAccountType

/**
 * Passes only SIP accounts that have the IM/presence setting on; every other account type is
 * rejected, whatever its settings.
 */
internal object ContactEditPresenterImSipAccountFilter : IAccountsFilter {
    /**
     * The && short-circuits, so IsIMPresence is read only for SIP accounts.
     */
    override fun pass(account: Account) = account.type == EAccountType.Sip && account.getBool(EAccountSetting.IsIMPresence)
}
