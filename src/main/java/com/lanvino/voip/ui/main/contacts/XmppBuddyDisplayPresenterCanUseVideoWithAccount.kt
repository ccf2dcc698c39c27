/*
 * Adapts the graph's canUseVideoWithAccount check to a plain (Account) -> Boolean function. The
 * graph is asked again on every call, and nothing is cached.
 */
package com.lanvino.voip.ui.main.contacts

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.modules.BriaGraph

/**
 * Asks the graph whether video calls may be made with an account, so the answer follows the
 * current settings, network and licence.
 */
internal class XmppBuddyDisplayPresenterCanUseVideoWithAccount(private val graph: BriaGraph) : (Account) -> Boolean {
    override fun invoke(account: Account): Boolean = graph.canUseVideoWithAccount(account)
}
