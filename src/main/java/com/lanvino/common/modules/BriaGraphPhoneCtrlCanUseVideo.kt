package com.lanvino.common.modules

import com.lanvino.common.controller.accounts.core.Account

/**
 * Function reference to [BriaGraph.canUseVideoWithAccount].
 */
internal class BriaGraphPhoneCtrlCanUseVideo(private val graph: BriaGraph) : (Account) -> Boolean {
    /**
     * Behaves the same as BriaGraphPhoneCtrlGenbandCanUseVideo, passing each call to
     * canUseVideoWithAccount on the stored graph.
     */
    override fun invoke(account: Account): Boolean = graph.canUseVideoWithAccount(account)
}
