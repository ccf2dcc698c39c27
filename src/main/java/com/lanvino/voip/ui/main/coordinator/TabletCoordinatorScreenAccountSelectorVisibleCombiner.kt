/*
 * Used where two streams meet, the signal only marks when the Boolean is passed on; its value is
 * never read.
 */
package com.lanvino.voip.ui.main.coordinator

import com.lanvino.common.rx.GenericSignal

import io.reactivex.functions.BiFunction

/**
 * Combiner that discards the signal and forwards the latest flag unchanged.
 */
internal object TabletCoordinatorScreenAccountSelectorVisibleCombiner : BiFunction<GenericSignal, Boolean, Boolean> {
    override fun apply(t1: GenericSignal, t2: Boolean): Boolean {
        return t2
    }
}
