/*
 * Account filter for SMS on a call log group item that checks only the account type and the IsSMS
 * flag. An enabled and a disabled account with the same settings give the same answer.
 */
package com.lanvino.voip.ui.main.calllog.callloglist.models.group

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.filters.IAccountsFilter
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.branding.EAccountType

/**
 * Unlike the send-bundle filter, this does not check isEnabled, so a disabled SmsApi account still
 * passes here.
 */
internal object SipGroupItemSmsApiAccountsFilter : IAccountsFilter {
	override fun pass(account: Account): Boolean =
		account.type === EAccountType.SmsApi && account.getBool(EAccountSetting.IsSMS)
}
