/*
 * Tears down an accounts object by casting it to the concrete Accounts and calling destroy.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.accounts.core.Accounts
import com.lanvino.common.controller.accounts.core.IAccounts

internal object AccountsDestroyer : (IAccounts?) -> Unit {
    /**
     * The argument must be a non-null Accounts, or the cast throws.
     */
    override fun invoke(accounts: IAccounts?) {
        (accounts as Accounts).destroy()
    }
}
