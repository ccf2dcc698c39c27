/*
 * Decides call-head visibility from the state tuple and ignores the signal slot. The head is
 * visible only when PTT is enabled, the session state shows it and no call is running; for
 * example, (true, _, true, true) gives false.
 */
package com.lanvino.common.pushtotalk

import com.lanvino.common.rx.GenericSignal
import com.lanvino.common.rx.Tuple4

import io.reactivex.functions.Function

internal object PttCallHeadVisibilityMapper : Function<Tuple4<Boolean, GenericSignal, Boolean, Boolean>, Boolean> {
    override fun apply(tuple: Tuple4<Boolean, GenericSignal, Boolean, Boolean>): Boolean {
        val (pttEnabled, _, callHeadVisibleByState, callRunning) = tuple
        return if (pttEnabled) (callHeadVisibleByState && !callRunning) else false
    }
}
