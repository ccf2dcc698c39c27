/*
 * Stateless RxJava error consumer singleton; it only reports the throwable and attempts no
 * recovery, so the stream that failed stays terminated.
 */
package com.lanvino.voip.ui.main.dialer

import com.lanvino.common.util.CrashInDebug

import io.reactivex.functions.Consumer

internal object DialerScreenCanDialErrorHandler : Consumer<Throwable> {

    /**
     * Errors from the stream are reported through CrashInDebug under the DialerScreen tag.
     */
    override fun accept(e: Throwable) {
        CrashInDebug.with("DialerScreen", e)
    }

}
