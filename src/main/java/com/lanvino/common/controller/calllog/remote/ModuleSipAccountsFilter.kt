/*
 * Account filter implementing IAccountsFilter. Both conditions must hold, so a temporary SIP
 * account is rejected as well as any non-SIP one, and the type check compares enum references.
 */
package com.lanvino.common.controller.calllog.remote

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.filters.IAccountsFilter
import com.lanvino.common.controller.settings.branding.EAccountType

/**
 * Passes only non-temporary SIP accounts; every other type is excluded.
 */
object ModuleSipAccountsFilter : IAccountsFilter {
	override fun pass(it: Account) = it.type === EAccountType.Sip && !it.isTemporary
}
