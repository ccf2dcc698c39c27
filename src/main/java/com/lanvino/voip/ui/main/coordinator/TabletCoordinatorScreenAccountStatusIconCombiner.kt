/*
 * Used where two streams meet, the signal only marks when the icon value is passed on; its value
 * is never read.
 */
package com.lanvino.voip.ui.main.coordinator

import com.lanvino.common.rx.GenericSignal

import io.reactivex.functions.BiFunction

/**
 * Combiner that discards the signal and forwards the latest icon value unchanged.
 */
internal object TabletCoordinatorScreenAccountStatusIconCombiner : BiFunction<GenericSignal, Int, Int> {
    override fun apply(t1: GenericSignal, t2: Int): Int {
        return t2
    }
}
