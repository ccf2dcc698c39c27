/*
 * Account filter for phone number actions that keeps SMS API accounts able to send. Unlike the
 * contact display SMS filter, it checks isEnabled and not IsSMS.
 */
package com.lanvino.voip.ui.main.contacts

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.filters.IAccountsFilter
import com.lanvino.common.controller.settings.branding.EAccountType

/**
 * Passes only SMS API accounts that are enabled, regardless of registration state.
 */
internal object PhoneNumberActionsPresenterEnabledSmsApiAccountFilter : IAccountsFilter {
    override fun pass(account: Account) = account.type == EAccountType.SmsApi && account.isEnabled
}
