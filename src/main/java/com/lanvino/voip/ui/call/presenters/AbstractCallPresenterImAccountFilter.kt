/*
 * An accounts filter for instant messaging. For example, a non-XMPP account with IM presence
 * turned on passes, and an XMPP account passes even with IM presence off.
 */
package com.lanvino.voip.ui.call.presenters

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.filters.IAccountsFilter
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.branding.EAccountType

/**
 * An account passes when IM presence is enabled or it is an XMPP account; either suffices.
 */
internal object AbstractCallPresenterImAccountFilter : IAccountsFilter {

	override fun pass(account: Account): Boolean {
		return account.getBool(EAccountSetting.IsIMPresence) || account.type == EAccountType.Xmpp
	}
}
