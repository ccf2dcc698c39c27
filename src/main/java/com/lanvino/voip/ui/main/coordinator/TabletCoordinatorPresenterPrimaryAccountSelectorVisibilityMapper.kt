/*
 * Map step for the tablet coordinator presenter that passes the account list of each emission to
 * primaryAccountSelectorIsVisible and forwards its answer.
 */
package com.lanvino.voip.ui.main.coordinator

import com.lanvino.common.util.AccountsFlowable
import com.lanvino.voip.ui.main.shared.primaryAccountSelectorIsVisible

import io.reactivex.functions.Function

/**
 * Whether the primary account selector shows, decided from the whole account list, not the
 * primary.
 */
internal object TabletCoordinatorPresenterPrimaryAccountSelectorVisibilityMapper : Function<AccountsFlowable.Data, Boolean> {
    override fun apply(x: AccountsFlowable.Data): Boolean {
        return primaryAccountSelectorIsVisible(x.accounts)
    }
}
