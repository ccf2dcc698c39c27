/*
 * Account filter used by the contact display presenter to find accounts that can send SMS.
 */
package com.lanvino.voip.ui.main.contacts

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.filters.IAccountsFilter
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.branding.EAccountType

/**
 * Filter passes SMS API accounts that have SMS enabled.
 */
internal object ContactDisplayPresenterSmsApiAccountFilter : IAccountsFilter {
    /**
     * Both conditions must hold: the account type is SmsApi and its IsSMS setting is true.
     */
    override fun pass(account: Account): Boolean {
        // isEnabled is not checked, so a disabled SmsApi account with IsSMS on still passes.
        return (account.type == EAccountType.SmsApi
                && account.getBool(EAccountSetting.IsSMS))
    }
}
