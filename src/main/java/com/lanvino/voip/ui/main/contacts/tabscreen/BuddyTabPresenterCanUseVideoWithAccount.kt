/*
 * Wraps the graph in a plain function, so video permission checks can be passed around as
 * (Account) -> Boolean.
 */
package com.lanvino.voip.ui.main.contacts.tabscreen

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.modules.BriaGraph

/**
 * Lets the presenter ask whether video calls are allowed for an account without holding the graph
 * itself.
 */
internal class BuddyTabPresenterCanUseVideoWithAccount(private val graph: BriaGraph): (Account) -> Boolean {
	override fun invoke(account: Account) : Boolean {
		// Nothing is cached here: every call asks the graph afresh.
		return graph.canUseVideoWithAccount(account)
	}
}
