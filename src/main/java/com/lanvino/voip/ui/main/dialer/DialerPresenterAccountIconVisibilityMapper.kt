/*
 * Map step for the dialer that reads only the account list of each accounts emission and hands it
 * to primaryAccountSelectorIsVisible.
 */
package com.lanvino.voip.ui.main.dialer

import com.lanvino.common.util.AccountsFlowable
import com.lanvino.voip.ui.main.shared.primaryAccountSelectorIsVisible

import io.reactivex.functions.Function

/**
 * Account icon visibility follows the same rule as the primary account selector.
 */
internal object DialerPresenterAccountIconVisibilityMapper : Function<AccountsFlowable.Data, Boolean> {
    override fun apply(it: AccountsFlowable.Data): Boolean {
        return primaryAccountSelectorIsVisible(it.accounts)
    }
}
