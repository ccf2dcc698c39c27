/*
 * Acts as an RxJava Function that tells whether the list itself is shown: true as soon as at least
 * one account entry is among the items.
 */
package com.lanvino.voip.ui.main.settings.accountlist

import io.reactivex.functions.Function

internal object AccountListPresenterRecyclerVisibleMapper : Function<List<AccountListPresenter.Item>, Boolean> {
	override fun apply(items: List<AccountListPresenter.Item>): Boolean {
		// Exact inverse of the no-accounts check, so recycler and empty view never show together.
		return items.filterIsInstance<AccountListPresenter.Item.AccountItem>().isNotEmpty()
	}
}
