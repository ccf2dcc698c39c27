/*
 * Map step for the dialer that hands each whole accounts emission to
 * getAccountStatusIconForToolbar and returns its icon resource id.
 */
package com.lanvino.voip.ui.main.dialer

import com.lanvino.common.util.AccountsFlowable
import com.lanvino.voip.ui.main.shared.getAccountStatusIconForToolbar

import io.reactivex.functions.Function

/**
 * Same toolbar icon mapping as the tablet coordinator, reused for the dialer.
 */
internal object DialerPresenterAccountStatusIconMapper : Function<AccountsFlowable.Data, Int> {
    override fun apply(it: AccountsFlowable.Data): Int {
        return getAccountStatusIconForToolbar(it)
    }

}
