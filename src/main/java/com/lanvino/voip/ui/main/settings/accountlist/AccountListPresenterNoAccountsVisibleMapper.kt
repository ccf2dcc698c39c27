/*
 * Acts as an RxJava Function over the account list's items that tells whether the empty view
 * applies: true when no account entry is present, and also for an empty list.
 */
package com.lanvino.voip.ui.main.settings.accountlist

import io.reactivex.functions.Function

internal object AccountListPresenterNoAccountsVisibleMapper : Function<List<AccountListPresenter.Item>, Boolean> {
	override fun apply(items: List<AccountListPresenter.Item>): Boolean {
		// Counts only AccountItem entries, so a list holding other item kinds still reports no
		// accounts.
		return items.filterIsInstance<AccountListPresenter.Item.AccountItem>().isEmpty()
	}
}
