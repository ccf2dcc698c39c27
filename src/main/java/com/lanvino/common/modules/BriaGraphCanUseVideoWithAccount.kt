/*
 * Adapts BriaGraph's canUseVideoWithAccount check into a plain Kotlin function from Account to
 * Boolean.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.accounts.core.Account

internal class BriaGraphCanUseVideoWithAccount(private val graph: BriaGraph) : Function1<Account, Boolean> {
  override fun invoke(account: Account) = graph.canUseVideoWithAccount(account)
}
