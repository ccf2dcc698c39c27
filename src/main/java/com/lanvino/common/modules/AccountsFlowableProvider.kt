/*
 * Builds a fresh AccountsFlowable over BriaGraph.accounts on every invocation.
 */
package com.lanvino.common.modules

import com.lanvino.common.util.AccountsFlowable

internal object AccountsFlowableProvider : () -> AccountsFlowable {
    override fun invoke(): AccountsFlowable = AccountsFlowable(BriaGraph.accounts)
}
