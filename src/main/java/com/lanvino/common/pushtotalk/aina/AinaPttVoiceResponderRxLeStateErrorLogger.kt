/*
 * An RxJava error consumer that writes each error of the responder's state subscription to the log
 * under one fixed tag and message.
 */
package com.lanvino.common.pushtotalk.aina

import com.lanvino.common.util.Log

import io.reactivex.functions.Consumer

internal object AinaPttVoiceResponderRxLeStateErrorLogger : Consumer<Throwable> {
    /**
     * Errors are only logged here, so a failing state stream does not crash.
     */
    override fun accept(e: Throwable?) {
        // The throwable is handed to the log as it arrives, null included.
        Log.e("AinaPttVoiceRespRxLe", "stateDisposable", e)
    }

}
