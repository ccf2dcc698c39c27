/*
 * Completion callback for the tablet coordinator screen's account balance subscription; it keeps
 * no state.
 */
package com.lanvino.voip.ui.main.coordinator

import com.lanvino.common.util.Log

/**
 * Completion callback; only logs a warning that the balance stream ended.
 */
internal object TabletCoordinatorScreenAccountBalanceCompleteLogger : () -> Unit {
    override fun invoke() {
        Log.w("TabletCoordinatorScreen", "account balance flowable processor complete")
    }
}
