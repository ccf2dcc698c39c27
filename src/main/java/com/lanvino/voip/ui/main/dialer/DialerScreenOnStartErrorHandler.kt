/*
 * Stateless RxJava error consumer singleton under the DialerScreen tag; reporting is its only
 * effect, so no retry or resubscription happens here.
 */
package com.lanvino.voip.ui.main.dialer

import com.lanvino.common.util.CrashInDebug

import io.reactivex.functions.Consumer

internal object DialerScreenOnStartErrorHandler : Consumer<Throwable> {

    /**
     * Errors from the text-change stream are reported through CrashInDebug.
     */
    override fun accept(e: Throwable) {
        CrashInDebug.with("DialerScreen", e)
    }

}
