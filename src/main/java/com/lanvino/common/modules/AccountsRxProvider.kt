/*
 * Builds a fresh AccountsRx over BriaGraph.accounts whenever invoked.
 */
package com.lanvino.common.modules

import com.lanvino.common.util.AccountsRx

internal object AccountsRxProvider : () -> AccountsRx {
    override fun invoke(): AccountsRx = AccountsRx(BriaGraph.accounts)
}
