/*
 * Thin Function adapter that lets the tablet coordinator presenter apply the shared toolbar icon
 * helper inside an Rx chain and pass its resource id on.
 */
package com.lanvino.voip.ui.main.coordinator

import com.lanvino.common.util.AccountsFlowable
import com.lanvino.voip.ui.main.shared.getAccountStatusIconForToolbar

import io.reactivex.functions.Function

/**
 * Maps each accounts emission to the toolbar status icon resource, sharing the helper used by the
 * dialer.
 */
internal object TabletCoordinatorPresenterAccountStatusIconMapper : Function<AccountsFlowable.Data, Int> {
    override fun apply(data: AccountsFlowable.Data): Int {
        return getAccountStatusIconForToolbar(data)
    }
}
