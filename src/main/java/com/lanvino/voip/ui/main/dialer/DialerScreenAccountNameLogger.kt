/*
 * Stateless RxJava consumer singleton that turns each received account name into one debug log
 * line and has no other effect.
 */
package com.lanvino.voip.ui.main.dialer

import com.lanvino.common.util.Log

import io.reactivex.functions.Consumer

internal object DialerScreenAccountNameLogger : Consumer<String> {

    /**
     * Logs the account name for debugging; a null name is printed as "null".
     */
    override fun accept(accountName: String?) {
        Log.d("DialerScreen", "updateAccountInfo(), name=" + accountName)
    }

}
