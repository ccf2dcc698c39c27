/*
 * Account filter for SMS on a call log group item: an account passes only if it is enabled, of
 * type SmsApi and has IsSMS on, checked in that order.
 */
package com.lanvino.voip.ui.main.calllog.callloglist.models.group

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.filters.IAccountsFilter
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.branding.EAccountType

/**
 * Keeps only enabled SmsApi accounts that also have the IsSMS setting on.
 */
internal object SipGroupItemEnabledSmsApiAccountsFilter : IAccountsFilter {
	override fun pass(account: Account): Boolean =
		account.isEnabled
			&& account.type === EAccountType.SmsApi
			&& account.getBool(EAccountSetting.IsSMS)
}
