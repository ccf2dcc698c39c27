/*
 * Wraps a BriaGraph so that it can be passed wherever an (Account) -> Boolean is expected.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.accounts.core.Account

/**
 * Function reference to [BriaGraph.canUseVideoWithAccount].
 */
internal class BriaGraphPhoneCtrlGenbandCanUseVideo(private val graph: BriaGraph) : (Account) -> Boolean {
    /**
     * Each call is delegated to the graph given at construction.
     */
    override fun invoke(account: Account): Boolean = graph.canUseVideoWithAccount(account)
}
