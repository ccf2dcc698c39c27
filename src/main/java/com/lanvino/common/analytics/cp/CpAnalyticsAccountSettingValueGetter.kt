/*
 * Adapts getAccountSettingValue to a two-argument function; a null account or an unknown setting
 * name yields an empty string.
 */
package com.lanvino.common.analytics.cp

import com.lanvino.common.controller.accounts.core.Account

/**
 * Returns the named setting's value for the given account.
 */
internal object CpAnalyticsAccountSettingValueGetter : Function2<Account?, String, String> {
	override fun invoke(p1: Account?, p2: String): String {
		return getAccountSettingValue(p1, p2)
	}
}
