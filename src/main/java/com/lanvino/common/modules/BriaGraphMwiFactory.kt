/*
 * Creates Mwi from BriaGraph.accounts and BriaGraph.accountsRx, with no shutdown action.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.accounts.core.mwi.Mwi

/**
 * DI provider for [Mwi].
 */
internal object BriaGraphMwiFactory : () -> Mwi {
    override fun invoke(): Mwi = Mwi(BriaGraph.accounts, BriaGraph.accountsRx)
}
