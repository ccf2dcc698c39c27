/*
 * Accepts only SIP accounts whose Domain setting starts with the given domain, with any port
 * suffix removed first.
 */
package com.lanvino.voip.ui.main.calllog.callloglist.models.group

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.filters.IAccountsFilter
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.branding.EAccountType

internal class SipGroupItemDomainAccountsFilter(private val domain: String) : IAccountsFilter {

	/**
	 * The port is cut at the first colon, so "alpha:5060" becomes "alpha". An account with Domain
	 * "alpha.net" passes; "beta" fails.
	 */
	override fun pass(account: Account): Boolean =
		(account.type === EAccountType.Sip)
			&& (account.getStr(EAccountSetting.Domain).startsWith(domain.substringBefore(':')))
}
