/*
 * Passes each observable of button notification bytes through unchanged, so it can serve as the
 * mapping function an RxJava operator expects.
 */
package com.lanvino.common.pushtotalk.aina

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/**
 * Identity mapping: each inner observable is passed through unchanged.
 */
internal object AinaPttVoiceResponderRxLeButtonsNotificationMapper : Function<Observable<ByteArray>, ObservableSource<out ByteArray>> {
    /**
     * Returns the same instance; no bytes are read or copied.
     */
    override fun apply(it: Observable<ByteArray>): ObservableSource<out ByteArray> = it
}
