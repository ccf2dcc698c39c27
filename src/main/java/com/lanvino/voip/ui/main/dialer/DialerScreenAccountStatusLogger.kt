/*
 * Stateless RxJava consumer singleton that turns each received account status into one debug log
 * line under the DialerScreen tag, with no other effect.
 */
package com.lanvino.voip.ui.main.dialer

import com.lanvino.common.util.Log

import io.reactivex.functions.Consumer

internal object DialerScreenAccountStatusLogger : Consumer<String> {

    /**
     * Logs the account status for debugging; a null status is printed as "null".
     */
    override fun accept(accountStatus: String?) {
        Log.d("DialerScreen", "updateAccountInfo(), status=" + accountStatus)
    }

}
