/*
 * Stateless singleton function object, so the same instance can serve as a completion callback
 * anywhere without any setup.
 */
package com.lanvino.voip.ui.main.dialer

import com.lanvino.common.util.Log

internal object DialerScreenAccountBalanceCompleteLogger : () -> Unit {

    /**
     * Runs when the account balance stream completes; only logs a warning.
     */
    override fun invoke() {
        Log.w("DialerScreen", "account balance flowable processor complete")
    }

}
